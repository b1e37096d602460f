/*
 * Formats version labels for a modeling app and restricts version queries. A version counts as
 * published when its status is non-empty and not "dra"; only then is its number shown, as "V" plus
 * the number plus ".0". The detailed form falls back to the localized draft label, while the
 * simple form falls back to an empty string.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class VersionUtil {

	/**
	 * 构建简易文本
	 * @param appVersion
	 * @return
	 */
	public static String buildVersionSimpleText(
			ModelingAppVersion appVersion){
		if (appVersion == null) {
			return "";
		}
		String status = appVersion.getFdStatus();
		String version = appVersion.getFdVersion() == null ? null
				: appVersion
				.getFdVersion().toString();
		// For example, status "cur" with version 3 gives "V3.0"; status "dra" or an empty status
		// gives "".
		return !StringUtil.isNull(
				status) && !"dra"
				.equals(status) ? "V" + version + ".0" : "";
	}

	/***
	 * 构建版本详细文本
	 *
	 * @param appVersion
	 * @return
	 */
	public static String buildVersionText(
			ModelingAppVersion appVersion) {
		if (appVersion == null) {
			// A missing version is shown as a draft here, while buildVersionSimpleText returns ""
			// for it.
			return ResourceUtil.getString(
					"sys-modeling-base:modelingTransport.draft");
		}
		String status = appVersion.getFdStatus();
		String version = appVersion.getFdVersion() == null ? null
				: appVersion
						.getFdVersion().toString();
		// For example, status "cur" with version 3 gives "(V3.0)", and status "dra" gives the
		// draft resource text.
		return buildVersionText(status, version);
	}

	/**
	 * 构建版本相关文本
	 *
	 * @param status
	 * @param version
	 * @return
	 */
	public static String buildVersionText(String status,
			String version) {
		// 当前未生效版本号不展示
		return !StringUtil.isNull(
				status) && !"dra"
						.equals(status)
								? "(" + "V" + version + ".0)"
								// 草稿单独标识
								: ResourceUtil.getString(
										"sys-modeling-base:modelingTransport.draft");
	}

	/**
	 * 构建版本统计HQL
	 * 仅计算草稿版和当前版
	 * @param hqlInfo
	 */
	public static void buildVersionHql(
			HQLInfo hqlInfo) {
		// The query must reach a fdVersion path; this condition is joined to any existing where
		// block with " and ".
		hqlInfo.setWhereBlock(StringUtil.linkString(
				hqlInfo.getWhereBlock(),
				" and ",
				" ( fdVersion.fdStatus = :draStatus or fdVersion.fdStatus = :curStatus)"));
		// Only draft ("dra") and current ("cur") versions are counted.
		hqlInfo.setParameter("draStatus", "dra");
		hqlInfo.setParameter("curStatus", "cur");
	}

}
