/*
 * Downloads the home-page focus images: one HTTP GET returns JSON whose "adlist" array becomes a
 * list of Focus items, each with an absolute image path, a title and a click link.
 */
package com.valberix.base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusTask {
	
	/**
	 * 首頁下載焦點圖
	 * @return
	 */
	public List<Focus> downitem() {
		String url = "http://www.catalog.example/index.php/index/api/FocusApi";
		List<Focus> focutitem = null;
		try {
			String jsonstring = GetNetData.getResultForHttpGet(url);
			JSONObject result = new JSONObject(jsonstring);
			JSONArray cateList = result.getJSONArray("adlist");
			int length = cateList.length();
			focutitem = new ArrayList<Focus>();
			for (int n = 0; n < length; n ++) {
				Focus focus_item = new Focus();
				JSONObject oj = cateList.getJSONObject(n);
				String imgpath = oj.getString("img");
				// The img value is appended to the server's thumbnail upload directory to form a
				// full image URL.
				focus_item.setImgpath("http://www.catalog.example/upload/thump/"+imgpath);
				String f_title = oj.getString("title");
				focus_item.setTitle(f_title);
				String f_link = oj.getString("link");
				focus_item.setClickurl(f_link);
				focutitem.add(focus_item);
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		// Null when the request or the top-level parse fails; if one entry fails mid-loop, the
		// items already added are returned.
		return focutitem;
	}
}
