/*
 * Sends a download notice for the finished package to the person whose id is stored in the context
 * under notifyer, inside a transaction it begins itself. The link points at the zip file stored
 * under zip, expressed as urlPrefix plus its path relative to location, so the zip step must run
 * earlier. No notice is sent when the notifyer id is empty or the request parameter noNeedNotify
 * is true, and the transaction is still committed in those cases.
 */
package com.selnotix.kmss.sys.mobile.offline.handler.impl;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.mobile.offline.PackageConstant;
import com.selnotix.kmss.sys.mobile.offline.SysMobilePackagePlugin;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperRequest;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.util.DefaultNotify;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.TransactionStatus;

/**
 * 消息推送
 * 
 */
public class NotifyPackageHandler implements IPackageHandler, PackageConstant {

	@Override
	public void handle(PackageHandlerContext context) throws Exception {
		ISysNotifyMainCoreService sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
				.getBean("sysNotifyMainCoreService");

		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService");

		TransactionStatus status = TransactionUtils.beginTransaction();

		// Any failure is printed and rolled back but not rethrown, so a failed notice does not
		// abort the packaging run.
		try {
			String appId = context.getAppId();
			IExtension extension = SysMobilePackagePlugin.getExtension(appId);
			String notifyerId = (String) context.get("notifyer");
			if (StringUtil.isNull(notifyerId)) {
				// Commit before each early return so the transaction begun above is closed on
				// these paths too.
				TransactionUtils.getTransactionManager().commit(status);
				return;
			}
			WrapperRequest request = context.getRequest();
			String noNeedNotify = request.getParameter("noNeedNotify");
			if ("true".equals(noNeedNotify)) {
				TransactionUtils.getTransactionManager().commit(status);
				return;
			}
			SysOrgElement notifyer = sysOrgCoreService
					.findByPrimaryKey(notifyerId);

			File zip = (File) context.get("zip");
			NotifyReplace notifyReplace = new NotifyReplace();
			// The notify context comes from the sys-mobile:mpkg.download template, and the app
			// placeholder is filled with the extension's appName.
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("sys-mobile:mpkg.download");
			notifyReplace.addReplaceText("app",Plugin.getParamValueString(extension, "appName"));
			List<SysOrgElement> receiver = new ArrayList<SysOrgElement>();
			receiver.add(notifyer);

			notifyContext
					.setLink(urlPrefix
							+ StringUtils.removeStart(zip.getAbsolutePath(),
									location.getAbsolutePath()));
			notifyContext.setKey("mui-pkg-key");
			// Key, flag and notify type are fixed values, and the only receiver is the notifyer.
			notifyContext.setFlag(2);
			notifyContext.setNotifyType(DefaultNotify.defaultValue);
			notifyContext.setNotifyTarget(receiver);
			sysNotifyMainCoreService.sendNotify(null, notifyContext,
					notifyReplace);
			TransactionUtils.getTransactionManager().commit(status);

		} catch (Exception e) {
			e.printStackTrace();
			TransactionUtils.getTransactionManager().rollback(status);
		}

	}
}
