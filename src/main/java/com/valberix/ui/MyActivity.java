/*
 * Shows a profile-style page with rows that open AboutActivity, FeedbackActivity and CangActivity,
 * show the app version and cache size, clear the cache, and copy a fixed account name to the
 * clipboard. findbyid fills the view fields, so it must run before any listener is attached to
 * them. Pressing Back twice within 2 seconds ends the process. onResume and onPause report page
 * start and end to StatService under "wode".
 */
package com.valberix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valberix.R;
import com.valberix.base.DataCleanManager;

public class MyActivity extends Activity {
	private RelativeLayout aboutme, mecang, jianyifk, weixinhao, cacheclearview;
	private TextView versionview, cacheview;
	private DataCleanManager datamanager;
	/**
	 * Stays null if getTotalCacheSize throws, and the cache label is then given null.
	 */
	private String cacheimg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my);
		// Must come after setContentView, because findViewById searches the inflated layout, and
		// before the listeners below, which use the fields it sets.
		findbyid();
		aboutme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						AboutActivity.class);
				startActivity(intent);

			}
		});
		jianyifk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						FeedbackActivity.class);
				startActivity(intent);

			}
		});
		mecang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						CangActivity.class);
				startActivity(intent);
			}
		});

		datamanager = new DataCleanManager();
		try {
			// The size is computed once, on the main thread, when the page is created.
			cacheimg = DataCleanManager.getTotalCacheSize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String version = getVersion();
		versionview.setText(version);
		cacheview.setText(cacheimg);
		cacheclearview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DataCleanManager.clearAllCache(getApplicationContext());
				// The label is set to a fixed "0KB" after clearing rather than measured again.
				cacheview.setText("0KB");
			}
		});
		
		weixinhao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Only the positive button copies; the negative button has a null listener, so it
				// only dismisses the dialog.
				new AlertDialog.Builder(MyActivity.this)
				.setTitle("复制微信号到剪贴板")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("点击确定按钮复制微信号到剪贴板，您可以在微信中搜索并关注示例商城！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Uses the older android.text.ClipboardManager, which holds plain text
						// only.
						android.text.ClipboardManager copy = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);    
				          // 将文本内容放到系统剪贴板里。    
				          copy.setText("ExampleShop");
					}
				})
				.setNegativeButton("取消", null)
				.show();
			}
		});

	}

	private void findbyid() {
		aboutme = (RelativeLayout) findViewById(R.id.aboutme);
		mecang = (RelativeLayout) findViewById(R.id.mecang);
		jianyifk = (RelativeLayout) findViewById(R.id.jianyifk);
		versionview = (TextView) findViewById(R.id.version);
		weixinhao = (RelativeLayout) findViewById(R.id.weixinhao);
		cacheview = (TextView) findViewById(R.id.cache);
		cacheclearview = (RelativeLayout) findViewById(R.id.cacheclear);

	}

	/**
	 * For versionName "0.9" the parsed value 0.9 is below 1, so the beta label is returned; for
	 * "1.2" the versionName itself is returned.
	 */
	private String getVersion() {
		String version = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			Float fvv =  Float.parseFloat(info.versionName);
			version = info.versionName;
			if(fvv<1){
				version = "Beta 版";
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
			version = "版本号未知";
		}
		return version;
	}

	/**
	 * Time of the last Back press that showed the toast; starting at 0 means the first press
	 * always shows it, since the current time is far past 2000 ms.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Trace: firstTime 0, press at 10000 gives a gap of 10000, above 2000, so the toast
			// shows and firstTime becomes 10000; a press at 11500 gives a gap of 1500 and the
			// process exits.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				return true;
			} else { // 两次按键小于2秒时，退出应用
				System.exit(0);
			}
			break;
		}
		// Other keys go to the default handling; an exiting Back press never gets here.
		return super.onKeyUp(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "wode");
	}

	/**
	 * Calls super.onPause itself, so onPause must only delegate here and not call super again.
	 */
	public void onPasue() {
		super.onPause();
		StatService.onPageEnd(this, "wode");
	}

	@Override
	protected void onPause() {
		// Delegating keeps super.onPause called exactly once per pause.
		onPasue();
	}
}
