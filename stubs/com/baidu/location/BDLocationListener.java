/* Stand-in for the Baidu location SDK (not served here): the fix comes from the device's GPS provider through Android's LocationManager. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
