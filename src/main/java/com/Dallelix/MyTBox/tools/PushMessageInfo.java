/*
 * Holds a push notice's title and description, set once at construction and read through getters.
 */
package com.Dallelix.MyTBox.tools;

/**
 * A push notice: its title and description.
 */
public class PushMessageInfo {
	private String title;
	private String description;

	public PushMessageInfo(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
