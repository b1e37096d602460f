/*
 * Static wrappers that forward the switch lookup, the status check and the account scope straight
 * to FsscBaseUtil, so basedata callers use the same settings as the expense module.
 */
package com.selnotix.kmss.eop.basedata.util;

import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;

import net.sf.json.JSONObject;

/**
 * 基础数据中与费控相关的公共方法：参数开关、记录状态检查及科目设置的公司范围，与费控基础数据共用同一组设置
 */
public class EopBasedataFsscUtil {

	/**
	 * 参数开关的值，未设置时为null
	 */
	public static String getSwitchValue(String key) throws Exception {
		// Delegates directly to FsscBaseUtil; nothing is cached or changed here.
		return FsscBaseUtil.getSwitchValue(key);
	}

	/**
	 * 所选记录中没有属性等于该值的记录时为true
	 */
	public static boolean checkStatus(String[] ids, String modelName, String property, String value)
			throws Exception {
		return FsscBaseUtil.checkStatus(ids, modelName, property, value);
	}

	/**
	 * 模型的科目设置公司范围（auth、fdCompanyIds），见 FsscBaseUtil.getAccountAuth；
	 * fdPersonId 为当前操作人，设置不区分人员
	 */
	public static JSONObject getAccountAuth(String fdModelName, String fdPersonId) throws Exception {
		return FsscBaseUtil.getAccountAuth(fdModelName);
	}
}
