/* Stand-in for the Baidu search SDK (not served here; its searches run on Baidu's servers): only what the project calls. */
package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

/** Plans the straight walk between the two points; the answer reaches the listener on the main looper. */
public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener = null;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		if (option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			float[] metres = new float[1];
			Location.distanceBetween(option.from.location.latitude, option.from.location.longitude,
					option.to.location.latitude, option.to.location.longitude, metres);
			result.getRouteLines().add(new WalkingRouteLine(new RouteNode(option.from.location),
					new RouteNode(option.to.location), Math.round(metres[0])));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	/** After this no answer reaches the listener, not even one still on its way. */
	public void destroy() {
		listener = null;
	}
}
