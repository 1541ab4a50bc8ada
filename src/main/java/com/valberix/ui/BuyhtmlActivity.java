/*
 * Shows a product's purchase page in a WebView. The "tp" extra picks the source: for "index" the
 * "url" extra is loaded as given; otherwise it is posted as an item id and the server's reply body
 * is taken as the page address. The lookup runs in an AsyncTask whose onPostExecute switches
 * between the web box and a no-product box, and loads the address only if it is http or https. The
 * header tracks load progress, and page start and end are reported to Baidu analytics around
 * resume and pause.
 */
package com.valberix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

@SuppressLint("SetJavaScriptEnabled")
public class BuyhtmlActivity extends Activity {
	private WebView mwebview;
	private ProgressBar webloadtips;	
	private ImageView detailbackbtn;
	private ImageView shuaxingbtn;
	private RelativeLayout webview_box;
	private RelativeLayout nospwebbox;
	private Thread mThread;
	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask runs the second after the
	 * first finishes, so the read sees the value written.
	 */
	private String surl="";
	private String tbclick="";
	private TextView titletbview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.detail_taobao);
		// Must run right after setContentView, since every line below uses the views it looks up.
		findid();
		final Intent callhtml = getIntent();
        final String tp = callhtml.getStringExtra("tp");
        Log.v("address", tp);
		// Android allows no network on the main thread: the link is asked for in the background,
		// and the page is shown on the main thread, after onCreate has set up the web view.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
		        if (tp.equals("index")) {
		        	surl = callhtml.getStringExtra("url");	
		        }else{
				    surl =  hqtburl(callhtml.getStringExtra("url"));        
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
		        // A reply of "err" shows the no-product box; any other value, including the empty
		        // string a failed lookup returns, shows the web box, but only a web address is
		        // then loaded.
		        if (surl.equals("err")) {
		        	nospwebbox.setVisibility(View.VISIBLE);
		    		webview_box.setVisibility(View.GONE);	
				}else{
					nospwebbox.setVisibility(View.GONE);
					webview_box.setVisibility(View.VISIBLE);
				}
				if (isWebUrl(surl)) {
					mwebview.loadUrl(surl);
				}
			}
		}.execute();
		// The user agent gets ";showaiPlan/" and the app's version name appended, so pages loaded
		// in this view can see the app version.
		WebSettings mwebset = mwebview.getSettings();	
		String ua = mwebview.getSettings().getUserAgentString();
		mwebview.getSettings().setUserAgentString(ua+";showaiPlan/"+getVersion());
		mwebset.setJavaScriptEnabled(true);		
		mwebview.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps link clicks inside this WebView
			// instead of passing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mwebview.setWebChromeClient(new WebChromeClient(){
		       @Override
		       public void onProgressChanged(WebView view, int newProgress) {
		           super.onProgressChanged(view, newProgress);		            
		           titletbview.setText("正在加载中……");
		           if(newProgress==100){
		               titletbview.setText("淘宝网");
		               webloadtips.setVisibility(View.GONE);  
		           }
		       }
		   });
		shuaxingbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mwebview.reload();			
			}
		});
		detailbackbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Before finishing, the page is replaced by an empty document, caching is turned
                // off and the cache is cleared, disk files included.
                mwebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mwebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                mwebview.clearCache(true);
                mwebview.destroyDrawingCache();
                BuyhtmlActivity.this.finish();
			}
		});		
	}
	
	/**
	 * Accepts only http or https, compared without case after trimming; null, "" and "err" have no
	 * such scheme and give false.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/**
	 * Falls back to the placeholder text when the package lookup fails.
	 */
	private String getVersion() {  
	        String version = "版本号未知";  
	        try {  	           
	            PackageManager manager = this.getPackageManager();  
	            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
	            version = info.versionName;  
	        } catch (PackageManager.NameNotFoundException e) {  
	            e.printStackTrace();  
	        }  
	        return version;  
	}
	
    public void findid(){
		mwebview = (WebView)findViewById(R.id.detail_webview);
		detailbackbtn = (ImageView)findViewById(R.id.tbbackbtnview);
		shuaxingbtn = (ImageView)findViewById(R.id.shuaxing);
		webloadtips = (ProgressBar)findViewById(R.id.loadwebview);
		titletbview = (TextView)findViewById(R.id.titletb);
		webview_box = (RelativeLayout)findViewById(R.id.webtb_view);
		nospwebbox = (RelativeLayout)findViewById(R.id.nowebview);
	}
   
	/**
	 * Runs on the background thread: posts the id as the form field "itemid" in UTF-8 and returns
	 * the body of a 200 reply with carriage returns removed; any other status, or an exception,
	 * gives "".
	 */
	private String hqtburl(String urlid) {
		 String jietuo = "";
		 try {
			String url = "http://www.catalog.example/index.php/index/api/taobaoke/itemid/";
			HttpPost hPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("itemid", urlid));
			hPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			DefaultHttpClient hClient = new DefaultHttpClient();
			HttpResponse httpResponse = hClient.execute(hPost);
			if (httpResponse.getStatusLine().getStatusCode() ==200) {
				String tbaoke = EntityUtils.toString(httpResponse.getEntity());
			   jietuo = tbaoke.replaceAll("\r", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 		 
		 return jietuo;
	}
	public void onResume() 
    {   
            super.onResume();
            StatService.onPageStart(this, "taobaobuy");
    }  
     
    public void onPasue()
    {   
            super.onPause();
            StatService.onPageEnd(this, "taobaobuy");
    } 

    /**
     * onPause calls onPasue, which makes the super.onPause call Android requires and ends the
     * analytics page begun in onResume.
     */
    @Override
    protected void onPause()
    {
            onPasue();
    }
}
