/*
 * The send button rejects an empty suggestion with a toast. Otherwise an AsyncTask posts the
 * suggestion and the contact as a UTF-8 form off the main thread. Back on the main thread, it puts
 * the reply into feedresult, shows feedresult_view and hides resalut_view. onResume and onPause
 * pair StatService calls under the page name "feedback".
 */
package com.valberix.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valberix.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends a suggestion and a contact to the shop server and shows its reply in place of the form.
 */
public class FeedbackActivity extends Activity {
	private EditText jianyiint, qq_email;
	private Button sendfeedbtn;
	private ImageView fkbackbtn;
	private TextView feedresult;
	private RelativeLayout feedresult_view, resalut_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		jianyiint = (EditText) findViewById(R.id.jianyiint);
		qq_email = (EditText) findViewById(R.id.qq_email);
		sendfeedbtn = (Button) findViewById(R.id.sendfeedbtn);
		fkbackbtn = (ImageView) findViewById(R.id.fkbackbtn);
		feedresult = (TextView) findViewById(R.id.feedresult);
		feedresult_view = (RelativeLayout) findViewById(R.id.feedresult_view);
		resalut_view = (RelativeLayout) findViewById(R.id.resalut_view);
		sendfeedbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String jianyi = jianyiint.getText().toString();
				// Only the suggestion is required; an empty contact is still sent.
				if (TextUtils.isEmpty(jianyi)) {
					Toast.makeText(getApplicationContext(), "建议内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Sent in the background, as Android allows no network on the main thread; the reply
				// is shown on the main thread.
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... form) {
						return sendfeed(form[0], form[1]);
					}

					@Override
					protected void onPostExecute(String reply) {
						// On any failure sendfeed returns "", so the form is still hidden and an
						// empty result shows.
						feedresult.setText(reply);
						feedresult_view.setVisibility(View.VISIBLE);
						resalut_view.setVisibility(View.GONE);
					}
				}.execute(jianyi, qq_email.getText().toString());
			}
		});
		fkbackbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String sendfeed(String jianyi, String contact) {
		// Stays "" on any exception or non-200 status; otherwise the server's reply.
		String reply = "";
		try {
			String url = "http://www.catalog.example/index.php/index/api/feedback";
			HttpPost hPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("jianyi", jianyi));
			params.add(new BasicNameValuePair("qq_email", contact));
			// The UTF-8 charset makes Chinese text percent-encode as UTF-8 bytes in the form body.
			hPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(hPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				reply = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reply;
	}

	/**
	 * The start and end calls must use the same page name so StatService can pair them.
	 */
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "feedback");
	}

	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "feedback");
	}
}
