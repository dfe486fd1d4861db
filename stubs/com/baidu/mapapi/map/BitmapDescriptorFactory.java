/* Stand-in for the Baidu map SDK (not served here; it needs native libraries and Baidu's servers): only what the project calls. */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
