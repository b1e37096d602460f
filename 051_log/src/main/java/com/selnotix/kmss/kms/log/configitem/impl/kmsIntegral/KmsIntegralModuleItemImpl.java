/*
 * Builds a JSON snapshot of the enabled integral servers and their modules' weights, status and
 * top-level category weights for the system-config log, and turns such a snapshot back into
 * readable text. getConfigContent takes the values from request parameters, and initConfigContent
 * takes them from stored rows and saves the result once as a log record. Both write each localized
 * title as a prefixed placeholder such as <prefix>_keyA1 and each module as keyAA_<modelName>.
 * internationalJsonContent reverses this for a given prefix, putting the titles back and replacing
 * model names with dictionary names. init rebuilds the shared maps on every call, so the methods
 * that read them are synchronized and one call's prefix cannot be swapped out mid-run.
 */
package com.selnotix.kmss.kms.log.configitem.impl.kmsIntegral;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.kms.log.service.spring.KmsLogSysConfigProxy;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Query;
import org.hibernate.Session;

public class KmsIntegralModuleItemImpl
		implements IKmsLogSysConfigItem {

	/**
	 * Localized titles filled in by initResource; each becomes a JSON key through its placeholder
	 * in resValueMap.
	 */
	private String weightTitle = null;

	private String serverNameTitle = null;

	private String moduleListTitle = null;

	private String subCategoryTitle = null;

	private String selectedTitle = null;

	/**
	 * Status texts for a started or stopped module; their placeholders are the values written
	 * under the selected-status key.
	 */
	private String fdStart = null;
	private String fdStop = null;

	private String rootTitle = null;

	/**
	 * Placeholder to title, the inverse of resValueMap, used when translating a stored snapshot
	 * back.
	 */
	private Map<String, String> resKeyMap = null;

	/**
	 * Title to placeholder, used when building a snapshot.
	 */
	private Map<String, String> resValueMap = null;

	/**
	 * Maps keyAA_<modelName> to the model name; it is only ever added to, so entries from earlier
	 * calls remain.
	 */
	private Map<String, String> dynamicAMap = null;

	/**
	 * All titles come from the kms-integral bundle and are re-read on every init call rather than
	 * cached.
	 */
	private void initResource() {
		weightTitle = ResourceUtil.getString("kms.integral.fdCateModulus",
				"kms-integral");
		serverNameTitle = ResourceUtil
				.getString("kmsIntegralServer.fdName", "kms-integral");
		moduleListTitle = ResourceUtil.getString(
				"kmsIntegralServer.kmsIntegralModuleList", "kms-integral");
		subCategoryTitle = ResourceUtil.getString(
				"kmsIntegralModule.fdIntegralCateList", "kms-integral");
		selectedTitle = ResourceUtil.getString("kmsIntegralRule.fdStatus",
				"kms-integral");
		fdStart = ResourceUtil.getString("kmsIntegralServer.fdStart",
				"kms-integral");
		fdStop = ResourceUtil.getString("kmsIntegralServer.fdStop",
				"kms-integral");
		rootTitle = ResourceUtil.getString("module.kms.integral",
				"kms-integral");
	}

	/**
	 * Example: prefix "p" gives rootTitle to "p_rootKey", weightTitle to "p_keyA1" and so on up to
	 * fdStop to "p_keyA7"; a blank prefix is replaced by a freshly generated id. ConcurrentHashMap
	 * rejects null keys and values, so every title must resolve to non-null text. If two titles
	 * resolve to the same text, the later placeholder overwrites the earlier one.
	 */
	private String initResourceMap(String prefix) {
		if (StringUtil.isNull(prefix)) {
			prefix = IDGenerator.generateID();
		}
		if (resValueMap == null) {
			resValueMap = new ConcurrentHashMap<>();
		} else {
			resValueMap.clear();
		}
		String[] nameArr = new String[7];
		nameArr[0] = weightTitle;
		nameArr[1] = serverNameTitle;
		nameArr[2] = moduleListTitle;
		nameArr[3] = subCategoryTitle;
		nameArr[4] = selectedTitle;
		nameArr[5] = fdStart;
		nameArr[6] = fdStop;
		resValueMap.put(rootTitle, prefix + "_rootKey");
		for (int m = 0; m < nameArr.length; m++) {
			if (m < 9) {
				resValueMap.put(nameArr[m], prefix + "_keyA" + (m + 1));
			} else {
				resValueMap.put(nameArr[m], prefix + "_keyB" + (m - 8));
			}
		}
		if (resKeyMap == null) {
			resKeyMap = new ConcurrentHashMap<>();
		} else {
			resKeyMap.clear();
		}
		// Built after resValueMap is complete so that every placeholder maps back to exactly one
		// title.
		for (String key : resValueMap.keySet()) {
			resKeyMap.put(resValueMap.get(key), key);
		}
		if (dynamicAMap == null) {
			dynamicAMap = new ConcurrentHashMap<>();
		}
		return prefix;
	}

	/**
	 * Returns the prefix actually used, which is generated when none is given, so callers can
	 * store it with the snapshot.
	 */
	private String init(String prefix) {
		initResource();
		return initResourceMap(prefix);
	}

	@Override
	public synchronized String internationalJsonContent(IBaseService baseService, String prefix, String jsonText)
			throws Exception {
		// Must be given the prefix stored with the snapshot, otherwise the placeholders in
		// jsonText will not match. Each placeholder ends in a distinct digit or in rootKey, so
		// none is a prefix of another and the order of replacement does not matter. replaceAll
		// treats the key as a regex and the title as a replacement string, in which $ and \ are
		// special.
		init(prefix);
		for (String key : resKeyMap.keySet()) {
			jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
		}
		Session session = baseService.getBaseDao().getHibernateSession();

		String moduleSql = "select   tb.fdName,"
				+ "   tb.fdModuleModulus, " + "   tb.fdStartOrStop,  "
				+ " tb.fdHaveCategory, tb.kmsIntegralServer.fdId, " + " tb.kmsIntegralServer.fdName, " + " tb.modelName, tb.fdId   "
				+ " from KmsIntegralModule tb ";
		// Reads every module whatever its status, so any model that could appear in a stored
		// snapshot gets a keyAA_ entry; column 6 is modelName.
		List moduleList = session.createQuery(moduleSql).list();
		if (moduleList != null && !moduleList.isEmpty()) {
			for (int k = 0; k < moduleList.size(); k++) {
				Object[] rowData = (Object[]) moduleList.get(k);
				String dValue = KmsLogSysConfigProxy.toBlank(rowData[6]);
				String dKey = "keyAA_" + dValue;
				dynamicAMap.put(dKey, dValue);
			}
		}
		SysDataDict dataDict = SysDataDict.getInstance();
		// Longer keys are replaced first, so a key that is a prefix of another stays intact.
		for (String key : KmsLogSysConfigProxy.longestFirst(dynamicAMap.keySet())) {
			SysDictModel dictModel = dataDict.getModel(dynamicAMap.get(key));
			String fdName = "";
			// If the dictionary has no model for the name, the keyAA_ token is replaced with an
			// empty string.
			if (dictModel != null) {
				fdName = ResourceUtil.getString(dictModel.getMessageKey());
			}
			jsonText = jsonText.replaceAll(key, fdName);
		}
		return jsonText;
	}

	@Override
	public List<String[]> getDelConfigContent(IBaseService baseService, Object[] param, Map<String, String> data)
			throws Exception {
		// Always returns null, so callers must handle a null list.
		return null;
	}

	@Override
	public synchronized List<String[]> getConfigContent(IBaseService baseService, Object[] param)
			throws Exception {
		// Stays "{}" when param is empty or its first element is not a RequestContext; param
		// itself must not be null.
		String json = "{}";

		// 最终返回的数据
		List<String[]> retList = new ArrayList<>();
		// A new prefix is generated on every call, and it is returned with the JSON so the
		// snapshot can be decoded later.
		String prefix = init(null);
		JSONObject itemJson = new JSONObject();
		itemJson.put(resValueMap.get(rootTitle), new JSONArray());
		// The array is read back from itemJson and filled in place, so later additions show up in
		// itemJson.toString().
		JSONArray rootArray = itemJson
				.getJSONArray(resValueMap.get(rootTitle));
		rootArray.clear();

		if (param.length > 0 && param[0] instanceof RequestContext) {
			RequestContext request = (RequestContext) param[0];

			// Loads only enabled servers. serverMap holds id to name, and moduleMap gives each
			// server an empty list in query order, which becomes the output order.
			String sql = "select  fdId, fdName  from KmsIntegralServer where fdStartOrStop = :fdStartOrStop ";
			Session session = baseService.getBaseDao().getHibernateSession();
			Query query = session.createQuery(sql);
			query.setParameter("fdStartOrStop", true);
			List moduleServerList = query.list();
			Map<String, String> serverMap = new HashMap<>();
			Map<String, List<Map<String, Object>>> moduleMap = new LinkedHashMap<>();
			for (int k = 0; k < moduleServerList.size(); k++) {
				Object[] rowData = (Object[]) moduleServerList.get(k);
				serverMap.put(KmsLogSysConfigProxy.toBlank(rowData[0]),
						KmsLogSysConfigProxy.toBlank(rowData[1]));
				moduleMap.put(KmsLogSysConfigProxy.toBlank(rowData[0]),
						new ArrayList<Map<String, Object>>());
			}

			String moduleSql = "select   tb.fdName," + "   tb.fdModuleModulus, " + "   tb.fdStartOrStop,  "
					+ " tb.fdHaveCategory, tb.kmsIntegralServer.fdId, " + " tb.kmsIntegralServer.fdName, " + " tb.modelName, tb.fdId   "
					+ " from KmsIntegralModule tb where tb.fdStartOrStop = :fdStartOrStop ";
			query = session.createQuery(moduleSql);
			query.setParameter("fdStartOrStop", true);
			List moduleList = query.list();
			// If no module is enabled, the result is the prefix paired with "{}".
			if (moduleList == null || moduleList.isEmpty()) {
				String[] retArr = new String[2];
				retArr[0] = prefix;
				retArr[1] = json;
				retList.add(retArr);
				return retList;
			} else {
				for (int k = 0; k < moduleList.size(); k++) {
					Object[] rowData = (Object[]) moduleList.get(k);
					// Modules without a server are skipped, because nothing could hold them.
					if (rowData[4] == null || "".equals(KmsLogSysConfigProxy.toBlank(rowData[4]))) {
						continue;
					}
					// The parameter name is the server id followed by the model name, so server
					// "abc" and model "M" give "abcM". Only the literal "false" drops the module;
					// a missing parameter leaves it counted as started.
					String fdStartOrStop = request
							.getParameter(rowData[4].toString().concat(KmsLogSysConfigProxy.toBlank(rowData[6])));
					if ("false".equals(fdStartOrStop)) {
						continue;
					} else {
						fdStartOrStop = resValueMap.get(fdStart);
					}
					String fdServerId = KmsLogSysConfigProxy.toBlank(rowData[4]);
					// model名作为key
					String dValue = KmsLogSysConfigProxy.toBlank(rowData[6]);
					String dKey = "keyAA_" + dValue;
					dynamicAMap.put(dKey, dValue);
					// For model "M" and prefix "p" this gives "keyAA_Mp_keyA1";
					// internationalJsonContent later turns both parts into names.
					String moduleName = dKey + resValueMap.get(weightTitle);
					// The weight parameter is named by the module fdId plus "fdModuleModulus".
					// Digits only are kept, so "5" stays "5", while "2.5", "-1" or a missing value
					// become "1".
					String fdModuleModulus = request.getParameter(KmsLogSysConfigProxy.toBlank(rowData[7]) + "fdModuleModulus");
					String weight = (StringUtil.isNotNull(fdModuleModulus)
							&& isNumber(fdModuleModulus).booleanValue()
									? fdModuleModulus
									: "1");
					String cateFdId = null;
					Map<String, String> categoryMap = new HashMap<>();
					// 检查是否有分类
					String fdHaveCategory = KmsLogSysConfigProxy.toBlank(rowData[3]);
					if ("true".equals(fdHaveCategory)) {
						// Only top-level categories of this module are read (those with fdParent
						// null).
						String querySql = "select tb.fdId, tb.fdName, tb.fdHierarchyId, tb.fdCateModulus from KmsIntegralCategory tb where tb.fdIntegralModule.fdId = :moduleId and fdParent is null ";
						List categoryList = session.createQuery(querySql)
								.setString("moduleId", KmsLogSysConfigProxy.toBlank(rowData[7])).list();
						if (categoryList != null && !categoryList.isEmpty()) {
							for (int j = 0; j < categoryList.size(); j++) {
								Object[] categoryRowData = (Object[]) categoryList
										.get(j);
								String categoryModulus = KmsLogSysConfigProxy
										.toBlank(categoryRowData[3]);
								// Each category's weight comes from a request parameter named by
								// the category fdId.
								cateFdId = request.getParameter(KmsLogSysConfigProxy.toBlank(categoryRowData[0]));
								// Fallback when the parameter is missing, blank or the text
								// "null". Hierarchy "x123x456x" matches "x123x" and yields modulus
								// "123", while "x1abx" yields "1ab" and so "1". With no match, a
								// "null" text also leads to "1", but a missing or blank value
								// keeps the stored fdCateModulus.
								if (cateFdId == null || "null".equals(cateFdId)
										|| !StringUtil.isNotNull(cateFdId)) {
									if ((categoryRowData[2] != null)
											&& StringUtil.isNotNull(
													categoryRowData[2].toString())) {
										String pattern = "^x([0-9|a-f]*)x";
										Matcher matcher = Pattern.compile(pattern)
												.matcher(
														categoryRowData[2]
																.toString());
										if (matcher.find()) {
											cateFdId = matcher.group();
											cateFdId = cateFdId.substring(1, cateFdId.length()-1);
										}
										if (StringUtil.isNotNull(cateFdId)) {
											categoryModulus = isNumber(cateFdId)
													.booleanValue()
															? cateFdId
															: "1";
										}
									}
								} else {
									categoryModulus = (isNumber(cateFdId)
											.booleanValue()
													? cateFdId
													: "1");
								}
								// The key is the category name plus the weight placeholder, so
								// categories with the same name overwrite each other.
								String fdName = KmsLogSysConfigProxy.toBlank(categoryRowData[1]) + resValueMap.get(weightTitle);
								String fdCateModulus = categoryModulus;
								categoryMap.put(fdName, fdCateModulus);
							}
						}
					}
					// The module is attached only if its server is among the enabled ones, so
					// modules of disabled servers are dropped.
					for (String serverId : serverMap.keySet()) {
						if (serverId.equals(fdServerId)) {
							Map<String, Object> ModelData = new LinkedHashMap<>();
							ModelData.put("key1", moduleName);
							ModelData.put("key2", weight);
							ModelData.put("key3", fdStartOrStop);
							ModelData.put("key4", categoryMap);
							moduleMap.get(serverId).add(ModelData);
						}
					}
				}

				// Every enabled server gets an entry, even one with an empty module list. Each row
				// maps the module key to its weight and also holds the status placeholder and the
				// category map.
				for (String serverId : moduleMap.keySet()) {
					JSONObject tmp = new JSONObject();
					tmp.element(resValueMap.get(serverNameTitle), serverMap.get(serverId));
					JSONArray array = new JSONArray();
					for (Map<String, Object> ModelData : moduleMap.get(serverId)) {
						JSONObject tmpRow = new JSONObject();
						tmpRow.element(ModelData.get("key1") + "",
								ModelData.get("key2"));
						tmpRow.element(resValueMap.get(selectedTitle),
								ModelData.get("key3"));
						tmpRow.element(resValueMap.get(subCategoryTitle),
								ModelData.get("key4"));
						array.add(tmpRow);
					}
					tmp.element(resValueMap.get(moduleListTitle), array);
					rootArray.add(tmp);
				}
				json = itemJson.toString();
			}
		}
		String[] retArr = new String[2];
		retArr[0] = prefix;
		retArr[1] = json;
		retList.add(retArr);
		return retList;
	}

	@Override
	public synchronized void initConfigContent(IBaseService baseService, Map<String, String> data)
			throws Exception {

		// init runs before the isInitLog check, so a prefix is generated even when the method
		// returns early.
		String json = "";

		String prefix = init(null);

		JSONObject itemJson = new JSONObject();
		itemJson.put(resValueMap.get(rootTitle), new JSONArray());
		JSONArray rootObj = itemJson
				.getJSONArray(resValueMap.get(rootTitle));
		rootObj.clear();

		Session session = baseService.getBaseDao().getHibernateSession();
		// The snapshot is written only once per moduleKey and itemKey pair; later calls return
		// before running any query.
		if (KmsLogSysConfigProxy.isInitLog(session, data.get("moduleKey"),
				data.get("itemKey"))) {
			return;
		}

		String sql = "select  fdId, fdName  from KmsIntegralServer where fdStartOrStop = :fdStartOrStop ";
		Query query = session.createQuery(sql);
		query.setParameter("fdStartOrStop", true);
		List moduleServerList = query.list();
		Map<String, String> serverMap = new HashMap<>();
		Map<String, List<Map<String, Object>>> moduleMap = new LinkedHashMap<>();
		for (int k = 0; k < moduleServerList.size(); k++) {
			Object[] rowData = (Object[]) moduleServerList.get(k);
			serverMap.put(KmsLogSysConfigProxy.toBlank(rowData[0]),
					KmsLogSysConfigProxy.toBlank(rowData[1]));
			moduleMap.put(KmsLogSysConfigProxy.toBlank(rowData[0]),
					new ArrayList<Map<String, Object>>());
		}
		String moduleSql = "select   tb.fdName,"
				+ "   tb.fdModuleModulus, " + "   tb.fdStartOrStop,  "
				+ " tb.fdHaveCategory, tb.kmsIntegralServer.fdId, " + " tb.kmsIntegralServer.fdName, " + " tb.modelName, tb.fdId   "
				+ " from KmsIntegralModule tb ";
		// Unlike getConfigContent, this reads stopped modules too and records them with the stop
		// status.
		List moduleList = session.createQuery(moduleSql).list();
		if (moduleList != null && !moduleList.isEmpty()) {
			for (int k = 0; k < moduleList.size(); k++) {
				Object[] rowData = (Object[]) moduleList.get(k);
				if (rowData[4] == null || "".equals(rowData[4].toString())) {
					continue;
				}
				String fdStartOrStop = KmsLogSysConfigProxy.toBlank(rowData[2]);
				boolean stopflag = false;
				// A stored status of "false" or "0" maps to the stop placeholder, and any other
				// value maps to start.
				if ("false".equals(fdStartOrStop) || "0".equals(fdStartOrStop)) {
					stopflag = true;
				}
				fdStartOrStop = stopflag ? resValueMap.get(fdStop)
						: resValueMap.get(fdStart);
				String fdServerId = KmsLogSysConfigProxy.toBlank(rowData[4]);
				// model名作为key
				String dValue = KmsLogSysConfigProxy.toBlank(rowData[6]);
				String dKey = "keyAA_" + dValue;
				dynamicAMap.put(dKey, dValue);
				String moduleName = dKey + resValueMap.get(weightTitle);

				// The stored modulus is used when it is all digits; a null or non-numeric value
				// becomes "1".
				String fdModuleModulus = rowData[1] == null ? "1"
						: rowData[1].toString();
				String weight = (StringUtil.isNotNull(fdModuleModulus)
						&& isNumber(fdModuleModulus).booleanValue()
								? fdModuleModulus
								: "1");

				String cateFdId = null;
				Map<String, String> categoryMap = new HashMap<>();
				// 检查是否有分类
				String fdHaveCategory = KmsLogSysConfigProxy.toBlank(rowData[3]);
				if ("true".equals(fdHaveCategory)) {
					String querySql = "select tb.fdId, tb.fdName, tb.fdHierarchyId, tb.fdCateModulus from KmsIntegralCategory tb where tb.fdIntegralModule.fdId = :moduleId and fdParent is null ";
					List categoryList = session.createQuery(querySql)
							.setString("moduleId", rowData[7].toString()).list();
					// A module flagged as having categories but with no top-level category is left
					// out of the snapshot entirely.
					if (categoryList == null || categoryList.isEmpty()) {
						continue;
					} else {
						for (int j = 0; j < categoryList.size(); j++) {
							Object[] categoryRowData = (Object[]) categoryList
									.get(j);
							String categoryModulus = KmsLogSysConfigProxy
									.toBlank(categoryRowData[3]);
							// Reset for each category so that a match from the previous category
							// does not carry over.
							cateFdId = null;
							// The stored weight is replaced when the hierarchy id starts with an
							// x…x segment: a numeric segment is used as it is, a non-numeric one
							// gives "1". With no match, the stored value stays.
							if ((categoryRowData[2] != null)
									&& StringUtil.isNotNull(
											categoryRowData[2].toString())) {
								String pattern = "^x([0-9|a-f]*)x";
								Matcher matcher = Pattern.compile(pattern)
										.matcher(
												categoryRowData[2]
														.toString());
								if (matcher.find()) {
									cateFdId = matcher.group();
									cateFdId = cateFdId.substring(1, cateFdId.length()-1);
								}
								if (StringUtil.isNotNull(cateFdId)) {
									categoryModulus = isNumber(cateFdId)
											.booleanValue()
													? cateFdId
													: "1";
								}
							}
							String fdName = KmsLogSysConfigProxy.toBlank(categoryRowData[1]) + resValueMap.get(weightTitle);
							String fdCateModulus = categoryModulus;
							categoryMap.put(fdName, fdCateModulus);
						}
					}
				}
				// As in getConfigContent, modules whose server is not enabled are dropped.
				for (String serverId : serverMap.keySet()) {
					if (serverId.equals(fdServerId)) {
						Map<String, Object> ModelData = new LinkedHashMap<>();
						ModelData.put("key1", moduleName);
						ModelData.put("key2", weight);
						ModelData.put("key3", fdStartOrStop);
						ModelData.put("key4", categoryMap);
						moduleMap.get(serverId).add(ModelData);
					}
				}
			}

			for (String serverId : moduleMap.keySet()) {
				JSONObject tmp = new JSONObject();
				tmp.element(resValueMap.get(serverNameTitle), serverMap.get(serverId));
				JSONArray array = new JSONArray();
				for (Map<String, Object> ModelData : moduleMap.get(serverId)) {
					JSONObject tmpRow = new JSONObject();
					tmpRow.element(ModelData.get("key1") + "",
							ModelData.get("key2"));
					tmpRow.element(resValueMap.get(selectedTitle),
							ModelData.get("key3"));
					tmpRow.element(resValueMap.get(subCategoryTitle),
							ModelData.get("key4"));
					array.add(tmpRow);
				}
				tmp.element(resValueMap.get(moduleListTitle), array);
				rootObj.add(tmp);
			}

			// The prefix is saved alongside the content so internationalJsonContent can decode it
			// later. Nothing is saved when there are no modules, because this block is reached
			// only when modules were found.
			json = itemJson.toString();
			if (StringUtil.isNotNull(json)) {
				KmsLogSysConfig log = new KmsLogSysConfig();
				log.setFdModuleKey(data.get("moduleKey"));
				log.setFdItemKey(data.get("itemKey"));
				log.setFdOprateMethod("updateDeploy");
				log.setFdContent(json);
				log.setFdCreateTime(new Date());
				log.setFdKeyPrefix(prefix);
				log.setFdBusiKey("-1");
				KmsLogSysConfigProxy.saveData(session, log);
			}
		}
	}

	/**
	 * Digits only, and the empty string also matches: "12" is true, while "-3", "1.5" and "null"
	 * are false. Callers check for a non-empty value first.
	 */
	private Boolean isNumber(String text) {
		return Pattern.compile("[0-9]*").matcher(text)
				.matches();
	}
}
