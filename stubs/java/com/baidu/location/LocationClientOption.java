// Stand-in for the Baidu location SDK (no registry serves it): request options, which the
// stand-in's single fixed location does not depend on.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
