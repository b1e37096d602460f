/*
 * Static helpers for personal-centre pages. They fetch the info and image providers from
 * PersonZoneHelp and build head image URLs, using the provider result or else a default image
 * chosen from the person's record. They read a DingTalk avatar from the relation model when that
 * integration is present. They also build zone URLs from a LinkInfo id.
 */
package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.person.service.plugin.PersonZoneHelp;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.util.SysFormDingUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PersonInfoServiceGetter {

	private static final Logger logger = LoggerFactory.getLogger(PersonInfoServiceGetter.class);

	/**
	 * Default head images are paths relative to the application, unlike provider URLs, which
	 * isFullPath can tell apart by their http prefix.
	 */
	public final static String DEFAULT_IMG = "/sys/person/resource/images/head.png";

	public final static String DEFAULT_MAN_IMG = "/sys/person/resource/images/head_man.png";
	public final static String DEFAULT_LADY_IMG = "/sys/person/resource/images/head_lady.png";
	// 外部人员默认头像
	public final static String DEFAULT_EXTERNAL_IMG = "/sys/person/resource/images/head_external.png";

	public static PersonInfoService getPersonInfoService() {
		return PersonZoneHelp.getPersonInfoService();
	}

	public static PersonImageService getPersonImageService() {
		return PersonZoneHelp.getPersonImageService();

	}

	/**
	 * 是否完整的http地址
	 *
	 * @param url
	 */
	public static boolean isFullPath(String url) {
		// The prefix test matches both "http" and "https" URLs; null gives false.
		if (url != null && url.startsWith("http")) {
			return true;
		}
		return false;
	}

	/**
	 * 默认头像地址
	 *
	 * @param personId
	 */
	public static String getPersonDefaultHeadImageUrl(String personId) {
		// Without an id no lookup is made and the generic image is used.
		if (personId == null || "".equals(personId)) {
			return DEFAULT_IMG;
		}

		ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
		String sex = null;
		SysOrgPerson obj = null;
		try {
			// The existence check runs before loading the person, so an unknown id leaves obj and
			// sex null and ends in the generic image.
			if (sysOrgPersonService.getBaseDao().isExist(SysOrgPerson.class.getName(), personId)) {
				obj = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(personId, SysOrgPerson.class, true);
				if (obj != null) {
					sex = obj.getFdSex();
				}
			}
		} catch (Exception e) {
			// Errors are only logged; the code below still runs with whatever was read, so a
			// failed lookup also gives the generic image.
			logger.error("获取人员默认头像失败", e);
		}
		// 外部人员默认头像
		if (obj != null && obj.getFdIsExternal()) {
			// External people get the external image whatever their sex.
			return DEFAULT_EXTERNAL_IMG;
		}
		if (StringUtil.isNotNull(sex)) {
			// Only "M" and "F" pick a gendered image; any other non-empty value falls through to
			// the generic one.
			if ("M".equals(sex)) {
				return DEFAULT_MAN_IMG;
			} else if ("F".equals(sex)) {
				return DEFAULT_LADY_IMG;
			}
		}
		return DEFAULT_IMG;
	}

	/**
	 * 头像调用地址
	 *
	 * @param id
	 */
	public static String getPersonHeadimageUrl(String id) {
		return getPersonHeadimageUrl(id, null);
	}

	public static String getPersonHeadimageUrl(String id, String size) {
		String path = null;
		// An id with no provider, or a provider that returns null, ends in the default image. For
		// example, id "a1" with a null size calls getHeadimage("a1"); if that yields null, the
		// default lookup for "a1" runs. An empty string from the provider is returned as it is.
		if (StringUtil.isNotNull(id)) {
			PersonImageService info = getPersonImageService();
			if (info != null) {
				if (StringUtil.isNotNull(size)) {
					path = info.getHeadimage(id, size);
				} else {
					path = info.getHeadimage(id);
				}
			}
		}
		if (path == null) {
			path = getPersonDefaultHeadImageUrl(id);
		}
		return path;
	}


	/**
	 * 获取钉钉头像路径地址
	 *
	 * @param id
	 */
	public static String getPersonDingHeadimage(String id, String size) {
		String enable = SysFormDingUtil.getEnableDing();
		// The flag must be exactly "true"; any other value, null included, returns an empty
		// string.
		if (!"true".equals(enable)
		) {
			return "";
		}
		if (StringUtil.isNotNull(id)) {

			// This can return null when the DingTalk module is missing, no relation row matches,
			// or the query fails, so callers get either "" or null for no avatar.
			String avatar = getDingUserAvatarByEkpUserId(id);

			return avatar;
		}
		return "";
	}

	// 获取钉钉中采集的头像
	public static String getDingUserAvatarByEkpUserId(String ekpUserId) {

		// 先判断钉钉集成模块是否存在 不存在 代表无集成
		if (!ProfileMenuUtil.moduleExist("/third/ding")) {
			// Without the /third/ding module no query is made.
			return null;
		}

		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setWhereBlock("fdEkpId=:fdEkpId");
		hqlInfo.setParameter("fdEkpId", ekpUserId);
		// The relation model is named by string and its fdAvatar read through PropertyUtils, so
		// this class has no compile-time reference to that model.
		hqlInfo.setModelName("com.selnotix.kmss.third.ding.model.OmsRelationModel");
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");

		try {
			// Only the first relation row for this id is used.
			Object obj = baseService.findFirstOne(hqlInfo);
			if (obj == null)
				return null;
			IBaseModel baseModel = (IBaseModel) obj;

			return (String) PropertyUtils.getSimpleProperty(baseModel, "fdAvatar");
		} catch (Exception e) {
			logger.error("获取钉钉头像出错 ekpUserId: " + ekpUserId, e);
			// Query or property errors are logged with the id and reported as null.
			return null;
		}
	}

	public static String getUnifiedZoneUrl(LinkInfo link, boolean iframe) {
		// The id is put in as it is and the !{username} and !{LUIID} tokens are written literally.
		// For example, id "x1" with iframe true gives
		// /sys/person/zone.do?id=x1&username=!{username}&iframe=true&LUIID=!{LUIID}.
		return "/sys/person/zone.do?id=" + link.getId() + "&username=!{username}"
				+ (iframe ? "&iframe=true&LUIID=!{LUIID}" : "");
	}

	public static String getZoneUrl(LinkInfo link, boolean iframe) {
		// Same pattern as getUnifiedZoneUrl, but targeting /sys/zone/index.do.
		return "/sys/zone/index.do?id=" + link.getId() + "&username=!{username}"
				+ (iframe ? "&iframe=true&LUIID=!{LUIID}" : "");
	}
}
