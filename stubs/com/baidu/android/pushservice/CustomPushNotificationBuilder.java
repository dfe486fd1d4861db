/* Stand-in for the Baidu push SDK (a cloud service, not served here): the notification style is kept, not drawn. */
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
	private final int layout;
	private final int icon;
	private final int title;
	private final int text;
	private int flags;
	private int defaults;
	private int statusbarIcon;
	private int layoutDrawable;

	public CustomPushNotificationBuilder(int layout, int icon, int title, int text) {
		this.layout = layout;
		this.icon = icon;
		this.title = title;
		this.text = text;
	}

	public void setNotificationFlags(int flags) {
		this.flags = flags;
	}

	public void setNotificationDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setStatusbarIcon(int icon) {
		this.statusbarIcon = icon;
	}

	public void setLayoutDrawable(int drawable) {
		this.layoutDrawable = drawable;
	}
}
