/*
 * Keeps one shared instance that draws a random four-character code onto a 120x48 white bitmap and
 * remembers that code for getCode. Each createBitmap call replaces the remembered code, so getCode
 * matches only the most recent picture.
 */
package com.Dallelix.MyTBox.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The picture code asked for before the air conditioning is switched on.
 */
public class RamdonCode {
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int LENGTH = 4;
	private static RamdonCode instance = null;
	private final Random random = new Random();
	/**
	 * Empty until the first createBitmap call.
	 */
	private String code = "";

	public static synchronized RamdonCode getInstance() {
		if (instance == null) {
			instance = new RamdonCode();
		}
		return instance;
	}

	/**
	 * Makes a new code and draws it into a small picture.
	 */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(32);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(Color.rgb(random.nextInt(128), random.nextInt(128), random.nextInt(128)));
			// Characters are placed 26 px apart starting at x=10, and each baseline is 36 + (0..7)
			// - 4, so it falls between 32 and 39.
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 26, 36 + random.nextInt(8) - 4, paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
