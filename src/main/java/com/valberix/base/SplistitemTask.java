/*
 * Fetches one page of goods for a category: type and pages go into the request path, and each
 * "goodslist" entry becomes a splist_item with its image, title and item id, which is stored as
 * the url.
 */
package com.valberix.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplistitemTask {
	public List<splist_item> downitem(int type,int pages) {
		String url = "http://www.catalog.example/index.php/index/api/goodsp/id/"+type+"/page/"+pages;
		List<splist_item> spitem = null;
		try {
			String jsonstring = GetNetData.getResultForHttpGet(url);
			JSONObject result = new JSONObject(jsonstring);
			spitem = new ArrayList<splist_item>();
			JSONArray goodsList = result.getJSONArray("goodslist");
			for (int n = 0; n < goodsList.length(); n++) {
				splist_item splistitem = new splist_item();
				JSONObject oj = goodsList.getJSONObject(n);
				String imgpath = oj.getString("tbimg");
				splistitem.setImgpath(imgpath);
				String catInfo = oj.getString("title");
				splistitem.setTitle(catInfo);
				String showidid = oj.getString("tbitemid");
				splistitem.setUrl(showidid);
				spitem.add(splistitem);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Null if the request or the parse of the whole reply fails; empty if "goodslist" is
		// missing; partial if a later entry fails.
		return spitem;
	}
	
	
}
