package com.Dallelix.MyTBox.tools;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of overlays that is put on a map together, and that the map can be fitted to.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected BaiduMap mBaiduMap = null;
	private List<OverlayOptions> mOverlayOptionList = new ArrayList<OverlayOptions>();
	private List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		mOverlayOptionList.clear();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			mOverlayOptionList.addAll(options);
		}
		for (OverlayOptions option : mOverlayOptionList) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	/**
	 * Takes what addToMap put on the map off it again.
	 */
	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/**
	 * Centres the map on the overlays' points, zoomed so that their span fits.
	 */
	public void zoomToSpan() {
		if (mBaiduMap == null) {
			return;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (OverlayOptions option : mOverlayOptionList) {
			if (option instanceof MarkerOptions) {
				points.add(((MarkerOptions) option).getPosition());
			} else if (option instanceof PolylineOptions) {
				points.addAll(((PolylineOptions) option).getPoints());
			}
		}
		if (points.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 0.0001);
		// Each zoom level halves the degrees shown; level 3 shows about 90 degrees.
		float zoom = (float) Math.min(21, Math.max(3, 3 + Math.floor(Math.log(90 / span) / Math.log(2))));
		MapStatus status = new MapStatus.Builder()
				.target(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2))
				.zoom(zoom).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
	}
}
