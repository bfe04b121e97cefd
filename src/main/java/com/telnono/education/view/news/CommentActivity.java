/*
 * Lists the comments of one news item, whose id comes from the launching intent, and lets the user
 * post a new one. Comments load in pages of mSIZE from an offset kept in mPageNo. The first load
 * and the reload after posting replace the list, while scrolling to the end appends the next page.
 * The comment box is a CustomPop that calls back onClick(String); the window is dimmed while the
 * box is shown and restored when it is dismissed.
 */
package com.telnono.education.view.news;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telnono.education.R;
import com.telnono.education.adapter.TopNewsCommentAdapter;
import com.telnono.education.adapter.TopNewsPhotoAdapter;
import com.telnono.education.bean.CommentDto;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.NetWorkUtils;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.BaseActivity;
import com.telnono.education.widgets.CustomPop;
import com.telnono.education.widgets.pullrefresh.PullToRefreshBase;
import com.telnono.education.widgets.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentActivity extends BaseActivity implements CustomPop.onClickEditTextListener {

	private ImageButton mBackBtn;
	private LinearLayout mCommentBtn;
	private ListView mCommentListView;
	private RelativeLayout mRelativeBotton;
	private CustomPop mCustomPoP;// 评论alertdialog
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView mPullListView = null;
	private ArrayList<CommentDto> newsCList = null;
	private TopNewsCommentAdapter mComadapter;
	private ListView mListView;
	private String mNewsId;
	private String mUid;
	private ProgressDialog mWaitingDialog;
	/**
	 * This is an offset, not a page number: it grows by mSIZE after each successful load.
	 */
	private int mPageNo = 0;
	/**
	 * A next-page request is on its way; scrolling to the end again sends no second one.
	 */
	private boolean mLoading;
	/**
	 * Page size for every request; a scroll-load that returns fewer comments than this turns off
	 * further loading.
	 */
	private int mSIZE = 5;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_comment_layout);
		initView();
		inintListView();
		initComment();
		setListener();
		initData();
	}

	private void initData() {
		mUid = SPUserInfoUtil.getUid(getApplicationContext());
		// The id arrives as an int extra, defaulting to 0, and is kept as a string for the
		// requests.
		mNewsId = getIntent().getIntExtra(TopNewsPhotoAdapter.CODE_NEWS_ID, 0) + "";
		// Type 1 marks an initial load, which clears the list and offset; type 2 is a scroll-load
		// that appends.
		getCommentList(mNewsId, 0, mSIZE, 1);
	}

	/**
	 * 初始化评论
	 */
	private void initComment() {
		newsCList = new ArrayList<CommentDto>();
		mComadapter = new TopNewsCommentAdapter(CommentActivity.this, newsCList);
		mListView.setAdapter(mComadapter);
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.top_details_back);
		mRelativeBotton = (RelativeLayout) findViewById(R.id.linear_below);
		mCommentBtn = (LinearLayout) findViewById(R.id.top_details_comment);
		mPullListView = (PullToRefreshListView) findViewById(R.id.top_details_comment_listview);

		mWaitingDialog = new ProgressDialog(this);
		mWaitingDialog.setMessage("加载中,请耐心等待");

		mCustomPoP = new CustomPop(this, this);
		mCustomPoP.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);
	}

	private void inintListView() {
		mPullListView.setScrollLoadEnabled(true);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(false);
		/* 设置刷新监听事件 */
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The footer is reset at once; mLoading, not the footer state, is what keeps a
				// second request from going out while one is pending.
				mPullListView.onPullUpRefreshComplete();
				if (!NetWorkUtils.isNetworkConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), "没有网络", Toast.LENGTH_SHORT).show();
					mPullListView.onPullUpRefreshComplete();

				} else if (!mLoading) {
					mLoading = true;
					getCommentList(mNewsId, mPageNo, mSIZE, 2);
				}
			}

		});

		setLastUpdateTime();

		mListView = mPullListView.getRefreshableView();
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.color_fecc2c)));
		mListView.setDividerHeight(1);
		mListView.setVerticalScrollBarEnabled(true);// 是否显示ListView的滚动条
		// Hidden until the first successful response, even an empty one.
		mListView.setVisibility(View.GONE);

	}

	private void setLastUpdateTime() {
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullListView.setLastUpdatedLabel(text);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_details_back:
			finish();
			break;
		case R.id.top_details_comment:
			backgroundAlpha(0.5f);
			// Dims the window to half opacity, and the dismiss listener set in initView restores
			// it; the y-offset of the bottom bar's height places the popup above that bar.
			mCustomPoP.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mRelativeBotton.getHeight());
			break;
		}
	}

	/**
	 * 获取评论列表
	 * 
	 * @param newsId
	 * @param startIndex
	 * @param size
	 */
	private void getCommentList(String newsId, final int startIndex, final int size, final int type) {

		TopHttpRequest.TopNewsCommentList(this, newsId, startIndex, size, new TopHttpRequest.OnRequestListener<ArrayList<CommentDto>>() {

			public void onStart() {
			}

			public void onSuccess(int statusCode, ArrayList<CommentDto> result) {
				mLoading = false;
				mListView.setVisibility(View.VISIBLE);
				// Example with 12 comments: the initial load gets 5 and sets mPageNo to 5, then
				// scroll-loads from 5 and 10 return 5 and 2, leaving mPageNo at 15; the short page
				// of 2 turns off further loading.
				if (type == 2) {// 代表上拉加载
					if (result.size() < mSIZE) {
						mPullListView.setHasMoreData(false);
					}
				} else {// 代表初始化
					newsCList.clear();
					// Reset before the addition below, so after a reload the offset equals exactly
					// one page.
					mPageNo = 0;
				}
				mPageNo += mSIZE;
				newsCList.addAll(result);
				mComadapter.notifyDataSetChanged();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.onPullDownRefreshComplete();
				// Also covers an initial load with no comments, which gets no size check of its
				// own above.
				if (result.size() == 0) {
					mPullListView.setHasMoreData(false);
				}

			}

			public void onFailed(int statusCode, String content) {
				mLoading = false;
				Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
			}
		});
	}

	/***
	 * 点评
	 * 
	 * @param uid
	 *            用户编号
	 * @param newsid
	 *            新闻id
	 * @param content
	 *            内容
	 */
	private void newsCommentAdd(String uid, String newsid, String content) {

		TopHttpRequest.TopNewsCommentAdd(this, uid, newsid, content, new TopHttpRequest.OnRequestListener<String>() {

			public void onStart() {
				mWaitingDialog.show();
			}

			public void onSuccess(int statusCode, String result) {
				mWaitingDialog.dismiss();
				// Reloads from offset 0 so the new comment appears.
				getCommentList(mNewsId, 0, mSIZE, 1);
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}

			public void onFailed(int statusCode, String content) {
				mWaitingDialog.dismiss();
				Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
			}
		});
	}

	// 评论点击事件onclick
	public void onClick(String text) {

		// Empty input keeps the popup open and shows a message; otherwise the popup closes as soon
		// as the request is sent, before its result is known.
		if (text != null && !("".equals(text))) {
			newsCommentAdd(mUid, mNewsId, text);
			mCustomPoP.dismiss();
		} else {
			Toast.makeText(getApplicationContext(), " 评论不能为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Changes the alpha of the whole activity window; used to dim it behind the comment popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	
}
