/*
 * List adapter that renders news rows, choosing which image slots to show from each item's image
 * type, and switching to a photo-set block with like, dislike, comment, favourite and share
 * buttons for gallery items. The like, dislike, comment and favourite handlers each reread the
 * stored user id and send users without one to the login screen. For logged-in users, like,
 * dislike and favourite start a server request whose callbacks show and dismiss one shared
 * progress dialog. Successful requests update the flags and counts of the item in newsList by
 * position and call notifyDataSetChanged so getView redraws the row. In these flag strings "0"
 * marks an action as done and "1" as not done.
 */
package com.telnono.education.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnono.education.R;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.config.TopConstant;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.Options;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.account.LoginActivity;
import com.telnono.education.view.news.CommentActivity;

import java.util.ArrayList;

public class TopCollectAdapter extends BaseAdapter {

	
	private static final int IMG_TYPE_ONE = 1; // 一张图的类型
	private static final int IMG_TYPE_TWO = 2; // 大图的类型
	private static final int IMG_TYPE_THREE = 3; // 三张图的类型

	Activity activity;
	ArrayList<NewslistDto> newsList;
	LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Used only for the large photo-set image; options serves all other thumbnails.
	 */
	DisplayImageOptions optionsL;
	/**
	 * Read at construction and overwritten by each click handler; newsTop and newsTread read this
	 * field, so they rely on a handler having refreshed it just before.
	 */
	private String mUid;
	/**
	 * One dialog is shared by all requests: onStart shows it and both success and failure dismiss
	 * it.
	 */
	private ProgressDialog mWaitingDialog;

	public TopCollectAdapter(Activity activity, ArrayList<NewslistDto> newsList) {
		this.activity = activity;
		this.newsList = newsList;
		this.inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
		optionsL = Options.getImageOptions();
		mUid = SPUserInfoUtil.getUid(activity);

		mWaitingDialog = new ProgressDialog(activity);
		mWaitingDialog.setMessage("加载中,请耐心等待");
	}
	
	public void setOnclickListener(OnOKClickListener pop) {
		this.pop = pop;
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public NewslistDto getItem(int position) {
		// Returns null for an empty list, but getCount is then 0, so getView is not asked for a
		// row.
		return newsList == null || newsList.size() == 0 ? null : newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		ViewHolder mHolder;
		// Child views are looked up once per inflated row and cached in its tag; recycled rows
		// reuse the holder, so every visibility below must be set again on each bind.
		if (itemView == null) {

			itemView = inflater.inflate(R.layout.top_news_list_item, null);
			mHolder = new ViewHolder();
			mHolder.item_layout = (LinearLayout) itemView.findViewById(R.id.top_item_layout);
			mHolder.item_title = (TextView) itemView.findViewById(R.id.top_item_title);
			mHolder.item_source = (TextView) itemView.findViewById(R.id.top_item_source);
			mHolder.list_item_local = (TextView) itemView.findViewById(R.id.top_list_item_local);
			mHolder.comment_count = (TextView) itemView.findViewById(R.id.top_comment_count);
			mHolder.publish_time = (TextView) itemView.findViewById(R.id.top_publish_time);

			/** 内容图片显示相关 **/
			mHolder.right_image = (ImageView) itemView.findViewById(R.id.top_right_image);
			mHolder.item_image_layout = (LinearLayout) itemView.findViewById(R.id.top_item_image_layout);
			mHolder.item_image_0 = (ImageView) itemView.findViewById(R.id.top_item_image_0);
			mHolder.item_image_1 = (ImageView) itemView.findViewById(R.id.top_item_image_1);
			mHolder.item_image_2 = (ImageView) itemView.findViewById(R.id.top_item_image_2);
			mHolder.large_image = (ImageView) itemView.findViewById(R.id.top_large_image);

			mHolder.photoLarge = (ImageView) itemView.findViewById(R.id.top_news_photo_item_imageview);
			mHolder.photoitem = (RelativeLayout) itemView.findViewById(R.id.top_news_photo_item_relative);
			mHolder.photo_comment_count = (TextView) itemView.findViewById(R.id.top_news_photo_item_comment_num);
			mHolder.commentBtn = (ImageView) itemView.findViewById(R.id.top_news_photo_item_comment_btn);
			mHolder.top_count = (TextView) itemView.findViewById(R.id.top_news_photo_item_top_num);
			mHolder.topBtn = (ImageView) itemView.findViewById(R.id.top_news_photo_item_top_btn);
			mHolder.tread_count = (TextView) itemView.findViewById(R.id.top_news_photo_item_tread_num);
			mHolder.treadBtn = (ImageView) itemView.findViewById(R.id.top_news_photo_item_tread_btn);
			mHolder.collect = (ImageView) itemView.findViewById(R.id.top_news_photo_item_enshrine);
			mHolder.share = (ImageView) itemView.findViewById(R.id.top_news_photo_item_share);
			itemView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) itemView.getTag();
		}

		final NewslistDto news = getItem(position);
		mHolder.item_title.setText(news.getTitle());
		mHolder.item_source.setText("出自" + news.getSource());
		mHolder.comment_count.setText("评论" + news.getComment_count());
		mHolder.photo_comment_count.setText("评论" + news.getComment_count());
		mHolder.publish_time.setText(news.getRelease_time());

		// Reset on each bind because a recycled photo-set row may have hidden it.
		mHolder.comment_count.setVisibility(View.VISIBLE);
		// Image type picks the layout: 3 shows three thumbnails, 2 one large image, 1 one image on
		// the right, and any other value none; for example, type 2 loads title_img1 into
		// large_image and hides the other two slots.
		if (news.getImg_type() == IMG_TYPE_THREE) {
			mHolder.large_image.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.GONE);
			mHolder.item_image_layout.setVisibility(View.VISIBLE);

			imageLoader.displayImage(news.getTitle_img1(), mHolder.item_image_0, options);
			imageLoader.displayImage(news.getTitle_img2(), mHolder.item_image_1, options);
			imageLoader.displayImage(news.getTitle_img3(), mHolder.item_image_2, options);
		} else if (news.getImg_type() == IMG_TYPE_TWO) {
			mHolder.item_image_layout.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.GONE);
			mHolder.large_image.setVisibility(View.VISIBLE);

