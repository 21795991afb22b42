/*
 * Public-field record for a selectable theme with resource ids and a selection flag.
 */
package com.telnono.applocker.model;

/**
 * 笔记：解锁主题模板
 *
 */
public class LockerTheme {
	public int id;
	public String name;
	public int res;
	public boolean isChoosen;
	public int previewRes;
}
