/*
 * Records integral-server configuration as change-log JSON whose field labels are placeholder
 * keys, and turns those placeholders back into localized labels when the log is read. Every public
 * method except getDelConfigContent first reloads the localized labels and rebuilds two shared
 * maps for one prefix: resValueMap from label to placeholder, and resKeyMap from placeholder back
 * to label. getConfigContent and initConfigContent write JSON under the placeholders and return or
 * store the prefix. internationalJsonContent later rebuilds the maps from that stored prefix and
 * puts the labels back in place of the placeholders. Because the maps are instance state, the
 * methods that rebuild and read them are synchronized.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class KmsIntegralServerItemImpl implements IKmsLogSysConfigItem {


	/**
	 * 服务器名称
	 */
	private String fdName = null;
	/**
	 * 链接地址
	 */
	private String fdPrefix = null;
	/**
	 * 更新时间
	 */
	private String fdUpdateTime = null;
	/**
	 * 数据库类型
	 */
	private String fdDatabaseType = null;
	/**
	 * 数据库地址
	 */
	private String fdDatabaseUrl = null;
	/**
	 * 用户名
	 */
	private String fdUserName = null;
	/**
	 * 用户密码
	 */
	private String fdUserPw = null;
	/**
	 * 启用状态
	 */
	private String fdStartOrStop = null;
	/**
	 * 开启
	 */
	private String fdStart = null;
	/**
	 * 关闭
	 */
	private String fdStop = null;
	/**
	 * 节点标识
	 */
	private String rootTitle = null;


	/**
	 * 国际化之后的key和value映射
	 */
	private Map<String,String> resKeyMap = null;

	/**
	 * 国际化key和value转换之后映射
	 */
	private Map<String,String> resValueMap = null;

	/**
	 * Reloads all eleven labels on each call, so the placeholder maps are always built from the
	 * texts ResourceUtil resolves at that moment.
	 */
	private void initResource() {
		// 读取资源文件
		this.fdName = ResourceUtil.getString("kmsIntegralServer.fdName", "kms-integral");
		this.fdPrefix = ResourceUtil.getString("kmsIntegralServer.fdPrefix", "kms-integral");
		this.fdUpdateTime = ResourceUtil.getString("kmsIntegralServer.fdUpdateTime", "kms-integral");
		this.fdDatabaseType = ResourceUtil.getString("kmsIntegralServer.fdDatabaseType", "kms-integral");
		this.fdDatabaseUrl = ResourceUtil.getString("kmsIntegralServer.fdDatabaseUrl", "kms-integral");
		this.fdUserName = ResourceUtil.getString("kmsIntegralServer.fdUserName", "kms-integral");
		this.fdUserPw = ResourceUtil.getString("kmsIntegralServer.fdUserPw", "kms-integral");
		this.fdStartOrStop = ResourceUtil.getString("kmsIntegralServer.fdStartOrStop", "kms-integral");
		this.fdStart = ResourceUtil.getString("kmsIntegralServer.fdStart", "kms-integral");
		this.fdStop = ResourceUtil.getString("kmsIntegralServer.fdStop", "kms-integral");
		this.rootTitle = ResourceUtil.getString("module.kms.integral", "kms-integral");
	}


	/**
	 * Builds the label-to-placeholder map and its inverse for one prefix, and returns the prefix
	 * it used. The root label maps to prefix_rootKey. The ten field labels map to prefix_keyA1
	 * through prefix_keyA9 and then prefix_keyB1, so no placeholder is the leading part of
	 * another; keyA1 would otherwise also match inside keyA10 during replacement.
	 */
	private String initResourceMap(String prefix) {
		// A null or empty prefix means new content, so a fresh ID becomes the prefix.
		if(StringUtil.isNull(prefix)) {
			prefix = IDGenerator.generateID();
		}
		// 国际化资源
		if(resValueMap==null) {
			resValueMap = new ConcurrentHashMap<String,String>();
		}else {
			// Entries from the previous prefix are dropped so that each call sees only the current
			// prefix's placeholders.
			resValueMap.clear();
		}
		String[] nameArr = {fdName,fdPrefix,fdUpdateTime,fdDatabaseType,fdDatabaseUrl,fdUserName,fdUserPw,fdStartOrStop,fdStart,fdStop};
		resValueMap.put(rootTitle, prefix+"_rootKey");
		for(int m=0;m<nameArr.length;m++) {
			if(m<9) {
				resValueMap.put(nameArr[m], prefix+"_keyA"+(m+1));
			}else {
				// For m = 9 (fdStop) this gives prefix_keyB1, since 9 - 8 = 1.
				resValueMap.put(nameArr[m], prefix+"_keyB"+(m-8));
			}
		}
		if(resKeyMap==null) {
			resKeyMap = new ConcurrentHashMap<String,String>();
		}else {
			resKeyMap.clear();
		}
		// Inverts the map for internationalJsonContent. If two labels resolve to the same text,
		// resValueMap holds one entry for them, and so does this inverse.
		Iterator<String> iterator = resValueMap.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			resKeyMap.put(resValueMap.get(key), key);
		}
		return prefix;
	}
	/**
	 * Passing null creates a new prefix for new content. Passing a stored prefix recreates the
	 * exact placeholders that content was written with.
	 */
	private String init(String prefix) {
		initResource();
		return initResourceMap(prefix);
	}

	@Override
	public synchronized String internationalJsonContent(IBaseService baseService,
			String prefix, String jsonText) throws Exception {
		// The returned prefix is ignored because the caller's stored prefix is reused.
		init(prefix);
		Iterator<String> iterator = resKeyMap.keySet().iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			// replaceAll treats each placeholder as a regular expression. For example,
			// prefix_keyA1 becomes the current fdName label wherever it occurs, in keys and also
			// in values such as the enabled state.
			jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
		}
		return jsonText;
	}

	/**
	 * Finds the log entries already stored for the given record IDs under the moduleKey and
	 * itemKey in data, and returns one {fdKeyPrefix, fdContent} pair per entry. param[0] may be
	 * one ID string or an array of IDs. An empty param, any other type, or no matching entry gives
	 * an empty list. It reads neither shared map and calls no init.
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
	 * Builds the log content for the record in param[0] and returns a single {prefix, json} pair
	 * with a newly generated prefix. The JSON is an object with one key, the root placeholder,
	 * which holds an array containing the record's object. With an empty param the pair is
	 * {prefix, ""}.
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
			Session session = baseService.getBaseDao().getHibernateSession();
			JSONObject tmp = buildJson(session,dataBean);
			rootObj.add(tmp);
			json = itemJson.toString();
		}
		String[] retArr = {prefix,json};
		retList.add(retArr);
		return retList;
	}

	/**
	 * Maps one record to an object keyed by field placeholders. The update time is read from the
	 * stored KmsIntegralServer row with the same fdId, not from dataBean, and stays empty if no
	 * such row exists.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject buildJson(Session session,Object dataBean) {
		JSONObject tmp = new JSONObject();
		// Insertion order is kept so the JSON keys follow the field order written below.
		Map<String,String> dataMap = new LinkedHashMap<String, String>();
		String fdId = KmsLogSysConfigItemFactory.getProperty("fdId",dataBean);
		String sql = "select tb.fdUpdateTime,tb.fdUserPw from KmsIntegralServer tb where tb.fdId = :fdId";
		List dataList = session.createQuery(sql).setString("fdId", fdId).list();
		String updateTime = "";
		String passWord = KmsLogSysConfigItemFactory.getProperty("fdUserPw",dataBean);
		if(dataList!=null && !dataList.isEmpty()) {
			Object rowData[] = (Object[]) dataList.get(0);
			updateTime = KmsLogSysConfigProxy.toBlank(rowData[0]);
			if(StringUtil.isNull(passWord)) {
				passWord = KmsLogSysConfigProxy.toBlank(rowData[1]);
			}
		}

		dataMap.put(resValueMap.get(fdName), KmsLogSysConfigItemFactory.getProperty("fdName",dataBean));
		dataMap.put(resValueMap.get(fdPrefix), KmsLogSysConfigItemFactory.getProperty("fdPrefix",dataBean));
		dataMap.put(resValueMap.get(fdUpdateTime), updateTime);
		dataMap.put(resValueMap.get(fdDatabaseType), KmsLogSysConfigItemFactory.getProperty("fdDatabaseType",dataBean));
		dataMap.put(resValueMap.get(fdDatabaseUrl), KmsLogSysConfigItemFactory.getProperty("fdDatabaseUrl",dataBean));
		dataMap.put(resValueMap.get(fdUserName), KmsLogSysConfigItemFactory.getProperty("fdUserName",dataBean));
		// The user password entry is always written with an empty value.
		dataMap.put(resValueMap.get(fdUserPw), "");
		String evalue = KmsLogSysConfigItemFactory.getProperty("fdStartOrStop",dataBean);
		String pvalue = "";
		// Only the exact string "true" selects the start label's placeholder. Null, "false" or any
		// other value selects the stop placeholder, so the state is localized later just like the
		// keys.
		if("true".equals(evalue)) {
			pvalue = resValueMap.get(fdStart);
		}else {
			pvalue = resValueMap.get(fdStop);
		}
		dataMap.put(resValueMap.get(fdStartOrStop), pvalue);
		Iterator<String> keyIt = dataMap.keySet().iterator();
		while(keyIt.hasNext()) {
			String key = keyIt.next();
			tmp.element(key, dataMap.get(key));
		}
		return tmp;
	}

	/**
	 * Writes a baseline "add" log entry for every stored integral server, and does nothing if
	 * isInitLog reports the moduleKey and itemKey pair as already done. All entries written in one
	 * call share the single prefix from init(null). Each entry's fdBusiKey is the server's fdId,
	 * which getDelConfigContent later matches on.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	public synchronized void initConfigContent(IBaseService baseService,Map<String,String> data) throws Exception {
		String json = "";
		String prefix = init(null);
		Session session = baseService.getBaseDao().getHibernateSession();
		if(KmsLogSysConfigProxy.isInitLog(session,data.get("moduleKey"),data.get("itemKey"))) {
			return;
		}
		String sql = "select "
				+ "  tb.fdName,"
				+ "         tb.fdPrefix,"
				+ "    tb.fdUpdateTime, "
				+ "  tb.fdDatabaseType, "
				+ "tb.fdDatabaseUrl, "
				+ " tb.fdUserName, "
				+ " tb.fdUserPw,  "
				+ "     tb.fdStartOrStop, "
				+ "tb.fdId  "
				+ "          from KmsIntegralServer tb order by tb.fdId desc";
		// Each row is an Object[] in select order: indexes 0 to 5 hold name through user name, 7
		// holds the enabled flag and 8 holds the fdId.
		List dataList = session.createQuery(sql).list();
		if(dataList==null || dataList.isEmpty())
		{
			return;
		}
		for(int k=0;k<dataList.size();k++) {
			// A new root object is built for each row, so each log entry holds exactly one server.
			JSONObject itemJson = new JSONObject();
			// 要处理的国际化节点
			itemJson.put(resValueMap.get(rootTitle),new JSONArray());

			JSONArray rootObj = itemJson.getJSONArray(resValueMap.get(rootTitle));
			rootObj.clear();
			Object rowData[] = (Object[]) dataList.get(k);
			JSONObject tmp = new JSONObject();
			Map<String,String> dataMap = new LinkedHashMap<String, String>();
			dataMap.put(resValueMap.get(fdName), KmsLogSysConfigProxy.toBlank(rowData[0]));
			dataMap.put(resValueMap.get(fdPrefix), KmsLogSysConfigProxy.toBlank(rowData[1]));
			dataMap.put(resValueMap.get(fdUpdateTime), KmsLogSysConfigProxy.toBlank(rowData[2]));
			dataMap.put(resValueMap.get(fdDatabaseType), KmsLogSysConfigProxy.toBlank(rowData[3]));
			dataMap.put(resValueMap.get(fdDatabaseUrl), KmsLogSysConfigProxy.toBlank(rowData[4]));
			dataMap.put(resValueMap.get(fdUserName), KmsLogSysConfigProxy.toBlank(rowData[5]));
			dataMap.put(resValueMap.get(fdUserPw), "");
			String evalue = KmsLogSysConfigProxy.toBlank(rowData[7]);
			String pvalue = "";
			if("true".equals(evalue)) {
				pvalue = resValueMap.get(fdStart);
			}else {
				pvalue = resValueMap.get(fdStop);
			}
			dataMap.put(resValueMap.get(fdStartOrStop), pvalue);
			Iterator<String> keyIt = dataMap.keySet().iterator();
			while(keyIt.hasNext()) {
				String key = keyIt.next();
				tmp.element(key, dataMap.get(key));
			}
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
				log.setFdBusiKey(KmsLogSysConfigProxy.toBlank(rowData[8]));
				KmsLogSysConfigProxy.saveData(session, log);
			}
		}
	}

}
