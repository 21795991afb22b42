/*
 * Public-field record of one flash-screen entry, with identity decided by its id alone.
 */
package com.telnono.applocker.model;

import java.io.Serializable;

public class FlashScreenModel implements Serializable {

	public int id;
	public String appName;
	public String appDownload;
	public int platform;
	public String createTime;
	public String insertTime;
	public String name;
	// 图片展示次数
	public int showCount;
	public int pid;
	public String pic;
	// 优先级
	public int prio;

	/**
	 * Two models are equal when their id values match, compared as decimal strings, so id 7 equals
	 * id 7 whatever the other fields hold. Any argument that is not a FlashScreenModel falls back
	 * to Object identity.
	 */
	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o instanceof FlashScreenModel){
			FlashScreenModel m = (FlashScreenModel) o;
			if (String.valueOf(m.id).equals(String.valueOf(this.id))){
				b = true;
			}
		}else {
			b = super.equals(o);
		}
		return b;
	}

	@Override
	public String toString() {
		return "FlashScreenModel [id=" + id + ", appName=" + appName
				+ ", appDownload=" + appDownload + ", platform=" + platform
				+ ", createTime=" + createTime + ", name=" + name
				+ ", showCount=" + showCount + ", pid=" + pid + ", pic=" + pic
				+ ", prio=" + prio + "]";
	}

}
