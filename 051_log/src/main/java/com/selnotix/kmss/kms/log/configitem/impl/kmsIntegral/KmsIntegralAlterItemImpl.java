/*
 * Turns user score-change records into log entries whose JSON keys and coded values are
 * prefix-based placeholders, and turns such text back into localized labels. Every synchronized
 * method first calls init, which reloads the ten field labels and the root label and rebuilds two
 * shared instance maps under one prefix. The synchronization exists because those maps are cleared
 * on every call. buildJson shapes one record for the add and delete paths. initConfigContent
 * writes one "add" entry per stored record the first time the module item is initialized.
 */
package com.selnotix.kmss.kms.log.configitem.impl.kmsIntegral;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.configitem.KmsLogSysConfigItemFactory;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.kms.log.service.spring.KmsLogSysConfigProxy;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 用户积分配置
 * 
 */
public class KmsIntegralAlterItemImpl implements IKmsLogSysConfigItem {

	/**
	 * Localized labels set by initResource; each becomes a key of resValueMap and is looked up
	 * again to find its placeholder.
	 */
	private String fdTitle = null;
	private String fdPersonTitle = null;
	private String fdTypeTitle = null;
	private String fdValueTitle = null;
	private String fdDescriptionTitle = null;
	private String fdStatusTitle = null;
	private String fdTypeExpTitle = null;
	private String fdTypeRichesTitle = null;
	private String fdStatusTrueTitle = null;
	private String fdStatusFalseTitle = null;
	
	
	private String rootTitle = null;

	/**
	 * resValueMap maps label to placeholder and resKeyMap maps placeholder back to label; both are
	 * reused and cleared rather than replaced.
	 */
	private Map<String, String> resKeyMap = null;
	private Map<String, String> resValueMap = null;

	// initResource()方法指定国际化标签,一定要写,用于其他业务绑定国际化文件后替换使用

	private void initResource() {
		this.fdTitle = ResourceUtil.getString("kmsIntegralCommon.docSubject","kms-integral");
		this.fdPersonTitle = ResourceUtil.getString("kmsIntegralAlter.fdPerson","kms-integral");
		this.fdTypeTitle = ResourceUtil.getString("kmsIntegralAlter.fdType","kms-integral");
		this.fdValueTitle = ResourceUtil.getString("kmsIntegralAlter.fdValue","kms-integral");
		this.fdDescriptionTitle = ResourceUtil.getString("kmsIntegralAlter.fdDescription","kms-integral");
		this.fdStatusTitle = ResourceUtil.getString("kmsIntegralAlter.fdStatus","kms-integral");
		this.fdTypeExpTitle = ResourceUtil.getString("kms_integral_alter_type_exp","kms-integral");
		this.fdTypeRichesTitle = ResourceUtil.getString("kms_integral_alter_type_riches","kms-integral");
		this.fdStatusTrueTitle = ResourceUtil.getString("kmsIntegralAlter.fdStatus.true","kms-integral");
		this.fdStatusFalseTitle = ResourceUtil.getString("kmsIntegralAlter.fdStatus.false","kms-integral");
		this.rootTitle = ResourceUtil.getString("module.kms.integral", "kms-integral");
	}

