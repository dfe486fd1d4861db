package com.Dallelix.MyTBox.tools;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route on the map: its start and end markers and its path.
 */
public class WalkingRouteOverlay extends OverlayManager {
	private WalkingRouteLine mRouteLine = null;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return options;
		}
		LatLng start = mRouteLine.getStarting().getLocation();
		LatLng end = mRouteLine.getTerminal().getLocation();
		options.add(marker(start, getStartMarker()));
		options.add(marker(end, getTerminalMarker()));
		List<LatLng> path = new ArrayList<LatLng>();
		path.add(start);
		path.add(end);
		options.add(new PolylineOptions().points(path));
		return options;
	}

	private MarkerOptions marker(LatLng position, BitmapDescriptor icon) {
		MarkerOptions option = new MarkerOptions().position(position);
		// Without an icon the map shows its default pin.
		if (icon != null) {
			option.icon(icon);
		}
		return option;
	}

	/**
	 * The start icon; null means the map's default.
	 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/**
	 * The end icon; null means the map's default.
	 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
