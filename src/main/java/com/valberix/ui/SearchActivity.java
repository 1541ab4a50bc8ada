/*
 * Shows the goods matching the search key passed in the "key" extra. onCreate sets the title
 * label, looks up the views and the screen width, starts SearchTask and attaches the item click
 * handler. SearchTask fetches the result JSON off the main thread into searchData. Back on the
 * main thread, it replaces the loading view with either the grid, bound through searchGoodAdapter,
 * or the no-result view. Tapping a cell opens TaobaoActivity with that cell's fields, and page
 * start and end are reported to StatService as "searchresult".
 */
package com.valberix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valberix.R;
import com.valberix.base.GetNetData;
import com.valberix.base.RemoteImageHelper;
import com.valberix.imgload.ImageManager2;
import com.valberix.net.Mbsubstr;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {
	private TextView searchtext;
	private ImageView backbtn;
	private GridView searchgood;
	private RelativeLayout nosearchview, searchLoading, goodsearview;
	List<Map<String, String>> golist = new ArrayList<Map<String, String>>();
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	/**
	 * Filled only in SearchTask.doInBackground and read in onPostExecute, which AsyncTask runs
	 * after the background work ends, so the main thread sees the finished list.
	 */
	List<Map<String, String>> searchData = new ArrayList<Map<String, String>>();
	private searchGoodAdapter searchgoodAdapter;
	WindowManager windowManager;
	/**
	 * Screen width in pixels, read once in onCreate; it sizes every cell image.
	 */
	int sw;
	int sh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		Intent intent = getIntent();
		String searchkey = intent.getStringExtra("key");
		searchtext = (TextView) findViewById(R.id.search_key);
		try {
			// The label wraps whatever Mbsubstr.subStr returns for the key with limit 5; if it
			// throws, the label keeps its layout text.
			searchtext.setText("搜索"+Mbsubstr.subStr(searchkey, 5)+"的结果");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		backbtn = (ImageView) findViewById(R.id.search_back);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		searchgood = (GridView) findViewById(R.id.searchgood);
		searchgood.setSelector(new ColorDrawable(Color.TRANSPARENT));
		nosearchview = (RelativeLayout)findViewById(R.id.nosearchview);
		searchLoading = (RelativeLayout)findViewById(R.id.searchLoading);
		goodsearview = (RelativeLayout)findViewById(R.id.goodsearview);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();
		
		
		// The raw key is passed here; SearchTask encodes it when building the request.
		new SearchTask().execute(searchkey);
		searchgoodlstclick();

	}

	private void searchgoodlstclick() {
		// The keys read here must match those put in doInBackground; "url" holds the tbitemid
		// value, not an address. The cast works because every row is built as a HashMap.
		searchgood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						GridView gv = (GridView) parent;
						HashMap<String, Object> map = (HashMap<String, Object>) gv
								.getItemAtPosition(position);
						String url = map.get("url").toString();
						String title = map.get("title").toString();
						String price = map.get("price").toString();
						String picimg = map.get("img").toString();
						Intent intent = new Intent(getApplicationContext(),
								TaobaoActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						intent.putExtra("price", price);
						intent.putExtra("picimg", picimg);
						startActivity(intent);

					}
				});
	}
	
	public void onResume(){
		super.onResume();
		StatService.onPageStart(this, "searchresult");
	}
	/**
	 * Calls super.onPause itself, so onPause only delegates here.
	 */
	public void onPasue(){
		super.onPause();
		StatService.onPageEnd(this, "searchresult");
	}

	@Override
	protected void onPause() {
		onPasue();
	}
	
	
	/**
	 * Any exception, whether from the network or the JSON, ends the loop, and the rows parsed so
	 * far stay in searchData, so a partial list can be shown.
	 */
	public class SearchTask extends AsyncTask<String,Void,Void>{
		@Override
		protected Void doInBackground(String... arg0) {
			// The search key is appended, percent-encoded, as the last path segment of the request.
			String url = "http://www.shop.example/index.php/index/api/search/key/"+Uri.encode(arg0[0]);
			String resultMsgs;
			try {
				resultMsgs = GetNetData.getResultForHttpGet(url);
				JSONObject jsonObject = new JSONObject(resultMsgs);
				// Each element of "goodslist" needs tbimg, title, tbitemid and jiage, because
				// getString throws for a missing field and stops the parse at that element.
				JSONArray jArrayGoods = jsonObject.getJSONArray("goodslist");
				int glen = jArrayGoods.length();
				for (int j = 0; j < glen; j++) {
					Map<String, String> mapData = new HashMap<String, String>();
					JSONObject oj = jArrayGoods.getJSONObject(j);
					mapData.put("img", oj.getString("tbimg"));
					String gtitle = oj.getString("title");
					// The stored title is what Mbsubstr.subStr returns for limit 45.
					String nowtitle = Mbsubstr.subStr(gtitle, 45);
					mapData.put("title", nowtitle);
					mapData.put("url", oj.getString("tbitemid"));
					mapData.put("price", oj.getString("jiage"));
					searchData.add(mapData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			searchLoading.setVisibility(View.GONE);
			// A failed request leaves searchData empty, so the no-result view shows in that case
			// too.
			if(searchData.size()>0){
				goodsearview.setVisibility(View.VISIBLE);
				// From and to pair up by position: img to goodsp_img, title to goodsp_title, url
				// to goodsp_url, price to goodsp_price.
				final String[] from = new String[] { "img", "title", "url", "price" };
				searchgoodAdapter = new searchGoodAdapter(getApplicationContext(), searchData, R.layout.cate_good_list,
						from, new int[] { R.id.goodsp_img, R.id.goodsp_title,
								R.id.goodsp_url, R.id.goodsp_price });
				searchgood.setAdapter(searchgoodAdapter);
			}else{
				nosearchview.setVisibility(View.VISIBLE);
			}
			
		}
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// Runs on the main thread before doInBackground and hides both result views, so only
			// the loading view shows while fetching.
			goodsearview.setVisibility(View.GONE);
			nosearchview.setVisibility(View.GONE);
			searchLoading.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * SimpleAdapter binds the text fields, and getView then loads the image and resizes its view.
	 */
	public class searchGoodAdapter extends SimpleAdapter {
		public searchGoodAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			@SuppressWarnings("unchecked")
			Map<String, Object> record = (Map<String, Object>) getItem(position);
			ImageView imageView = (ImageView) view.findViewById(R.id.goodsp_img);
			// Loads from the row's "img" value with R.drawable.bj as the placeholder, passing sw
			// for both size arguments.
			ImageManager2.from(getApplicationContext()).displayImage(imageView,
					record.get("img").toString(), R.drawable.bj,sw,sw);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			// For sw 1080 the image is 540 by 540; for sw 1081, ceil(540.5) gives 541 by 541.
			int imgWidth = (int) Math.ceil(sw * 0.5);
			int imgHeight = imgWidth;
			params.width = imgWidth;
			params.height = imgHeight;
			imageView.setLayoutParams(params);
			return view;
		}
	}
	
	
	
}
