/*
 * Decides whether mail counts are shown and which page shows them, using email-service beans
 * registered under the homeMailNum item of the notify extension point. getEmailServices loads
 * those beans once into a static list shared by every instance. isShowEmails returns true as soon
 * as one of them agrees, and also when no extension exists. getEmailNumsJspFromPlugin reads the
 * extensions again and returns the mailNumJsp parameter of the first extension whose bean agrees.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyEmailService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysNotifyEmailServiceImp implements ISysNotifyEmailService {

    private static final Log logger = LogFactory.getLog(SysNotifyEmailServiceImp.class);

    public static final String EXT_POINT = "com.selnotix.kmss.sys.notify";

    public static final String EXT_POINT_ITEM = "homeMailNum";

    /**
     * Filled lazily by getEmailServices. It stays null while no extension is registered, so in
     * that case the plugin lookup repeats on every call.
     */
    private static List<ISysNotifyEmailService> serviceList;

    @Override
	public boolean isShowEmails() throws Exception {
        boolean rtnValue = false;
        List<ISysNotifyEmailService> emailServices = getEmailServices();
        // A null list means no extension exists, which answers true. A non-null but empty list,
        // where extensions exist but none carries a bean, answers false.
        if (emailServices != null) {
            for (ISysNotifyEmailService emailService : serviceList) {
                boolean isShowEmails = emailService.isShowEmails();
                if (isShowEmails) {
                    rtnValue = true;
                    break;
                }
            }
        } else {
            rtnValue = true;
        }
        return rtnValue;
    }

    public List<ISysNotifyEmailService> getEmailServices() {
        if (serviceList == null) {
            serviceList = getEmailServicesFromPlugin();
        }
        return serviceList;
    }

    public List<ISysNotifyEmailService> getEmailServicesFromPlugin() {
        List<ISysNotifyEmailService> emailService = new ArrayList<ISysNotifyEmailService>();
        // Returns null rather than an empty list when nothing is registered, and isShowEmails
        // reads that as "show". Extensions whose bean parameter is null are skipped.
        IExtension[] extensions = Plugin.getExtensions(EXT_POINT, "*", EXT_POINT_ITEM);
        if (extensions == null || extensions.length == 0) {
            return null;
        }

        for (int i = 0; i < extensions.length; i++) {
            ISysNotifyEmailService bean = (ISysNotifyEmailService) Plugin
                    .getParamValue(extensions[i], "bean");
            if (bean != null) {
                emailService.add(bean);
            }
        }
        return emailService;
    }

    /**
     * 获取显示邮件数页面
     */
    public String getEmailNumsJspFromPlugin() {
        IExtension[] extensions = Plugin.getExtensions(EXT_POINT, "*", EXT_POINT_ITEM);
        if (extensions == null || extensions.length == 0) {
            return null;
        }

        for (int i = 0; i < extensions.length; i++) {
            ISysNotifyEmailService bean = (ISysNotifyEmailService) Plugin
                    .getParamValue(extensions[i], "bean");
            if (bean != null) {
                // A failing bean is logged, and the search moves on to the next extension.
                try {
                    boolean isShowEmails = bean.isShowEmails();
                    if (isShowEmails) {
                        return (String) Plugin.getParamValue(extensions[i],
                                "mailNumJsp");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("获取显示邮件数页面报错:" + e.getMessage(), e);
                }
            }
        }

        // When no bean agrees, the first extension's page is returned, whether or not that
        // extension has a bean.
        return (String) Plugin.getParamValue(extensions[0], "mailNumJsp");
    }

}
