/*
 * Turns integral person-role records into JSON log entries whose keys are placeholders built from
 * a prefix, and turns those placeholders back into localized titles when an entry is read. init
 * fills two shared maps: one from resource titles to placeholders, and its inverse. The
 * synchronized methods rebuild both maps on every call, so one call's maps are not cleared by
 * another call while in use. getConfigContent and initConfigContent write the JSON,
 * getDelConfigContent reads stored entries by business key, and internationalJsonContent swaps
 * placeholders for titles using the prefix stored with an entry.
 */
package com.selnotix.kmss.kms.log.configitem.impl.kmsIntegral;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 积分角色设置
 * 
 */
public class KmsIntegralPersonRoleItemImpl implements IKmsLogSysConfigItem {

	private String fdNameTitle = null;// 角色名称

	private String fdBalanceTitle = null;// 所需积分

	private String fdPersonTitle = null;// 所属人员

	private String rootTitle = null;

	/**
	 * Maps each placeholder to its localized title; it is the inverse of resValueMap and is used
	 * to replace placeholders when reading.
	 */
	private Map<String, String> resKeyMap = null;

	/**
	 * Maps each localized title to its placeholder, which is used as a JSON key when writing.
	 * Titles act as keys, so equal titles would share one entry.
	 */
	private Map<String, String> resValueMap = null;

	/**
	 * 初始化资源值
	 */
	private void initResource() {
		fdNameTitle = ResourceUtil.getString("kmsIntegralPersonRole.fdName",
				"kms-integral");
		fdBalanceTitle = ResourceUtil.getString(
				"kmsIntegralPersonRole.fdBalance", "kms-integral");
		fdPersonTitle = ResourceUtil.getString(
				"kmsIntegralPersonRole.fdPerson", "kms-integral");

		rootTitle = ResourceUtil.getString("module.kms.integral",
				"kms-integral");
	}

	/**
	 * 初始化资源
	 * 
	 */
	private String initResourceMap(String prefix) {
		// A null or empty prefix is replaced by a freshly generated ID, which is returned so the
		// caller can store it with the JSON.
		if (StringUtil.isNull(prefix)) {
			prefix = IDGenerator.generateID();
		}

		if (resValueMap == null) {
			resValueMap = new ConcurrentHashMap<String, String>();
		} else {
			resValueMap.clear();
		}

		String[] nameArr = { fdNameTitle,fdBalanceTitle, fdPersonTitle};

		resValueMap.put(rootTitle, prefix + "_rootKey");
		// Indexes 0 to 8 become _keyA1 to _keyA9, and later indexes continue as _keyB1 onward (m=9
		// gives _keyB1). Here the three titles map to prefix_keyA1, prefix_keyA2 and prefix_keyA3.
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

		// The inverse is built only after the forward map is complete, so both maps hold the same
		// pairs.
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
		// Rebuilds the maps with the caller's stored prefix so the placeholders match those
		// written into jsonText. For example, with prefix p, each p_keyA2 becomes the balance
		// title.
		init(prefix);
		for (String key : resKeyMap.keySet()) {
			// Each placeholder is used as a regular expression, and every occurrence of it is
			// replaced.
			jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
		}
		return jsonText;
	}

