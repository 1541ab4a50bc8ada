/*
 * Lists the saved favorites stored with LitePal in the Cang table. With at least one row it shows
 * them in a SimpleAdapter list: a tap opens TaobaoActivity with the row's spid, a long press
 * deletes that favorite after confirmation, and a button deletes all of them. With no rows it
 * shows an empty layout. After each deletion the activity finishes and starts a fresh copy, which
 * rereads the table; page start and end go to Baidu analytics.
 */
package com.valberix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.valberix.R;
import com.valberix.liteq.Cang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class CangActivity extends Activity {
	private ListView listview;
	private ImageView fkbackbtn;
	private Button deleall;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The no-title feature has to be requested before setContentView, which comes later in
		// either branch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The row count picks the layout; both layouts carry the cangfkbackbtn back button, so it
		// is wired in each branch.
		int cangcount =  DataSupport.count(Cang.class);
		if (cangcount >0) {
			setContentView(R.layout.activity_cang);
			listview = (ListView)findViewById(R.id.canglist);
			// The keys id, title and spid fill cangid, cangtitle and spid in each cang_item row,
			// matched by position in the two arrays.
			SimpleAdapter simapter = new SimpleAdapter(this, getCang(), 
				      R.layout.cang_item, new String[] {"id","title","spid"}, new int[] {R.id.cangid,R.id.cangtitle,R.id.spid});
			listview.setAdapter(simapter);
			listview.setBackgroundColor(Color.TRANSPARENT);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView lv = (ListView)parent;
					// The item is one of the maps built by getCang, so spid is read back from it.
					HashMap<String, Object> map = (HashMap<String, Object>) lv.getItemAtPosition(position);
					String tbitemid = map.get("spid").toString();
					Intent callhtml = new Intent(getApplicationContext(), TaobaoActivity.class);
					// The spid is passed under the "url" extra.
					callhtml.putExtra("url", tbitemid);
					startActivity(callhtml);
				}
			});
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					ListView lv = (ListView)parent;
					HashMap<String, Object> map = (HashMap<String, Object>) lv.getItemAtPosition(position);
					final String tbitemid = map.get("spid").toString();
					new AlertDialog.Builder(CangActivity.this)
					.setTitle("删除收藏")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("你确定删除这条收藏吗？")
					.setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Removes every row whose spid matches, so duplicates of the
									// same item are deleted together.
									DataSupport.deleteAll(Cang.class, "spid = ?", tbitemid);
									// The list is reloaded by closing this screen and opening a
									// new one; if the last favorite was deleted, the new instance
									// shows the empty layout.
									CangActivity.this.finish();	
									startActivity(new Intent(CangActivity.this, CangActivity.class));
								}
					}).setNegativeButton("取消", null).show();
					return true;
				}
			});
			fkbackbtn = (ImageView)findViewById(R.id.cangfkbackbtn);
			fkbackbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CangActivity.this.finish();	
				}
			});
			deleall = (Button)findViewById(R.id.deleall);
			deleall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(CangActivity.this)
					.setTitle("删除全部收藏")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("你确定删除全部收藏吗？")
					.setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// With no condition, every favorite row is removed.
									DataSupport.deleteAll(Cang.class);
									CangActivity.this.finish();	
									startActivity(new Intent(CangActivity.this, CangActivity.class));
								}
					}).setNegativeButton("取消", null).show();
				}
			});
		}else{
			setContentView(R.layout.nocang);
			fkbackbtn = (ImageView)findViewById(R.id.cangfkbackbtn);
			fkbackbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CangActivity.this.finish();	
				}
			});
		}				
		
	}

	/**
	 * Copies each Cang into a map for SimpleAdapter; the keys must match the from array in
	 * onCreate. A null result from findAll gives an empty list.
	 */
	private List<Map<String, Object>> getCang() {
		List<Map<String, Object>> listm = new ArrayList<Map<String,Object>>();
		List<Cang> canglist = DataSupport.findAll(Cang.class);
		if (canglist != null) {
			for(int i=0;i<canglist.size();i++){  
			        Map<String, Object> hmap = new HashMap<String, Object>();
			        Cang cang = canglist.get(i);
			        hmap.put("id", cang.getId());
			        hmap.put("title", cang.getTitle());
			        hmap.put("spid", cang.getSpid());
			        listm.add(hmap);  
		   }
		   return listm;
		}else {
			return listm;
		}		
	}
	
	public void onResume()
    {   
        super.onResume();
        StatService.onPageStart(this, "shoucang");
    }  
     
    public void onPasue()
    {   
        super.onPause();
        StatService.onPageEnd(this, "shoucang");
    } 

    /**
     * onPause goes through onPasue, which calls super.onPause as Android requires and ends the
     * analytics page begun in onResume.
     */
    @Override
    protected void onPause()
    {
        onPasue();
    }
}
