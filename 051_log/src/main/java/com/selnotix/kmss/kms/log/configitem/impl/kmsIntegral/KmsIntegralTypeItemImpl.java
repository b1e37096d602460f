/*
 * Turns integral-type records into log-configuration JSON and turns stored JSON back into readable
 * text. getConfigContent and initConfigContent call init to fill the title maps under a prefix,
 * which is either given or generated. getTypeDetail then encodes each type name as a keyAA_ key
 * and its modules as keyBB_ keys, and buildJson or initConfigContent nests these under the
 * prefix-based keys. internationalJsonContent reverses this for a stored record: it rebuilds the
 * maps from the model name, swaps the generated keys for localized titles and swaps the keyAA_ and
 * keyBB_ values for display names. The maps are instance fields shared between calls, so every
 * method that uses them is synchronized.
 */
package com.selnotix.kmss.kms.log.configitem.impl.kmsIntegral;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.configitem.KmsLogSysConfigItemFactory;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.kms.log.service.spring.KmsLogSysConfigProxy;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 积分类型项实现类
 *
 */
public class KmsIntegralTypeItemImpl implements IKmsLogSysConfigItem {

	/**
	 * Localized titles loaded by initResource on each init. They become JSON keys after
	 * translation and must be distinct, since resValueMap is keyed on them.
	 */
	private String fdNameTitle = null;
	private String fdModuleTitle = null;
	private String fdTypeTitle = null;
	private String rootTitle = null;

	/**
	 * resValueMap maps each title to its generated key, such as prefix_keyA1, in insertion order.
	 * resKeyMap is its inverse and drives the key-to-title replacement.
	 */
	private Map<String, String> resKeyMap = null;
	private Map<String, String> resValueMap = null;

	/**
	 * dynamicAMap maps a keyAA_ type key to a display value or a module:key resource reference.
	 * dynamicBMap maps keyBB_<modelName> to the model name. Both are created once and never
	 * cleared here, so their entries persist across calls on the same instance.
	 */
	private Map<String, String> dynamicAMap = null;
	private Map<String, String> dynamicBMap = null;

	private void initResource() {
		fdNameTitle = ResourceUtil.getString("kmsIntegralType.fdName",
				"kms-integral");
		fdModuleTitle = ResourceUtil.getString("kmsIntegralType.fdModule",
				"kms-integral");
		fdTypeTitle = ResourceUtil.getString("table.kmsIntegralType",
				"kms-integral");
		rootTitle = ResourceUtil.getString("module.kms.integral",
				"kms-integral");
	}

	/**
	 * Maps rootTitle to prefix_rootKey, then the name, module and type titles to prefix_keyA1,
	 * prefix_keyA2 and prefix_keyA3. With three titles every index is below 9, so only keyA keys
	 * appear. A null or empty prefix is replaced by a generated ID, which is returned so callers
	 * can store it.
	 */
	private String initResourceMap(String prefix) {

		if (StringUtil.isNull(prefix)) {
			prefix = IDGenerator.generateID();
		}
		if (resValueMap == null) {
			resValueMap = new LinkedHashMap<String, String>();
		} else {
			resValueMap.clear();
		}
		String[] nameArr = { fdNameTitle, fdModuleTitle, fdTypeTitle };

		resValueMap.put(rootTitle, prefix + "_rootKey");

		for (int m = 0; m < nameArr.length; m++) {

			if (m < 9) {
				resValueMap.put(nameArr[m], prefix + "_keyA" + (m + 1));
			} else {
				resValueMap.put(nameArr[m], prefix + "_keyB" + (m - 9 + 1));
			}
		}

		if (resKeyMap == null) {
			resKeyMap = new LinkedHashMap<String, String>();
		} else {
			resKeyMap.clear();
		}

		for (String key : resValueMap.keySet()) {
			resKeyMap.put(resValueMap.get(key), key);
		}

		if (dynamicAMap == null) {
			dynamicAMap = new LinkedHashMap<String, String>();
		}

		if (dynamicBMap == null) {
			dynamicBMap = new LinkedHashMap<String, String>();

		}
		return prefix;
	}

	/**
	 * Titles must be loaded before the maps are built, because the maps are keyed on them.
	 */
	private String init(String prefix) {
		initResource();

		return initResourceMap(prefix);
	}