	// initResourceMap()方法中主要放置参数集合,只注意修改nameArr中的值即可,不要修该其他代码
	private String initResourceMap(String prefix) {
		if (StringUtil.isNull(prefix))
			prefix = IDGenerator.generateID();
		String key = null;
		// ========================================
		if (resValueMap == null) {
			resValueMap = new ConcurrentHashMap<String, String>();
		} else {
			resValueMap.clear();
		}
		String[] nameArr = new String[] { fdTitle, fdPersonTitle, fdTypeTitle, fdValueTitle, fdDescriptionTitle, fdStatusTitle, fdTypeExpTitle, fdTypeRichesTitle, fdStatusTrueTitle, fdStatusFalseTitle};
		resValueMap.put(this.rootTitle, prefix + "_rootKey");
		for (int m = 0; m < nameArr.length; m++) {
			if (m < 9) {
				key = prefix + "_keyA" + (m + 1);
				resValueMap.put(nameArr[m], key);
			} else {
				key = prefix + "_keyB" + (m - 8);
				resValueMap.put(nameArr[m], key);
			}
		}
		// ========================================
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

	// 此处写国际化替换逻辑
	public synchronized String internationalJsonContent(IBaseService baseService, String prefix, String jsonText) throws Exception {
		init(prefix);

		for (String key : resKeyMap.keySet()) {
			jsonText = jsonText.replaceAll(key, resKeyMap.get(key));
		}
		return jsonText;
	}

	// 此方法写删除数据集合获取方式
	@SuppressWarnings("unchecked")
	public synchronized List<String[]> getDelConfigContent(IBaseService baseService, Object[] param, Map<String, String> data) throws Exception {
		List<String[]> retList = new ArrayList<String[]>();
		if (param.length > 3) {
			if (param[2] instanceof HttpServletRequest) {
				HttpServletRequest request = (HttpServletRequest) param[2];
				// Record beans are keyed by ID. Their person lists sit beside them under
				// "allDepts_" plus the same ID, so those entries are skipped as records.
				Map<String, Object> dataParamMap = (Map<String, Object>) request.getAttribute("dataParamMap");
				
				if (!dataParamMap.isEmpty()) {
					String json = "";
					// 获取上下文参数
					String prefix = init(null);
					
					JSONObject itemJson = new JSONObject();
					itemJson.put(this.resValueMap.get(this.rootTitle), new JSONArray());
					JSONArray rootObj = itemJson.getJSONArray(this.resValueMap.get(this.rootTitle));
					rootObj.clear();
					
					for (String id : dataParamMap.keySet()) {
						if (!id.startsWith("allDepts_")) {
							Object dataBean = dataParamMap.get(id);
							// A missing person list arrives as null, and buildJson then derives
							// the persons from the bean itself.
							List<String[]> pList = (List<String[]>) dataParamMap.get("allDepts_" + id);

							JSONObject tmp = buildJson(dataBean, pList);
							rootObj.add(tmp);
						}
					}
					
					json = itemJson.toString();

					String[] retArr = new String[] { prefix, json };
					retList.add(retArr);
					return retList;
				}
			}
		}

		return retList;
	}

	@SuppressWarnings("unchecked")
	public synchronized List<String[]> getConfigContent(IBaseService baseService, Object[] param) throws Exception {
		String json = "";
		List<String[]> retList = new ArrayList<String[]>();
		String prefix = init(null);
		
		JSONObject itemJson = new JSONObject();
		itemJson.put(this.resValueMap.get(this.rootTitle), new JSONArray());
		JSONArray rootObj = itemJson.getJSONArray(this.resValueMap.get(this.rootTitle));
		rootObj.clear();
		
		if (param.length > 0) {
			
			Object dataBean = param[0];
			JSONObject tmp = buildJson(dataBean, null);
			rootObj.add(tmp);
			
			json = itemJson.toString();
		}
		
		
		String[] retArr = new String[] { prefix, json };
		retList.add(retArr);
		return retList;
	}
	
	@SuppressWarnings("unchecked")
	private JSONObject buildJson(Object dataBean, List<String[]> pList) {
		JSONObject tmp = new JSONObject();
		//type=1 为经验，riches为财富值， 即积分
		String fdType = KmsLogSysConfigItemFactory.getProperty("fdType", dataBean);
		//status=true:积分值增加,status=false:积分值扣减
		String fdStatus = KmsLogSysConfigItemFactory.getProperty("fdStatus", dataBean);
		tmp.element(this.resValueMap.get(this.fdTitle), KmsLogSysConfigItemFactory.getProperty("fdSubject", dataBean));
		String fdPersonIds = KmsLogSysConfigItemFactory.getProperty("fdDeptIds", dataBean);
		String fdPersonNames = KmsLogSysConfigItemFactory.getProperty("fdDeptNames", dataBean);//部门
		// A given list is used unchanged. Otherwise an empty fdDeptIds selects every person from
		// the bean's allDepts list, and a filled one pairs IDs and names by position.
		if(pList == null) {
			pList = new ArrayList<String[]>();
			if(StringUtil.isNull(fdPersonIds)) {
				//所有人模式
				List personList = KmsLogSysConfigItemFactory.getListProperty("allDepts", dataBean);
				if (personList != null && !personList.isEmpty()) {
					for (int m = 0; m < personList.size(); m++) {
						Object person = personList.get(m);
						String personId = KmsLogSysConfigItemFactory.getProperty("fdId", person);
						String personName = KmsLogSysConfigItemFactory.getProperty("fdName", person);
						pList.add(new String[] { personId, personName });
					}
				}
			}else {
				//部分人员模式
				String[] arr=fdPersonIds.split(";");
				String[] arr1=fdPersonNames.split(";");
				if(arr!=null && arr.length>0) {
					for(int m=0;m<arr.length;m++) {
						pList.add(new String[] { arr[m],arr1[m] });
					}
				}
			}
		}

		tmp.element(this.resValueMap.get(this.fdPersonTitle), pList);
		// fdType "1" maps to the experience placeholder and any other value, null included, maps
		// to the riches one. Likewise only fdStatus "true" selects the increase placeholder.
		tmp.element(this.resValueMap.get(this.fdTypeTitle), "1".equals(fdType) ? this.resValueMap.get(this.fdTypeExpTitle) :this.resValueMap.get(this.fdTypeRichesTitle));
		tmp.element(this.resValueMap.get(this.fdValueTitle),KmsLogSysConfigItemFactory.getProperty("fdValue", dataBean));
		tmp.element(this.resValueMap.get(this.fdDescriptionTitle), KmsLogSysConfigItemFactory.getProperty("fdDescription", dataBean));
		tmp.element(this.resValueMap.get(this.fdStatusTitle), "true".equals(fdStatus) ? this.resValueMap.get(this.fdStatusTrueTitle) : this.resValueMap.get(this.fdStatusFalseTitle));
		
		return tmp;
	}

	@SuppressWarnings("unchecked")
	public synchronized void initConfigContent(IBaseService baseService, Map<String, String> data)
			throws Exception {
		String json = "";
		// One prefix serves every row saved by this call, so all of them translate with the same
		// placeholder set.
		String prefix = init(null);

		Session session = baseService.getBaseDao().getHibernateSession();

		if (KmsLogSysConfigProxy.isInitLog(session, data.get("moduleKey"), data.get("itemKey"))) {
			return;
		}else {
			String sql =" from KmsIntegralAlter";
			List dataList = session.createQuery(sql).list();
			if (dataList != null && !dataList.isEmpty()) {
				
				for (int k = 0; k < dataList.size(); k++) {
					Object rowData = dataList.get(k);
					
					// Each row gets its own JSON with a single-element root array, which yields
					// one log record per business record.
					JSONObject itemJson = new JSONObject();
					itemJson.put(this.resValueMap.get(this.rootTitle), new JSONArray());
					JSONArray rootObj = itemJson.getJSONArray(this.resValueMap.get(this.rootTitle));
					rootObj.clear();
					
					JSONObject tmp = new JSONObject();
					String fdId=KmsLogSysConfigItemFactory.getProperty("fdId", rowData);
					String fdType=KmsLogSysConfigItemFactory.getProperty("fdType", rowData);
					String fdStatus=KmsLogSysConfigItemFactory.getProperty("fdStatus", rowData);
					String fdCreateTime=KmsLogSysConfigItemFactory.getProperty("fdCreateTime", rowData);
					
					// Falls back to the current time when the row has no create time. A value must
					// match yyyy-MM-dd HH:mm:ss to parse.
					Date objDate = new Date();
					if(StringUtil.isNotNull(fdCreateTime)) {
						objDate=DateUtil.convertStringToDate(fdCreateTime, "yyyy-MM-dd HH:mm:ss");
					}
					tmp.element(this.resValueMap.get(this.fdTitle), KmsLogSysConfigItemFactory.getProperty("fdSubject", rowData));
					//所有人模式
					List personList = KmsLogSysConfigItemFactory.getListProperty("allDepts", rowData);
					List<String[]> pList = new ArrayList<String[]>();
					for (int m = 0; m < personList.size(); m++) {
						Object person = personList.get(m);
						String personId = KmsLogSysConfigItemFactory.getProperty("fdId", person);
						String personName = KmsLogSysConfigItemFactory.getProperty("fdName", person);
						pList.add(new String[] { personId, personName });
					}
					
					tmp.element(this.resValueMap.get(this.fdPersonTitle), pList);
					tmp.element(this.resValueMap.get(this.fdTypeTitle), "1".equals(fdType) ? this.resValueMap.get(this.fdTypeExpTitle) :this.resValueMap.get(this.fdTypeRichesTitle));
					tmp.element(this.resValueMap.get(this.fdValueTitle),KmsLogSysConfigItemFactory.getProperty("fdValue", rowData));
					tmp.element(this.resValueMap.get(this.fdDescriptionTitle), KmsLogSysConfigItemFactory.getProperty("fdDescription", rowData));
					tmp.element(this.resValueMap.get(this.fdStatusTitle), "true".equals(fdStatus) ? this.resValueMap.get(this.fdStatusTrueTitle) : this.resValueMap.get(this.fdStatusFalseTitle));
					
					rootObj.add(tmp);
					json = itemJson.toString();
					if (StringUtil.isNotNull(json)) {
						KmsLogSysConfig log = new KmsLogSysConfig();
						log.setFdModuleKey(data.get("moduleKey"));
						log.setFdItemKey(data.get("itemKey"));
						log.setFdOprateMethod("add");
						log.setFdContent(json);
						log.setFdCreateTime(objDate);
						log.setFdKeyPrefix(prefix);
						// The row's fdId is stored as the business key, linking the log entry to
						// its source record.
						log.setFdBusiKey(fdId);

						KmsLogSysConfigProxy.saveData(session, log);
					}
				}
			}
		}

	}

}
