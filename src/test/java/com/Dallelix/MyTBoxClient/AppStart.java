package com.Dallelix.MyTBoxClient;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The README's start, not a test: starts the server stand-in and the app's launcher under
 * Robolectric, and prints what the screen shows (the login screen).
 */
@RunWith(HostRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		App app = App.start();
		System.out.println("Telematics server stand-in: " + com.Dallelix.MyTBox.iTBoxUtilClient.BaseURI);
		LoginActivity login = App.next(app.home, LoginActivity.class);
		System.out.println("Screen: " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView tv = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof android.widget.Button ? "button" : "text";
			System.out.println("  [" + kind + "] " + tv.getText());
		}
	}
}
