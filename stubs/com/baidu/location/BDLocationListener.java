// Stand-in for the Baidu location SDK's BDLocationListener (no registry serves that SDK).
package com.baidu.location;

/** 定位监听：receives each fix of a started LocationClient, on the main thread. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
