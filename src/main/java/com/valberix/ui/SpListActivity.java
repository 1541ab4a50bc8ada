/*
 * Paged grid of goods for one category, given by its display name and numeric id in the intent.
 * SplistUpdateTask loads page 1 through SplistitemTask and creates the adapter. The scroll
 * listener starts SplistPageTask, which fetches the next page and appends it when the user drags
 * to the bottom. The listener and the page task share isRefreshing and pages, and tapping an item
 * opens TaobaoActivity with that item's url.
 */
package com.valberix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valberix.R;
import com.valberix.base.SplistAdapter;
import com.valberix.base.SplistitemTask;
import com.valberix.base.splist_item;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

public class SpListActivity extends Activity {

	private GridView splistgridview;
	private RelativeLayout loadingbar, zhiqianload;
	private TextView catename;
	private ImageView backbtn;
	private int sptype;
	private List<splist_item> splistData;
	private List<splist_item> pagesplistData;
	private SplistAdapter adapter;
	WindowManager windowManager;
	int sw;
	int sh;
	/**
	 * Set true in onPreExecute and false in onPostExecute, both on the main thread, so the
	 * listener starts no second page task while one is running.
	 */
	private boolean isRefreshing;
	/**
	 * Number of the last page requested; page 1 belongs to the initial load.
	 */
	int pages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		String gname = intent.getStringExtra("name");
		String gid = intent.getStringExtra("id");
		setContentView(R.layout.splist_activity);
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();
		
		// The "id" extra must be a decimal integer string, or parseInt throws.
		sptype = Integer.parseInt(gid);
		splistgridview = (GridView)findViewById(R.id.splist_grid);
		splistgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		loadingbar = (RelativeLayout) findViewById(R.id.loading_bar);
		zhiqianload = (RelativeLayout) findViewById(R.id.zhiqianload);
		catename = (TextView) findViewById(R.id.goodcatename);
		backbtn = (ImageView)findViewById(R.id.backicon);
		catename.setText(gname);
		backbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SpListActivity.this.finish();
			}
		});
		
		new SplistUpdateTask().execute();
		splistgridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollsState;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
               // Keeps the latest scroll state, because paging starts only during a touch drag,
               // not a fling.
               scrollsState = scrollState;
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                 // Every condition is evaluated because of the non-short-circuit &. Example: 20
                 // items, first visible 14, 6 visible gives 20 == 20, so a touch drag loads more.
                 // firstVisibleItem != 0 means the grid already has items, so splistData and
                 // adapter exist.
                 if ((firstVisibleItem + visibleItemCount == totalItemCount) & (visibleItemCount != 0)& (firstVisibleItem != 0) & (scrollsState == SCROLL_STATE_TOUCH_SCROLL)&!isRefreshing) {
                     new SplistPageTask().execute();  
                 }
            }
        });
		
		splistgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				GridView gv = (GridView) arg0;
				splist_item i = (splist_item) gv.getItemAtPosition(arg2);
				String url = i.getUrl();
				Intent intent = new Intent(getApplicationContext(),
						TaobaoActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}

		});

	}
	
	
	/**
	 * splistData is set in the background and read in onPostExecute after the download ends.
	 */
	private class SplistUpdateTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			zhiqianload.setVisibility(View.GONE);
			adapter = new SplistAdapter(SpListActivity.this,
					splistData,sw);
			splistgridview.setAdapter(adapter);

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			zhiqianload.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			splistData = new SplistitemTask().downitem(sptype, 1);
			return null;
		}
	}
	
	 private class SplistPageTask extends AsyncTask<Void, Void,Void> {
		 
		 @Override
		 protected void onPostExecute(Void result) {
			 super.onPostExecute(result);
			 loadingbar.setVisibility(View.GONE);
			 isRefreshing=false;
			 // A null or empty page is treated as the end, but pages has already advanced.
			 if(pagesplistData==null||pagesplistData.size()==0){
				 Toast.makeText(getApplicationContext(), "已全部加载完成", Toast.LENGTH_SHORT).show();
			 }else{
				 splistData.addAll(pagesplistData);
	             adapter.notifyDataSetChanged();
			 }
		 }
		 
		 @Override
		 protected void onPreExecute() {
			
			 loadingbar.setVisibility(View.VISIBLE);
			 isRefreshing=true;
			 super.onPreExecute();
		 }

		 @Override
		 protected Void doInBackground(Void... params) {
			 // The first page task requests page 2; an empty page still moves the counter, so the
			 // next attempt asks for the page after it.
			 pages++;
			 Log.v("PAGE++", pages+"");
			 pagesplistData = new SplistitemTask().downitem(sptype, pages);
			 return null;
		 }

	 }

	
}
