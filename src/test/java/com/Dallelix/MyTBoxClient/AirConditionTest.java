/*
 * Tests for the air conditioning screen. Switching cooling on needs the picture code typed into a
 * dialog, a wrong code must send nothing to the car, and closing switches the air off. The test
 * server's car state and traffic counter confirm whether a command reached it.
 */
package com.Dallelix.MyTBoxClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import com.Dallelix.MyTBox.tools.RamdonCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import tboxserver.TBoxServer;

/** Air conditioning on after the picture code, and off. */
@RunWith(HostRunner.class)
public class AirConditionTest {

	/**
	 * Shared path to the code dialog: open the screen from home, choose cooling, then press next.
	 */
	static AirConditionFormActivity openCodeDialog(App app) {
		App.click(app.home, R.id.home_condition);
		AirConditionFormActivity air = App.next(app.home, AirConditionFormActivity.class);
		App.click(air, R.id.conditions_cool);
		App.click(air, R.id.conditions_next);
		return air;
	}

	@Test
	public void coolingSwitchesOnWithTheCodeOfThePicture() throws Exception {
		App app = App.loggedIn();
		AirConditionFormActivity air = openCodeDialog(app);
		Dialog dialog = App.dialog();
		assertTrue(((ImageView) dialog.findViewById(R.id.imgcode)).getDrawable() != null);
		// Reads the shared RamdonCode instance, which holds the code of the picture just drawn.
		String code = RamdonCode.getInstance().getCode();
		assertEquals(4, code.length());
		App.type(dialog.findViewById(R.id.edt_code), R.id.edt_code, code);
		App.click(dialog.findViewById(R.id.dialog_condition_affirm), R.id.dialog_condition_affirm);
		App.waitFor(air::isFinishing);
		assertEquals("空调开启成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(App.server.car(app.vin).airOn);
	}

	@Test
	public void aWrongCodeSendsNothing() throws Exception {
		App app = App.loggedIn();
		TBoxServer.Car car = App.server.car(app.vin);
		// Traffic is recorded before the attempt; an unchanged count afterwards means no command
		// left the app.
		int traffic = car.usedKb;
		openCodeDialog(app);
		Dialog dialog = App.dialog();
		App.type(dialog.findViewById(R.id.edt_code), R.id.edt_code, "????");
		App.click(dialog.findViewById(R.id.dialog_condition_affirm), R.id.dialog_condition_affirm);
		assertEquals("验证码输入错误!", App.alert());
		// Gives any stray background request time to arrive before the checks.
		Thread.sleep(200);
		App.idle();
		assertFalse(car.airOn);
		assertEquals(traffic, car.usedKb);
	}

	@Test
	public void closeSwitchesItOff() throws Exception {
		App app = App.loggedIn();
		// Starts from a car with the air already on, so the switch to off can be seen.
		App.server.car(app.vin).airOn = true;
		App.click(app.home, R.id.home_condition);
		AirConditionFormActivity air = App.next(app.home, AirConditionFormActivity.class);
		App.click(air, R.id.conditions_close);
		App.waitFor(air::isFinishing);
		assertEquals("关闭空调成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(App.server.car(app.vin).airOn);
	}
}
