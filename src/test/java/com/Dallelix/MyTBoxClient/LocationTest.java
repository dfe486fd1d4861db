package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import tboxserver.TBoxServer;

/** Locate the car, the walking route to it, and find it by horn and flash. */
@RunWith(HostRunner.class)
public class LocationTest {

	static BaiduMap map(LocationCarFormActivity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	static LocationCarFormActivity locate(App app) {
		App.click(app.home, R.id.bt_home_location);
		return App.next(app.home, LocationCarFormActivity.class);
	}

	static void assertNear(LatLng expected, LatLng actual) {
		// 1e-9 degrees leaves room only for rounding, so the map must use exactly the converted
		// point.
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	@Test
	public void mapCentresOnTheCarInBaiduCoordinates() throws Exception {
		App app = App.loggedIn();
		LocationCarFormActivity screen = locate(app);
		App.waitFor(() -> !map(screen).getOverlays().isEmpty());
		LatLng expected = LoginActivity.GpsToBaiduLatLng(new LatLng(31.230416, 121.473701));
		assertNear(expected, map(screen).getMapStatus().target);
		assertEquals(18f, map(screen).getMapStatus().zoom, 0);
		// This checks that the conversion moves the point by more than 0.003 in latitude and 0.008
		// in longitude, so a map left in raw GPS coordinates could not pass the position check
		// above.
		assertTrue(Math.abs(expected.latitude - 31.230416) > 0.003 && Math.abs(expected.longitude - 121.473701) > 0.008);
	}

	@Test
	public void withoutAGpsFixTheBaseStationLocatesTheCar() throws Exception {
		App app = App.loggedIn();
		TBoxServer.Car car = App.server.car(app.vin);
		car.lat = 0;
		car.lng = 0;
		LocationCarFormActivity screen = locate(app);
		App.waitFor(() -> !map(screen).getOverlays().isEmpty());
		assertTrue(ShadowToast.showedToast("未获得GPS坐标信息,使用基站定位."));
		assertNear(LoginActivity.GpsToBaiduLatLng(new LatLng(31.231, 121.4745)), map(screen).getMapStatus().target);
	}

	@Test
	public void walkingRouteFromThePhoneToTheCar() throws Exception {
		App app = App.loggedIn();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2400);
		fix.setLongitude(121.4900);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The phone's last known fix is set before the screen opens, so the route search has a
		// starting point as soon as the car is located.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		LocationCarFormActivity screen = locate(app);
		App.waitFor(() -> !map(screen).getOverlays().isEmpty());
		// Five seconds of main-looper time let the screen's scheduled location and route work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		App.idle();
		PolylineOptions path = null;
		for (OverlayOptions o : map(screen).getOverlays()) {
			if (o instanceof PolylineOptions) {
				path = (PolylineOptions) o;
			}
		}
		assertTrue(path != null);
		LatLng phone = LoginActivity.GpsToBaiduLatLng(new LatLng(31.2400, 121.4900));
		LatLng car = LoginActivity.GpsToBaiduLatLng(new LatLng(31.230416, 121.473701));
		// The route runs from the phone, as point 0, to the car, as point 1.
		assertNear(phone, path.getPoints().get(0));
		assertNear(car, path.getPoints().get(1));
		// The map centres on the midpoint of the two converted points, so both ends of the route
		// are in view.
		assertNear(new LatLng((phone.latitude + car.latitude) / 2, (phone.longitude + car.longitude) / 2),
				map(screen).getMapStatus().target);
		// The fix that came before the car's position searched no route; each new route replaces the last.
		assertTrue(!ShadowToast.showedToast("抱歉，未找到结果"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After a further five seconds, which give time for another route search, exactly one
		// polyline remains.
		assertEquals(1, map(screen).getOverlays().stream().filter(o -> o instanceof PolylineOptions).count());
	}

	@Test
	public void aPushedPositionMovesTheCar() throws Exception {
		App app = App.loggedIn();
		LocationCarFormActivity screen = locate(app);
		App.waitFor(() -> !map(screen).getOverlays().isEmpty());
		// The pushed lat and lng are in millionths of a degree: 31240000 becomes 31.24 and
		// 121490000 becomes 121.49 before conversion. The map is checked at once, so the push
		// moves it on the main thread with no further wait.
		PushTest.cloud("message", "message", "{\"cmd\":41121,\"alarm\":0,\"appseq\":1,\"lat\":31240000,\"lng\":121490000,\"station\":1,\"block\":1}");
		assertNear(LoginActivity.GpsToBaiduLatLng(new LatLng(31.24, 121.49)), map(screen).getMapStatus().target);
	}

	@Test
	public void findTheCarByHornAndFlashThenStop() throws Exception {
		App app = App.loggedIn();
		TBoxServer.Car car = App.server.car(app.vin);
		LocationCarFormActivity screen = locate(app);
		App.waitFor(() -> !map(screen).getOverlays().isEmpty());
		App.click(screen, R.id.location_find);
		Dialog dialog = App.dialog();
		App.click(dialog.findViewById(R.id.dialog_location_cartumpt), R.id.dialog_location_cartumpt);
		App.click(dialog.findViewById(R.id.dialog_location_headlight), R.id.dialog_location_headlight);
		// Horn and headlight are both ticked before the confirm, and the test expects bits 0x0C of
		// db[4] set afterwards.
		App.click(dialog.findViewById(R.id.dialog_location_affirm), R.id.dialog_location_affirm);
		App.waitFor(() -> "开启双闪灯及喇叭成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0x0C, car.db[4] & 0x0C);
		assertTrue(car.alarms.get(car.alarms.size() - 1).endsWith("鸣笛闪灯10秒"));

		App.click(screen, R.id.location_find);
		dialog = App.dialog();
		// The second press confirms without ticking anything and clears both bits.
		App.click(dialog.findViewById(R.id.dialog_location_affirm), R.id.dialog_location_affirm);
		App.waitFor(() -> "关闭双闪及鸣喇叭成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, car.db[4] & 0x0C);
	}
}
