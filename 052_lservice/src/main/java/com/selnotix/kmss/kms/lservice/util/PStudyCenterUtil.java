/*
 * Lazily reads one plugin extension point into two cached lists of parameter maps, one for
 * extensions named missionInfo and one for those named countNum. Both getters are static
 * synchronized, so they share the class lock: a caller filling one list blocks callers of the
 * other. Each list is filled only while it is empty, and callers receive the cached list itself
 * rather than a copy.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人学习中心工具类
 *
 */
public class PStudyCenterUtil {
	// 基础擴展點
	private static final String BASE_EXTENSION_POINT_ID = "kms.lservice.personalstudy";
	// 奖章和积分
	private static final String TASK = "missionInfo";
	// 记录条数
	private static final String TASK_COUNT = "countNum";
	
	public final static String TYPE = "type";

	public final static String SERVICE_BEAN = "serviceBean";

	public final static String METHOD_NAME = "fdMethodName";

	public final static String MODEL_NAME = "modelName";

	/**
	 * Public and filled in place by getMissionInfo, so code that reads this field directly before
	 * that call sees an empty list.
	 */
	public static final List<Map<String, String>> missionInfo = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> countNum = new ArrayList<Map<String, String>>();

	/**
	 * 获取所有奖章和积分任务信息
	 * 
	 * @return 
	 * 		返回结果 = [{"扩展点参数名":值}]
	 */
	public static synchronized List<Map<String, String>> getMissionInfo() {
		// Emptiness is the only load marker, so if no extension is named missionInfo the extension
		// point is rescanned on every call.
		if (missionInfo.isEmpty()) { // 加载奖章和积分任务信息
			IExtensionPoint exsionPoint = Plugin.getExtensionPoint(BASE_EXTENSION_POINT_ID);
			for (IExtension e : exsionPoint.getExtensions()) {
				if (TASK.equals(e.getAttribute("name"))) {
					Map<String, String> param = new HashMap<String, String>();
					param.put(SERVICE_BEAN, Plugin.getParamValueString(e, SERVICE_BEAN));
					param.put(TYPE, Plugin.getParamValueString(e, TYPE));
					param.put(METHOD_NAME, Plugin.getParamValueString(e, METHOD_NAME));
					missionInfo.add(param);
				}
			}
		}
		return missionInfo;
	}
	
	/**
	 * 获取记录条数扩展点信息
	 * @return 
	 * 		返回结果 = [{"扩展点参数名":值}]
	 */
	public static synchronized List<Map<String, String>> getCountNum() {
		// Each map built below holds only serviceBean and modelName, not the three keys that
		// getMissionInfo stores.
		if (countNum.isEmpty()) { // 加载记录条数信息
			IExtensionPoint exsionPoint = Plugin.getExtensionPoint(BASE_EXTENSION_POINT_ID);
			for (IExtension e : exsionPoint.getExtensions()) {
				if (TASK_COUNT.equals(e.getAttribute("name"))) {
					Map<String, String> param = new HashMap<String, String>();
					param.put(SERVICE_BEAN,
							Plugin.getParamValueString(e, SERVICE_BEAN));
					param.put(MODEL_NAME,
							Plugin.getParamValueString(e, MODEL_NAME));
					countNum.add(param);
				}
			}
		}
		return countNum;
	}

}
