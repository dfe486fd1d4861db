package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.Dallelix.MyTBox.iTBoxUtilClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import tboxserver.TBoxServer;

/** The screens that no button opens, started by their intent, and the client calls no screen makes. */
@RunWith(HostRunner.class)
public class IntentScreensTest {

	static <T extends Activity> T open(App app, Class<T> screen) {
		// Home is the intent's context, so each screen starts as if home had opened it, with the
		// logged-in client in place.
		return Robolectric.buildActivity(screen, new Intent(app.home, screen)).setup().get();
	}

	@Test
	public void changePhoneInOneStepWithTheCode() throws Exception {
		App app = App.loggedIn();
		String newPhone = "137" + app.phone.substring(3);
		ChangePhoneActivity change = open(app, ChangePhoneActivity.class);
		App.type(change, R.id.edt_imei, "861234567890123");
		App.type(change, R.id.edt_phone, newPhone);
		App.type(change, R.id.edt_aprcode, "0000");
		App.click(change, R.id.bt_next);
		// The first alert after pressing next asks for confirmation; pressing its positive button
		// sends the request, and App.alert then reads the result alert shown after it.
		App.confirm();
		assertEquals("更换手机失败:验证码错误", App.alert());

		// The car's security code is accepted where 0000 was rejected, and the other fields keep
		// what was typed before.
		App.type(change, R.id.edt_aprcode, app.securityCode());
		App.click(change, R.id.bt_next);
		App.confirm();
		assertEquals("更换手机成功，请用新的机器或者新的号码登陆！", App.alert());
		// The account moves to the new number: the old number has no account left, and the new
		// account holds the IMEI typed on the screen.
		assertNull(App.server.account(app.phone));
		assertEquals("861234567890123", App.server.account(newPhone).im);
	}

	@Test
	public void unbindAndBindTheCarByVinOrSerialNumber() throws Exception {
		App app = App.loggedIn();
		TBoxServer.Car car = App.server.car(app.vin);
		ExchangeRegisterActivity exchange = open(app, ExchangeRegisterActivity.class);
		App.type(exchange, R.id.edt_vin, app.vin);
		App.click(exchange, R.id.bt_release);
		assertEquals("解除绑定成功!", App.alert());
		assertEquals("", App.server.account(app.phone).vin);
		// A second release on a car that is already unbound has to fail, so releasing twice is
		// reported and not silently accepted.
		App.click(exchange, R.id.bt_release);
		assertEquals("解除绑定失败!", App.alert());

		// Binding uses the car's serial number in the VIN field, and the account ends up with the
		// car's VIN, so either identifier finds the car.
		App.type(exchange, R.id.edt_vin, car.sn);
		App.click(exchange, R.id.bt_register);
		assertEquals("绑定成功!", App.alert());
		assertEquals(app.vin, App.server.account(app.phone).vin);
		App.click(exchange, R.id.bt_register);
		assertEquals("绑定失败:该手机已绑定此车辆", App.alert());
	}

	@Test
	public void aboutVersionAndControlPages() throws Exception {
		App app = App.loggedIn();
		AboutFormActivity about = open(app, AboutFormActivity.class);
		assertTrue(MyPageTest.text(about, R.id.tv_url).contains("http://www.company.example"));
		assertEquals("http://www.company.example", ((TextView) about.findViewById(R.id.tv_url)).getUrls()[0].getURL());
		VersionFormActivity version = open(app, VersionFormActivity.class);
		assertEquals("版本:1.0", MyPageTest.text(version, R.id.btver));
		ControlFormActivity control = open(app, ControlFormActivity.class);
		assertEquals(1, ((ViewPager) control.findViewById(R.id.mViewPager)).getAdapter().getCount());
	}

	@Test
	public void openWindowsAndEnquireAnEarlierCommand() throws Exception {
		App app = App.loggedIn();
		iTBoxUtilClient client = VeichleFormActivity.iTBoxClient;
		iTBoxUtilClient.GetResultInfo res = client.new GetResultInfo();
		// 4242 is the sequence number under which the enquiry below finds this command again.
		assertEquals(0, client.TboxOpenWindows(4242, (byte) 0x0F, iTBoxUtilClient.getNowDateTime(), res));
		assertEquals(0x0F, App.server.car(app.vin).db[3]);

		iTBoxUtilClient.GetResultInfo earlier = client.new GetResultInfo();
		assertEquals(0, client.TboxEnquiryCommad(4242, iTBoxUtilClient.getNowDateTime(), earlier));
		assertEquals(0x0502, earlier.cmd);
		// The enquiry returns the earlier command's code, 1 in dbblock[0], and the window byte
		// 0x0F that was sent in dbblock[1].
		assertEquals(1, earlier.dbblock[0]);
		assertEquals(0x0F, earlier.dbblock[1]);

		iTBoxUtilClient.GetResultInfo unknown = client.new GetResultInfo();
		// A sequence number that no command used returns 1 with an error text and no data.
		assertEquals(1, client.TboxEnquiryCommad(4343, iTBoxUtilClient.getNowDateTime(), unknown));
		assertEquals("无此指令", unknown.err);
	}
}
