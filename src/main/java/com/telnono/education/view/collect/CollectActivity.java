/*
 * Shows the current user's saved news items in a list, loaded once from the server at start-up for
 * the uid kept in shared preferences. One ArrayList backs the adapter, so list positions index
 * straight into it and every change to it is followed by notifyDataSetChanged. Tapping a row opens
 * the item according to its news type. A long press, or the adapter's OK callback, sends a delete
 * request, and the row is dropped only after the server reports success; both requests share one
 * progress dialog.
 */
package com.telnono.education.view.collect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.education.R;
import com.telnono.education.adapter.TopCollectAdapter;
import com.telnono.education.bean.NewslistDto;
import com.telnono.education.config.TopConstant;
import com.telnono.education.http.TopHttpRequest;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.tool.TopLog;
import com.telnono.education.view.BaseActivity;
import com.telnono.education.view.news.TopNewsDetailsActivity;
import com.telnono.education.view.news.WebActivity;

import java.util.ArrayList;

public class CollectActivity extends BaseActivity implements TopCollectAdapter.OnOKClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	private TextView mBack;
	private ListView mListView;
	private TextView mNoData;
	private TopCollectAdapter mAdapter;

	/**
	 * Backs mAdapter; the positions given to the click, long-click and delete handlers are indexes
	 * into this list, so it must only change together with notifyDataSetChanged.
	 */
	private ArrayList<NewslistDto> newsList = null;
	private ProgressDialog mDialog;
	private boolean buttonState = true;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.top_collect_main);

		initView();
		setListener();
		// initView must run first because setListener and initData use the views it finds;
		// initData comes last because it starts the network request.
		initData();

	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);

	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_collect_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.top_collect_back);
		mNoData = (TextView) findViewById(R.id.top_collect_no_data_textview);
		mListView = (ListView) findViewById(R.id.top_collect_listview);
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("加载中,请耐心等待");
	}

	private void initData() {
		newsList = new ArrayList<NewslistDto>();
		mAdapter = new TopCollectAdapter(this, newsList);
		mListView.setAdapter(mAdapter);
		// The list stays hidden until getCollectList receives at least one item; an empty or null
		// result shows the no-data text instead.
		mListView.setVisibility(View.GONE);

		uid = SPUserInfoUtil.getUid(getApplicationContext());
		getCollectList();

	}

	/**
	 * Called back by TopCollectAdapter; the numeric id becomes a string for the delete request,
	 * and position is the row to remove once that request succeeds.
	 */
	public void onOKClick(int position, int newsid) {

		newsCollectCancel(uid, newsid + "", position);
	}

	/**
	 * 获取收藏列表
	 */
	private void getCollectList() {

		TopHttpRequest.TopCollectList(this, uid,
				new TopHttpRequest.OnRequestListener<ArrayList<NewslistDto>>() {

					public void onSuccess(int statusCode,
							ArrayList<NewslistDto> result) {

						// Dismissed on success and on failure, so the dialog shown in onStart
						// never stays up; results are appended because this only runs from
						// initData, while the list is still empty.
						mDialog.dismiss();
						if (result != null && result.size() > 0) {
							mListView.setVisibility(View.VISIBLE);

							newsList.addAll(result);
							mAdapter.notifyDataSetChanged();
						} else {
							mNoData.setVisibility(View.VISIBLE);
						}

					}

					public void onStart() {
						mDialog.show();
					}

					public void onFailed(int statusCode, String content) {
						mDialog.dismiss();
						Toast.makeText(CollectActivity.this, content,
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * 收藏取消
	 * 
	 * @param uid
	 *            用户id
	 * @param newsid
	 *            要取消收藏的新闻
	 */
	private void newsCollectCancel(String uid, String newsid,
			final int pos) {
		TopHttpRequest.TopNewsCollectDelete(this, uid, newsid,
				new TopHttpRequest.OnRequestListener<String>() {

					public void onSuccess(int statusCode, String msg) {
						mDialog.dismiss();
						// pos was fixed when the request was sent, and the row is removed only
						// here, so a failed request leaves the list unchanged.
						newsList.remove(pos);
						mAdapter.notifyDataSetChanged();
						Toast.makeText(CollectActivity.this, "删除成功",
								Toast.LENGTH_LONG).show();
					}

					public void onStart() {
						mDialog.show();
					}

					public void onFailed(int statusCode, String content) {
						mDialog.dismiss(); // 关闭对话框
					}
				});
	}

	/**
	 * Asks for confirmation first; only the positive button sends the delete request, and the
	 * negative one just closes the dialog.
	 */
	private void dialog(final String newsid, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除吗？");

		builder.setTitle("提示");
		builder.setPositiveButton("删除",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						newsCollectCancel(uid, newsid, position);
						dialog.dismiss();

					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();

	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		String newsid = newsList.get(position).getId() + "";
		dialog(newsid, position);
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NewslistDto news = newsList.get(position);
		// Type zero passes the whole DTO to the details screen, type one opens its content_html in
		// WebActivity only when that URL is non-empty, type three opens it without that check, and
		// any other type does nothing.
		if (news.getNews_type() == TopConstant.NEWS_TYPE_ZERO) {
			TopLog.e("item_url" + news.getContent_html());
			TopLog.e("item_url" + news.toString());
			startActivity(new Intent().setClass(this,
					TopNewsDetailsActivity.class).putExtra(
					TopConstant.NEWS_LIST, news));
		} else if (news.getNews_type() == TopConstant.NEWS_TYPE_ONE) {
			String url = news.getContent_html();
			if (url != null && !("".equals(url))) {
				startActivity(new Intent().setClass(this, WebActivity.class)
						.putExtra("web_url", url));
			}
		} else if (news.getNews_type() == TopConstant.NEWS_TYPE_THREE) {
			startActivity(new Intent().setClass(this, WebActivity.class)
					.putExtra("web_url", news.getContent_html()));
		}
	}
}
