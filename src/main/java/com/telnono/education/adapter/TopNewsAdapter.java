/*
 * Binds a list of news entries to rows of one shared layout, turning parts of that layout on or
 * off by image count and news type, and wires each row's buttons for like, dislike, comment,
 * collect and share. getView fills a cached ViewHolder, then attaches click listeners that re-read
 * the stored uid: with no uid they open the login screen, otherwise they call a TopHttpRequest
 * method. Each request callback shows or dismisses the single shared progress dialog, edits the
 * matching entry in newsList, and calls notifyDataSetChanged so the row is rebound from the
 * updated entry. The flags is_top, is_tread and is_enshrine are strings in which "0" marks the
 * action as already done.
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
import com.telnono.education.tool.TopLog;
import com.telnono.education.view.account.LoginActivity;
import com.telnono.education.view.news.CommentActivity;
import com.telnono.education.view.news.TopNewsDetailsActivity;
import com.telnono.education.view.news.WebActivity;

import java.util.ArrayList;

public class TopNewsAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	Activity activity;
	/**
	 * The caller's list object is held directly, so entries edited by the request callbacks are
	 * the same objects the caller sees; a null list yields zero rows.
	 */
	ArrayList<NewslistDto> newsList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Used only for the large picture of gallery rows; every other image is loaded with options.
	 */
	DisplayImageOptions optionsL;
	private OnOKClickListener pop;
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {

		TextView item_title, item_source, comment_count, publish_time,photo_comment_count, top_count,tread_count,list_item_local;
		ImageView right_image, item_image_0, item_image_1, item_image_2,
				large_image,photoLarge, share, collect,topBtn,treadBtn,commentBtn;
		LinearLayout item_image_layout, item_layout;
		RelativeLayout photoitem;
	}

	public TopNewsAdapter(Activity activity, ArrayList<NewslistDto> newsList) {
		this.activity = activity;
		this.newsList = newsList;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
		optionsL = Options.getImageOptions();
		// Read again on every button tap, so a login made after the list was built counts.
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
		// Returns null for a null or empty list; with a non-empty list an out-of-range position
		// throws from ArrayList.get.
		return newsList == null || newsList.size() == 0 ? null : newsList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes when entries are inserted or
		// removed ahead of it.
		return position;
	}
	/**
	 * Values of img_type: 1 shows one image at the right, 2 shows one large image, 3 shows a row
	 * of three thumbnails; any other value shows no image.
	 */
	private static final int IMG_TYPE_ONE = 1;
	private static final int IMG_TYPE_TWO = 2;
	private static final int IMG_TYPE_THREE = 3;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.top_news_list_item, null);
			mHolder = new ViewHolder();
			mHolder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.top_item_layout);
			mHolder.item_title = (TextView) convertView
					.findViewById(R.id.top_item_title);
			mHolder.item_source = (TextView) convertView
					.findViewById(R.id.top_item_source);
			mHolder.list_item_local = (TextView) convertView
					.findViewById(R.id.top_list_item_local);
			mHolder.comment_count = (TextView) convertView
					.findViewById(R.id.top_comment_count);
			mHolder.publish_time = (TextView) convertView
					.findViewById(R.id.top_publish_time);
			mHolder.right_image = (ImageView) convertView
					.findViewById(R.id.top_right_image);
			mHolder.item_image_layout = (LinearLayout) convertView
					.findViewById(R.id.top_item_image_layout);
			mHolder.item_image_0 = (ImageView) convertView
					.findViewById(R.id.top_item_image_0);
			mHolder.item_image_1 = (ImageView) convertView
					.findViewById(R.id.top_item_image_1);
			mHolder.item_image_2 = (ImageView) convertView
					.findViewById(R.id.top_item_image_2);
			mHolder.large_image = (ImageView) convertView
					.findViewById(R.id.top_large_image);
			//photo
			mHolder.photoLarge = (ImageView) convertView
					.findViewById(R.id.top_news_photo_item_imageview);
			mHolder.photoitem = (RelativeLayout) convertView
					.findViewById(R.id.top_news_photo_item_relative);
			mHolder.photo_comment_count = (TextView) convertView
					.findViewById(R.id.top_news_photo_item_comment_num);
			mHolder.commentBtn = (ImageView) convertView
					.findViewById(R.id.top_news_photo_item_comment_btn);
			mHolder.top_count = (TextView) convertView
					.findViewById(R.id.top_news_photo_item_top_num);
			mHolder.topBtn = (ImageView) convertView
					.findViewById(R.id.top_news_photo_item_top_btn);
			mHolder.tread_count = (TextView) convertView
					.findViewById(R.id.top_news_photo_item_tread_num);
			mHolder.treadBtn = (ImageView) convertView
					.findViewById(R.id.top_news_photo_item_tread_btn);
			mHolder.collect = (ImageView) convertView
					.findViewById(R.id.top_news_photo_item_enshrine);
			mHolder.share = (ImageView) convertView
					.findViewById(R.id.top_news_photo_item_share);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final NewslistDto news = getItem(position);
		mHolder.item_title.setText(news.getTitle());
		mHolder.item_source.setText("出自" + news.getSource());
		mHolder.comment_count.setText("评论" + news.getComment_count());

		mHolder.photo_comment_count.setText("评论" + news.getComment_count());
		mHolder.publish_time.setText(news.getRelease_time());
		// Reset to visible on every bind because the gallery branch below hides it, and a recycled
		// row would otherwise keep it hidden.
		mHolder.comment_count.setVisibility(View.VISIBLE);

		// Each branch sets all three image containers explicitly, since a recycled row may still
		// show the previous entry's layout. For example, a row reused from img_type 3 for an entry
		// with img_type 1 must hide item_image_layout, or both image areas would show.
		if (news.getImg_type() == IMG_TYPE_THREE) {
			mHolder.large_image.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.GONE);
			mHolder.item_image_layout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(news.getTitle_img1(), mHolder.item_image_0,
					options);
			imageLoader.displayImage(news.getTitle_img2(), mHolder.item_image_1,
					options);
			imageLoader.displayImage(news.getTitle_img3(), mHolder.item_image_2,
					options);
		} else if (news.getImg_type() == IMG_TYPE_TWO) {
			mHolder.item_image_layout.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.GONE);
			mHolder.large_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(news.getTitle_img1(), mHolder.large_image,
					options);
		} else if (news.getImg_type() == IMG_TYPE_ONE) {
			mHolder.large_image.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.VISIBLE);
			mHolder.item_image_layout.setVisibility(View.GONE);
			imageLoader.displayImage(news.getTitle_img1(), mHolder.right_image,
					options);
		} else {
			mHolder.large_image.setVisibility(View.GONE);
			mHolder.item_image_layout.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.GONE);
		}
		// Runs after the image branch and overrides it: a gallery entry (NEWS_TYPE_TWO) hides
		// every text-row image and the comment count and shows only the photo block loaded with
		// optionsL, whatever its img_type.
		if(news.getNews_type() == TopConstant.NEWS_TYPE_ONE){//本地
			mHolder.list_item_local.setVisibility(View.VISIBLE);
			mHolder.photoLarge.setVisibility(View.GONE);
			mHolder.photoitem.setVisibility(View.GONE);
		}else if(news.getNews_type() == TopConstant.NEWS_TYPE_TWO){//图集
			mHolder.item_image_layout.setVisibility(View.GONE);
			mHolder.right_image.setVisibility(View.GONE);
			mHolder.large_image.setVisibility(View.GONE);
			mHolder.photoitem.setVisibility(View.VISIBLE);
			mHolder.list_item_local.setVisibility(View.GONE);
			mHolder.comment_count.setVisibility(View.GONE);
			mHolder.photoLarge.setVisibility(View.VISIBLE);
			imageLoader.displayImage(news.getTitle_img1(), mHolder.photoLarge,
					optionsL);
		}else{
			mHolder.photoitem.setVisibility(View.GONE);
			mHolder.photoLarge.setVisibility(View.GONE);
			mHolder.list_item_local.setVisibility(View.GONE);
		}
		// The destination depends on news type. Type zero opens the detail screen with the whole
		// entry as an extra, type one opens the web view only for a non-empty URL, and type three
		// opens it even for an empty one. Other types, galleries included, do nothing on this tap.
		mHolder.item_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(news.getNews_type() == TopConstant.NEWS_TYPE_ZERO){
					TopLog.e("item_url"+news.getContent_html());
					TopLog.e("item_url"+news.toString());
					activity.startActivity(new Intent()
							.setClass(activity,
									TopNewsDetailsActivity.class)
							.putExtra(TopConstant.NEWS_LIST, news));
				}else if(news.getNews_type() == TopConstant.NEWS_TYPE_ONE){
					String url = news.getContent_html();
					if(url != null && !"".equals(url)){
						activity.startActivity(new Intent().setClass(
								activity, WebActivity.class).putExtra(
										"web_url", url));
					}
				}else if(news.getNews_type() == TopConstant.NEWS_TYPE_THREE){
					activity.startActivity(new Intent().setClass(
							activity, WebActivity.class).putExtra(
									"web_url", news.getContent_html()));
				}
			}

		});
		
		// Counts and button icons for the gallery block are set for every row, even when that
		// block is hidden.
		mHolder.top_count.setText(news.getTop()+"");
		mHolder.tread_count.setText(news.getTread()+"");
		mHolder.photo_comment_count.setText("评论"+news.getComment_count());
		initButtonTopState(news.getIs_top(), mHolder.topBtn);
		initButtonTreadState(news.getIs_tread(), mHolder.treadBtn);
		initButtonCollectState(news.getIs_enshrine(), mHolder.collect);
		// Final copy so the listeners below can reach this row's views; the listeners are replaced
		// on every bind, so the captured news, position and holder match the entry now shown.
		final ViewHolder holder = mHolder;
		// A like is sent only when a uid is stored and is_top is exactly "1"; "0", null or any
		// other value shows the no-repeat toast.
		mHolder.topBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUid = SPUserInfoUtil.getUid(activity);
				if(mUid != null && !"".equals(mUid)) {
					if(news.getIs_top() != null && news.getIs_top().equals("1")) {
						newsTop(news.getId(), position,holder.topBtn,holder.top_count);
					}else {
						Toast.makeText(activity,"不能重复点赞", Toast.LENGTH_LONG).show();
					}
				}else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		// Same rule for dislikes, keyed on is_tread being exactly "1".
		mHolder.treadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUid = SPUserInfoUtil.getUid(activity);
				if(mUid != null && !"".equals(mUid)) {
					if(news.getIs_tread() != null && news.getIs_tread().equals("1")) {
						newsTread(news.getId(), position,holder.treadBtn,holder.tread_count);
					}else {
						Toast.makeText(activity,"不能重复点踩", Toast.LENGTH_LONG).show();
					}
				}else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		// Opens CommentActivity keyed by the extra name defined in TopNewsPhotoAdapter; logged-out
		// users are sent to login instead.
		mHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUid = SPUserInfoUtil.getUid(activity);
				if(mUid != null && !"".equals(mUid)) {
					activity.startActivity(new Intent(activity,CommentActivity.class).putExtra(TopNewsPhotoAdapter.CODE_NEWS_ID, news.getId()));
				}else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		// Collect toggles: "0" means already collected, so the tap cancels; any other value, null
		// included, adds the collection.
		mHolder.collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUid = SPUserInfoUtil.getUid(activity);
				if(mUid != null && !"".equals(mUid)) {
					if(news.getIs_enshrine() != null && news.getIs_enshrine().equals("0")) {
						newsCollectCancel(mUid, news.getId()+"", position);
					}else {
						newsCollect(mUid, news.getId()+"", position,holder.collect);
					}
				}else {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		mHolder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(news.getTitle(),news.getTitle(),news.getSns_url(),news.getTitle_img1());
			}
		});
		return convertView;
	}

	/**
	 * The title is passed as both the share title and the share text, titleurl becomes the link
	 * and imageUrl the picture; the SDK is initialised on every call before the share sheet is
	 * shown.
	 */
	private void showShare(String title,String content,String titleurl,String imageUrl) {
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setwetcat();

		// 标题
		oks.setTitle(title);
		// 标题链接
		oks.setTitleUrl(titleurl);
		// 分享文本
		oks.setText(content);
		// 图片地址
		oks.setImageUrl(imageUrl);

		// 启动分享GUI
		oks.show(activity);
	}
	 /**
	  * One dialog is shared by every request: onStart shows it, and both onSuccess and onFailed
	  * dismiss it.
	  */
	 private ProgressDialog mWaitingDialog;
		/**
		 * Holds the latest uid read; the like and dislike requests send this field, which the tap
		 * refreshes just before.
		 */
		private String mUid;
	  /**
	   * On success the entry is marked collected ("0") and the list rebinds, so
	   * initButtonCollectState switches the icon; a failure shows the message returned by the
	   * request.
	   */
	  private void newsCollect(String uid,String newsid,final int position,final ImageView mImage) {
		    TopHttpRequest.TopNewsCollectAdd(activity, uid, newsid, new TopHttpRequest.OnRequestListener<String>() {

	            @Override
	            public void onSuccess(int statusCode, String result) {
	            	mWaitingDialog.dismiss();
	            		newsList.get(position).setIs_enshrine("0");
	        		    TopNewsAdapter.this.notifyDataSetChanged();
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
	   * On success the entry goes back to "1" (not collected) and the list rebinds; a failure only
	   * closes the dialog, with no message.
	   */
	  private void newsCollectCancel(String uid,String newsid,final int position) {
		  TopHttpRequest.TopNewsCollectDelete(activity, uid, newsid, new TopHttpRequest.OnRequestListener<String>() {

	            @Override
	            public void onSuccess(int statusCode, String result) {
	            		mWaitingDialog.dismiss();
	            		newsList.get(position).setIs_enshrine("1");
	        		    TopNewsAdapter.this.notifyDataSetChanged();
	            }

	            @Override
	            public void onStart() {
	            	mWaitingDialog.show();
	            }

	            @Override
	            public void onFailed(int statusCode, String content) {
	            	mWaitingDialog.dismiss();
	            }
	        });
	  }
	// "0" 表示已点赞/已踩/已收藏
	private void initButtonTopState(String is_top, ImageView mLikeImage) {
		// Only the exact string "0" counts as done; null or any other value shows the default
		// icon.
		if (is_top!=null && is_top.equals("0")) {
			mLikeImage.setImageResource(R.drawable.top_image_like);
		} else {
			mLikeImage.setImageResource(R.drawable.top_like_n_bg);
		}
	}
	private void initButtonTreadState(String is_tread, ImageView mUnLikeImage) {
		if (is_tread!=null && is_tread.equals("0")) {
			mUnLikeImage.setImageResource(R.drawable.top_image_unlike);
		} else {
			mUnLikeImage.setImageResource(R.drawable.top_unlike_bg);
		}
	}
	private void initButtonCollectState(String is_enshrine, ImageView mImage) {
		if (is_enshrine!=null && is_enshrine.equals("0")) {
			mImage.setImageResource(R.drawable.top_news_collected);
		} else {
			mImage.setImageResource(R.drawable.top_left_drawer_collect_bg);
		}
	}
	/**
	 * On success the entry's like count rises by one and is_top becomes "0", so a later tap takes
	 * the no-repeat branch. For example, top 5 becomes 6, and notifyDataSetChanged rebinds the row
	 * so top_count shows 6; the icon is also set directly before the rebind.
	 */
	private void newsTop(int id,final int position,final ImageView top,final TextView num) {
			TopHttpRequest.TopNewsTop(activity, id+"",mUid, new TopHttpRequest.OnRequestListener<String>() {

	            @Override
	            public void onSuccess(int statusCode, String result) {
	            	mWaitingDialog.dismiss();
	            	Toast.makeText(activity,"成功点赞",Toast.LENGTH_LONG).show();
	            	int topCount=newsList.get(position).getTop()+1;
	            	newsList.get(position).setTop(topCount);
	            	newsList.get(position).setIs_top("0");
	            	initButtonTopState("0", top);
	            	TopNewsAdapter.this.notifyDataSetChanged();
	            }

	            @Override
	            public void onStart() {
	            	mWaitingDialog.show();
	            }

	            @Override
	            public void onFailed(int statusCode, String content) {
	            	mWaitingDialog.dismiss();
	            	Toast.makeText(activity,content,Toast.LENGTH_LONG).show();
	            }
	        });
	}
	/**
	 * Same flow as newsTop for dislikes: tread 2 becomes 3, is_tread becomes "0", and the row is
	 * rebound.
	 */
	private void newsTread(int id,final int position,final ImageView tread,final TextView num) {
		TopHttpRequest.TopNewsTread(activity, id+"",mUid, new TopHttpRequest.OnRequestListener<String>() {

            @Override
            public void onSuccess(int statusCode, String result) {
            	mWaitingDialog.dismiss();
            	Toast.makeText(activity,"成功踩踩",Toast.LENGTH_LONG).show();
            	int treadCount=newsList.get(position).getTread()+1;
            	newsList.get(position).setTread(treadCount);
            	newsList.get(position).setIs_tread("0");
            	initButtonTreadState("0", tread);
            	TopNewsAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onStart() {
            	mWaitingDialog.show();
            }

            @Override
            public void onFailed(int statusCode, String content) {
            	mWaitingDialog.dismiss();
            	Toast.makeText(activity,content,Toast.LENGTH_LONG).show();
            }
        });
	}
	 /**
	  * Callback carrying a position, a type and a uid; setOnclickListener stores an instance of
	  * it.
	  */
	 public interface OnOKClickListener {
		 abstract void onOKClick(int position, int type,String uid);
	 }
}
