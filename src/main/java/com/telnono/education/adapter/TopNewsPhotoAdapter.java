/*
 * Binds a list of NewslistDto news items to rows that show title, source, comment count, like and
 * dislike counts, publish time and one large image, with like, dislike, comment, collect and share
 * buttons. getView reuses rows through a ViewHolder kept in the view tag. It attaches click
 * handlers that capture the row's item and position. Like, dislike, comment and collect taps first
 * re-read the stored user id and send a missing id to LoginActivity. Like, dislike and collect
 * then call TopHttpRequest, and the success callbacks write the new flag and count back into the
 * shared list so later rebinds show them. One ProgressDialog serves all requests: it is shown in
 * onStart and dismissed on success or failure.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnono.education.R;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.Options;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.account.LoginActivity;
import com.telnono.education.view.news.CommentActivity;

import java.util.ArrayList;

public class TopNewsPhotoAdapter extends BaseAdapter {
    
	LayoutInflater inflater = null;
    /**
     * Kept by reference, not copied. The success callbacks change its beans, and getCount and
     * getItem read it, so the caller and this adapter see the same items.
     */
    ArrayList<NewslistDto> newsList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private OnOKClickListener pop;
    DisplayImageOptions options;
    Activity activity;
	private String mUid;
	/**
	 * Extra key under which the comment button passes the news id to CommentActivity.
	 */
	public static final String CODE_NEWS_ID = "newsid";
	/**
	 * A single dialog serves requests from every row. Whichever callback finishes first dismisses
	 * it.
	 */
	private ProgressDialog mWaitingDialog;
    private String is_top = null;
    

    private static final int IMG_TYPE_ONE = 1;
    private static final int IMG_TYPE_TWO = 2;
    private static final int IMG_TYPE_THREE = 3;
    
    /**
     * The inflater, image options and waiting dialog are made once per adapter and shared by every
     * row.
     */
    public TopNewsPhotoAdapter(Activity activity,ArrayList<NewslistDto> newsList){
        this.activity = activity;
        this.newsList = newsList;
        this.inflater = LayoutInflater.from(activity);
        this.options = Options.getImageOptions();
		// The user id is read again on every button tap, so a later login counts. An empty or null
		// id sends the user to LoginActivity.
		mUid = SPUserInfoUtil.getUid(activity);
		mWaitingDialog = new ProgressDialog(activity);
		mWaitingDialog.setMessage("加载中,请耐心等待");
    }
    
	public interface OnOKClickListener
	{
		public void onOKClick(int type, int days,String dateStr);
	}

	public void setOnclickListener(OnOKClickListener pop)
	{
		this.pop = pop;
	}

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return newsList == null? 0 : newsList.size();
    }

    @Override
    public NewslistDto getItem(int position) {
        // Returns null for a null or empty list. Otherwise the position must be in range, because
        // ArrayList.get throws for an out-of-range index.
        return (newsList == null || newsList.size() == 0) ? null : newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        View view = convertView;
        // A null convertView means no recycled row is available. The layout is then inflated and
        // its child views are looked up once and cached in the tag, while a recycled row reuses
        // that holder.
        if (view == null) {
            view = inflater.inflate(R.layout.top_news_photo_item, null);
            mHolder = new ViewHolder();
            mHolder.item_layout = (LinearLayout) view.findViewById(R.id.top_news_photo_item_linear);
            mHolder.item_title = (TextView) view.findViewById(R.id.top_news_photo_item_title);
            mHolder.item_source = (TextView) view.findViewById(R.id.top_news_photo_item_source);
            mHolder.comment_count = (TextView) view.findViewById(R.id.top_news_photo_item_comment_num);
            mHolder.commentBtn = (ImageView) view.findViewById(R.id.top_news_photo_item_comment_btn);
            mHolder.publish_time = (TextView) view.findViewById(R.id.top_news_photo_item_time);
            mHolder.large_image = (ImageView) view.findViewById(R.id.top_news_photo_item_imageview);
            mHolder.top_count = (TextView) view.findViewById(R.id.top_news_photo_item_top_num);
            mHolder.topBtn = (ImageView) view.findViewById(R.id.top_news_photo_item_top_btn);
            mHolder.tread_count = (TextView) view.findViewById(R.id.top_news_photo_item_tread_num);
            mHolder.treadBtn = (ImageView) view.findViewById(R.id.top_news_photo_item_tread_btn);
            mHolder.collect = (ImageView) view.findViewById(R.id.top_news_photo_item_enshrine);
            mHolder.share = (ImageView) view.findViewById(R.id.top_news_photo_item_share);
            view.setTag(mHolder);
        } else
            mHolder = (ViewHolder) view.getTag();
        final NewslistDto news = getItem(position);
        mHolder.item_title.setText(news.getTitle());
        // The numbers are turned into text by concatenation, because setText with an int would be
        // taken as a string resource id.
        mHolder.item_source.setText("出自" + news.getSource());
        mHolder.comment_count.setText("评论" + news.getComment_count());
        mHolder.top_count.setText(news.getTop() + "");
        mHolder.tread_count.setText(news.getTread() + "");
        mHolder.publish_time.setText(news.getRelease_time());
        // Each sets the "done" drawable when the flag is "0" and the layout's default otherwise, so
        // a recycled row does not keep the previous item's icons.
        initButtonTopState(news.getIs_top(), mHolder.topBtn);
        initButtonTreadState(news.getIs_tread(), mHolder.treadBtn);
        initButtonCollectState(news.getIs_enshrine(), mHolder.collect);
            // The first title image is loaded asynchronously into the reused ImageView with the
            // shared display options.
            imageLoader.displayImage(news.getTitle_img1(), mHolder.large_image,
                    options);
        mHolder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Copied to a final local so the anonymous listeners reach the holder of the row being
        // bound.
        final ViewHolder holder = mHolder;
        mHolder.topBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mUid = SPUserInfoUtil.getUid(activity);
        		if (mUid != null && !"".equals(mUid))
        		{
        			// Only flag "1" sends a like request. "0", null or any other value shows the
        			// "cannot like twice" toast. For example, with is_top "1" a tap calls newsTop,
        			// success turns the bean's flag into "0", and the next tap gets the toast.
        			if (news.getIs_top() != null && news.getIs_top().equals("1"))
        			{
        				newsTop(news.getId(),position,holder.topBtn,holder.top_count);
        			}else
        			{
        				Toast.makeText(activity, "不能重复点赞", Toast.LENGTH_LONG).show();
        			}
        		}
        		else
        		{
        			activity.startActivity(new Intent(activity,LoginActivity.class));
        		}
            }
        });
        
        mHolder.treadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mUid = SPUserInfoUtil.getUid(activity);
        		if (mUid != null && !"".equals(mUid))
        		{
        			// Same rules as the like button, applied to is_tread and newsTread.
        			if (news.getIs_tread() != null && news.getIs_tread().equals("1"))
        			{
                        newsTread(news.getId(),position,holder.treadBtn,holder.tread_count);
        			}else
        			{
        				Toast.makeText(activity, "不能重复点踩", Toast.LENGTH_LONG).show();
        			}
        		}
        		else
        		{
        			activity.startActivity(new Intent(activity,LoginActivity.class));
        		}
            }
        });
        
        mHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		mUid = SPUserInfoUtil.getUid(activity);
        		if (mUid != null && !"".equals(mUid))
        		{
        			// The comment screen also needs a logged-in user, and the news id travels as
        			// the CODE_NEWS_ID extra.
        			activity.startActivity(new Intent(activity,CommentActivity.class).putExtra(CODE_NEWS_ID, news.getId()));
        		}else
        		{
        			activity.startActivity(new Intent(activity,LoginActivity.class));
        		}
            }
        });
        mHolder.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		
        		mUid = SPUserInfoUtil.getUid(activity);
        		if (mUid != null && !"".equals(mUid))
        		{
        			// Unlike like and dislike, there is no flag check here: every tap with a user
        			// id sends a collect request, whatever is_enshrine holds.
        			newsCollect(mUid, news.getId()+"", position, holder.collect);
        		}else
        		{
        			activity.startActivity(new Intent(activity,LoginActivity.class));
        		}
            }
        });
        mHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only the title and image are shared, while the text and title link are
                    // passed empty.
                    showShare(news.getTitle(), "", "", news.getTitle_img1());
            }
        });
        return view;
    }
    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView list_item_local;// 城市
        LinearLayout item_layout;
        TextView item_title;// 标题
        TextView item_source;// 来源
        TextView comment_count;// 评论数
        ImageView commentBtn;
        TextView top_count;// 赞
		TextView tread_count;// 踩
        TextView publish_time;// 时间
        ImageView large_image; // 内容图片
        ImageView topBtn;
        ImageView treadBtn;
        ImageView collect;
        ImageView share;
    }

    
	/**
	 * ShareSDK is initialised with the activity on each call, before the OnekeyShare panel is
	 * built and shown.
	 */
	private void showShare(String title,String content,String titleurl,String imgeurl) {
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titleurl);
		// text是分享文本
		oks.setText(content);
		// imageUrl是图片的网络路径，为空时不设置
		if (imgeurl != null && !"".equals(imgeurl)) oks.setImageUrl(imgeurl);
		// 启动分享GUI
		oks.show(activity);
	}
	
	/**
	 * Sends the user id and the news id as text. On success the bean's flag and the passed icon
	 * are updated directly, and notifyDataSetChanged is not called. A failure toasts the message
	 * from the request layer and leaves the flag unchanged.
	 */
	private void newsCollect(String uid,String newsid,final int position,final ImageView mImage)
	{
		TopHttpRequest.TopNewsCollectAdd(activity, uid, newsid, new TopHttpRequest.OnRequestListener<String>() {

			@Override
			public void onSuccess(int statusCode, String result) {
				mWaitingDialog.dismiss();
				Toast.makeText(activity, "收藏成功", Toast.LENGTH_LONG).show();
				// "0" is the flag value that sets the collected drawable; the bean keeps it for rebinds.
				newsList.get(position).setIs_enshrine("0");
				initButtonCollectState("0", mImage);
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
	 * Flag "0" means already liked. Other values show the not-yet drawable.
	 */
	private void initButtonTopState(String is_top,ImageView mLikeImage)
	{
		if (is_top != null && is_top.equals("0")) 
		{
			mLikeImage.setImageResource(R.drawable.top_image_like);
		} else {
			mLikeImage.setImageResource(R.drawable.top_like_n_bg);
		}
	}
	/**
	 * Same "0"-means-done rule as initButtonTopState, applied to the dislike icon.
	 */
	private void initButtonTreadState(String is_tread,ImageView mUnLikeImage)
	{
		if (is_tread != null && is_tread.equals("0")) 
		{
			mUnLikeImage.setImageResource(R.drawable.top_image_unlike);
		} else {
			mUnLikeImage.setImageResource(R.drawable.top_unlike_bg);
		}
	}
	
	
	
	/**
	 * Same "0"-means-done rule, here choosing between the collected and not-collected icons.
	 */
	private void initButtonCollectState(String is_enshrine,ImageView mImage)
	{
		if (is_enshrine != null && is_enshrine.equals("0")) 
		{
			mImage.setImageResource(R.drawable.top_news_collected);
		} else {
			mImage.setImageResource(R.drawable.top_left_drawer_collect_bg);
		}
	}
	/**
	 * Sends the item id as text with the user id read by the latest tap. On success the like count
	 * in the bean rises by one and its flag becomes "0". For example, top 4 becomes 5 and the row
	 * shows "5" with the liked icon. The TextView and icon are set at once, then
	 * notifyDataSetChanged rebinds every visible row from the beans. On failure nothing changes,
	 * so another tap retries.
	 */
	private void newsTop(int id,final int position,final ImageView top,final TextView num)
	{
		TopHttpRequest.TopNewsTop(activity, id + "", mUid, new TopHttpRequest.OnRequestListener<String>() {

			@Override
			public void onSuccess(int statusCode, String result) {
				mWaitingDialog.dismiss();
				Toast.makeText(activity, "成功点赞", Toast.LENGTH_LONG).show();
				// Counts the like in the bean, so the rebind below shows it and a second tap is refused.
				newsList.get(position).setTop(newsList.get(position).getTop() + 1);
				newsList.get(position).setIs_top("0");
				num.setText(newsList.get(position).getTop() + "");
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
	 * Mirrors newsTop for dislikes, through TopNewsTread with the same dialog and toast handling.
	 */
	private void newsTread(int id,final int position,final ImageView tread,final TextView num)
	{
		TopHttpRequest.TopNewsTread(activity, id + "", mUid, new TopHttpRequest.OnRequestListener<String>() {

			@Override
			public void onSuccess(int statusCode, String result) {
				mWaitingDialog.dismiss();
				Toast.makeText(activity, "成功踩踩", Toast.LENGTH_LONG).show();
				// For example, tread 2 becomes 3, and the "0" flag makes later taps show the
				// "cannot dislike twice" toast.
				newsList.get(position).setTread(newsList.get(position).getTread() + 1);
				newsList.get(position).setIs_tread("0");
				num.setText(newsList.get(position).getTread() + "");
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
}
