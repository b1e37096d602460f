/*
 * Builds the relative URL of a person's picture. Only an fdExpert value of exactly "true" picks
 * the expert path, and then only when the /kms/expert plugin is present. That path finds the
 * expert record whose person has the given id, takes the first attachment stored under key "spic"
 * on that record, and returns its download URL. Any other fdExpert value, null included, gives the
 * personal zone image URL. An expert path that finds nothing returns an empty string.
 */
package com.selnotix.kmss.kms.common.util;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 如果是专家，返回专家的图片路径；
 * 如果是员工，返回员工个人设置空间的图片路径。
 */
public class KmsAttUrlUtil {

	/**
	 * Looked up once, when the class is loaded, and shared by every call.
	 */
	static ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");

	public static String getAttUrl(String fdPersonId, String fdExpert) throws Exception {
		String sysAttUrl = "";

		if (StringUtil.isNotNull(fdExpert) && "true".equals(fdExpert)) {
			// With fdExpert "true" but no expert plugin, the result stays empty; it does not fall
			// back to the zone URL.
			if(PluginUtil.isExist("/kms/expert")) {
				sysAttUrl = getAttUrlByExpert(fdPersonId);
			}
		} else {
			// This branch uses the given fdPersonId.
			sysAttUrl = new StringBuilder("/sys/person/sys_person_zone/sysPersonZone.do?method=img&fdId=")
				.append(fdPersonId).toString();
		}

		return sysAttUrl;
	}

	private static String getAttUrlByExpert(String fdPersonId) throws Exception {
		SysAttMain sysAttMain = null;
		String sysAttUrl = "";

		// 转义单引号，防止拼接查询条件时被注入
		String safePersonId = fdPersonId == null ? null : fdPersonId.replace("'", "''");

		IBaseService kmsExpertInfoService = (IBaseService) SpringBeanUtil.getBean("kmsExpertInfoService");
		List expertList = kmsExpertInfoService.findList(
						new StringBuilder("kmsExpertInfo.fdPerson.fdId='")
						.append(safePersonId).append("'").toString(), null);

		if (expertList.size() > 0) {
			String fdId = (String) PropertyUtils.getProperty(expertList.get(0), "fdId");
			List<SysAttMain> attMainList = sysAttMainCoreInnerService.findByModelKey("com.selnotix.kmss.kms.expert.model.KmsExpertInfo", fdId, "spic");

			if (attMainList.size() > 0) {
				sysAttMain = attMainList.get(0);
				sysAttUrl = new StringBuilder("/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId=")
					.append(sysAttMain.getFdId()).toString();
			}
		}

		return sysAttUrl;
	}

}
