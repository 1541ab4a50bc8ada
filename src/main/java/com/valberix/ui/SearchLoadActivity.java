/*
 * Search entry screen that lists hot search tags fetched from the server beside an edit box.
 * Tapping a tag, the IME search action, the Enter key and the search button all start
 * SearchActivity with the text in the "key" extra. The typed routes go through searchkey, which
 * rejects an empty box. Page start and end are reported to StatService as "searchload".
 */
package com.valberix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valberix.R;
import com.valberix.base.GetNetData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLoadActivity extends Activity {

	private EditText searchedit;
	private Button searchbtn;
	private ImageView backbtn;
	private ListView hotlistview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_load);
		hotlistview = (ListView) findViewById(R.id.searchlist);
		backbtn = (ImageView) findViewById(R.id.search_back);
		searchedit = (EditText) findViewById(R.id.search_text);
		searchbtn = (Button) findViewById(R.id.s_searchbtn);
		// hotsearchkey runs in the background, as Android allows no network on the main thread,
		// and the adapter is built on the main thread from its list. On failure the list is
		// empty or partial.
		new AsyncTask<Void, Void, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(Void... arg0) {
				return hotsearchkey();
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> hotkeys) {
				// "tag" is bound to search_text and "id" to keyid in each row of search_load_item.
				SimpleAdapter simadpter = new SimpleAdapter(getApplicationContext(),
						hotkeys, R.layout.search_load_item, new String[] { "tag",
								"id" }, new int[] { R.id.search_text, R.id.keyid });
				hotlistview.setAdapter(simadpter);
			}
		}.execute();
		hotlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ListView lv = (ListView) arg0;
				// The tapped tag is sent as the key directly, without the empty check in
				// searchkey. The cast works because hotsearchkey builds each row as a HashMap.
				String title = ((HashMap<String, Object>) lv
						.getItemAtPosition(arg2)).get("tag").toString();
				Intent intent = new Intent(getApplicationContext(),
						SearchActivity.class);
				intent.putExtra("key", title);
				startActivity(intent);
			}
		});
		searchedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchkey();
					return true;
				}
				// Returning false leaves other actions to the default handling.
				return false;
			}
		});
		searchedit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is checked, so the matching up event does not search a second
				// time. It is consumed, so the editor does not search again for the same key.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					searchkey();
					return true;
				}
				return false;
			}
		});
		searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same path as the IME action and Enter key, so the empty check applies here too.
				searchkey();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * TextUtils.isEmpty is true only for null or a zero-length string, so a key of only spaces
	 * passes and is sent as typed.
	 */
	public void searchkey() {
		String searchkey = searchedit.getText().toString();
		if (TextUtils.isEmpty(searchkey)) {
			Toast.makeText(getApplicationContext(), "关键字不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					SearchActivity.class);
			intent.putExtra("key", searchkey);
			startActivity(intent);
		}
	}

	/**
	 * Runs on the background thread and builds one map with "tag" and "id" per element of
	 * "search". Any exception stops the loop and returns the rows gathered so far, so the result
	 * is never null and the adapter always gets a list.
	 */
	private List<Map<String, String>> hotsearchkey() {
		List<Map<String, String>> golist = new ArrayList<Map<String, String>>();
		try {
			String url = "http://www.shop.example/index.php/index/api/hotsearchkey";
			String resultMsgs = GetNetData.getResultForHttpGet(url);
			JSONObject jsonObject = new JSONObject(resultMsgs);
			JSONArray jArrayGoods = jsonObject.getJSONArray("search");
			int glen = jArrayGoods.length();
			for (int j = 0; j < glen; j++) {
				Map<String, String> mapData = new HashMap<String, String>();
				JSONObject oj = jArrayGoods.getJSONObject(j);
				mapData.put("tag", oj.getString("tag"));
				mapData.put("id", oj.getString("id"));
				golist.add(mapData);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return golist;
	}

	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "searchload");
	}

	/**
	 * Calls super.onPause itself, so onPause must not call it again.
	 */
	public void onPasue() {
		super.onPause();
		StatService.onPageEnd(this, "searchload");
	}

	@Override
	protected void onPause() {
		// Delegating keeps super.onPause called exactly once per pause.
		onPasue();
	}

}
