/*
 * Turns intercepted service calls on configuration models into KmsLogSysConfig log rows. createLog
 * picks the add, update or delete path from the method name. Each path takes the simple class name
 * of the model and asks KmsLogSysConfigItemFactory for the matching config item, which renders the
 * call into content rows. Every row then goes to the private saveData, which resets the business
 * key of earlier rows sharing the same module, item and business key before adding the new row.
 * The public static helpers are not called within this class and work on a Hibernate Session or on
 * plain data.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.configitem.KmsLogSysConfigItemFactory;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.kms.log.service.IKmsLogSysConfigService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

public class KmsLogSysConfigProxy implements IKmsLogCreateProxyService {
	/**
	 * Injected through the setter and used only by the private saveData, to find and rewrite
	 * earlier log rows and to add the new one.
	 */
	private IKmsLogSysConfigService kmsLogSysConfigService = null;

	public void setKmsLogSysConfigService(
			IKmsLogSysConfigService kmsLogSysConfigService) {
		this.kmsLogSysConfigService = kmsLogSysConfigService;
	}

	// 以下模型的日志以记录自身的fdId作为业务键
	private static String[] delItemArr = { "KmsIntegralServer",
			"KmsIntegralTeam", "KmsIntegralPersonRole", "KmsIntegralType",
			"KmsIntegralAlter", "SysTransportImportConfig" };

	/**
	 * The method name is matched by substring in a fixed order: update, then delete, then add. A
	 * name containing both "update" and "add" therefore takes the update path. Any name matching
	 * none of them, other than resetIntegral, writes no log.
	 */
	@Override
	public void createLog(Method method, Object[] params, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {

		String operateName = method.getName();
		// 匿名用户忽略操作
		SysOrgPerson user = UserUtil.getUser();
		// The match ignores case, so "Anonymous" is skipped as well. A null user or login name
		// throws here before anything is written.
		if ("anonymous".equals(user.getFdLoginName().toLowerCase())) {
			return;
		}

		if (operateName.contains("update")) {
			this.updateSysconfigInfo(method, params, service, rule,
					logAppService);
		} else if (operateName.contains("delete")) {
			this.deleteSysconfigInfo(method, params, service, rule,
					logAppService);
		} else if (operateName.contains("add") || "resetIntegral".equals(operateName)) {
			this.addSysconfigInfo(method, params, service, rule, logAppService);
		}
	}

	/**
	 * 判断系统配置日志是否已经初始化过
	 * 
	 * @param session
	 * @param moduleKey
	 * @param itemKey
	 * @return 已存在对应日志记录时为true
	 */
	public static boolean isInitLog(Session session, String moduleKey,
			String itemKey) {
		// One matching row is enough to return true. The selected fdId values themselves are never
		// read.
		String initDataSql = "select tb.fdId from KmsLogSysConfig tb "
				+ "where tb.fdModuleKey = :moduleKey and tb.fdItemKey = :itemKey ";
		Query query = session.createQuery(initDataSql);

		query.setParameter("moduleKey", moduleKey);
		query.setParameter("itemKey", itemKey);
		List initDatalist = query.list();

		if (initDatalist != null && !initDatalist.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Example: convertIndex 2, groupKeyMap {"a": []}, rows ["a","x","r1"], ["a","x","r2"] and
	 * ["b","y","r3"], split ",". The list for "a" becomes ["r1","r2"] and the result is one row,
	 * ["a","x","r2","r1,r2"]. The result has one row per key of groupKeyMap, in that map's order.
	 * The lists inside groupKeyMap are filled in place.
	 */
	public static List<Object[]> groupData(int convertIndex,
			Map<String, List<Object>> groupKeyMap, List<Object[]> dataList,
			String split) {
		List<Object[]> retDataList = new ArrayList<Object[]>();
		Map<String, Object[]> dataMap = new HashMap<String, Object[]>();

		for (int k = 0; k < dataList.size(); k++) {
			Object[] rowData = dataList.get(k);
			String fdId = rowData[0].toString();
			// A later row with the same id replaces an earlier one, so the copied columns come
			// from the last row seen for that id.
			dataMap.put(fdId, rowData);

			// A linear scan over the keys. It has the same effect as looking the id up directly in
			// groupKeyMap.
			for (String groupKey : groupKeyMap.keySet()) {
				if (fdId.equals(groupKey)) {
					groupKeyMap.get(groupKey).add(rowData[convertIndex]);
				}
			}
		}

		for (String itemKey : groupKeyMap.keySet()) {
			Object[] rowData = dataMap.get(itemKey);
			List<Object> itemList = groupKeyMap.get(itemKey);

			// The source row is copied, not changed. The joined values become one extra column at
			// the end.
			Object[] newData = new Object[rowData.length + 1];
			System.arraycopy(rowData, 0, newData, 0, rowData.length);

			newData[rowData.length] = convertToStr(itemList, split);
			retDataList.add(newData);
		}

		return retDataList;
	}

	/**
	 * 转成字符串，null转为空串
	 */
	public static String toBlank(Object param) {
		String ret = "";
		if (param == null) {
			return ret;
		}
		return param.toString();
	}

	/**
	 * The keys sorted longest first, so replacing them in that order leaves a key that is a prefix
	 * of another intact.
	 */
	public static List<String> longestFirst(Set<String> keys) {
		List<String> list = new ArrayList<String>(keys);
		Collections.sort(list, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Lengths are never negative, so the subtraction cannot overflow. Equal lengths
				// compare as 0, and the stable sort keeps them in the set's iteration order.
				return b.length() - a.length();
			}
		});
		return list;
	}

	/**
	 * Puts split between the items and none after the last: ["r1","r2"] with "," gives "r1,r2". An
	 * empty list gives "".
	 */
	private static String convertToStr(List<Object> itemList, String split) {
		StringBuilder sb = new StringBuilder();
		for (int m = 0; m < itemList.size(); m++) {
			Object key = itemList.get(m);
			sb.append(key.toString());
			if (m < itemList.size() - 1) {
				sb.append(split);
			}
		}
		return sb.toString();
	}

	/**
	 * Inserts the row with native SQL on the given session rather than through the service. Unlike
	 * the private saveData, it does not reset the business keys of older rows. The log's fdId must
	 * already be set, because it is bound as fd_id.
	 */
	public static void saveData(Session session, KmsLogSysConfig log)
			throws Exception {
		// Creator and create time are always overwritten with the current user and the current
		// moment, whatever the caller set.
		SysOrgPerson user = UserUtil.getUser();
		log.setFdCreator(user);
		log.setFdCreateTime(new Date());
		log.setFdModuleKey(log.getFdModuleKey());
		log.setFdItemKey(log.getFdItemKey());
		log.setFdOprateMethod(log.getFdOprateMethod());

		// An empty show flag defaults to "1", the same value the private saveData uses for rows
		// without a business key of their own.
		if (StringUtil.isNull(log.getFdLogShow())) {
			log.setFdLogShow("1");
		}

		StringBuilder sqlSb = new StringBuilder();
		sqlSb.append("insert into kms_log_sys_config (fd_id, fd_module_key,fd_item_key,");
		sqlSb.append("fd_creator,fd_create_time,fd_oprate_method,fd_content,fd_busi_key,fd_key_prefix,fd_log_show) values ");
		sqlSb.append("(:fd_id,:fd_module_key,:fd_item_key,");
		sqlSb.append(":fd_creator,:fd_create_time,:fd_oprate_method,:fd_content,:fd_busi_key,:fd_key_prefix,:fd_log_show)");

		String insSql = sqlSb.toString();
		// Each named parameter maps to the column of the same name. fd_creator receives the
		// creator's id, not the person object.
		session.createSQLQuery(insSql).setString("fd_id", log.getFdId())
				.setString("fd_module_key", log.getFdModuleKey())
				.setString("fd_item_key", log.getFdItemKey())
				.setString("fd_creator", log.getFdCreator().getFdId())
				.setTimestamp("fd_create_time", log.getFdCreateTime())
				.setString("fd_oprate_method", log.getFdOprateMethod())
				.setString("fd_content", log.getFdContent())
				.setString("fd_busi_key", log.getFdBusiKey())
				.setString("fd_key_prefix", log.getFdKeyPrefix())
				.setString("fd_log_show", log.getFdLogShow())
				.executeUpdate();
	}

	/**
	 * Only IBaseService targets are logged, and the model name comes from the service rather than
	 * the rule. dataMap passes the rule's model and module keys on to getDelConfigContent. Every
	 * returned row is saved with the base business key "-1".
	 */
	private void deleteSysconfigInfo(Method method, Object[] param,
			Object service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		String itemName = "";
		String fdId = "-1";
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("itemKey", rule.getFdModelKey());
		dataMap.put("moduleKey", rule.getFdModuleKey());

		if (service instanceof IBaseService) {
			IBaseService baseService = (IBaseService) service;
			String fdModelName = baseService.getModelName();
			itemName = this.getSysConfigItemName(fdModelName);

			IKmsLogSysConfigItem sysConfigItem = KmsLogSysConfigItemFactory
					.getConfigItem(itemName);
			List<String[]> retList = sysConfigItem.getDelConfigContent(
					baseService, param, dataMap);

			for (String[] arr : retList) {
				this.saveData(arr, rule.getFdOperateMethod(),
						rule.getFdModuleKey(), rule.getFdModelKey(), fdId);
			}
			return;
		} else {
			// 非IBaseService对象，暂时先忽略掉
			return;
		}
	}

	/**
	 * Here the item name comes from the rule's model name. A target that is not an IBaseService is
	 * still logged, with getConfigContent receiving null as the service. For IBaseService targets,
	 * an empty item name writes nothing.
	 */
	private void addSysconfigInfo(Method method, Object[] param,
			Object service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		String fdId = "-1";
		String fdModelName = rule.getFdModelName();
		String operatorName = rule.getFdOperateMethod();
		String itemName = this.getSysConfigItemName(fdModelName);

		if (!(service instanceof IBaseService)) {
			IKmsLogSysConfigItem sysConfigItem = KmsLogSysConfigItemFactory
					.getConfigItem(itemName);
			List<String[]> retList = sysConfigItem.getConfigContent(null,
					param);

			for (String[] arr : retList) {
				this.saveData(arr, operatorName, rule.getFdModuleKey(),
						rule.getFdModelKey(), fdId);
			}
			return;
		}

		IBaseService baseService = (IBaseService) service;

		if (StringUtil.isNotNull(itemName)) {
			for (String item : delItemArr) {
				if (item.equals(itemName)) {
					// For the models listed in delItemArr, the business key becomes the fdId
					// property of the first argument, so that argument must be the model.
					fdId = KmsLogSysConfigItemFactory
							.getProperty("fdId", param[0]);
					break;
				}
			}

			IKmsLogSysConfigItem sysConfigItem = KmsLogSysConfigItemFactory
					.getConfigItem(itemName);
			List<String[]> retList = sysConfigItem.getConfigContent(
					baseService, param);

			for (String[] arr : retList) {
				this.saveData(arr, operatorName, rule.getFdModuleKey(),
						rule.getFdModelKey(), fdId);
			}
			return;
		}
	}

	/**
	 * Works like the IBaseService branch of the add path, except that the model name is taken from
	 * the service.
	 */
	private void updateSysconfigInfo(Method method, Object[] param,
			Object service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		String itemName = "";
		String fdId = "-1";

		if (service instanceof IBaseService) {
			IBaseService baseService = (IBaseService) service;
			String fdModelName = baseService.getModelName();
			itemName = this.getSysConfigItemName(fdModelName);

			for (String item : delItemArr) {
				if (item.equals(itemName)) {
					fdId = KmsLogSysConfigItemFactory
							.getProperty("fdId", param[0]);
					break;
				}
			}

			IKmsLogSysConfigItem sysConfigItem = KmsLogSysConfigItemFactory
					.getConfigItem(itemName);
			List<String[]> retList = sysConfigItem.getConfigContent(
					baseService, param);
			String operatorName = rule.getFdOperateMethod();

			for (String[] arr : retList) {
				this.saveData(arr, operatorName, rule.getFdModuleKey(),
						rule.getFdModelKey(), fdId);
			}
			return;
		} else {
			// 非IBaseService对象，暂时先忽略掉
			return;
		}
	}

	/**
	 * Returns the text after the last dot: "a.b.KmsIntegralType" gives "KmsIntegralType". A name
	 * without a dot is returned whole, and a null or empty name gives "".
	 */
	private String getSysConfigItemName(String fdModelName) {
		if (StringUtil.isNull(fdModelName)) {
			return "";
		}

		int m = fdModelName.lastIndexOf(".");
		if (m < 0) {
			return fdModelName;
		}

		return fdModelName.substring(m + 1);
	}

	/**
	 * Creates a log that already has the current user and the current time set; saveData fills in
	 * the remaining fields.
	 */
	private KmsLogSysConfig createSysConfigLog() {
		KmsLogSysConfig log = new KmsLogSysConfig();
		SysOrgPerson user = UserUtil.getUser();
		log.setFdCreator(user);
		log.setFdCreateTime(new Date());
		return log;
	}

	// 转义单引号，避免拼接到查询语句中的值破坏语句
	private static String escapeQuote(String value) {
		if (value == null) {
			return null;
		}
		// Doubles every single quote, so "it's" becomes "it''s". Null is returned unchanged.
		return value.replace("'", "''");
	}

	/**
	 * jsonArr needs at least two elements. With two, the business key is the fdId passed in and
	 * the row is shown ("1"). A third element other than "-1" becomes the key and hides the row
	 * ("0"). A row with empty content or no operation method is silently dropped.
	 */
	private void saveData(String[] jsonArr, String fdOprateMethod,
			String moduleKey, String itemKey, String fdId) throws Exception {

		// [0]为key前缀,[1]为表数据,[2]为表数据id
		String prefix = jsonArr[0];
		String jsonText = jsonArr[1];
		String busiKey = fdId;
		String isShow = "1";

		if (jsonArr.length >= 3) {
			busiKey = jsonArr[2];
			if (!"-1".equals(busiKey)) {
				isShow = "0";
			}
		}

		if (StringUtil.isNotNull(jsonText)
				&& StringUtil.isNotNull(fdOprateMethod)) {
			KmsLogSysConfig log = this.createSysConfigLog();
			log.setFdModuleKey(moduleKey);
			log.setFdItemKey(itemKey);
			log.setFdOprateMethod(fdOprateMethod);
			log.setFdContent(jsonText);
			log.setFdBusiKey(busiKey);
			log.setFdKeyPrefix(prefix);
			log.setFdLogShow(isShow);

			// 重要，将旧记录的fdBusiKey重置为-1
			StringBuilder whereBlock = new StringBuilder();

			// The filter matches on module key, item key and the new row's business key. When that
			// key is "-1", the matching rows are rewritten to the value they already have.
			whereBlock.append("kmsLogSysConfig.fdModuleKey='");
			whereBlock.append(escapeQuote(log.getFdModuleKey()));
			whereBlock.append("' and kmsLogSysConfig.fdItemKey='");
			whereBlock.append(escapeQuote(log.getFdItemKey()));
			whereBlock.append("' and kmsLogSysConfig.fdBusiKey='");
			whereBlock.append(escapeQuote(log.getFdBusiKey()));
			whereBlock.append("' ");

			List dataList = kmsLogSysConfigService.findList(
					whereBlock.toString(), null);

			// Earlier matches are changed before the new row is added. That leaves the new row as
			// the only one holding this business key among rows written through this method.
			if (dataList != null && !dataList.isEmpty()) {
				for (int k = 0; k < dataList.size(); k++) {
					KmsLogSysConfig row = (KmsLogSysConfig) dataList.get(k);
					row.setFdBusiKey("-1");
					kmsLogSysConfigService.update(row);
				}
			}

			kmsLogSysConfigService.add(log);
			return;
		}
	}
}
