/*
 * Records integral team configuration as change-log JSON keyed by placeholders, and localizes
 * those placeholders when the log is read. Every public method except getDelConfigContent first
 * reloads three labels and rebuilds a label-to-placeholder map and its inverse for one prefix.
 * Content is written under the placeholders, and internationalJsonContent puts the current labels
 * back in their place. Members are stored as [id, name] pairs, taken from ';'-separated strings on
 * a submitted record or from the allPersons list of a stored team. The shared maps are rebuilt and
 * read only inside synchronized methods.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class KmsIntegralTeamItemImpl implements IKmsLogSysConfigItem {


	/**
	 * 分组名
	 */
	private String fdNameTitle = null;
	/**
	 * 成员
	 */
	private String fdPersonsTitle = null;
	/**
	 * 节点
	 */
	private String rootTitle = ResourceUtil.getString("integral.log.item.team", "kms-integral");


	/**
	 * 国际化之后的key和value映射
	 */
	private Map<String,String> resKeyMap = null;

	/**
	 * 国际化key和value转换之后映射
	 */
	private Map<String,String> resValueMap = null;

	/**
	 * Reloads the labels on each call so placeholders are always built from the current resource
	 * texts.
	 */
	private void initResource() {
		// 读取资源文件
		this.fdNameTitle = ResourceUtil.getString("kmsIntegralTeam.fdName", "kms-integral");
		this.fdPersonsTitle = ResourceUtil.getString("kmsIntegralTeam.fdPersons", "kms-integral");
		this.rootTitle = ResourceUtil.getString("integral.log.item.team", "kms-integral");
	}
	/**
	 * 国际化资源初始化
	 * @return 返回日志key前缀标识
	 */
	private String initResourceMap(String prefix) {
		if(StringUtil.isNull(prefix)) {
			prefix = IDGenerator.generateID();
		}
		// 国际化资源
		if(resValueMap==null) {
			resValueMap = new ConcurrentHashMap<String,String>();
		}else {
			resValueMap.clear();
		}
		// With two field labels the placeholders are prefix_keyA1 for the name and prefix_keyA2
		// for the members, next to prefix_rootKey.
		String[] nameArr = {fdNameTitle,fdPersonsTitle};
		resValueMap.put(rootTitle, prefix+"_rootKey");
		for(int m=0;m<nameArr.length;m++) {
			if(m<9) {
				resValueMap.put(nameArr[m], prefix+"_keyA"+(m+1));
			}else {
				resValueMap.put(nameArr[m], prefix+"_keyB"+(m-8));
			}
		}
		if(resKeyMap==null) {
			resKeyMap = new ConcurrentHashMap<String,String>();
		}else {
			resKeyMap.clear();
		}
		// Inverts the map so internationalJsonContent can look up a label by its placeholder.
		Iterator<String> iterator = resValueMap.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			resKeyMap.put(resValueMap.get(key), key);
		}
		return prefix;
	}
	/**
	 * Null gives a new prefix for new content; a stored prefix recreates the placeholders that
	 * content was written with.
	 */
	private String init(String prefix) {
		initResource();
		return initResourceMap(prefix);
	}

	@Override
	public synchronized String internationalJsonContent(IBaseService baseService,
			String prefix, String jsonText) throws Exception {
		// Reuses the prefix saved with the log content so the placeholders in jsonText match the
		// rebuilt keys.
		init(prefix);
		Iterator<String> iterator = resKeyMap.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			// Each placeholder is used as a regular expression and replaced everywhere it appears
			// in the text.
			jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
		}
		return jsonText;
	}

	/**
	 * Returns one {fdKeyPrefix, fdContent} pair for each stored log entry whose fdBusiKey is among
	 * the IDs in param[0] (a single string or a string array), limited to the moduleKey and
	 * itemKey in data. An empty param, any other type, or no match gives an empty list.
	 */
	@Override
	public List<String[]> getDelConfigContent(IBaseService baseService,
			Object[] param,Map<String,String> data) throws Exception  {
		List<String[]> retList = new ArrayList<String[]>();
		if(param.length>0) {
			Object dataBean = param[0];
			Session session = baseService.getBaseDao().getHibernateSession();
			if(dataBean instanceof String || dataBean instanceof String[]) {
				List<String> idList = new ArrayList<String>();
				if(dataBean instanceof String) {
					idList.add((String) dataBean);
				}else if(dataBean instanceof String[]) {
					String[] arr = (String[]) dataBean;
					for(String id:arr) {
						idList.add(id);
					}
				}else {
					return retList;
				}
				String querySql = " from KmsLogSysConfig where fdBusiKey in (:idArr) and  fdModuleKey = :moduleKey and fdItemKey = :itemKey ";
				List queryList = session.createQuery(querySql).setParameterList("idArr", idList).setParameter("moduleKey", data.get("moduleKey")).setParameter("itemKey", data.get("itemKey")).list();
				if(queryList!=null && !queryList.isEmpty()) {
					for(int k=0;k<queryList.size();k++) {
						String fdContent = KmsLogSysConfigItemFactory.getProperty("fdContent", queryList.get(k));
						String prefix = KmsLogSysConfigItemFactory.getProperty("fdKeyPrefix", queryList.get(k));
						String[] retArr = {prefix,fdContent};
						retList.add(retArr);
					}
				}else {
					return retList;
				}
			}else {
				return retList;
			}
		}else {
			return retList;
		}
		return retList;
	}

	/**
	 * Returns a single {prefix, json} pair for the team in param[0], using a fresh prefix. The
	 * JSON holds the root placeholder mapped to a one-element array. With an empty param the json
	 * is "".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized List<String[]> getConfigContent(IBaseService baseService,
			Object[] param) throws Exception {
		String json = "";
		List<String[]> retList = new ArrayList<String[]>();
		String prefix = init(null);
		JSONObject itemJson = new JSONObject();
		// 要处理的国际化节点
		itemJson.put(resValueMap.get(rootTitle),new JSONArray());

		JSONArray rootObj = itemJson.getJSONArray(resValueMap.get(rootTitle));
		rootObj.clear();
		if(param.length>0) {
			Object dataBean = param[0]; //当前操作字典表类的对象
			JSONObject tmp = buildJson(dataBean);
			rootObj.add(tmp);
			json = itemJson.toString();
		}
		String[] retArr = {prefix,json};
		retList.add(retArr);
		return retList;
	}

	/**
	 * Pairs member IDs with member names by position. For example, ids "a;b" and names "A;B" give
	 * [["a","A"],["b","B"]] under the members placeholder.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private JSONObject buildJson(Object dataBean) {
		JSONObject tmp = new JSONObject();
		tmp.element(resValueMap.get(fdNameTitle), KmsLogSysConfigItemFactory.getProperty("fdName",dataBean));
		String fdPersonIds = KmsLogSysConfigItemFactory.getProperty("fdPersonIds",dataBean);
		String fdPersonNames = KmsLogSysConfigItemFactory.getProperty("fdPersonNames",dataBean);
		// Both properties must be non-null, and the names must have at least as many ';'-separated
		// entries as the IDs, because each ID index is also read from the names array.
		String[] arr = fdPersonIds.split(";");
		String[] arr1 = fdPersonNames.split(";");
		List<String[]> pList = new ArrayList<String[]>();
		if(arr!=null && arr.length>0) {
			for(int m=0;m<arr.length;m++) {
				pList.add(new String[] {arr[m],arr1[m]});
			}
		}
		tmp.element(resValueMap.get(fdPersonsTitle), pList);
		return tmp;
	}

	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	public synchronized void initConfigContent(IBaseService baseService,Map<String,String> data) throws Exception {
		String json = "";
		String prefix = init(null);
		Session session = baseService.getBaseDao().getHibernateSession();
		if(KmsLogSysConfigProxy.isInitLog(session,data.get("moduleKey"),data.get("itemKey"))) {
			return;
		}
		String sql = " from KmsIntegralTeam";
		List dataList = session.createQuery(sql).list();
		if(dataList==null || dataList.isEmpty())
		{
			return;
		}
		for(int k=0;k<dataList.size();k++) {
			Object rowData = dataList.get(k);
			JSONObject itemJson = new JSONObject();
			// 要处理的国际化节点
			itemJson.put(resValueMap.get(rootTitle),new JSONArray());

			JSONArray rootObj = itemJson.getJSONArray(resValueMap.get(rootTitle));
			rootObj.clear();
			JSONObject tmp = new JSONObject();
			String fdId = KmsLogSysConfigItemFactory.getProperty("fdId",rowData);
			tmp.element(resValueMap.get(fdNameTitle), KmsLogSysConfigItemFactory.getProperty("fdName",rowData));
			// Members come from the stored team's allPersons list, and each member becomes an
			// [fdId, fdName] pair.
			List personList = KmsLogSysConfigItemFactory.getListProperty("allPersons",rowData);
			List<String[]> pList = new ArrayList<String[]>();
			for(int m=0;m<personList.size();m++) {
				Object person = personList.get(m);
				String personId = KmsLogSysConfigItemFactory.getProperty("fdId",person);
				String personName = KmsLogSysConfigItemFactory.getProperty("fdName",person);
				pList.add(new String[] {personId,personName});
			}
			tmp.element(resValueMap.get(fdPersonsTitle), pList);
			rootObj.add(tmp);
			json = itemJson.toString();
			if(StringUtil.isNotNull(json)) {
				KmsLogSysConfig log = new KmsLogSysConfig();
				log.setFdModuleKey(data.get("moduleKey"));
				log.setFdItemKey(data.get("itemKey"));
				log.setFdOprateMethod("add");
				log.setFdContent(json);
				log.setFdCreateTime(new Date());
				log.setFdKeyPrefix(prefix);
				// The team's fdId becomes the business key that getDelConfigContent matches
				// against.
				log.setFdBusiKey(fdId);
				KmsLogSysConfigProxy.saveData(session, log);
			}
		}
	}

}
