package com.umeng.update;

/**
 * Stand-in for Umeng's update-download callback (com.umeng.update.UmengDownloadListener).
 * OnDownloadEnd: result 1 done, 0 failed; path is the downloaded file.
 */
public interface UmengDownloadListener {
	void OnDownloadStart();
	void OnDownloadUpdate(int progress);
	void OnDownloadEnd(int result, String path);
}
