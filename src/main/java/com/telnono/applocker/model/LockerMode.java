/*
 * Public-field record for a selectable mode: id, name, selection flag and preview resource.
 */
package com.telnono.applocker.model;

public class LockerMode {
	public int id;
	public String name;
	public boolean isChoosen;

	public int previewRes;
}
