/*
 * Reads five kinds of extensions from one extension point into separate cached lists. Task entries
 * become Task objects carrying an order and a statistic service, while header, card, record and
 * flow entries become string maps. Every getter follows the same pattern: a volatile loaded flag
 * is checked without locking, then the list itself is locked, filled if still empty, sorted by
 * order where an order is read, and the flag is set last. Because the flag is set after filling
 * and sorting, a reader who sees it true also sees the complete list. Headers are the only kind
 * left unsorted.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.lservice.service.IPersonalStatisticService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取个人学习中心信息工具类
 * 
 */
public class UserInfoUtil {
	// 基础扩展点
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.lservice";
	// 扩展点名称
	private static final String ITEMNAME = "headInfo";
	private static final String ITEMNAME_CARD = "cardInfo";
	private static final String ITEMNAME_RECORD = "recordInfo";
	private static final String ITEMNAME_FLOW = "flowInfo";
	private static final String ITEMNAME_TASK = "taskInfo";

	// 扩展点参数key
	public final static String SERVICE_BEAN = "serviceBean";

	public final static String MODEL_NAME = "fdModelName";

	public final static String METHOD_NAME = "fdMethodName";

	public final static String ICON = "icon";

	public final static String TEXT = "text";

	public final static String HREF = "href";

	public final static String ORDER = "order";
	
	/**
	 * 任务类扩展点
	 * 
	 */
	public static class Task {
		private int order;

		private IPersonalStatisticService service;

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public IPersonalStatisticService getService() {
			return service;
		}

		public void setService(IPersonalStatisticService service) {
			this.service = service;
		}
	}

	// 初始化存储集合
	private static final List<Task> tasks_task = new ArrayList<Task>();
	private static final List<Map<String, String>> tasks_header = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> tasks_card = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> tasks_record = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> tasks_flow = new ArrayList<Map<String, String>>();

	// 加载完成标记
	private static volatile boolean tasksLoaded = false;
	private static volatile boolean headersLoaded = false;
	private static volatile boolean cardsLoaded = false;
	private static volatile boolean recordsLoaded = false;
	private static volatile boolean flowsLoaded = false;

	/**
	 * 获取任务统计信息扩展点
	 * 
	 * @return 按order排序的任务扩展点列表
	 */
	public static List<Task> getTasks() {
		if (tasksLoaded) {
			return tasks_task;
		}
		// 赋值时加锁
		synchronized (tasks_task) {
			// 再次验证扩展点是否添加空
			if (tasks_task.isEmpty()) {
				IExtensionPoint exsionPoint = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
				for (IExtension e : exsionPoint.getExtensions()) {
					if (ITEMNAME_TASK.equals(e.getAttribute("name"))) {
						Task task = new Task();
						// The order parameter is read as an object and parsed from its string
						// form, so a missing order throws NullPointerException and a non-integer
						// one throws NumberFormatException.
						task.setOrder(Integer.valueOf(Plugin.getParamValue(e, ORDER).toString()));
						// The serviceBean value is cast to IPersonalStatisticService rather than
						// stored as a string, unlike the map-based getters.
						task.setService((IPersonalStatisticService) Plugin.getParamValue(e, SERVICE_BEAN));
						tasks_task.add(task);
					};
				}
				// 对tasks排序
				Collections.sort(tasks_task, new Comparator<Task>() {
					@Override
					public int compare(Task o1, Task o2) {
						// Sorts ascending by order: orders 3, 1, 2 come back as 1, 2, 3.
						// Collections.sort is stable, so ties keep extension order.
						return Integer.compare(o1.getOrder(), o2.getOrder());
					}
				});
				tasksLoaded = true;
			}

			return tasks_task;
		}
	}
	
	/**
	 * 获取头部信息扩展点
	 * 
	 * @return 头部信息扩展点列表
	 */
	public static List<Map<String, String>> getHeaders() {
		// 已加载则直接返回
		if (headersLoaded) {
			return tasks_header;
		}
		// 赋值时加锁
		synchronized (tasks_header) {
			// 再次验证扩展点是否添加空
			if (tasks_header.isEmpty()) { 
				IExtensionPoint exsionPoint = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
				for (IExtension e : exsionPoint.getExtensions()) {
					if (ITEMNAME.equals(e.getAttribute("name"))) { // 对任务进行加载
						Map<String, String> param = new HashMap<String, String>();
						// Header maps hold serviceBean, fdModelName and fdMethodName as strings
						// and stay in extension order.
						param.put(SERVICE_BEAN, Plugin.getParamValueString(e, SERVICE_BEAN));
						param.put(MODEL_NAME, Plugin.getParamValueString(e, MODEL_NAME));
						param.put(METHOD_NAME, Plugin.getParamValueString(e, METHOD_NAME));
						tasks_header.add(param);
					}
				}
				headersLoaded = true;
			
		}
	}

		return tasks_header;
	}

