/* Stand-in for the Baidu search SDK (not served here; its searches run on Baidu's servers): only what the project calls. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/** Addresses live on Baidu's servers: the stand-in answers every reverse look-up "not found". */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener = null;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location);
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		final OnGetGeoCoderResultListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
