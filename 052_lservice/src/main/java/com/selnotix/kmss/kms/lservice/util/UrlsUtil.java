package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.lservice.constant.IServiceConst;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Loads entries named bank from one extension point into a cached list sorted by numeric order.
 * Per-role lists for admin, student and teacher are then derived by filtering that list on its
 * type value. Each per-role list is filled on first use under its own lock, and its lookup method
 * returns the jsp of the first entry with a given modelName. getMobileUrls turns any such list
 * into a JSON array of titles and mobile navigation urls.
 */
public class UrlsUtil implements IServiceConst {
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.lservice";
	private static final String BANK_ITEM = "bank";
	private static final String TITLE_MESSAGE = "titleMessage";
	private static final String JSP = "jsp";
	private static final String NAV_JSP = "navJsp";
	private static final String DEFAULT_JSP = "defaultJsp";
	private static final String TYPE = "type";
	private static final String ICON = "icon";
	private static final String ORDER = "order";
	private static final String MODEL_NAME = "modelName";

	/**
	 * Serves as both lock object and cache; it is sorted in place and returned directly, so all
	 * callers share its contents.
	 */
	private static List<Map<String, String>> banks = new ArrayList<Map<String, String>>();
	/**
	 * Filled only through getUrlss with entries whose type is admin; the student and teacher lists
	 * below work the same way for their own types.
	 */
	private static List<Map<String, String>> adminUrls = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> studentUrls = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> teacherUrls = new ArrayList<Map<String, String>>();

	/**
	 * 获取管理员、学员所需要的页面地址
	 * 
	 * @return 包含所有页面地址的List<Map>
	 */
	public static List<Map<String, String>> getBanks() {
		// 赋值时加锁
		synchronized (banks) {
			// 已加载则直接返回缓存
			if (!banks.isEmpty()) {
				return banks;
			}
			IExtensionPoint exsionPoint = Plugin
					.getExtensionPoint(EXTENSION_POINT_ID);
			for (IExtension e : exsionPoint.getExtensions()) {
				if (BANK_ITEM.equals(e.getAttribute("name"))) {
					Map<String, String> param = new HashMap<String, String>();
					param.put(TITLE_MESSAGE,
							Plugin.getParamValueString(e, TITLE_MESSAGE));
					param.put(ORDER, Plugin.getParamValueString(e, ORDER));
					param.put(NAV_JSP, Plugin.getParamValueString(e, NAV_JSP));
					param.put(DEFAULT_JSP,
							Plugin.getParamValueString(e, DEFAULT_JSP));
					param.put(ICON, Plugin.getParamValueString(e, ICON));
					param.put(JSP, Plugin.getParamValueString(e, JSP));
					param.put(MODEL_NAME,
							Plugin.getParamValueString(e, MODEL_NAME));
					param.put(TYPE, Plugin.getParamValueString(e, TYPE));
					banks.add(param);
				}
			}
			// Sorts ascending by order parsed as an int, so a missing or non-integer order makes
			// parseInt throw NumberFormatException. Collections.sort is stable, so entries with
			// equal order keep their extension order.
			Collections.sort(banks, new Comparator<Map<String, String>>() {
				// 排序
				@Override
				public int compare(Map<String, String> o1,
						Map<String, String> o2) {
					return Integer.compare(Integer.parseInt(o1.get(ORDER)), Integer.parseInt(o2.get(ORDER)));
				}
			});
		}
		return banks;
	}

	public static List<Map<String, String>> getAdminUrls() {
		return getUrlss(adminUrls, "admin");
	}

	public static List<Map<String, String>> getStudentUrls() {
		return getUrlss(studentUrls, "student");
	}

	public static List<Map<String, String>> getTeacherUrls() {
		return getUrlss(teacherUrls, "teacher");
	}

	private static List<Map<String, String>> getUrlss(
			List<Map<String, String>> urlss, String type) {
		// 赋值时加锁
		synchronized (urlss) {
			if (!urlss.isEmpty()) {
				return urlss;
			}

			// Called while holding the lock on urlss, so locks are taken in the order role list,
			// then banks. The same map objects are added, not copies. Example: banks with orders 1
			// admin, 2 student and 3 admin give an admin list holding the order 1 and order 3
			// entries, still sorted.
			List<Map<String, String>> banks = getBanks();

			for (Map<String, String> bank : banks) {
				if (type.equals(bank.get(TYPE))) {
					urlss.add(bank);
				}
			}
			return urlss;
		}
	}

	/***
	 * 获取管理员对应模块的地址
	 * 
	 * @param modelName
	 *            模块名称
	 * @return 地址
	 */
	public static String getAdminUrlByModelNameAndType(String modelName) {
		List<Map<String, String>> urls = getAdminUrls();
		for (Map<String, String> url : urls) {
			// The first admin entry in sorted order whose stored modelName equals the argument
			// wins; null is returned when nothing matches.
			if (url.get(MODEL_NAME).equals(modelName)) {
				return url.get(JSP);
			}
		}
		return null;
	}

	/***
	 * 获取学生对应模块的地址
	 * 
	 * @param modelName
	 *            模块名称
	 * @return 地址
	 */
	public static String getStudentUrlByModelNameAndType(String modelName) {
		List<Map<String, String>> urls = getStudentUrls();
		for (Map<String, String> url : urls) {
			if (url.get(MODEL_NAME).equals(modelName)) {
				return url.get(JSP);
			}
		}
		return null;
	}

	/***
	 * 获取教师对应模块的地址
	 * 
	 * @param modelName
	 *            模块名称
	 * @return 地址
	 */
	public static String getTeacherUrlByModelNameAndType(String modelName) {
		List<Map<String, String>> urls = getTeacherUrls();
		for (Map<String, String> url : urls) {
			if (url.get(MODEL_NAME).equals(modelName)) {
				return url.get(JSP);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static JSONArray getMobileUrls(List<Map<String, String>> urls) {
		JSONArray jsondatas = new JSONArray();
		for (Map<String, String> bank : urls) {
			JSONObject jsondata = new JSONObject();
			// The stored titleMessage value is passed to ResourceUtil.getString to produce the
			// displayed title.
			String title = ResourceUtil.getString(bank.get(TITLE_MESSAGE));
			String url = bank.get(NAV_JSP);
			// String.replace swaps every occurrence of nav, so a navJsp of /x/nav.jsp becomes
			// /x/mobile/nav.jsp.
			url = url.replace("nav", "mobile/nav");
			jsondata.element("title", title);
			jsondata.element("url", url);
			jsondatas.add(jsondata);
		}
		return jsondatas;
	}

}
