// Stand-in for the Baidu location SDK (no registry serves it): start() delivers one location on
// the main thread whose city is the system property "stub.location.city" (null when not set),
// the place this device stands in for, unless stop() comes first.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		final BDLocation location = new BDLocation(System.getProperty("stub.location.city"));
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
