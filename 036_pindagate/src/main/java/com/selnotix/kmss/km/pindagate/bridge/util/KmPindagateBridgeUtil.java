/*
 * Reads plug-in extensions registered under one extension point and calls the services they name
 * by reflection. Entries named publisher are cached by module-name pair and used to prepare a
 * pindagate form from request parameters; entries named listHQLInfo are cached by unid and used to
 * fill an HQLInfo for the bridge service's stop query. Each cache is a static map, filled lazily
 * on first lookup while its own lock is held, and kept for the life of the class.
 */
package com.selnotix.kmss.km.pindagate.bridge.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.MethodUtils;

public class KmPindagateBridgeUtil {

	/**
	 * 扩展点
	 */
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.km.pindagate.bridge";

	/**
	 * 发布者扩展项名称
	 */
	private static final String ITEMNAME = "publisher";

	/**
	 * 发布者缓存 key=> tmodelName_smodelName
	 */
	private static Map<String, Map<String, Object>> itemMap = new HashMap<String, Map<String, Object>>();

	/**
	 * 根据关联模块名获取发布者配置
	 * 
	 * @param tmodelName
	 *            关联模块名（tmodel）
	 * @param smodelName
	 *            关联模块名（smodel）
	 * @return
	 */
	public static Map<String, Object> getPublisher(String tmodelName,
			String smodelName) {

		// Returns null both for a blank tmodelName and for a pair with no registered publisher.
		Map<String, Object> map = null;
		if (StringUtil.isNull(tmodelName)) {
			return null;
		}
		// The key is built the same way loadItemMap builds it, so both halves must match the
		// extension's parameters exactly.
		String key = StringUtil.linkString(tmodelName, "_", smodelName);
		synchronized (itemMap) {
			// Loading happens only while the map is empty; if no publisher resolves to a bean, the
			// map stays empty and every call repeats the load.
			if (itemMap.isEmpty()){
				loadItemMap();
			}
			if (itemMap.containsKey(key)) {
				map = itemMap.get(key);
			}
		}
		return map;
	}

	// 加载Map
	private static void loadItemMap() {
		// Clearing first keeps a reload from mixing new entries with stale ones.
		itemMap.clear();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			if (ITEMNAME.equals(extension.getAttribute("name"))) {
				Map<String, Object> map = new HashMap<String, Object>();
				String tmodelName = Plugin.getParamValueString(extension,
						"tmodelName");
				String smodelName = Plugin.getParamValueString(extension,
						"smodelName");
				String serviceStr = Plugin.getParamValueString(extension,
						"service");
				// Entries whose service bean is not found are skipped, so their module pair never
				// gets a publisher.
				Object service = SpringBeanUtil.getBean(serviceStr);
				if (service != null) {
					map.put("service", service);
					map.put("tmodelName", tmodelName);
					map.put("smodelName", smodelName);
					map.put("methodStr",
							Plugin.getParamValueString(extension, "method"));
					String key = StringUtil.linkString(tmodelName, "_",
							smodelName);
					itemMap.put(key, map);
				}
			}
		}
	}

	/**
	 * 初始化桥接设置
	 * 
	 * @param kmPindagateMainForm
	 * @param request
	 * @throws Exception
	 */
	public static void initBridgeFormSetting(
			KmPindagateMainForm kmPindagateMainForm, RequestContext request)
			throws Exception {
		String tmodelName = request.getParameter("tmodelName");
		if (StringUtil.isNull(tmodelName)) {
			return;
		}
		// A missing smodelName becomes an empty string before the key is built and the method is
		// called, while tmodelId below is passed through as read.
		String smodelName = request.getParameter("smodelName") == null ? ""
				: request.getParameter("smodelName");
		Map<String, Object> bmap = getPublisher(tmodelName, smodelName);
		if (bmap == null || bmap.isEmpty()) {
			return;
		}
		String methodStr = (String) bmap.get("methodStr");
		Object service = bmap.get("service");
		String tmodelId = request.getParameter("tmodelId");
		String smodelId =  request.getParameter("smodelId") == null ? ""
				: request.getParameter("smodelId");
		Object []args = new Object[] { kmPindagateMainForm, tmodelName,
				tmodelId, smodelName, smodelId, request };
		// MethodUtils picks a method by name whose parameter types accept these six arguments in
		// this order, so the publisher's signature must follow it; exceptions from the lookup or
		// the call propagate to the caller.
		MethodUtils.invokeMethod(service, methodStr, args);
	}

	/**
	 * Caches listHQLInfo extensions by their unid parameter, filled lazily by loadHQLMap under
	 * this map's lock.
	 */
	private static Map<String, Map<String, Object>> hqlMap = new HashMap<String, Map<String, Object>>();

	private static final String LISTITEMNAME = "listHQLInfo";
	/**
	 * 根据扩展点唯一id获取Extension
	 * 
	 * @param unid
	 *            扩展点的唯一ID
	 * @return
	 */
	public static Map<String, Object> getHQLMap(String unid) {

		Map<String, Object> map = null;
		// A blank unid returns null without touching the cache.
		if (StringUtil.isNull(unid)) {
			return null;
		}
		synchronized (hqlMap) {
			// As with the publisher cache, an empty result after loading causes a reload on the
			// next call.
			if (hqlMap.isEmpty()){
				loadHQLMap();
			}
			if (hqlMap.containsKey(unid)) {
				map = hqlMap.get(unid);
			}
		}
		return map;
	}

	// 加载Map
	private static void loadHQLMap() {
		hqlMap.clear();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			if (LISTITEMNAME.equals(extension.getAttribute("name"))) {
				Map<String, Object> map = new HashMap<String, Object>();
				String serviceStr = Plugin.getParamValueString(extension,
						"service");
				// Entries without a resolvable service bean are dropped, so their unid has no
				// entry and changeBridgeHQLInfo does nothing for it.
				Object service = SpringBeanUtil.getBean(serviceStr);
				if (service != null) {
					map.put("service", service);
					map.put("methodStr",
							Plugin.getParamValueString(extension, "method"));
					String unid = Plugin.getParamValueString(extension, "unid");
					map.put("unid", unid);
					hqlMap.put(unid, map);
				}
			}
		}
	}
	
	/**
	 * Lets the extension registered for unid edit hqlInfo in place; the bridge service reads the
	 * where block afterwards and treats it being empty as no match.
	 */
	public static void changeBridgeHQLInfo(String unid, Map<String, Object>paramMap,
			HQLInfo hqlInfo) throws Exception 
	{
		Map<String, Object> map = getHQLMap(unid);
		if (map == null || map.isEmpty()) {
			return;
		}
		String methodStr = (String) map.get("methodStr");
		Object service = map.get("service");
		// The service method must accept (String, Map, HQLInfo) in this order for MethodUtils to
		// find it.
		Object []args = new Object[] { unid, paramMap, hqlInfo };
		MethodUtils.invokeMethod(service, methodStr, args);
	}


}