	@Override
	public List<String[]> getDelConfigContent(IBaseService kmsService,
			Object[] param, Map<String, String> data) throws Exception {
		List<String[]> retList = new ArrayList<String[]>();
		// param[0] may be one ID or an array of IDs for batch delete. Any other type, or no
		// matching row, yields an empty list.
		if (param.length > 0) {
			Object dataBean = param[0];
			Session session = kmsService.getBaseDao().getHibernateSession();

			if (dataBean instanceof String || dataBean instanceof String[]) {
				List<String> idList = new ArrayList<String>();
				if (dataBean instanceof String) {
					idList.add((String) dataBean);
				} else if (dataBean instanceof String[]) {// 批量删除
					for (String id : (String[]) dataBean) {
						idList.add(id);
					}
				}
				// Limits the query to entries of this module and item, so matching business keys
				// from other items are not returned.
				String querySql = " from KmsLogSysConfig where "
						+ "fdBusiKey in (:idArr) and  "
						+ "fdModuleKey = :moduleKey and fdItemKey = :itemKey ";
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
						// Each pair holds the prefix stored with the entry and its JSON, which is
						// the form internationalJsonContent needs to localize it.
						String[] retArr = { prefix, fdContent };
						retList.add(retArr);
					}
					return retList;
				}
			}
		}
		return retList;
	}

	@Override
	public synchronized List<String[]> getConfigContent(IBaseService kmsService,
			Object[] param) throws Exception {
		String json = "";
		List<String[]> retList = new ArrayList<String[]>();
		// A new prefix is generated for each call and returned with the JSON, because the
		// placeholders inside can only be read with it.
		String prefix = init(null);
		JSONObject itemJson = new JSONObject();
		itemJson.put(resValueMap.get(rootTitle), new JSONArray());
		JSONArray rootObj = itemJson.getJSONArray(resValueMap.get(rootTitle));
		rootObj.clear();

		// With no parameter the JSON stays empty, but the prefix pair is still returned.
		if (param.length > 0) {
			Object dataBean = param[0];
			JSONObject tmp = buildJson(dataBean);
			rootObj.add(tmp);
			json = itemJson.toString();
		}
		String[] retArr = { prefix, json };
		retList.add(retArr);
		return retList;
	}

	private JSONObject buildJson(Object dataBean) {
		JSONObject tmp = new JSONObject();
		tmp.element(resValueMap.get(fdNameTitle), KmsLogSysConfigItemFactory
				.getProperty("fdName", dataBean));
		tmp.element(resValueMap.get(fdBalanceTitle), KmsLogSysConfigItemFactory
				.getProperty("fdBalance", dataBean));
		String fdPersonIds = KmsLogSysConfigItemFactory.getProperty(
				"fdPersonIds", dataBean);
		String fdPersonNames = KmsLogSysConfigItemFactory.getProperty(
				"fdPersonNames", dataBean);
		// Ids and names are paired by index, so both properties must be non-null and names needs
		// at least as many entries as ids. For example, "a;b" and "Ann;Bob" give
		// [[a,Ann],[b,Bob]], while two empty strings give one pair of empty strings.
		String[] arr = fdPersonIds.split(";");
		String[] arr1 = fdPersonNames.split(";");
		List<String[]> pList = new ArrayList<String[]>();
		if (arr != null && arr.length > 0) {
			for (int m = 0; m < arr.length; m++) {
				pList.add(new String[] { arr[m], arr1[m] });
			}
		}
		tmp.element(resValueMap.get(fdPersonTitle), pList);
		return tmp;
	}

	@Override
	public synchronized void initConfigContent(IBaseService kmsService,
			Map<String, String> data) throws Exception {
		String json = "";
		// One prefix is generated here and shared by every entry saved below.
		String prefix = init(null);
		Session session = kmsService.getBaseDao().getHibernateSession();
		// Returns early when an initial log already exists for this module and item, so full
		// initialization runs only once.
		if (KmsLogSysConfigProxy.isInitLog(session, data.get("moduleKey"),
				data.get("itemKey"))) {
			return;
		}
		String sql = " from KmsIntegralPersonRole";
		List dataList = session.createQuery(sql).list();
		if (dataList != null && !dataList.isEmpty()) {
			for (int k = 0; k < dataList.size(); k++) {
				Object rowData = dataList.get(k);
				// A fresh root is built for each row, so each stored entry holds exactly one role.
				JSONObject itemJson = new JSONObject();
				itemJson.put(resValueMap.get(rootTitle), new JSONArray());
				JSONArray rootObj = itemJson.getJSONArray(resValueMap
						.get(rootTitle));
				rootObj.clear();
				JSONObject tmp = new JSONObject();
				String fdId = KmsLogSysConfigItemFactory.getProperty(
						"fdId", rowData);
				tmp.element(resValueMap.get(fdNameTitle),
						KmsLogSysConfigItemFactory.getProperty("fdName",
								rowData));
				tmp.element(resValueMap.get(fdBalanceTitle),
						KmsLogSysConfigItemFactory.getProperty("fdBalance",
								rowData));
				// Persons come from the entity's allPersons list here, rather than from the
				// semicolon-separated strings that buildJson reads.
				List personList = KmsLogSysConfigItemFactory
						.getListProperty("allPersons", rowData);
				List<String[]> pList = new ArrayList<String[]>();
				for (int m = 0; m < personList.size(); m++) {
					Object person = personList.get(m);
					String personId = KmsLogSysConfigItemFactory
							.getProperty("fdId", person);
					String personName = KmsLogSysConfigItemFactory
							.getProperty("fdName", person);
					pList.add(new String[] { personId, personName });
				}
				tmp.element(resValueMap.get(fdPersonTitle), pList);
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
					// The role's ID becomes the business key that getDelConfigContent later
					// queries by.
					log.setFdBusiKey(fdId);
					KmsLogSysConfigProxy.saveData(session, log);
				}
			}
		}
	}

}
