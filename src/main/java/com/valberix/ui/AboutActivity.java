/*
 * Shows the about layout without a title bar and closes from the back icon. It reports the page as
 * "about" to StatService from onResume to onPause.
 */
package com.valberix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.valberix.R;

public class AboutActivity extends Activity {
	private ImageView backbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		backbtn = (ImageView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "about");
	}

	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "about");
	}
}
