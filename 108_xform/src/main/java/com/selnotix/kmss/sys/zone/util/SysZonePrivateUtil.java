/*
 * Answers two privacy questions about a person, each in the same order: the global switch from the
 * zone config comes first, and only when it is not "1" is the person's own record loaded by id.
 */
package com.selnotix.kmss.sys.zone.util;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.zone.model.SysZonePersonInfo;
import com.selnotix.kmss.sys.zone.model.SysZonePrivateConfig;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * 个人空间的隐私设置: 全局设置为 "1" 或本人设置为不公开时, 对应的信息不公开
 */
public class SysZonePrivateUtil {

	/**
	 * 联系方式(手机、邮箱)是否不公开
	 */
	public static boolean isContactPrivate(String personId) throws Exception {
		if ("1".equals(new SysZonePrivateConfig().getDataMap().get("isContactPrivate"))) {
			return true;
		}
		SysZonePersonInfo info = getPersonInfo(personId);
		// A missing record or a null flag counts as public, since only Boolean.TRUE passes.
		return info != null && Boolean.TRUE.equals(info.getIsContactPrivate());
	}

	/**
	 * 部门、岗位信息是否不公开
	 */
	public static boolean isDepInfoPrivate(String personId) throws Exception {
		if ("1".equals(new SysZonePrivateConfig().getDataMap().get("isDepInfoPrivate"))) {
			return true;
		}
		SysZonePersonInfo info = getPersonInfo(personId);
		return info != null && Boolean.TRUE.equals(info.getIsDepInfoPrivate());
	}

	private static SysZonePersonInfo getPersonInfo(String personId) throws Exception {
		// The DAO is looked up by bean name on each call, as these static methods hold no injected
		// fields.
		IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		return (SysZonePersonInfo) dao.findByPrimaryKey(personId,
				SysZonePersonInfo.class.getName(), true);
	}
}
