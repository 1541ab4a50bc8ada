/*
 * Shows one shop item's detail page, using the intent's "url" extra as the item id. An AsyncTask
 * fetches the item's JSON, then fills the image, title and price and reads the local favourite
 * state from Cang rows that match the id. The buttons go back, open the buy page with the same id,
 * open search, or toggle the favourite. The fields sczt and title are shared between the load
 * callback and the favourite toggle, and page timing is reported to StatService on resume and
 * pause.
 */
package com.valberix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valberix.R;
import com.valberix.base.GetNetData;
import com.valberix.base.RemoteImageHelper;
import com.valberix.imgload.ImageManager2;
import com.valberix.liteq.Cang;
import com.valberix.net.Mbsubstr;

import java.io.IOException;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class TaobaoActivity extends Activity {

	private ImageView sppicview;// 产品头像
	private TextView priceview;// 价格
	private TextView sptitleview;// 标题
	private ImageView detail_back;// 页面返回
	private Button buybtn;//直接购买
	private ImageView searchbtn;//搜索商品
	/**
	 * Set from the response; a favourite saved before the response arrives is stored with an empty
	 * title.
	 */
	private String title = "";
	/**
	 * Favourite state: it starts false, is set by the load result and is flipped on each toggle
	 * tap, and it decides whether a tap saves or deletes.
	 */
	boolean sczt = false;

	private RelativeLayout relacangview;
	private ImageView shoucangbg;	
	private TextView cangtxt;// 收藏状态

	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();

	int sw;
	WindowManager windowManager;

	String imagepath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// This must run before the layout params and listeners below, which dereference these
		// fields.
		findid();
		// The same value serves as the request id, as the Cang spid and as the buy page's url
		// extra.
		final String urll = getIntent().getStringExtra("url");// 接收页面传递的商品id
		// The request starts before sw is measured, but onPostExecute runs on the main thread
		// after onCreate returns, so sw is already set when the image is sized.
		detailAcy(urll);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		sw = windowManager.getDefaultDisplay().getWidth();
		// Makes the picture a square the width of the screen, for example 1080 by 1080 on a
		// 1080-pixel display, with a height cap of five widths.
		ViewGroup.LayoutParams lp = sppicview.getLayoutParams();
		lp.width = sw;
		lp.height = sw;
		sppicview.setLayoutParams(lp);
		sppicview.setMaxWidth(sw);
		sppicview.setMaxHeight(sw * 5);
		detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		buybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				StatService.onEvent(getBaseContext(), "buybtnclick", "eventLabel", 1);
				Intent intent = new Intent(TaobaoActivity.this, BuyhtmlActivity.class);
				intent.putExtra("url", urll);
				intent.putExtra("tp", "taobao");
				startActivity(intent);
			}
		});
		
		searchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(TaobaoActivity.this, SearchLoadActivity.class);
				startActivity(intent);

			}
		});
		// Toggles the favourite: the first branch adds a Cang row and the second removes the
		// matching rows, and both update the icon, the text and sczt.
		relacangview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏
				if (!sczt) {
					Cang cang = new Cang();
					cang.setTitle(title);
					cang.setSpid(urll);
					cang.save();
					Toast.makeText(getApplicationContext(), "已收藏", Toast.LENGTH_SHORT).show();

					shoucangbg.setImageResource(R.drawable.scang_start);
					cangtxt.setText("已收藏");
					sczt = true;
				} else {
					// Deletes every row with this spid, so duplicates from repeated saves are
					// removed together.
					DataSupport.deleteAll(Cang.class, "spid = ?", urll);
					Toast.makeText(getApplicationContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
					shoucangbg.setImageResource(R.drawable.scang);
					cangtxt.setText("未收藏");
					sczt = false;
				}
			}
		});
	}

	/**
	 * Binds the layout's views to the fields.
	 */
	public void findid() {
		sppicview = (ImageView) findViewById(R.id.sppic);
		priceview = (TextView) findViewById(R.id.sp_price);
		sptitleview = (TextView) findViewById(R.id.detail_title);
		detail_back = (ImageView) findViewById(R.id.detail_back);
		buybtn = (Button) findViewById(R.id.buybtn);
		searchbtn = (ImageView) findViewById(R.id.search_detail);
		// 收藏
		relacangview = (RelativeLayout) findViewById(R.id.shoucangbtnrela);
		shoucangbg = (ImageView) findViewById(R.id.shoucangbg);
		cangtxt = (TextView) findViewById(R.id.cangtxt);
		
	}

	private void detailAcy(final String tbitemid) {

		Log.v("SPID:++++", tbitemid);
		// The id is appended straight onto the URL path.
		String tbitemurl = "http://api.shop.example/index.php/index/api/spinfo/itemid/" + tbitemid;

		// Android allows no network on the main thread: the item is asked for in the background,
		// and the page is filled on the main thread.
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... tbitemurl) {
				try {
					return GetNetData.getResultForHttpGet(tbitemurl[0]);
				} catch (IOException e) {
					e.printStackTrace();
					// Parsing "" fails below, so the page keeps its layout texts.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String jsonstring) {
				try {
					Log.v("Json", jsonstring);
					JSONObject jsonObject = new JSONObject(jsonstring);
					String imgpath = Mbsubstr.strjq(jsonObject.getString("tbimg"));
					imagepath = imgpath;
					title = jsonObject.getString("title");
					// The placeholder drawable is shown until the image loads, and the image is
					// decoded at sw by sw.
					ImageManager2.from(getApplicationContext()).displayImage(sppicview, imgpath, R.drawable.bj, sw, sw);// 装载页面图片
					sptitleview.setText(jsonObject.getString("title"));

					priceview.setText(jsonObject.getString("jiage"));

					// Saved state is matched by spid, as saving and deleting use it. A count above one
					// fits neither branch, so sczt keeps its prior value.
					int result = DataSupport.where("spid = ?", tbitemid).count(Cang.class);
					if (result == 0) {
						cangtxt.setText("未收藏");
						shoucangbg.setImageResource(R.drawable.scang);
						sczt = false;
					} else if (result == 1) {
						cangtxt.setText("已收藏");
						shoucangbg.setImageResource(R.drawable.scang_start);
						sczt = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute(tbitemurl);

	}

	@Override   
	public void onResume(){
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		StatService.onPageStart(this, "spdetail");
	}
	@Override
	public void onPause(){
		super.onPause();
		StatService.onPageEnd(this, "spdetail");
	}
}