			imageLoader.displayImage(news.getTitle_img1(), mHolder.large_image, options);
		} else if (news.getImg_type() == IMG_TYPE_ONE) {
			mHolder.large_image.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.VISIBLE);
			mHolder.item_image_layout.setVisibility(View.GONE);

			imageLoader.displayImage(news.getTitle_img1(), mHolder.right_image, options);
		} else {
			mHolder.large_image.setVisibility(View.GONE);
			mHolder.item_image_layout.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.GONE);
		}

		// News type is applied after image type, so a photo-set item hides all three image slots
		// chosen above and shows only the large photo with its action bar.
		if (news.getNews_type() == TopConstant.NEWS_TYPE_ONE) {// 资讯
			mHolder.list_item_local.setVisibility(View.VISIBLE);
			mHolder.photoLarge.setVisibility(View.GONE);
			mHolder.photoitem.setVisibility(View.GONE);
		} else if (news.getNews_type() == TopConstant.NEWS_TYPE_TWO) {// 图集
			/*1.显示图集布局
			 * 2.不显示其他图片小布局
			 * 3.评论数的显示应该在图集布局中
			 * */
			mHolder.item_image_layout.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.GONE);
			mHolder.large_image.setVisibility(View.GONE);
			
			
			mHolder.photoitem.setVisibility(View.VISIBLE);
			mHolder.list_item_local.setVisibility(View.GONE);
			mHolder.comment_count.setVisibility(View.GONE);
			mHolder.photoLarge.setVisibility(View.VISIBLE);
			imageLoader.displayImage(news.getTitle_img1(), mHolder.photoLarge, optionsL);
		} else {
			// Any other news type hides both the tag and the photo-set block but keeps whichever
			// image slots were chosen above.
			mHolder.photoitem.setVisibility(View.GONE);
			mHolder.photoLarge.setVisibility(View.GONE);
			mHolder.list_item_local.setVisibility(View.GONE);
		}
		
		mHolder.top_count.setText(news.getTop() + "");
		mHolder.tread_count.setText(news.getTread() + "");
		mHolder.photo_comment_count.setText("评论" + news.getComment_count());
		
		// Icons follow the item's flags on every bind, so a recycled row never keeps the previous
		// item's state.
		initButtonTopState(news.getIs_top(),mHolder.topBtn) ;
		initButtonTreadState(news.getIs_tread(),mHolder.treadBtn);
		initButtonCollectState(news.getIs_enshrine(),mHolder.collect);
		// Final copy so the click listeners can reach this row's views.
		final ViewHolder holder = mHolder;
		/**赞**/
		mHolder.topBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read again on every tap, so a login after the adapter was created counts.
				mUid = SPUserInfoUtil.getUid(activity);
				if (!(mUid == null || "".equals(mUid))) {// 已经登录
					// The request goes out only when is_top is "1" (not yet liked); "0", null or
					// any other value shows the repeat-like message.
					if (news.getIs_top() != null && news.getIs_top().equals("1")) {
						newsTop(news.getId(), position,holder.topBtn,holder.top_count);
					} else {
						Toast.makeText(activity, "不能重复点赞", Toast.LENGTH_LONG).show();
					}
				} else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}

			}
		});
		/**踩**/
		mHolder.treadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUid = SPUserInfoUtil.getUid(activity);
				if (!(mUid == null || "".equals(mUid))) {// 已经登录
					// Same rule as for likes: only an is_tread of "1" sends the request.
					if (news.getIs_tread() != null   && news.getIs_tread().equals("1")) {
						newsTread(news.getId(), position,holder.treadBtn,holder.tread_count);
					} else {
						Toast.makeText(activity, "不能重复点踩", Toast.LENGTH_LONG).show();
					}
				} else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		
		/**评论**/
		mHolder.commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUid = SPUserInfoUtil.getUid(activity);
				if (!(mUid == null || "".equals(mUid))) {// 已经登录
					
					// The news id is passed under the key constant defined on TopNewsPhotoAdapter.
					activity.startActivity(new Intent(activity, CommentActivity.class).putExtra(TopNewsPhotoAdapter.CODE_NEWS_ID, news.getId()));
				} else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		/**收藏**/
		mHolder.collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUid = SPUserInfoUtil.getUid(activity);
				if (!(mUid == null || "".equals(mUid))) {// 已经登录
					
					// "0" means already favourited, so the tap removes the item; "1", null or any
					// other value adds it.
					if (news.getIs_enshrine() != null && news.getIs_enshrine().equals("0")) {// 1的时候是没收藏
						newsCollectCancel(mUid, news.getId()+"",position);
					}else{
						newsCollect(mUid, news.getId()+"",position,holder.collect);
					}
				} else {
						activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		/**分享**/
		mHolder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title serves as both share title and text, and sns_url becomes the title
				// link.
				showShare(news.getTitle(),news.getTitle(),news.getSns_url(),news.getTitle_img1());
			}
		});
		return itemView;
	}
	/**
	 * 分享
	 */
	private void showShare(String title,String content,String  titleurl,String imageUrl) {
		
		 ShareSDK.initSDK(activity); // 初始化ShareSDK  
		 OnekeyShare oks = new OnekeyShare();  
		// 关闭sso授权  
		 oks.disableSSOWhenAuthorize();
		 oks.setwetcat();
		 oks.setTitle(title);//标题
		// 标题的网络链接  
		oks.setTitleUrl(titleurl);  
		// 分享文本  
		oks.setText(content);  
		// 分享网络图片
		oks.setImageUrl(imageUrl);
		 // 启动分享GUI  
		 oks.show(activity);  
	}
	private OnOKClickListener pop;
	/**
	 * 收藏资讯
	 */
	private void newsCollect(String uid, String newsid,final int position, final ImageView mImage) {
		TopHttpRequest.TopNewsCollectAdd(activity,uid,newsid, new TopHttpRequest.OnRequestListener<String>() {

			@Override
			public void onSuccess(int statusCode, String result) {
				mWaitingDialog.dismiss();
				newsList.get(position).setIs_enshrine("0");
				notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				mWaitingDialog.show();
			}

			@Override
			public void onFailed(int statusCode, String content) {
				mWaitingDialog.dismiss();
				Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void newsCollectCancel(String uid, String newsid, final int position) {
		TopHttpRequest.TopNewsCollectDelete(activity,uid,newsid, new TopHttpRequest.OnRequestListener<String>() {

			@Override
			public void onSuccess(int statusCode, String result) {
				mWaitingDialog.dismiss();
				// Sets the flag back to "1" so the redrawn row shows the not-favourited icon.
				newsList.get(position).setIs_enshrine("1");
				notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				mWaitingDialog.show();
			}

			@Override
			public void onFailed(int statusCode, String content) {
				// Failure only hides the dialog, with no message, and the flag stays unchanged.
				mWaitingDialog.dismiss();
			}
		});
	}
	/**
	 * "0" shows the liked icon; "1", null or anything else shows the default one.
	 */
	private void initButtonTopState(String is_top, ImageView mLikeImage) {
		if (null != is_top && is_top.equals("0")) {// 1的时候是没点赞
			mLikeImage.setImageResource(R.drawable.top_image_like);
		} else {
			mLikeImage.setImageResource(R.drawable.top_like_n_bg);
		}
	}

	private void initButtonTreadState(String is_tread, ImageView mUnLikeImage) {
		if (null != is_tread && is_tread.equals("0")) {// 1的时候是没踩
			mUnLikeImage.setImageResource(R.drawable.top_image_unlike);
		} else {
			mUnLikeImage.setImageResource(R.drawable.top_unlike_bg);
		}
	}

	private void initButtonCollectState(String is_enshrine, ImageView mImage) {
		if (null != is_enshrine && is_enshrine.equals("0")) {// 1的时候是没收藏
			mImage.setImageResource(R.drawable.top_news_collected);
		} else {
			mImage.setImageResource(R.drawable.top_left_drawer_collect_bg);
		}
	}
	/**
	 * Sends the like using the cached mUid. On success the count rises by one (top 4 becomes 5)
	 * and the flag becomes "0", so a further tap is refused. The icon is set at once before the
	 * list redraws; the item is found by the position captured when the row was bound.
	 */
	private void newsTop(int id, final int position,final ImageView top,final TextView num) {
		TopHttpRequest.TopNewsTop(activity, id + "", mUid, new TopHttpRequest.OnRequestListener<String>() {
			@Override
			public void onSuccess(int statusCode, String result) {
				mWaitingDialog.dismiss();
				Toast.makeText(activity, "成功点赞", Toast.LENGTH_LONG).show();
				int num =newsList.get(position).getTop() + 1;
				newsList.get(position).setTop(num);
				newsList.get(position).setIs_top("0");
				initButtonTopState("0", top);
				notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				mWaitingDialog.show();
			}

			@Override
			public void onFailed(int statusCode, String content) {
				mWaitingDialog.dismiss();
				Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Same flow as newsTop, applied to the dislike count and the is_tread flag.
	 */
	private void newsTread(int id, final int position ,final ImageView tread, final TextView num) {
		TopHttpRequest.TopNewsTread(activity, id + "", mUid, new TopHttpRequest.OnRequestListener<String>() {

			@Override
			public void onSuccess(int statusCode, String result) {
				mWaitingDialog.dismiss();
				Toast.makeText(activity, "成功踩踩", Toast.LENGTH_LONG).show();
				int num =newsList.get(position).getTread() + 1;
				newsList.get(position).setTread(num);
				newsList.get(position).setIs_tread("0");
				initButtonTreadState("0", tread);
				notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				mWaitingDialog.show();
			}

			@Override
			public void onFailed(int statusCode, String content) {
				mWaitingDialog.dismiss();
				Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public interface OnOKClickListener{
		void onOKClick(int tag,int state);
	}
	
	/**
	 * Caches one row's child views: the fields up to item_layout serve ordinary news rows, and
	 * those from list_item_local on serve the tag and the photo-set block.
	 */
	static class ViewHolder {

		/** item标题 **/
		TextView item_title;
		/** item创建时间 **/
		TextView publish_time;
		/** item来源 **/
		TextView item_source;
		/** 评论数 **/
		TextView comment_count;
		/** 图片显示相关 **/
		LinearLayout item_image_layout;
		ImageView item_image_0;
		ImageView item_image_1;
		ImageView item_image_2;
		/** 大图显示 **/
		ImageView large_image;
		ImageView right_image;
		LinearLayout item_layout;
		/**
		 * 资讯标记
		 */
		TextView list_item_local;
		/** 图集相关 **/
		ImageView photoLarge;
		RelativeLayout photoitem;
		ImageView commentBtn;// 评论按钮
		TextView photo_comment_count;
		ImageView topBtn;
		TextView top_count;
		ImageView treadBtn;
		TextView tread_count;
		ImageView collect;// 收藏按钮
		ImageView share;// 分享
	}
}
