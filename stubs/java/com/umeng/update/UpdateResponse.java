package com.umeng.update;

/**
 * Stand-in for Umeng's update information (com.umeng.update.UpdateResponse): the fields the
 * UmengUpdateAgent stand-in fills from the stand-in server's /update.
 */
public class UpdateResponse {
	/** versionName of the offered version */
	public String version;
	/** what is new */
	public String updateLog;
	/** URL of the file */
	public String path;
}
