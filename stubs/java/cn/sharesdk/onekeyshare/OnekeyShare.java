// Stand-in for the ShareSDK one-key share dialog (no registry serves it): show() lists a few
// platforms in a simple dialog; choosing one calls the customize callback with that platform and
// its share params, then hands the title, text and URL to the device's own share sheet
// (an ACTION_SEND chooser).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

	static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "SinaWeibo" };

	private String mTitle;
	private String mTitleUrl;
	private String mText;
	private String mUrl;
	private String mImageUrl;
	private ShareContentCustomizeCallback mCallback;

	/** No sign-in happens here, so there is no SSO to disable. */
	public void disableSSOWhenAuthorize() {
	}

	/** The Wechat platforms are always listed. */
	public void setwetcat() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		mCallback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享").setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Platform.ShareParams params = new Platform.ShareParams(mTitle, mText, mUrl != null ? mUrl : mTitleUrl, mImageUrl);
				if (mCallback != null) mCallback.onShare(new Platform(PLATFORMS[which]), params);
				// Only text goes to the chooser: the image URL, and any image data the callback
				// sets, reach the share params but not the intent, while ShareSDK's own share also
				// sends the image.
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
				send.putExtra(Intent.EXTRA_TEXT, params.getText() + " " + params.getUrl());
				context.startActivity(Intent.createChooser(send, params.getTitle()));
			}
		}).show();
	}
}
