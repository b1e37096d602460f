/*
 * Produces a configuration-log item for the integral module, plus the placeholder-to-label mapping
 * that turns stored text back into localized labels. Each call to internationalJsonContent or
 * getConfigContent first runs init, which reloads both labels and rebuilds the shared maps under
 * one prefix. Both of those methods are synchronized for that reason.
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

import net.sf.json.JSONObject;

public class KmsIntegralAghEItemImpl implements IKmsLogSysConfigItem {

	private String title = null;
	private String rootTitle = null;

	/**
	 * Maps each localized label to its placeholder key; resKeyMap is its exact inverse, and both
	 * are cleared and refilled on every init.
	 */
	private Map<String, String> resKeyMap = null;
	private Map<String, String> resValueMap = null;


	private void initResource() {
		this.title = ResourceUtil.getString("kmsIntegralRule.beginTime", "kms-integral");
		this.rootTitle = ResourceUtil.getString("module.kms.integral", "kms-integral");
		
	}

	/**
	 * Returns the prefix in use: the caller's, or a new ID when it is null or empty. Labels are
	 * map keys, so two equal labels keep only the later placeholder.
	 */
	private String initResourceMap(String prefix) {
		if (StringUtil.isNull(prefix))
			prefix = IDGenerator.generateID();
		String key = null;
		if (resValueMap == null) {
			resValueMap = new ConcurrentHashMap<String, String>();
		} else {
			resValueMap.clear();
		}
		String[] nameArr = new String[]{ 
					title 			};
		resValueMap.put(rootTitle, prefix + "_rootKey");
		for (int m = 0; m < nameArr.length; m++) {
			// Indices 0 to 8 get keyA1 to keyA9 and later ones get keyB1 onward (m = 9 gives
			// keyB1); the single title here gets prefix_keyA1.
			if (m < 9) {
				key = prefix + "_keyA" + (m + 1);
				resValueMap.put(nameArr[m], key);
			} else {
				key = prefix + "_keyB" + (m - 8);
				resValueMap.put(nameArr[m], key);
			}
		}
		if (resKeyMap == null) {
			resKeyMap = new ConcurrentHashMap<String, String>();
		} else {
			resKeyMap.clear();
		}
		for (String name : resValueMap.keySet()) {
			resKeyMap.put(resValueMap.get(name), name);
		}
		return prefix;
	}

	private String init(String prefix) {
		initResource();
		return initResourceMap(prefix);
	}

	/**
	 * The prefix must be the one the stored text was built with so the rebuilt placeholders match.
	 * replaceAll reads each placeholder as a regex and each label as a replacement string.
	 */
	public synchronized String internationalJsonContent(IBaseService baseService, String prefix, String jsonText) throws Exception {
		init(prefix);

		for (String key : resKeyMap.keySet()) {
			jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
		}
		return jsonText;
	}

	public List<String[]> getDelConfigContent(IBaseService baseService, Object[] param, Map<String, String> data) throws Exception {
		
		return null;
	}

	
	/**
	 * Returns one entry, the newly generated prefix paired with the content "{}".
	 */
	public synchronized List<String[]> getConfigContent(IBaseService baseService, Object[] param) throws Exception {
		String json = "{}";
		List<String[]> retList = new ArrayList<String[]>();
		String prefix = init(null);
		
		JSONObject itemJson = new JSONObject();
		itemJson.put(this.resValueMap.get(this.rootTitle), new JSONObject());
		JSONObject rootObj= itemJson.getJSONObject(this.resValueMap.get(this.rootTitle));
		rootObj.clear();
		
		String[] retArr = new String[]{ prefix, json } ;
		retList.add(retArr);
		return retList;
	}

	public void initConfigContent(IBaseService baseService, Map<String, String> data)
			throws Exception {
	}

}