	@Override
	public synchronized String internationalJsonContent(IBaseService baseService,
			String modelName, String json) throws Exception {

		// The model name serves as the prefix, so the keys rebuilt here match the ones inside the
		// stored JSON.
		String prefix = modelName;

		this.init(prefix);
		List<String> fdNameList = new ArrayList<String>();
		JSONObject objText = JSONObject.fromObject(json);

		// Two shapes are read, matching buildJson: a row holding a keyA3 array of type entries, or
		// a row holding keyA1 directly. Each keyA1 value is a type key such as keyAA_Learn.
		JSONArray rowArr = objText.getJSONArray(prefix + "_rootKey");
		for (int i = 0; i < rowArr.size(); i++) {
			JSONObject job = rowArr.getJSONObject(i);
			if (job.containsKey(prefix + "_keyA3")) {
				JSONArray subRowArr = job.getJSONArray(prefix + "_keyA3");
				for (int m = 0; m < subRowArr.size(); m++) {
					JSONObject subJob = subRowArr.getJSONObject(m);
					String fdName = subJob.getString(prefix + "_keyA1");
					fdNameList.add(fdName);
				}
			}
			else if (job.containsKey(prefix + "_keyA1")) {
				String fdName = job.getString(prefix + "_keyA1");
				fdNameList.add(fdName);
			}
		}

		// replaceAll treats each generated key as a regular expression and each title as a
		// replacement pattern. For example, with prefix P, every P_keyA1 becomes the name title.
		for (String key : resKeyMap.keySet()) {
			json = json.replaceAll(key, resKeyMap.get(key));
		}

		List<String> newList = new ArrayList<String>();

		Session session = baseService.getBaseDao().getHibernateSession();
		// Each type key is turned back into the display name that getTypeDetail expects, so
		// initDynamicMap can rebuild its dynamicAMap entry. Example: keyAA_Learn gives Learn, then
		// the localized learn title, which getTypeDetail maps back to keyAA_Learn. For other
		// keyAA_ keys only the text after the last underscore is kept.
		for (String fdName : fdNameList) {

			// The keyAA_DEF_ prefix is removed, so keyAA_DEF_a_b becomes a_b.
			if (fdName.startsWith("keyAA_DEF_")) {
				fdName = fdName.substring("keyAA_DEF_".length());
			} else if (fdName.startsWith("keyAA_")) {
				int m = fdName.lastIndexOf("_");
				fdName = fdName.substring(m + 1);
				// 内置类型从国际化中获取对应的显示值
				if ("Learn".equals(fdName)) {
					fdName = ResourceUtil.getString(
							"kmsIntegralType.type.learn", "kms-integral");
				} else if ("Knowledge".equals(fdName)) {
					fdName = ResourceUtil.getString(
							"kmsIntegralType.type.knowledge", "kms-integral");
				} else if ("Community".equals(fdName)) {
					fdName = ResourceUtil.getString(
							"kmsIntegralType.type.community", "kms-integral");
				}
			}
			newList.add(fdName);
		}

		initDynamicMap(session, newList);

		// Only quoted whole values are replaced. Custom keys show the stored name. Built-in keys
		// hold a reference such as kms-integral:kmsIntegralType.type.learn, which is resolved to
		// the current locale's text.
		for (String key : dynamicAMap.keySet()) {
			String show = "";
			if (key.startsWith("keyAA_DEF_")) {
				show = dynamicAMap.get(key);
			} else {
				show = ResourceUtil.getString(dynamicAMap.get(key));
			}
			json = json.replace("\"" + key + "\"", "\"" + show + "\"");
		}

		// 处理模块

		SysDataDict dataDict = SysDataDict.getInstance();
		// Module keys keyBB_<modelName> become the data dict message text, or empty when the model
		// is not in the dict. Longer keys are replaced first, so a key that is a prefix of another
		// stays intact.
		for (String key : KmsLogSysConfigProxy.longestFirst(dynamicBMap.keySet())) {
			SysDictModel dictModel = dataDict.getModel(dynamicBMap.get(key));
			String fdName = "";
			if (dictModel != null) {
				fdName = ResourceUtil.getString(dictModel.getMessageKey());
			}
			json = json.replaceAll(key, fdName);
		}
		return json;
	}

