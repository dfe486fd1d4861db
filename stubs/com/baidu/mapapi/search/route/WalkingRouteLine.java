/* Stand-in for the Baidu search SDK (not served here; its searches run on Baidu's servers): only what the project calls. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public final class WalkingRouteLine {
	private final RouteNode starting;
	private final RouteNode terminal;
	private final int distance;

	WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance) {
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}
}
