/*
 * Shows one news article with its like, dislike, collect, share and comment controls, all driven
 * by asynchronous TopHttpRequest callbacks. onCreate wires the views, then getDetailsData takes
 * the list item from the intent and requests the full details. When they arrive, they fill the
 * header, load the article page into the WebView and fetch the first page of comments, and each
 * finished page load fetches recommendations. The article, vote buttons and recommendation list
 * sit in a header view of the pull-to-refresh comment list, so everything scrolls as one. The
 * string fields is_top, is_tread and is_enshrine hold the per-user state ("0" done, "1" not yet),
 * and the button handlers and success callbacks read or rewrite them.
 */
package com.telnono.education.view.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnono.education.MainActivity;
import com.telnono.education.R;
import com.telnono.education.adapter.TopNewsCommentAdapter;
import com.telnono.education.adapter.TopNewsRecommendAdapter;
import com.telnono.education.bean.CommentDto;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.config.TopConstant;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.NetWorkUtils;
import com.telnono.education.tool.Options;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.account.LoginActivity;
import com.telnono.education.widgets.CustomFontsPOP;
import com.telnono.education.widgets.CustomPop;
import com.telnono.education.widgets.pullrefresh.PullToRefreshBase;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TopNewsDetailsActivity extends Activity implements View.OnClickListener, CustomPop.onClickEditTextListener,CustomFontsPOP.onClickFontListener {
	/**
	 * Formats the pull list's last-updated label as month-day and hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Inflated from top_news_details_head in initHead and added as the comment list's header; it
	 * holds the article page, vote buttons, source link and recommendations.
	 */
	private View headview = null;
	private WebView mWebView = null;
	private ImageButton mBackBtn, mFontBtn;
	private RelativeLayout mRelativeBotton;
	private LinearLayout mCommentBtn, mCollectBtn, mShareBtn,mUnLikeBtn,mlikeBtn,mIconWeb;
	private ImageView mLikeImage,mUnLikeImage,mCollectImage,mSourceImg;
	private PullToRefreshListView mPullListView = null;
	private TextView mLikeNum, mUnlikeNum,mSourceName;
	private ListView mListView, mRecommendListView;
	/**
	 * Shared with mRecadapter, so getRecommendList edits this same instance in place instead of
	 * replacing it.
	 */
	private ArrayList<NewslistDto> newsRList = new ArrayList<NewslistDto>();
	/**
	 * Created in initComment and handed to mComadapter; getCommentList clears it or appends to it.
	 */
	private ArrayList<CommentDto> newsCList = null;
	private TopNewsRecommendAdapter mRecadapter;
	private TopNewsCommentAdapter mComadapter;
	private CustomPop mCustomPoP;
	private CustomFontsPOP mFontsPoP;
	private ProgressDialog mWaitingDialog;
	/**
	 * mNewslistdto is the list item passed in the intent and supplies the id and push tag;
	 * mNewsDetailsDto is the server's full record and stays null until newsDeatails succeeds.
	 */
	private NewslistDto mNewslistdto,mNewsDetailsDto;
	/**
	 * Vote and collect state from the details: "0" means the user has already liked, disliked or
	 * collected, "1" means not yet, and each is null before the details arrive.
	 */
	private String is_top = null, is_tread = null, is_enshrine = null;
	private static final String CODE_ONE = "1";
	private static final String CODE_ZORE = "0";
	private String mUid, mNewsId,mUrl;
	/**
	 * mPageNo is the item offset passed as start to the next comment request and grows by mSIZE
	 * after each success; mSIZE is the page size of 5.
	 */
	private int mPageNo = 0, mSIZE = 5;
	// A next page of comments is on its way; scrolling to the end again sends no second request.
	private boolean mLoading;
	/**
	 * Set by showShare to the shared text followed by the link, and public and static, so it can
	 * be read from other classes.
	 */
	public static String ShareText = null;
	/**
	 * The tag1 value of the passed item; when it equals TopConstant.NEWS_PUSH_CODE, leaving this
	 * screen opens MainActivity.
	 */
	private String push = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_news_details);
		// Display options for the source icon that initWebView loads through imageLoader.
		options = Options.getCommentOptions();
		// Order matters here. initView finds mPullListView, and inintListView then takes mListView
		// from it, which initHead needs for addHeaderView. initHead finds mRecommendListView
		// before initRecommend gives it an adapter, and the header is added before initComment
		// sets the comment adapter. Listeners come after all views exist, and the network request
		// goes last.
		initView();
		inintListView();
		initHead();
		initRecommend();
		initComment();
		setListener();
		getDetailsData();
		
	}
    /**
     * Reads the passed item, the stored user id and the news id, then starts the details request;
     * everything that depends on the server data runs from that request's success callback.
     */
    private void getDetailsData(){
    	mNewslistdto = (NewslistDto) getIntent().getSerializableExtra(TopConstant.NEWS_LIST);
        push = mNewslistdto.getTag1();
		mUid = SPUserInfoUtil.getUid(getApplicationContext());
		mNewsId = String.valueOf(mNewslistdto.getId());
		newsDeatails(mUid, mNewsId);
    }
	/**
	 * Runs once the details arrive: copies the counts and vote flags into the header, loads the
	 * page, paints the three button states and requests the first five comments with type 1 so the
	 * list is replaced.
	 */
	private void initData(){

		mUrl = mNewsDetailsDto.getContent_html();
		mLikeNum.setText(mNewsDetailsDto.getTop() + "");
		mUnlikeNum.setText(mNewsDetailsDto.getTread() + "");
		is_top = mNewsDetailsDto.getIs_top();
		is_tread = mNewsDetailsDto.getIs_tread();
		is_enshrine = mNewsDetailsDto.getIs_enshrine();
		initWebView();
		initButtonTopState();
		initButtonTreadState();
		initButtonEnshrineState();
		getCommentList(mNewsId, 0, mSIZE, 1);
	}
	/**
	 * Paints the pressed look only when is_top is "0"; no branch restores the normal look, since
	 * nothing in this activity clears a like.
	 */
	private void initButtonTopState() {
		
		if(is_top != null){
			if (is_top.equals(CODE_ZORE)){
				mlikeBtn
				.setBackgroundColor(Color.parseColor("#3dc6fb"));
				mLikeImage
						.setImageResource(R.drawable.top_like_p_bg);
				mLikeNum.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		
	}

	/**
	 * Same rule as initButtonTopState, for the dislike button: painted pressed only for "0".
	 */
	private void initButtonTreadState() {
		
		if (is_tread!= null) {
			if (is_tread.equals(CODE_ZORE)){
				mUnLikeBtn
						.setBackgroundColor(Color.parseColor("#3dc6fb"));
				mUnLikeImage
						.setImageResource(R.drawable.top_unlike_p_bg);
				mUnlikeNum.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		
	}

	/**
	 * Unlike the vote buttons, both states are painted here, because newsCollectCancel can undo a
	 * collect.
	 */
	private void initButtonEnshrineState() {
		
		if (is_enshrine != null && is_enshrine.equals(CODE_ZORE)){
			mCollectImage
					.setImageResource(R.drawable.top_news_collected);
		} else {

			mCollectImage
					.setImageResource(R.drawable.top_left_drawer_collect_bg);
		}
		
	}

	/**
	 * Binds the recommend adapter to newsRList; the rows stay empty until getRecommendList fills
	 * the list.
	 */
	private void initRecommend() {
		mRecadapter = new TopNewsRecommendAdapter(this, newsRList);
		mRecommendListView.setAdapter(mRecadapter);

	}

	private void initComment() {
		newsCList = new ArrayList<CommentDto>();
		mComadapter = new TopNewsCommentAdapter(this, newsCList);
		mListView.setAdapter(mComadapter);
	}

	private void initView() {
		// The WebView found here is replaced in initHead by the one inside the header layout, and
		// that one loads the page.
		mWebView = (WebView) findViewById(R.id.top_details_webview);
		mBackBtn = (ImageButton) findViewById(R.id.top_details_back);
		mFontBtn = (ImageButton) findViewById(R.id.top_details_font);
		mRelativeBotton = (RelativeLayout) findViewById(R.id.linear_below);
		mCommentBtn = (LinearLayout) findViewById(R.id.top_details_comment);
		mCollectBtn = (LinearLayout) findViewById(R.id.top_details_collect);
		mCollectImage = (ImageView) findViewById(R.id.top_details_collect_image);
		mShareBtn = (LinearLayout) findViewById(R.id.top_details_share);
		mPullListView = (PullToRefreshListView) findViewById(R.id.top_details_comment_listview);
		// One progress dialog shared by the vote, collect and comment requests: each shows it in
		// onStart and dismisses it in its callbacks.
		mWaitingDialog = new ProgressDialog(TopNewsDetailsActivity.this);
		mWaitingDialog.setMessage("加载中,请耐心等待");
		// Both popups report back through this activity's onClick(String) and onClickFont; each
		// dismiss listener restores full window opacity after backgroundAlpha dimmed it on show.
		mCustomPoP = new CustomPop(this, this);
		mCustomPoP.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {   
                backgroundAlpha( 1f); 
            }  
        });
		mFontsPoP = new CustomFontsPOP(this, this);
		mFontsPoP.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {   
                backgroundAlpha( 1f); 
            }  
        });
	}

	private void initHead() {
		headview = LayoutInflater.from(this).inflate(
				R.layout.top_news_details_head, null);
		mWebView = (WebView) headview.findViewById(R.id.top_details_webview);
		mlikeBtn = (LinearLayout) headview.findViewById(R.id.top_details_like_btn);
		mLikeNum =  (TextView) headview.findViewById(R.id.top_details_like_number);
		mUnLikeBtn = (LinearLayout) headview.findViewById(R.id.top_details_unlike_btn);
		mUnlikeNum =  (TextView) headview.findViewById(R.id.top_details_unlike_number);
		mLikeImage =  (ImageView) headview.findViewById(R.id.top_details_like_imageview);
		mUnLikeImage =  (ImageView) headview.findViewById(R.id.top_details_unlike_imageview);
		mRecommendListView = (ListView) headview.findViewById(R.id.top_details_recommend_listview);
		mSourceImg = (ImageView) headview.findViewById(R.id.top_details_from_icon);
		mIconWeb = (LinearLayout) headview.findViewById(R.id.top_details_from_web);
		mSourceName = (TextView) headview.findViewById(R.id.top_details_from_name);
		// Opens the article's source URL in WebActivity; a null or empty source URL makes the tap
		// do nothing.
		mIconWeb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sourceurl = mNewsDetailsDto.getSource_url();
				if(sourceurl == null || "".equals(sourceurl)) return;
				startActivity(new Intent().setClass(TopNewsDetailsActivity.this, WebActivity.class)
						.putExtra("web_url", sourceurl));
				
			}
		});
		mRecommendListView.setDivider(null);
		mRecommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Opens another instance of this activity for the tapped recommendation, using the
				// same TopConstant.NEWS_LIST extra that getDetailsData reads.
				startActivity(new Intent()
						.setClass(TopNewsDetailsActivity.this,
								TopNewsDetailsActivity.class).putExtra(
								TopConstant.NEWS_LIST, newsRList.get(position)));
			}
		});
		// Adds the header to the list inside mPullListView, so the article and its controls scroll
		// together with the comments.
		mListView.addHeaderView(headview);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mFontBtn.setOnClickListener(this);
		mlikeBtn.setOnClickListener(this);
		mUnLikeBtn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);
		mCollectBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * An empty content URL returns here, which leaves the source row hidden and means
	 * onPageFinished never runs, so recommendations are never requested. The comment list still
	 * becomes visible when comments arrive.
	 */
	private void initWebView() {
		if(mUrl == null || "".equals(mUrl)) return;
		
		//设置发布网站
		String iconUrl = mNewsDetailsDto.getSource_img();
		// The source icon and the source name are each made visible only when their value is
		// non-empty.
		if(iconUrl !=null && !"".equals(iconUrl)) {
			mSourceImg.setVisibility(View.VISIBLE);
			imageLoader.displayImage(iconUrl, mSourceImg, options);
		}
		String sourname = mNewsDetailsDto.getSource();
		if(sourname !=null && !"".equals(sourname)) {
			mSourceName.setVisibility(View.VISIBLE);
			mSourceName.setText("出自:" + mNewsDetailsDto.getSource());
		}
		
		mWebView.loadUrl(mUrl);
		WebSettings webSettings = mWebView.getSettings();
		// Enables JavaScript for the loaded page and for any link followed inside it.
		webSettings.setJavaScriptEnabled(true);
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Gives the WebView focus on touch and returns false, so the WebView still handles
				// the touch itself.
				mWebView.requestFocus();
				return false;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loads every followed link in this same WebView and returns true, so the system
				// does not hand the URL elsewhere.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// The comment list, hidden in inintListView, is shown once a page finishes. Every
				// finished load, including followed links, requests recommendations again.
				mListView.setVisibility(View.VISIBLE);
				getRecommendList(mNewsId);
			}
		});

	}

	/**
	 * Sets the pull list up for scroll-to-end paging only, with no pull-down refresh and no
	 * pull-up footer, then styles the inner ListView.
	 */
	private void inintListView() {
		mPullListView.setScrollLoadEnabled(true);// 开启加载下一页
		mPullListView.setPullLoadEnabled(false); // false,去除FooterLoadingLayout
		mPullListView.setPullRefreshEnabled(false);// 不允许下拉
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The list's loading state is cleared at once; the real request is tracked
						// by mLoading rather than by the list's refresh state.
						mPullListView.onPullUpRefreshComplete();
						// 判断有沒有网络
						if (!NetWorkUtils
								.isNetworkConnected(getApplicationContext())) {
							Toast.makeText(getApplicationContext(),
									"没有网络", Toast.LENGTH_SHORT).show();
							mPullListView.onPullUpRefreshComplete();
							return;
						} else {

							// Example: after the first page mPageNo is 5, so this asks for 5 items
							// starting at offset 5; while that request is out, further scrolls are
							// ignored.
							if (!mLoading) {
								mLoading = true;
								getCommentList(mNewsId, mPageNo, mSIZE, 2);
							}

						}
					}

				});
		// Stamps the label with the current time once, when the list is set up.
		setLastUpdateTime();

		mListView = mPullListView.getRefreshableView();
		// A transparent cache color hint keeps the list's own background while scrolling.
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_fecc2c)));
		mListView.setDividerHeight(1);
		mListView.setVerticalScrollBarEnabled(true);
		// Stays hidden until the page finishes loading or the first comments arrive.
		mListView.setVisibility(View.GONE);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Handles the bottom bar and header buttons. Comment, collect, like and dislike first need a
	 * stored user id; when it is null or empty they open LoginActivity instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_details_back:
			// With a push tag equal to NEWS_PUSH_CODE, MainActivity is started before finishing;
			// any other tag, an empty one or null just finishes.
			if (push!= null && !"".equals(push)) {
				if (push.equals(TopConstant.NEWS_PUSH_CODE)) {
					startActivity(new Intent().setClass( TopNewsDetailsActivity.this, MainActivity.class));
					finish();
				} else {
					finish();
				}
			} else {
				finish();
			}

			break;
		case R.id.top_details_comment:
			if (mUid == null || "".equals(mUid)) {
				startActivity(new Intent(TopNewsDetailsActivity.this,
						LoginActivity.class));
				return;
			}
			// Dims the window to half opacity; the popup's dismiss listener sets it back to 1.
			backgroundAlpha(0.5f);
			// Anchored at the bottom and raised by the bottom bar's height, so the input sits
			// above that bar.
			mCustomPoP.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					mRelativeBotton.getHeight());
			break;
		case R.id.top_details_font:
			backgroundAlpha(0.5f);
			mFontsPoP.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.top_details_share:
			// Nothing to share until the details have arrived.
			if (mNewsDetailsDto == null) {
				break;
			}
			showShare(mNewsDetailsDto.getTitle(), mNewsDetailsDto.getTitle(), mNewsDetailsDto.getSns_url(), mNewsDetailsDto.getTitle_img1());
			break;
		case R.id.top_details_collect:
			if (mUid == null || "".equals(mUid)) {
				startActivity(new Intent(TopNewsDetailsActivity.this,
						LoginActivity.class));
				return;
			}
			
			// "0" means already collected, so the tap cancels; "1" or null adds the collect.
			if (is_enshrine!= null && is_enshrine.equals(CODE_ZORE)) {
				
				newsCollectCancel(mUid, mNewslistdto.getId() + "");

			
			} else {
				newsCollect(mUid, mNewslistdto.getId() + "");
			}

			break;
		case R.id.top_details_like_btn:
			if (mUid == null || "".equals(mUid)) {
				startActivity(new Intent(TopNewsDetailsActivity.this,
						LoginActivity.class));
				return;
			}
			
			// Only "1" sends the like; "0" and null both show the "cannot like twice" toast.
			if (is_top!= null&& is_top.equals(CODE_ONE)){
			
				newsTop(mNewslistdto.getId());

			} else {
				Toast.makeText(getApplicationContext(),
						"不能重复点赞", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.top_details_unlike_btn:

			if (mUid == null || "".equals(mUid)) {
				startActivity(new Intent(TopNewsDetailsActivity.this,
						LoginActivity.class));
				return;
			}
			
			// Same rule as for likes, with the "cannot dislike twice" toast.
			if (is_tread != null && is_tread.equals(CODE_ONE)) {
				
				newsTread(mNewslistdto.getId());

			} else {
				Toast.makeText(getApplicationContext(),
						"不能重复点踩", Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Requests recommendations for the news id; a failure is ignored and leaves the current rows
	 * in place.
	 */
	private void getRecommendList(String id) {
		TopHttpRequest.TopNewsRecommendList(
				TopNewsDetailsActivity.this, id,
				new TopHttpRequest.OnRequestListener<ArrayList<NewslistDto>>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode,
							ArrayList<NewslistDto> result) {

						// Results replace the list the recommend adapter already holds (a followed
						// link finishes a page again), so the adapter sees them after
						// notifyDataSetChanged.
						newsRList.clear();
						newsRList.addAll(result);
						mRecadapter.notifyDataSetChanged();

					}

					@Override
					public void onFailed(int statusCode, String content) {

					}
				});

	}

	/**
	 * type 1 replaces the comment list from offset 0, and type 2 appends the next page; start and
	 * size become the request's offset and count.
	 */
	private void getCommentList(String newsId, int start, int size,
			final int type) {
		TopHttpRequest.TopNewsCommentList(
				TopNewsDetailsActivity.this, newsId,
				start, size,
				new TopHttpRequest.OnRequestListener<ArrayList<CommentDto>>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode,
							ArrayList<CommentDto> result) {
						// Cleared on both success and failure, so the next scroll to the end can
						// request again.
						mLoading = false;
						mListView.setVisibility(View.VISIBLE);
						// Type 2 means a next-page load and appends results. A short page, fewer
						// than mSIZE items, turns off loading more. Any other type clears the list
						// and resets the offset first.
						if (type == 2) {
							if (result.size() < mSIZE) {
								// 把 PullToRefreshListView 的加载下一页去除
								mPullListView.setHasMoreData(false);
							}
						} else {
							newsCList.clear();
							mPageNo = 0;
						}
						// Example: a type 1 reload resets mPageNo to 0 and then sets it to 5. A
						// following type 2 page of 3 comments sets it to 10 and turns off further
						// loading.
						mPageNo = mPageNo + mSIZE;
						newsCList.addAll(result);
						mComadapter.notifyDataSetChanged();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.onPullDownRefreshComplete();
						// An empty result also stops paging, for either type.
						if (result.size() == 0) {
							mPullListView.setHasMoreData(false);
							return;
						}
					}

					@Override
					public void onFailed(int statusCode, String content) {
						mLoading = false;
					}
				});

	}

	/**
	 * On success the shown count is the server's top plus one (12 becomes 13), and is_top becomes
	 * "0", so a second tap only shows the toast; the stored details are not updated.
	 */
	private void newsTop(int id) {
		TopHttpRequest.TopNewsTop(TopNewsDetailsActivity.this,
				id + "", mUid, new TopHttpRequest.OnRequestListener<String>() {

					@Override
					public void onStart() {
						mWaitingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						mWaitingDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"成功点赞", Toast.LENGTH_LONG)
								.show();
						mLikeNum.setText((mNewsDetailsDto.getTop()+1 )+ "");
						is_top = CODE_ZORE;
						initButtonTopState();
						mComadapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(int statusCode, String content) {
						mWaitingDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								content, Toast.LENGTH_LONG)
								.show();

					}
				});
	}

	/**
	 * Mirrors newsTop for the dislike count and is_tread.
	 */
	private void newsTread(int id) {
		TopHttpRequest.TopNewsTread(TopNewsDetailsActivity.this,
				id + "", mUid, new TopHttpRequest.OnRequestListener<String>() {

					@Override
					public void onStart() {
						mWaitingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						mWaitingDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"成功踩踩", Toast.LENGTH_LONG).show();
						mUnlikeNum.setText((mNewsDetailsDto.getTread() + 1) + "");
						is_tread = CODE_ZORE;
						initButtonTreadState();
						mComadapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(int statusCode, String content) {
						mWaitingDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								content, Toast.LENGTH_LONG)
								.show();

					}
				});
	}

	/**
	 * Marks the item collected only after the server confirms; a failure shows the server's
	 * message and keeps the old state.
	 */
	private void newsCollect(String uid, String newsid) {
		TopHttpRequest.TopNewsCollectAdd(
				TopNewsDetailsActivity.this, uid,
				newsid, new TopHttpRequest.OnRequestListener<String>() {

					@Override
					public void onStart() {
						mWaitingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						mWaitingDialog.dismiss();
						is_enshrine = CODE_ZORE;
						initButtonEnshrineState();
						mComadapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(int statusCode, String content) {
						mWaitingDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								content, Toast.LENGTH_LONG)
								.show();
					}
				});

	}

	/**
	 * Success stores the record and runs initData; failure only shows a toast and leaves
	 * mNewsDetailsDto null, so the share button does nothing.
	 */
	private void newsDeatails(String uid, String newsid) {
		TopHttpRequest.TopNewsDetails(
				TopNewsDetailsActivity.this, newsid, uid,
				new TopHttpRequest.OnRequestListener<NewslistDto>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode,
							NewslistDto result) {
						mNewsDetailsDto = result;
						initData();

					}

					@Override
					public void onFailed(int statusCode, String content) {
						Toast.makeText(getApplicationContext(),
								content, Toast.LENGTH_LONG)
								.show();

					}
				});

	}

	/**
	 * Posts the comment, then shows the server's result text as a toast.
	 */
	private void newsCommentAdd(String uid, String newsid, String com) {
		TopHttpRequest.TopNewsCommentAdd(
				TopNewsDetailsActivity.this, uid, newsid, com, new TopHttpRequest.OnRequestListener<String>() {

					@Override
					public void onStart() {
						mWaitingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						mWaitingDialog.dismiss();
						// Reloads from offset 0 with type 1, replacing the comment list so the new
						// comment appears.
						getCommentList(mNewsId, 0, mSIZE, 1);
						Toast.makeText(getApplicationContext(),
								result, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailed(int statusCode, String content) {
						mWaitingDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								content, Toast.LENGTH_LONG)
								.show();
					}
				});

	}

	/**
	 * Success sets is_enshrine to "1", so the next tap collects again; a failure only closes the
	 * dialog.
	 */
	private void newsCollectCancel(String uid, String newsid) {
		TopHttpRequest.TopNewsCollectDelete(TopNewsDetailsActivity.this,
				uid, newsid, new TopHttpRequest.OnRequestListener<String>() {

					@Override
					public void onStart() {
						mWaitingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String result) {
						mWaitingDialog.dismiss();
						is_enshrine = CODE_ONE;
						initButtonEnshrineState();
						mComadapter.notifyDataSetChanged();
					}

					@Override
					public void onFailed(int statusCode, String content) {
						mWaitingDialog.dismiss();
					}
				});
	}

	/**
	 * 
	 * 设置分享的显示内容
	 * 
	 * @param title
	 *            ：分享标题
	 * @param content
	 *            ：分享文本
	 * @param titleurl
	 *            ：分享url路径
	 * @param imgeurl
	 *            ：分享图片的网络路径
	 */
	private void showShare(String title, String content, String titleurl,String imgeurl) {
		// Initializes ShareSDK before building the one-key share UI on each call.
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		oks.setwetcat();
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		oks.setTitleUrl(titleurl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		oks.setUrl(titleurl);
		oks.setImageUrl(imgeurl);
		
		// Decoded here and captured by the callback, so shares to WeChat and WeChat Moments carry
		// the bundled top_share image instead of the network image set above.
		Bitmap imageData = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_share);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

				System.out.println(platform.getName().toString());
				if ("WechatMoments".equals(platform.getName())||"Wechat".equals(platform.getName())) {
					// 微信平台和微信朋友圈的设置
					
					paramsToShare.setImageData(imageData);

				}

			}
		});
			ShareText = content + titleurl;
	
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Returns a path to "A.jpg" in the external cache when external storage is mounted or not
	 * removable, and in the internal cache directory otherwise.
	 */
	public String getDiskCacheDir(Context context) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath + "/" + "A.jpg";
	}

	/**
	 * Called by CustomPop with the typed text. Empty or null input keeps the popup open and shows
	 * a toast; otherwise the comment is sent and the popup closed, and closing it restores the
	 * opacity.
	 */
	@Override
	public void onClick(String com) {
		if(com == null || "".equals(com)){
			Toast.makeText(getApplicationContext(),
					" 评论不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		newsCommentAdd(mUid,mNewsId ,com);
		mCustomPoP.dismiss();
	}

	public void backgroundAlpha(float bgAlpha)
	{
	    // Alpha applies to the whole window, so 0.5 dims this activity behind a popup and 1
	    // restores it.
	    WindowManager.LayoutParams lp = getWindow().getAttributes();  
	    lp.alpha = bgAlpha; //0.0-1.0  
	    getWindow().setAttributes(lp);  
	}

	/**
	 * Called by CustomFontsPOP: values 1 to 4 map from smaller to largest WebView text size, and
	 * any other value changes nothing.
	 */
	@Override
	public void onClickFont(int font) {
		WebSettings settings = mWebView.getSettings();
		switch (font) {
		case 1:
			settings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 2:
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 3:
			settings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 4:
			settings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		default:

			break;
		}
		
	}
	/**
	 * Back follows the same push-tag rule as the back button and is consumed by returning true;
	 * the menu key is also consumed, and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (push!= null && !"".equals(push)) {
				if (push.equals(TopConstant.NEWS_PUSH_CODE)) {
					startActivity(new Intent().setClass( TopNewsDetailsActivity.this, MainActivity.class));
					finish();
				} else {
					finish();
				}
			} else {
				finish();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
