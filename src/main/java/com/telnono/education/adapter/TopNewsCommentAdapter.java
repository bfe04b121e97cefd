/*
 * Binds comment entries to rows showing the commenter's nickname, the comment text, a formatted
 * creation time and a round avatar loaded through the shared ImageLoader with the comment options.
 * getView reuses a recycled row's cached holder when one is passed in and otherwise inflates the
 * layout once; getCount treats a null list as empty.
 */
package com.telnono.education.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnono.education.R;
import com.telnono.education.bean.CommentDto;
import com.telnono.education.tool.DateUtils;
import com.telnono.education.tool.Options;
import com.telnono.education.widgets.CircularImage;

import java.util.ArrayList;

public class TopNewsCommentAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	Activity activity;
	/**
	 * The caller's list object is held directly, so changes made to it appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<CommentDto> commentList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	static class ViewHolder {
		TextView name, content, time;
		CircularImage image;
	}

	public TopNewsCommentAdapter(Activity activity, ArrayList<CommentDto> commentList) {
		this.activity = activity;
		this.commentList = commentList;
		inflater = LayoutInflater.from(activity);
		options = Options.getCommentOptions();
	}

	@Override
	public int getCount() {
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public CommentDto getItem(int position) {
		// Returns null for a null or empty list; getView then dereferences that result.
		return commentList == null || commentList.size() == 0 ? null : commentList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when comments are inserted or removed.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.top_news_details_item_comment, null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) convertView
					.findViewById(R.id.top_news_details_item_name);
			mHolder.content = (TextView) convertView
					.findViewById(R.id.top_news_details_item_content);
			mHolder.time = (TextView) convertView
					.findViewById(R.id.top_news_details_item_time);
			mHolder.image = (CircularImage) convertView
					.findViewById(R.id.top_news_details_item_image);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CommentDto comment = getItem(position);
		mHolder.name.setText(comment.getNickname());
		mHolder.content.setText(comment.getComment());
		// DateUtils.getTime turns the raw creation date into the text shown.
		mHolder.time.setText(DateUtils.getTime(comment.getCreatdate()));
		// The avatar is requested on every bind, so a recycled row's image is replaced by this
		// comment's image.
		imageLoader.displayImage(comment.getImageUrl(), mHolder.image, options);
		return convertView;
	}
}