	/**
	 * Fills dynamicAMap and dynamicBMap for the given names. The first loop passes a non-empty
	 * module string, so each getTypeDetail call gets past its isNull check, runs the module query
	 * and puts every module into dynamicBMap.
	 */
	private void initDynamicMap(Session session, List<String> fdNameList) {
		for (String name : fdNameList) {
			getTypeDetail(session, "aa;bb", name);
		}

		String sql = " from KmsIntegralType";

		List dataList = session.createQuery(sql).list();

		if (dataList == null || dataList.isEmpty()) {
			return;
		}
		// Each KmsIntegralType row is paired with the name at the same index, falling back to the
		// last name when there are more rows than names. The row's modules are joined by their
		// modelName values.
		for (int k = 0; k < dataList.size(); k++) {
			Object rowData = dataList.get(k);

			List moduleList = KmsLogSysConfigItemFactory.getListProperty(
					"modules", rowData);
			StringBuilder moduleIdStr = new StringBuilder();
			for (int m = 0; m < moduleList.size(); m++) {
				Object module = moduleList.get(m);
				moduleIdStr.append(KmsLogSysConfigItemFactory.getProperty(
						"modelName", module));
				if (m < moduleList.size() - 1) {
					moduleIdStr.append(";");
				}
			}
			String fdName = "";
			if (fdNameList.size() > k) {
				fdName = fdNameList.get(k);
			} else {
				fdName = fdNameList.get(fdNameList.size() - 1);
			}
			getTypeDetail(session, moduleIdStr.toString(), fdName);
		}
	}

	/**
	 * Looks up stored log records for the given business ids. param[0] may be one id or an array
	 * of ids; any other type, or an empty param, gives an empty list. Each result is [fdKeyPrefix,
	 * fdContent]. No shared maps are touched, so this method is not synchronized.
	 */
	@Override
	public List<String[]> getDelConfigContent(IBaseService baseService,
			Object[] param, Map<String, String> data) throws Exception {
		List<String[]> retList = new ArrayList<String[]>();
		if (param.length <= 0) {
			return retList;
		}
		Object dataBean = param[0];
		Session session = baseService.getBaseDao().getHibernateSession();
		if (!(dataBean instanceof String) && !(dataBean instanceof String[])) {
			return retList;
		}
		List<String> idList = new ArrayList<String>();
		if (dataBean instanceof String) {
			idList.add((String) dataBean);

		} else if (dataBean instanceof String[]) {
			String[] arr = (String[]) dataBean;
			for (String id : arr) {
				idList.add(id);
			}
		}
		// Records are narrowed to the module and item keys taken from data, so matching ids stored
		// under other items are left out.
		String querySql = " from KmsLogSysConfig where fdBusiKey in (:idArr) and "
				+ " fdModuleKey = :moduleKey and fdItemKey = :itemKey ";

		List queryList = session.createQuery(querySql)
				.setParameterList("idArr", idList)
				.setParameter("moduleKey", data.get("moduleKey"))
				.setParameter("itemKey", data.get("itemKey")).list();
		if (queryList != null && !queryList.isEmpty()) {
			for (int k = 0; k < queryList.size(); k++) {

				String fdContent = KmsLogSysConfigItemFactory
						.getProperty("fdContent", queryList.get(k));
				String prefix = KmsLogSysConfigItemFactory
						.getProperty("fdKeyPrefix", queryList.get(k));
				String[] retArr = { prefix, fdContent };
				retList.add(retArr);
			}
			return retList;
		} else {
			return retList;
		}

	}

	/**
	 * Builds {prefix_rootKey:[entry]} for one bean under a freshly generated prefix and returns
	 * [prefix, json]. With an empty param the json stays empty, but the prefix is still returned.
	 */
	@Override
	public synchronized List<String[]> getConfigContent(IBaseService baseService,
			Object[] param) throws Exception {
		String json = "";
		List<String[]> retList = new ArrayList<String[]>();

		String prefix = this.init(null);

		JSONObject itemJson = new JSONObject();
		// The array is read back from the object, so the later add goes into the instance that
		// itemJson holds.
		itemJson.put(resValueMap.get(rootTitle), new JSONArray());
		JSONArray rootObj = itemJson.getJSONArray(resValueMap.get(rootTitle));
		rootObj.clear();

		if (param.length > 0) {
			Session session = baseService.getBaseDao().getHibernateSession();
			Object dataBean = param[0];
			JSONObject tmp = buildJson(session, dataBean);

			rootObj.add(tmp);

			json = itemJson.toString();
		}
		String[] retArr = { prefix, json };
		retList.add(retArr);
		return retList;
	}

