/*
 * Process-wide static state for an area transfer: flags, the source area's id and name, and
 * concurrent queues that sort module names by status. All fields are public, static and shared by
 * every thread and caller. reset restores the defaults.
 */
package com.selnotix.kmss.sys.authorization.model;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 权限域转移信息
 */
public abstract class SysAuthAreaTransferInfo { 
	
	// 是否同区域
	public static boolean isSameArea = false;

	// 转移前区域Id
	public static String areaId = null;

	// 转移前区域名称
	public static String areaName = null;

	// 转移到非公共区域
	public static Boolean isTransferNotNull = false;

	// 全部模块控制列表
	public static Queue<String> allModuleQueue = new ConcurrentLinkedQueue<String>();

	// 成功更新模块控制列表
	public static Queue<String> successModuleQueue = new ConcurrentLinkedQueue<String>();

	// 失败模块控制列表
	public static Queue<String> failureModuleQueue = new ConcurrentLinkedQueue<String>();

	// 等待处理模块控制列表
	public static Queue<String> waittingModuleQueue = new ConcurrentLinkedQueue<String>();

	// 运行中模块控制列表
	public static Queue<String> runningModuleQueue = new ConcurrentLinkedQueue<String>();

	// 停止运行模块控制列表
	public static Queue<String> stopModuleQueue = new ConcurrentLinkedQueue<String>();

	/**
	 * Replaces each queue with a new, empty one instead of clearing it. A caller still holding an
	 * old queue reference keeps its contents and will not see entries added after the reset.
	 */
	public static void reset() {
    	isSameArea = false;
    	areaId = null;
    	areaName = null;
    	isTransferNotNull = false;
    	allModuleQueue = new ConcurrentLinkedQueue<String>();
    	successModuleQueue = new ConcurrentLinkedQueue<String>();
    	failureModuleQueue = new ConcurrentLinkedQueue<String>();
    	waittingModuleQueue = new ConcurrentLinkedQueue<String>();
    	runningModuleQueue = new ConcurrentLinkedQueue<String>();
    	stopModuleQueue = new ConcurrentLinkedQueue<String>();
    }
}