	/**
	 * 获取卡片信息扩展点
	 * 
	 * @return 卡片信息扩展点列表
	 */
	public static List<Map<String, String>> getTasksCard() {
		// 已加载则直接返回
		if (cardsLoaded) {
			return tasks_card;
		}
		// 赋值时加锁
		synchronized (tasks_card) {
			// 再次验证扩展点是否添加空
			if (tasks_card.isEmpty()) { // 对任务进行加载
				IExtensionPoint exsionPoint = Plugin
						.getExtensionPoint(EXTENSION_POINT_ID);
				for (IExtension e : exsionPoint.getExtensions()) {
					if (ITEMNAME_CARD.equals(e.getAttribute("name"))) {
						Map<String, String> param = new HashMap<String, String>();
						param.put(ICON, Plugin.getParamValueString(e, ICON));
						param.put(TEXT, Plugin.getParamValueString(e, TEXT));
						param.put(HREF, Plugin.getParamValueString(e, HREF));
						// The order is kept as a string here and parsed only by the comparator
						// below, so each card must carry an integer order or sorting throws
						// NumberFormatException.
						param.put(ORDER, Plugin.getParamValueString(e, ORDER));
						tasks_card.add(param);
					}
				}
				// 对tasks排序
				Collections.sort(tasks_card, new Comparator<Map<String, String>>() {
					@Override
					public int compare(Map<String, String> o1,
							Map<String, String> o2) {
						// Compares parsed orders, so cards with orders 20 and 5 sort as 5 then 20,
						// whereas comparing the strings would put 20 first.
						return Integer.compare(Integer.parseInt(o1.get(ORDER)), Integer.parseInt(o2.get(ORDER)));
					}
				});
				cardsLoaded = true;
			}
			return tasks_card;
		}
	}

	/**
	 * 获取记录信息扩展点
	 * 
	 * @return 记录信息扩展点列表
	 */
	public static List<Map<String, String>> getTasksRecord() {
		// 已加载则直接返回
		if (recordsLoaded) {
			return tasks_record;
		}
		// 赋值时加锁
		synchronized (tasks_record) {
			// 再次验证扩展点是否添加空
			if (tasks_record.isEmpty()) { // 对任务进行加载
				IExtensionPoint exsionPoint = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
				for (IExtension e : exsionPoint.getExtensions()) {
					if (ITEMNAME_RECORD.equals(e.getAttribute("name"))) {
						Map<String, String> param = new HashMap<String, String>();
						param.put(ICON, Plugin.getParamValueString(e, ICON));
						param.put(TEXT, Plugin.getParamValueString(e, TEXT));
						param.put(HREF, Plugin.getParamValueString(e, HREF));
						// Record entries carry the card fields plus serviceBean and fdMethodName.
						param.put(SERVICE_BEAN, Plugin.getParamValueString(e, SERVICE_BEAN));
						param.put(METHOD_NAME, Plugin.getParamValueString(e, METHOD_NAME));
						param.put(ORDER, Plugin.getParamValueString(e, ORDER));
						tasks_record.add(param);
					}
				}
				// 对tasks排序
				Collections.sort(tasks_record, new Comparator<Map<String, String>>() {
					// 排序
					@Override
					public int compare(Map<String, String> o1, Map<String, String> o2) {
						return Integer.compare(Integer.parseInt(o1.get(ORDER)), Integer.parseInt(o2.get(ORDER)));
					}
				});
				recordsLoaded = true;
			}
			return tasks_record;
		}
	}

	/**
	 * 获取流程信息扩展点
	 * 
	 * @return 流程信息扩展点列表
	 */
	public static List<Map<String, String>> getTasksFlow() {
		// 已加载则直接返回
		if (flowsLoaded) {
			return tasks_flow;
		}
		// 赋值时加锁
		synchronized (tasks_flow) {
			// 再次验证扩展点是否添加空
			if (tasks_flow.isEmpty()) { // 对任务进行加载
				IExtensionPoint exsionPoint = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
				for (IExtension e : exsionPoint.getExtensions()) {
					if (ITEMNAME_FLOW.equals(e.getAttribute("name"))) {
						Map<String, String> param = new HashMap<String, String>();
						param.put(ICON, Plugin.getParamValueString(e, ICON));
						param.put(TEXT, Plugin.getParamValueString(e, TEXT));
						param.put(HREF, Plugin.getParamValueString(e, HREF));
						// Flow entries carry the same six keys as record entries and differ only
						// in the extension name they match.
						param.put(SERVICE_BEAN, Plugin.getParamValueString(e, SERVICE_BEAN));
						param.put(METHOD_NAME, Plugin.getParamValueString(e, METHOD_NAME));
						param.put(ORDER, Plugin.getParamValueString(e, ORDER));
						tasks_flow.add(param);
					}
				}
				// 对tasks排序
				Collections.sort(tasks_flow, new Comparator<Map<String, String>>() {
					// 排序
					@Override
					public int compare(Map<String, String> o1, Map<String, String> o2) {
						return Integer.compare(Integer.parseInt(o1.get(ORDER)), Integer.parseInt(o2.get(ORDER)));
					}
				});	
				flowsLoaded = true;
		}
			return tasks_flow;
	}
}
}
