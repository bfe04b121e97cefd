/*
 * Changes the avatar on the profile screen twice, first from the album screens and then by camera.
 * Each picture must be uploaded, shown through ImageLoader's memory cache, and finally saved both
 * on the device and on the server. Photos go into the media store with chosen albums, sizes and
 * add times, so album grouping, counts, grid order and the minimum-size check can be asserted.
 * Camera files land under CameraUploadingPresenter's path. removeCameraShots deletes them
 * afterwards only when the test created that root.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.telnono.education.tool.SPUserInfoUtil;
import com.telnono.education.view.account.TopUserInfoActivity;
import com.telnono.education.widgets.photo.CameraUploadingPresenter;
import com.telnono.education.widgets.photo.PhotoAlbumActivity;
import com.telnono.education.widgets.photo.PhotoAlbumImageManager;
import com.telnono.education.widgets.photo.PhotoSelectActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AvatarTest extends AppTestBase {
	/**
	 * JUnit builds a new instance per test, so the root's existence is recorded before each test,
	 * and cleanup leaves a root that existed before alone.
	 */
	private final File cameraRoot = new File(CameraUploadingPresenter.CAMRA_PATH).getAbsoluteFile().getParentFile();
	private final boolean hadCameraRoot = cameraRoot.exists();

	@After
	public void removeCameraShots() {
		File dir = new File(cameraRoot, "camera");
		// listFiles is null when the folder was never made, so nothing is deleted then.
		if (!hadCameraRoot && dir.listFiles() != null) {
			for (File f : dir.listFiles())
				f.delete();
			dir.delete();
			cameraRoot.delete();
		}
	}

	/**
	 * Writes an all-black square PNG of the given side, creating its folders, and returns its
	 * path.
	 */
	private static String png(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	/** Adds a photo to the device's media store (Robolectric's FakeMediaProvider) and returns its path. */
	private static String photo(String album, String name, int size, long added) throws Exception {
		ContentResolver cr = app().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(Media.DISPLAY_NAME, name);
		v.put(Media.RELATIVE_PATH, album + "/");
		// The bucket id comes from the album name's hash, so photos in one album share a bucket.
		v.put(Media.BUCKET_ID, album.hashCode());
		Uri uri = cr.insert(Media.EXTERNAL_CONTENT_URI, v);
		v.clear();
		v.put(Media.DATE_ADDED, added);
		cr.update(uri, v, null, null);
		// The provider assigns the file path (DATA). A real PNG is written there so that it can be
		// decoded.
		try (Cursor c = cr.query(uri, new String[] { Media.DATA }, null, null, null)) {
			c.moveToFirst();
			return png(new File(c.getString(0)), size);
		}
	}

	/**
	 * An image counts as shown once ImageLoader's memory cache holds a key for its URL, at any
	 * size.
	 */
	private static boolean shown(String url) {
		return !MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	@Test
	public void avatarFromAlbumAndCameraIsUploadedShownAndSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn();
		SPUserInfoUtil.setAge(app(), "25");
		// Add times 3, 2 and 1 go with the grid order checked below: small at 0, big at 1. The 100
		// px side is refused as too small, while 200 px is accepted.
		photo("Camera", "small.png", 100, 3);
		String big = photo("Camera", "big.png", 200, 2);
		photo("Screenshots", "s.png", 300, 1);
		ActivityController<TopUserInfoActivity> c = Robolectric
				.buildActivity(TopUserInfoActivity.class, new Intent(app(), TopUserInfoActivity.class)).setup();
		TopUserInfoActivity profile = c.get();
		profile.findViewById(R.id.top_acomplete_user_info_icon).performClick();
		// Item 1 of the choice dialog opens the album screens. Item 0, used later, starts the
		// camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		PhotoAlbumActivity album = next(profile, PhotoAlbumActivity.class);
		ListView albums = (ListView) album.findViewById(R.id.album_listView);
		// Two albums: the two Camera photos count as one album, Screenshots as the other.
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("Camera", text(albums.getChildAt(0), R.id.photo_album_item_name));
		assertEquals("2张", text(albums.getChildAt(0), R.id.photo_album_item_num));
		assertEquals("Screenshots", text(albums.getChildAt(1), R.id.photo_album_item_name));
		// a large photo is decoded near the 2,000,000-byte target: 2000x2000 at half its size
		String large = png(new File(app().getCacheDir(), "large.png"), 2000);
		ImageView view = new ImageView(album);
		PhotoAlbumImageManager.from(album).displayImage(view, large, -1);
		// Display finishes asynchronously, hence the real-time wait.
		waitUntil("large photo shown", () -> view.getDrawable() != null);
		assertEquals(1000, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		shadowOf(albums).performItemClick(0);
		PhotoSelectActivity select = next(album, PhotoSelectActivity.class);
		GridView grid = (GridView) select.findViewById(R.id.photo_select_gridview);
		Button done = (Button) select.findViewById(R.id.photo_select_complete_button);
		assertEquals(2, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(0);
		// The 100 px photo is refused and Done stays disabled. The 200 px one enables it.
		assertEquals("图片尺寸太小，请重新选择", ShadowToast.getTextOfLatestToast());
		assertFalse(done.isEnabled());
		shadowOf(grid).performItemClick(1);
		assertTrue(done.isEnabled());
		done.performClick();
		// Done returns to the profile screen with the chosen path as an extra. c.newIntent hands
		// it to the existing profile activity, which uploads it.
		Intent back = shadowOf(select).getNextStartedActivity();
		assertEquals(TopUserInfoActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(big, back.getStringExtra(PhotoSelectActivity.PHOTO_SELECT_HEAD));
		c.newIntent(back);
		// The first upload is expected at upload/1.png.
		String first = server.baseUrl() + "upload/1.png";
		waitUntil("album photo uploaded and shown", () -> server.uploadCount() == 1 && shown(first));

		profile.findViewById(R.id.top_acomplete_user_info_icon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The test acts as the camera: it writes a 400 px PNG to the file the capture intent
		// named, then returns RESULT_OK.
		png(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400);
		shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);
		String second = server.baseUrl() + "upload/2.jpg";
		waitUntil("camera photo uploaded and shown", () -> server.uploadCount() == 2 && shown(second));

		profile.findViewById(R.id.top_acomplete_user_info_back).performClick();
		// Back on the profile screen saves the profile. Both the device and the server's record
		// must end with the second upload's URL.
		waitUntil("photo saved", () -> second.equals(SPUserInfoUtil.getPhoto(profile)));
		assertEquals(second, server.user(PHONE).getString("photo"));
	}
}
