/*
 * Warns configured recipients about license limits. expireNotify first sends an expiry notice when
 * LicenseUtil supplies a subject, then checks internal and external registered-user counts.
 * overflow grades each count as type 1 to 4 or -1, getSubject turns a type into text from the
 * template array, and sendNotify delivers it through the notify service. The notify and org
 * services and the data-access manager come in through setters and must be set before use.
 */
package com.selnotix.kmss.sys.config.service;

import com.selnotix.kmss.sys.authentication.user.validate.IDataAccessManager;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.log.model.SysLogOnlineNotifyConfig;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LICENSE通知提醒
 */
public class SysLicenseNotifyService {

	private static final Logger log = LoggerFactory.getLogger(SysLicenseNotifyService.class);

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private ISysOrgCoreService sysOrgCoreService;

	private IDataAccessManager dataAccessManager;

	public void setDataAccessManager(IDataAccessManager dataAccessManager) {
		this.dataAccessManager = dataAccessManager;
	}

	public void expireNotify() throws Exception {
		SysLogOnlineNotifyConfig config = new SysLogOnlineNotifyConfig();

		notifyExpire(1, config);
		notifyOverflow(config);
	}

	/**
	 * Index n holds the text for type n+1; %s receives the internal or external user label.
	 */
	private String[] tpls = new String[] {
			"您好，贵司购买的示例软件产品%s数即将超出许可限制，超出后部分用户将受到限制无法登录系统，请尽快联系示例项目组更换许可，或者拨打示例服务热线：400-000-0000 转2号线",
			"您好，贵司购买的示例软件产品%s数即将超出许可限制，请登录服务网站购买新的许可，或与示例客服联系，服务热线：400-000-0000转2号线",
			"您好，贵司购买的示例软件产品%s数已超出许可限制，部分用户将受到限制无法登录系统，请尽快联系示例项目组更换许可，或者拨打示例服务热线：400-000-0000 转2号线",
			"您好，贵司购买的示例软件产品%s数已超出许可限制，请登录服务网站购买新的许可，或与示例客服联系，服务热线：400-000-0000转2号线" };

	private void notifyOverflow(SysLogOnlineNotifyConfig config) throws Exception {
		int type1 = notifyOverflow(false);
		int type2 = notifyOverflow(true);
		if (type1 < 0 && type2 < 0) {
			return;
		}

		String subject = "";
		// Each group with a positive type gets its own notice, so up to two messages go out,
		// internal first.
		if (type1 > 0) {
			subject = getSubject(false, type1);
			if (StringUtil.isNotNull(subject)) {
				sendNotify(subject, config);
			}
		}
		if (type2 > 0) {
			subject = getSubject(true, type2);
			if (StringUtil.isNotNull(subject)) {
				sendNotify(subject, config);
			}
		}
	}

	/**
	 * 获取通知消息内容
	 * @param isExternal 是否是外部人员
	 * @param type 通知类型1-4
	 * 1 用户数即将超出许可限制（许可含导入功能）
	 * 2 用户数即将超出许可限制
	 * 3 用户数已超出许可限制（许可含导入功能）
	 * 4 用户数已超出许可限制
	 * @return
	 */
	public String getSubject(boolean isExternal, int type) {
		// Any type outside 1 to 4 leaves the empty string, which the caller skips.
		String subject = "";
		String label = isExternal ? "生态注册用户" : "内部注册用户";

		switch (type) {
		case 1:
			subject = String.format(tpls[0], label);
			break;
		case 2:
			subject = String.format(tpls[1], label);
			break;
		case 3:
			subject = String.format(tpls[2], label);
			break;
		case 4:
			subject = String.format(tpls[3], label);
			break;
		default:
			break;
		}
		return subject;
	}

	public int showOverflow(boolean isExternal) throws Exception {
		// Same grading without the weekday gate, so an approaching limit is reported on any day.
		return overflow(isExternal, false);
	}

	public int notifyOverflow(boolean isExternal) throws Exception {
		return overflow(isExternal, true);
	}

