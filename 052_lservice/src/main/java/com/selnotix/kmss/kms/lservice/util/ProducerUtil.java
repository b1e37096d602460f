/*
 * Loads producer descriptions from extensions named producer into a cached volatile list and
 * answers lookups by model name against that cache. Loading builds a fresh list under the class
 * lock and publishes it with one assignment, so lock-free readers see either the initial empty
 * list or the finished one. isOnce builds on getProducerByModelName, which in turn builds on
 * getProducers.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.lservice.constant.IServiceConst;
import com.selnotix.kmss.sys.config.dict.SysDataDict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProducerUtil implements IServiceConst {
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.kms.lservice";
	private static final String PRODUCER_ITEM = "producer";
	private static final String MODEL_NAME = "modelName";
	private static final String MESSAGE_KEY = "messageKey";
	private static final String JSP = "jsp";
	private static final String TYPE = "type";

	/**
	 * 生产者列表
	 */
	private static volatile List<Map<String, String>> producers = new ArrayList<Map<String, String>>();

	/**
	 * 获取生产者扩展点
	 * 
	 * @return 生产者列表
	 */
	public static List<Map<String, String>> getProducers() {
		// 如果非空，则直接返回
		if (!producers.isEmpty()) {
			return producers;
		}
		// 如果为空，则加锁
		synchronized (ProducerUtil.class) {
			// 双检查后进行生产者列表的加载
			if (!producers.isEmpty()) {
				return producers;
			}
			// Filling a local list and assigning it only at the end keeps a partly built list out
			// of reach of the unlocked check at the top.
			List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
			IExtensionPoint exsionPoint = Plugin
					.getExtensionPoint(EXTENSION_POINT_ID);
			for (IExtension e : exsionPoint.getExtensions()) {
				if (PRODUCER_ITEM.equals(e.getAttribute("name"))) {
					Map<String, String> param = new HashMap<String, String>();
					String modelName = Plugin.getParamValueString(e, MODEL_NAME);
					param.put(MODEL_NAME, modelName);
					// The message key is not an extension parameter; it comes from the data
					// dictionary model registered under the same modelName.
					param.put(
							MESSAGE_KEY,
							SysDataDict.getInstance().getModel(modelName)
									.getMessageKey());
					param.put(JSP, Plugin.getParamValueString(e, JSP));
					param.put(TYPE, Plugin.getParamValueString(e, TYPE));
					loaded.add(param);

				}
			}
			producers = loaded;
		}
		return producers;
	}

	/**
	 * 根据modelName获取指定生产者
	 * 
	 * @param modelname
	 *            知识类型
	 * @return 知识中心生产者
	 */
	public static Map<String, String> getProducerByModelName(String modelname) {
		// Returns the first match in extension order, or null when none matches.
		for (Map<String, String> producer : getProducers()) {
			if (producer.get(MODEL_NAME).equals(modelname)) {
				return producer;
			}
		}
		return null;
	}

	/**
	 * 判断生产者是否为一次性类型
	 * 
	 * @param modelname
	 *            知识类型
	 * @return 类型为manual时返回false，否则返回true
	 */
	public static Boolean isOnce(String modelname) {
		Map<String, String> producer = getProducerByModelName(modelname);
		// An unknown model name counts as one-time, the same as any type value other than manual:
		// type manual gives false, while any other type or no producer at all gives true.
		if (producer == null) {
			return true;
		}
		if("manual".equals(producer.get(TYPE))){
			return false;
		}
		return true;
	}
}
