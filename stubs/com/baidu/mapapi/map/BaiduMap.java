/* Stand-in for the Baidu map SDK (not served here; it needs native libraries and Baidu's servers): only what the project calls. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** The map's state: its status and what is drawn on it, which can be read back. */
public class BaiduMap {
	private MapStatus mapStatus = new MapStatus.Builder().build();
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private OnMarkerClickListener markerClickListener = null;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		overlays.add(options);
		return new Overlay(this, options);
	}

	void removeOverlay(OverlayOptions options) {
		overlays.remove(options);
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	/** The stand-in has nothing to load: the callback runs at once. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		callback.onMapLoaded();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
