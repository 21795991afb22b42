/*
 * Integer codes kept in one place so that message senders and handlers share the same values. The
 * update and fetch group counts up from CHECK_UPDATE, while the error codes and the later fetch
 * codes are fixed literals.
 */
package com.telnono.applocker.model;

public class MessageType {
	/*-----------检查更新---------------*/

	/** 检查更新 */
	public final static int MESSAGE_TYPE_CHECK_UPDATE = 0xa;

	/** 更新软件的总大小 */
	public final static int MESSAGE_TYPE_DOWNLOAD_TOTAL_LENGTH = MESSAGE_TYPE_CHECK_UPDATE + 1;

	/** 下载进度 */
	public final static int MESSAGE_TYPE_DOWNLOAD_PROGRESS = MESSAGE_TYPE_CHECK_UPDATE + 2;

	/*-----------网络请求---------------*/

	/** 定时提示 */
	public final static int MESSAGE_TYPE_TIMER_NOTIFY = MESSAGE_TYPE_CHECK_UPDATE + 3;

	/**
	 * With CHECK_UPDATE at 0xa (10), the chained codes run from 11 through 16, so they stay clear
	 * of the literal range 30 to 37 below.
	 */
	public final static int MESSAGE_TYPE_FETCH_RECOMMEND = MESSAGE_TYPE_CHECK_UPDATE + 4;

	public final static int MESSAGE_TYPE_FETCH_SKIN = MESSAGE_TYPE_CHECK_UPDATE + 5;

	public final static int MESSAGE_TYPE_FETCH_LUCKYDERAW = MESSAGE_TYPE_CHECK_UPDATE + 6;

	public final static int MESSAGE_TYPE_FETCH_BARNNER = 36;

	public final static int MESSAGE_TYPE_FETCH_FLASH_SCREEN = 37;

	/** 网络不可用 */
	public final static int MESSAGE_TYPE_NETWORK_DISABLED = 30;

	/** 资源不存在 */
	public final static int MESSAGE_TYPE_RESOURCE_NOTEXISTING = 31;

	/** 本地异常 */
	public final static int MESSAGE_TYPE_IO_EXCEPTION = 32;

	/** 文件不存在 */
	public final static int MESSAGE_TYPE_FILE_NOTFOUND = 33;

	/** JSON 解析异常 */
	public final static int MESSAGE_TYPE_JSON_EXCEPTION = 34;

	/** 内存不足 */
	public final static int MESSAGE_TYPE_OUTOFMEMORY = 35;
}
