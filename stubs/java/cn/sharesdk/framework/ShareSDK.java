// Stand-in for the ShareSDK social share service (no registry serves it): nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty body here, while the SDK's initSDK sets up ShareSDK and its platform configuration
	 * before sharing.
	 */
	public static void initSDK(Context context) {
	}
}
