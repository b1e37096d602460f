package com.selnotix.kmss.third.ekp.java.notify.queue.constant;

/**
 * 
 *  ekpjava-notify-provider发送出错队列模块-常量
 * 
 * <p>
 *  请勿修改
 * 
 */
public class ThirdEkpNotifyQueueErrorConstants {
	
	/**
	 * 重复执行标记:默认重复执行次数
	 */
	public static final String NOTIFY_ERROR_REPEAT = "3";

	/**
	 * 发送FLAG:已发送
	 */
	public static final String NOTIFY_ERROR_FDFLAG_SEND = "0";

	/**
	 * 发送FLAG:发送错误
	 */
	public static final String NOTIFY_ERROR_FDFLAG_ERROR = "1";
}