	/**
	 * Returns [type key, module keys]. A name equal to a localized built-in title gets a fixed
	 * keyAA_ key and a module:key resource reference. Any other name gets keyAA_DEF_<name>, with
	 * the name itself as the value. Each call also records the key in dynamicAMap.
	 */
	private String[] getTypeDetail(Session session, String moduleIds,
			String fdName) {
		String[] retStr = { "", "" };
		// 属性"积分项"动态加标识
		String fdLearnTitle = ResourceUtil.getString(
				"kmsIntegralType.type.learn", "kms-integral");
		String fdKnowledgeTitle = ResourceUtil.getString(
				"kmsIntegralType.type.knowledge", "kms-integral");

		String fdCommunityTitle = ResourceUtil.getString(
				"kmsIntegralType.type.community", "kms-integral");

		String dKey = "";
		String dValue = "";
		if (fdLearnTitle.equals(fdName)) {
			dKey = "keyAA_Learn";
			dValue = "kms-integral:kmsIntegralType.type.learn";
		} else if (fdKnowledgeTitle.equals(fdName)) {
			dKey = "keyAA_Knowledge";
			dValue = "kms-integral:kmsIntegralType.type.knowledge";
		} else if (fdCommunityTitle.equals(fdName)) {
			dKey = "keyAA_Community";
			dValue = "kms-integral:kmsIntegralType.type.community";
		} else {
			dKey = "keyAA_DEF_" + fdName;
			dValue = fdName;
		}
		dynamicAMap.put(dKey, dValue);
		retStr[0] = dKey;

		// Splitting "" still gives one element, so only the isNull check catches an empty
		// moduleIds. Every KmsIntegralModule row goes into dynamicBMap, but only modules whose
		// fdId is listed go into the key list.
		String[] arr = moduleIds.split(";");
		List<String> idList = Arrays.asList(arr);
		if (idList == null || idList.isEmpty()
				|| StringUtil.isNull(moduleIds)) {
			return retStr;
		} else {

			// 组装积分模块标识
			Map<String, String> tmpMap = new LinkedHashMap<String, String>();
			String sql = "select tb.modelName, tb.fdId from KmsIntegralModule tb ";
			List queryList = session.createQuery(sql).list();

			// Example: moduleIds "id1;id2" with rows (m1,id1) and (m2,id3) puts both keyBB_m1 and
			// keyBB_m2 into dynamicBMap but returns only "keyBB_m1". The query runs again on every
			// call.
			for (int m = 0; m < queryList.size(); m++) {
				Object[] row = (Object[]) queryList.get(m);
				String fdModelName = KmsLogSysConfigProxy.toBlank(row[0]);
				dynamicBMap.put("keyBB_" + fdModelName, fdModelName);
				if (idList.contains(KmsLogSysConfigProxy.toBlank(row[1]))) {
					tmpMap.put("keyBB_" + fdModelName, fdModelName);
				}
			}

			StringBuilder keyStr = new StringBuilder();
			for (String key : tmpMap.keySet()) {
				keyStr.append(key);
				keyStr.append(";");
			}
			// The trailing separator is cut off. When no listed module matched, the string is
			// empty and is returned as is.
			String tmp = keyStr.toString();
			if (StringUtil.isNotNull(tmp)) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}
			retStr[1] = tmp;
			return retStr;
		}
	}

	/**
	 * Produces the two shapes that internationalJsonContent reads. When kmsIntegralTypeForms is
	 * present, the result is a keyA3 array with one {keyA1, keyA2} entry per form; otherwise it is
	 * a flat {keyA1, keyA2} built from the bean itself. The keys come from resValueMap, so init
	 * must run first.
	 */
	private JSONObject buildJson(Session session, Object dataBean) {

		JSONObject objJson = new JSONObject();

		List forms = KmsLogSysConfigItemFactory.getListProperty(
				"kmsIntegralTypeForms", dataBean);
		if (forms != null && !forms.isEmpty()) {

			// 积分类型
			JSONArray tmpArr = new JSONArray();
			for (int k = 0; k < forms.size(); k++) {
				Object row = forms.get(k);
				JSONObject tmp = new JSONObject();
				// 积分模块
				String moduleIds = KmsLogSysConfigItemFactory.getProperty(
						"moduleIds", row);
				// 积分项
				String fdName = KmsLogSysConfigItemFactory.getProperty("fdName",
						row);
				String[] retStr = getTypeDetail(session, moduleIds, fdName);

				tmp.element(resValueMap.get(fdNameTitle), retStr[0]);
				tmp.element(resValueMap.get(fdModuleTitle), retStr[1]);
				tmpArr.add(tmp);
			}
			objJson.put(resValueMap.get(fdTypeTitle), tmpArr);

		} else {

			String moduleIds = KmsLogSysConfigItemFactory.getProperty(
					"moduleIds", dataBean);
			String fdName = KmsLogSysConfigItemFactory.getProperty("fdName",
					dataBean);
			String[] retStr = getTypeDetail(session, moduleIds, fdName);

			objJson.element(resValueMap.get(fdNameTitle), retStr[0]);
			objJson.element(resValueMap.get(fdModuleTitle), retStr[1]);

		}
		return objJson;
	}

	/**
	 * 为已有积分类型初始化日志配置
	 * 
	 * @param data
	 */
	@Override
	public synchronized void initConfigContent(IBaseService baseService,
			Map<String, String> data) throws Exception {
		String json = "";
		// One generated prefix is shared by every record saved in this call.
		String prefix = this.init(null);
		Session session = baseService.getBaseDao().getHibernateSession();

		// If the log for this module and item is already initialized, nothing is written, so
		// repeated calls do not duplicate records.
		if (KmsLogSysConfigProxy.isInitLog(session, data.get("moduleKey"),
				data.get("itemKey"))) {
			return;
		}
		String sql = " from KmsIntegralType";

		List dataList = session.createQuery(sql).list();

		if (dataList == null || dataList.isEmpty()) {
			return;
		}
		// Saves one record per integral type, with operation add and the type's fdId as business
		// key, which is the id getDelConfigContent later matches on.
		for (int k = 0; k < dataList.size(); k++) {

			Object rowData = dataList.get(k);

			JSONObject itemJson = new JSONObject();
			itemJson.put(resValueMap.get(rootTitle), new JSONArray());
			JSONArray rootObj = itemJson.getJSONArray(resValueMap
					.get(rootTitle));
			rootObj.clear();

			JSONObject tmp = new JSONObject();

			String fdId = KmsLogSysConfigItemFactory.getProperty("fdId",
					rowData);

			List moduleList = KmsLogSysConfigItemFactory.getListProperty(
					"modules", rowData);
			// Ids here are module fdId values; getTypeDetail keeps only the listed modules.
			StringBuilder moduleIdStr = new StringBuilder();
			for (int m = 0; m < moduleList.size(); m++) {
				Object module = moduleList.get(m);
				moduleIdStr.append(KmsLogSysConfigItemFactory.getProperty(
						"fdId", module));
				if (m < moduleList.size() - 1) {
					moduleIdStr.append(";");
				}
			}
			String fdName = KmsLogSysConfigItemFactory.getProperty("fdName",
					rowData);
			String[] retStr = getTypeDetail(session, moduleIdStr.toString(),
					fdName);
			tmp.element(resValueMap.get(fdNameTitle), retStr[0]);
			tmp.element(resValueMap.get(fdModuleTitle), retStr[1]);

			rootObj.add(tmp);

			json = itemJson.toString();

			if (StringUtil.isNotNull(json)) {

				KmsLogSysConfig log = new KmsLogSysConfig();
				log.setFdModuleKey(data.get("moduleKey"));
				log.setFdItemKey(data.get("itemKey"));
				log.setFdOprateMethod("add");
				log.setFdContent(json);
				log.setFdCreateTime(new Date());
				log.setFdKeyPrefix(prefix);
				log.setFdBusiKey(fdId);

				KmsLogSysConfigProxy.saveData(session, log);
			}
		}
	}
}
