// Stand-in for the Baidu location SDK (no registry serves it): a location holding only its city.
package com.baidu.location;

public class BDLocation {

	private final String mCity;

	BDLocation(String city) {
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}
}