	/**
	 * 校验注册用户数是否超出许可限制
	 * @param isExternal 是否是外部人员
	 * @param isNotify 是否用于定时通知（即将超出时仅在周三通知）
	 * @return 通知类型1-4，无需提醒时返回-1
	 */
	private int overflow(boolean isExternal, boolean isNotify) {
		String countValue;
		if (isExternal) {
			countValue = LicenseUtil.get("license-org-person-external");
		} else {
			countValue = LicenseUtil.get("license-org-person");
		}
		// A missing or non-numeric value parses to 0 and is then treated as no limit.
		int licenseCount = StringUtil.getIntFromString(countValue, 0);

		if (licenseCount <= 0 || licenseCount >= 9999999) {
			if (log.isDebugEnabled()) {
				log.debug("【" + (isExternal ? "生态" : "内部") + "用户不可用（或无限制），不校验注册用户数】，许可限制：（" + countValue + "）");
			}
			return -1;
		}

		if (log.isDebugEnabled()) {
			log.debug("校验【" + (isExternal ? "生态" : "内部") + "用户数】，许可限制：（" + countValue + "）");
		}
		int count = dataAccessManager.getTotalNum(isExternal);
		double rate = 1.0 * count / (double) licenseCount;
		// 未超过80%，无需提醒
		if (rate < 0.80) {
			return -1;
		}

		// 授权数的20%大于200时，剩余授权数仍大于200则无需提醒
		if (licenseCount * 0.2 > 200 && (licenseCount - count) > 200) {
			// Large licenses warn only when 200 or fewer seats remain: with 5000 licensed and 4500
			// registered, 500 remain and -1 is returned although the rate is 0.9.
			return -1;
		}

		// 即将超出许可数量，定时通知仅在周三发送
		if (rate < 0.9 || (licenseCount - count) > 100) {
			// Calendar counts Sunday as 1, so 4 is Wednesday; scheduled runs report an approaching
			// limit only on that day.
			if (isNotify && Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != 4) {
				return -1;
			}
			// With 1000 licensed and 850 registered the rate is 0.85, the 200-seat rule does not
			// apply since 20% is exactly 200, and this branch returns 1 or 2 by the import flag.
			if ("true".equals(LicenseUtil.get("license-org-person-import"))) {
				return 1;
			} else {
				return 2;
			}
		}

		// Reached only at 90% or more with at most 100 seats left, which warns on any day: 950 of
		// 1000 gives 1 or 2, and 1000 or more gives 3 or 4.
		if (rate < 1) {
			if ("true".equals(LicenseUtil.get("license-org-person-import"))) {
				return 1;
			} else {
				return 2;
			}
		} else {
			// 已超出许可数量
			if ("true".equals(LicenseUtil.get("license-org-person-import"))) {
				return 3;
			} else {
				return 4;
			}
		}
	}

	private void notifyExpire(int type, SysLogOnlineNotifyConfig config) {
		// A null subject from LicenseUtil means no expiry notice is due.
		String subject = LicenseUtil.getExpireSubject(type);
		if (subject == null) {
			return;
		}
		sendNotify(subject, config);
	}

	private void sendNotify(String subject, SysLogOnlineNotifyConfig config) {
		try {
			String targetIds = config.getNotifyTargetIds();
			// Recipients come from the online-notify config; with none configured the message is
			// only logged as an error.
			if (StringUtil.isNull(targetIds)) {
				log.error("未配置通知人，无法发送通知：" + subject);
				return;
			}

			NotifyContext context = sysNotifyMainCoreService.getContext("");
			context.setSubject(subject);
			context.setNotifyType(config.getNotifyType());
			// Ids are separated by semicolons with surrounding spaces dropped, so "a ; b;c" yields
			// a, b and c.
			context.setNotifyTarget(sysOrgCoreService.findByPrimaryKeys(targetIds.trim().split("\\s*;\\s*")));
			context.setFdLevel(1);
			context.setFlag(2);
			context.setLink(LicenseUtil.getLink());
			sysNotifyMainCoreService.send(null, context, null);
		} catch (Exception e) {
			log.error("发送通知失败", e);
		}
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

}
