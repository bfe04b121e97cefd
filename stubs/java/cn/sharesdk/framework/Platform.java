// Stand-in for the ShareSDK social share service (no registry serves it): a share platform known
// by its name, and the parameters shared to it.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

	private final String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public static class ShareParams {

		private final String mTitle;
		private final String mText;
		private final String mUrl;
		private final String mImageUrl;
		private Bitmap mImageData;

		public ShareParams(String title, String text, String url, String imageUrl) {
			mTitle = title;
			mText = text;
			mUrl = url;
			mImageUrl = imageUrl;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getText() {
			return mText;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setImageData(Bitmap imageData) {
			mImageData = imageData;
		}
	}
}
