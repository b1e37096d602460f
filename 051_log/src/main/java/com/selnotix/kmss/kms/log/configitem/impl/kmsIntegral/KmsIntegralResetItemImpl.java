/*
 * Logs an integral reset as JSON holding the start date taken from the request, keyed by
 * prefix-based placeholders that internationalJsonContent turns back into localized titles. As in
 * the person-role item, a synchronized method rebuilds the shared title and placeholder maps
 * before using them. No initial snapshot is recorded. No delete content is produced:
 * getDelConfigContent returns null rather than a list.
 */
package com.selnotix.kmss.kms.log.configitem.impl.kmsIntegral;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 积分重置
 * 
 */
public class KmsIntegralResetItemImpl implements IKmsLogSysConfigItem {

	private String title = null;

	private String rootTitle = null;

	private Map<String, String> resKeyMap = null;

	/**
	 * Maps the root title and the start-date title to prefix_rootKey and prefix_keyA1; resKeyMap
	 * holds the inverse.
	 */
	private Map<String, String> resValueMap = null;

	/**
	 * 不记录全量恢复日志
	 */
	@Override
	public void initConfigContent(IBaseService kmsService,
			Map<String, String> data) throws Exception {
		return;
	}

	/**
	 * 初始化资源值
	 */
	private void initResource() {
		title = ResourceUtil.getString("kmsIntegralRule.beginTime",
				"kms-integral");
		rootTitle = ResourceUtil.getString("module.kms.integral",
				"kms-integral");
	}

	/**
	 * 初始化资源
	 * 
	 */
	private String initResourceMap(String prefix) {
		if (StringUtil.isNull(prefix)) {
			prefix = IDGenerator.generateID();
		}

		if (resValueMap == null) {
			resValueMap = new ConcurrentHashMap<String, String>();
		} else {
			resValueMap.clear();
		}

		String[] nameArr = {title };

		resValueMap.put(rootTitle, prefix + "_rootKey");
		for (int m = 0; m < nameArr.length; m++) {
			if (m < 9) {
				resValueMap.put(nameArr[m], prefix + "_keyA" + (m + 1));
			} else {
				resValueMap.put(nameArr[m], prefix + "_keyB" + (m - 8));
			}
		}

		if (resKeyMap == null) {
			resKeyMap = new ConcurrentHashMap<String, String>();
		} else {
			resKeyMap.clear();
		}

		for (String key : resValueMap.keySet()) {
			resKeyMap.put(resValueMap.get(key), key);
		}
		return prefix;
	}

	/**
	 * 初始化操作
	 */
	private String init(String prefix) {
		initResource();
		return initResourceMap(prefix);
	}

	@Override
	public synchronized String internationalJsonContent(IBaseService kmsService,
			String prefix, String jsonText) throws Exception {
		// Rebuilds the maps with the stored prefix so the placeholders in jsonText match.
		init(prefix);
		for (String key : resKeyMap.keySet()) {
			jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
		}
		return jsonText;
	}

	@Override
	public List<String[]> getDelConfigContent(IBaseService kmsService,
			Object[] param, Map<String, String> data) throws Exception {
		// Callers get null here, not an empty list.
		return null;
	}

	@Override
	public synchronized List<String[]> getConfigContent(IBaseService kmsService,
			Object[] param) throws Exception {
		String json = "";
		List<String[]> retList = new ArrayList<String[]>();
		String prefix = init(null);
		JSONObject itemJson = new JSONObject();
		// The root value is a single object holding the date, not an array of records.
		itemJson.put(resValueMap.get(rootTitle), new JSONObject());
		JSONObject rootObj = itemJson.getJSONObject(resValueMap.get(rootTitle));
		rootObj.clear();

		// Only a servlet request is read; for any other parameter the JSON stays empty, while the
		// new prefix is still returned. For example, with prefix p the result is
		// {"p_rootKey":{"p_keyA1":<startDate>}}.
		if (param.length > 0 && param[0] instanceof HttpServletRequest) {
			HttpServletRequest request = (HttpServletRequest) param[0];
			rootObj.element(resValueMap.get(title),
					request.getParameter("startDate"));
			json = itemJson.toString();
		}
		String[] retArr = { prefix, json };
		retList.add(retArr);
		return retList;
	}

}
