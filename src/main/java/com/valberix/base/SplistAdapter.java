/*
 * Feeds a ListView of product rows from a list of splist_item. Each row shows a square image sized
 * from the screen width passed in, a title clipped by Mbsubstr.subStr, and the item's url text.
 * Rows are recycled through a ViewHolder kept in the view's tag, and images are handed to
 * ImageManager2 for display.
 */
package com.valberix.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberix.R;
import com.valberix.imgload.ImageManager2;
import com.valberix.net.Mbsubstr;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SplistAdapter extends BaseAdapter {
	private Context mContext;
	private List<splist_item> splistitem;
	private LayoutInflater layoutInflater;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Screen width in pixels, set once by the constructor; it sets the image box size and is also
	 * the size passed to ImageManager2.
	 */
	int sw;
	WindowManager windowManager;
	
	public SplistAdapter(Context context, List<splist_item> splistitem, int win_sw) {
		mContext = context;
		this.splistitem = splistitem;
		layoutInflater = LayoutInflater.from(context);
		this.sw = win_sw;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return splistitem.size();
	}

	@Override
	public Object getItem(int position) {
		return splistitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is given; its child views are found once
		// and stored in the tag, so later calls skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.splist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.splist_img);
			viewHolder.url = (TextView) convertView.findViewById(R.id.splist_url);
			viewHolder.title = (TextView) convertView.findViewById(R.id.splist_title);
			convertView.setTag(viewHolder);
			viewHolder.img.setBackgroundResource(R.drawable.bj);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		
		ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
		// The image box is square and half the screen width, rounded up: sw 720 gives 360 by 360,
		// and sw 721 gives 361 by 361.
		int imgwidth = (int) Math.ceil(sw*0.5);
		int imgheight= imgwidth;
		params.width = imgwidth;
		params.height = imgheight;
		viewHolder.img.setLayoutParams(params);
	
		final splist_item i = splistitem.get(position);
		try {
			// The title is cut to at most 45 GBK bytes with spaces removed, for example 22 Chinese
			// characters; on an encoding error it is left unchanged.
			viewHolder.title.setText(Mbsubstr.subStr(i.getTitle(),45));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		viewHolder.url.setText(i.getUrl());
		
		String imgurlpp = splistitem.get(position).getImgpath();

		ImageManager2.from(mContext).displayImage(viewHolder.img, imgurlpp, R.drawable.bj, sw, sw);
						
		return convertView;
	}
	
	private class ViewHolder {
		ImageView img;
		TextView title;
		TextView url;
	}

}
