/*
 * Records the integral grade-title settings as a JSON log entry whose labels are placeholder keys
 * rather than localized text. Each synchronized public method calls init, which reloads four
 * localized titles and rebuilds two shared maps: title to placeholder (resValueMap) and its
 * inverse (resKeyMap). getConfigContent builds the JSON from a model passed in and returns it with
 * a new prefix. initConfigContent builds it from the first KmsIntegralTitle row or from resource
 * defaults and saves it once per module and item. internationalJsonContent rebuilds the maps with
 * a stored prefix and turns the placeholders back into the current titles.
 */
package com.selnotix.kmss.kms.log.configitem.impl.kmsIntegral;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.configitem.KmsLogSysConfigItemFactory;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.kms.log.service.spring.KmsLogSysConfigProxy;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class KmsIntegralTitleItemImpl implements IKmsLogSysConfigItem {

	/**
	 * The four titles are filled by initResource and serve as keys of resValueMap; they are shared
	 * instance state, which is why the public methods that use them are synchronized.
	 */
	private String fdLevelTitle = null;
	private String fdSelectTitle = null;
	private String userDefTitle = null;
	private String rootTitle = null;
	/**
	 * Inverse of resValueMap, mapping each placeholder key back to its localized title.
	 */
	private Map<String, String> resKeyMap = null;
	private Map<String, String> resValueMap = null;

	/**
	 * Reloads the titles on every init call, so the maps always reflect what ResourceUtil returns
	 * at that moment.
	 */
	private void initResource() {
		fdLevelTitle = ResourceUtil.getString(
				"kmsIntegralGradeConfig.level", "kms-integral");
		fdSelectTitle = ResourceUtil
				.getString("kmsIntegralGradeConfig.select", "kms-integral");

		userDefTitle = ResourceUtil.getString("kmsIntegralGradeConfig.use",
				"kms-integral");

		rootTitle = ResourceUtil.getString("module.kms.integral", "kms-integral");

	}

	/**
	 * With prefix "p" this yields rootTitle to p_rootKey and the level, select and use titles to
	 * p_keyA1, p_keyA2 and p_keyA3. Only three titles exist, so the keyB branch is never reached.
	 * If two titles are equal strings, the later put overwrites the earlier one and fewer keys
	 * result. A null or empty prefix is replaced by a generated ID, which is returned to the
	 * caller.
	 */
	private String initResourceMap(String prefix) {
		if (StringUtil.isNull(prefix)) {
			prefix = IDGenerator.generateID();
		}
		// 把需要应用的数据的 中文数据 存入Map中
		if (resValueMap == null) {
			resValueMap = new ConcurrentHashMap<String, String>();
		} else {
			resValueMap.clear();
		}

		// 标题
		String[] nameArr = new String[] { fdLevelTitle,fdSelectTitle,userDefTitle
		};

		// The root title is mapped separately so it stays outside the numbered keyA and keyB
		// sequence.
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

		// Building the inverse after resValueMap is complete keeps the two maps consistent.
		for (String key : resValueMap.keySet()) {
			resKeyMap.put(resValueMap.get(key), key);
		}

		return prefix;
	}

	/**
	 * Titles must be loaded first because initResourceMap uses them as map keys.
	 */
	private String init(String prefix) {
		initResource();
		return initResourceMap(prefix);
	}

	// 修改JSON文件中内容 资源化操作
	@Override
	public synchronized String internationalJsonContent(
			IBaseService baseService, String prefix, String jsonText)
			throws Exception {
		// Uses the caller's stored prefix so the placeholders in jsonText match the regenerated
		// keys.
		init(prefix);
		for (String key : resKeyMap.keySet()) {
			jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
		}
		return jsonText;
	}

	// 删除内容操作（不记录）
	@Override
	public List<String[]> getDelConfigContent(IBaseService baseService,
			Object[] param, Map<String, String> data) throws Exception {
		return null;
	}

	// 固化内容操作
	@Override
	public synchronized List<String[]> getConfigContent(IBaseService baseService,
			Object[] param) throws Exception {

		String json = "";
		List<String[]> retList = new ArrayList<String[]>();
		// Each snapshot gets a fresh generated prefix, which is returned as the first array
		// element.
		String prefix = init(null);

		JSONObject itemJson = new JSONObject();

		itemJson.put(resValueMap.get(rootTitle),new JSONObject());
		JSONObject rootObj = itemJson.getJSONObject(resValueMap.get(rootTitle));
		rootObj.clear();

		// Without a model argument, json stays empty and the result is a single pair of prefix and
		// empty string.
		if(param.length>0&&param[0] instanceof IBaseModel){
			IBaseModel modelObj = (IBaseModel)param[0];
			//子项层级和级别
			String strArr = KmsLogSysConfigItemFactory.getProperty("level", modelObj);
			// A level value such as "a;b" is stored in the JSON as the list ["a","b"].
			String[] rowDataArr = strArr.split(";");
			List<String> dataList = new ArrayList<String>();
			for (String key : rowDataArr) {
				dataList.add(key);
			}
			//父项名称
			String type = KmsLogSysConfigItemFactory.getProperty("typeName", modelObj);

			// 如果是自定义
			if("level0".equals(type)){
				// "level0" marks a custom scheme, so the placeholder for the custom title is
				// stored instead of a resource name.
				rootObj.element(resValueMap.get(fdSelectTitle), resValueMap.get(userDefTitle));
			}else{
				Map<String, String> map = new HashMap<String, String>();
				//获取资源文件的名称
				String fdKey = "com.selnotix.kmss.kms.integral.model.KmsIntegralGradeConfig";
				try {
					ResourceBundle bundle = ResourceBundle.getBundle(fdKey,
							ResourceUtil.getLocaleByUser());
					Enumeration enumeration = bundle.getKeys();
					while (enumeration.hasMoreElements()) {
						String key = (String) enumeration.nextElement();
						map.put(key, bundle.getString(key));
					}

				} catch (Exception e) {
					// 找不到资源不配置。
				}
				//资源文件的名称-----存入配置文件
				rootObj.element(resValueMap.get(fdSelectTitle), map.get(type+".name"));
			}
			//层级名称及子项层级和级别
			rootObj.element(resValueMap.get(fdLevelTitle), dataList);

			json = itemJson.toString();
		}

		String retArr[] = new String[] { prefix, json };
		retList.add(retArr);
		return retList;
	}

	// 初始化操作
	@Override
	public synchronized void initConfigContent(
			IBaseService baseService, Map<String, String> data)
			throws Exception {
		String json = "";
		String prefix = init(null);

		JSONObject itemJson = new JSONObject();
		itemJson.put(resValueMap.get(rootTitle),new JSONObject());
		JSONObject rootObj = itemJson.getJSONObject(resValueMap.get(rootTitle));
		rootObj.clear();

		Session session = baseService.getBaseDao().getHibernateSession();
		// The maps are already rebuilt before this check; if a log exists for the module and item,
		// nothing is saved.
		if (KmsLogSysConfigProxy.isInitLog(session, data.get("moduleKey"), data
				.get("itemKey"))) {
			return;
		}

		/** 资源文件 */
		Map<String, String> map = new HashMap<String, String>();
		//获取资源文件的名称
		String fdKey = "com.selnotix.kmss.kms.integral.model.KmsIntegralGradeConfig";
		String hql = "select tb.fdModel,tb.fdValue from KmsAppConfig tb where tb.fdKey = :fdKey ";
		List appConfigList = session.createQuery(hql).setString("fdKey",
				fdKey).list();
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(fdKey,
					ResourceUtil.getLocaleByUser());
			Enumeration enumeration = bundle.getKeys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				map.put(key, bundle.getString(key));
			}

			// Application config rows override bundle entries with the same key; they are skipped
			// too if the bundle lookup throws, since both steps share the try block.
			if (appConfigList != null && !appConfigList.isEmpty()) {
				for (int k = 0; k < appConfigList.size(); k++) {
					Object[] rowData = (Object[]) appConfigList.get(k);
					map.put(KmsLogSysConfigProxy
							.toBlank(rowData[0]),
							KmsLogSysConfigProxy.toBlank(rowData[1]));
				}
			}
		} catch (Exception e) {
			// 找不到资源不配置。
		}

		String sql = "select   tb.fdId,  tb.level,  tb.typeName from KmsIntegralTitle tb ";
		List dataList = session.createQuery(sql).list();

		String level = "";
		String typeName = "";
		if (dataList != null && !dataList.isEmpty()) {
			// Only the first title row is used, even if the query returns several.
			Object[] rowData = (Object[]) dataList.get(0);

			level = KmsLogSysConfigProxy
					.toBlank(rowData[1]);

			typeName = KmsLogSysConfigProxy
					.toBlank(rowData[2]);

		} else {
			// With no title row, the defaults come from the "level" and "level.name" entries of
			// the merged map.
			level = KmsLogSysConfigProxy.toBlank(map.get("level"));
			typeName = map.get("level.name");
		}
		// 如果是自定义
		if("level0".equals(typeName)){
			rootObj.element(resValueMap.get(fdSelectTitle), resValueMap.get(userDefTitle));
		}else{
			//资源文件的名称-----存入配置文件
			rootObj.element(resValueMap.get(fdSelectTitle), map.get(typeName+".name"));
		}
		//层级名称及子项层级和级别
		rootObj.element(resValueMap.get(fdLevelTitle), level.split(";"));
		json = itemJson.toString();

		// The JSON always holds at least the root entry, so this check passes and the log is
		// written.
		if (StringUtil.isNotNull(json)) {
			KmsLogSysConfig log = new KmsLogSysConfig();
			// 存入模块名
			log.setFdModuleKey(data.get("moduleKey"));
			// 存入子模块名
			log.setFdItemKey(data.get("itemKey"));
			// 存入操作方式
			log.setFdOprateMethod("add");
			// 存入配置的内容
			log.setFdContent(json);
			// 存入创建时间
			log.setFdCreateTime(new Date());
			// 存入子模块的标识
			log.setFdKeyPrefix(prefix);
			// 存入当前模块业务数据的key标识
			log.setFdBusiKey("-1");
			KmsLogSysConfigProxy.saveData(session, log);
		}

	}

}
