// Stand-in for the Baidu search SDK's GeoCoder (no registry serves that SDK): answers with the address of the location setting.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

/**
 * 地址解析. reverseGeoCode answers its listener on the main thread with the asked point and the address of the
 * location setting (see BDLocation), as there is no geocoding server here.
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		// The address always comes from the location setting, whatever point is asked, and the
		// result always carries NO_ERROR. Baidu's GeoCoder asks its server for the address of the
		// given point.
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location, new BDLocation().getAddrStr());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	/** After destroy no answer is given. */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
