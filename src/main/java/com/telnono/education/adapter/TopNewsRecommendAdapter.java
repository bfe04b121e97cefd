/*
 * Lists recommended news items in a ListView, one title per row, reading from the list given at
 * construction.
 */
package com.telnono.education.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnono.education.R;
import com.telnono.education.bean.NewslistDto;

import java.util.ArrayList;

/**
 * Rows of recommended news showing their titles. The list's item click listener opens them.
 */
public class TopNewsRecommendAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<NewslistDto> list;

	public TopNewsRecommendAdapter(Activity activity, ArrayList<NewslistDto> list) {
		this.activity = activity;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position is used as the item id, so ids change when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is none to recycle; a recycled row keeps its
			// layout and only its title is replaced below.
			convertView = LayoutInflater.from(activity).inflate(R.layout.top_item_recommend, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.top_item_recommend_textView);
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
