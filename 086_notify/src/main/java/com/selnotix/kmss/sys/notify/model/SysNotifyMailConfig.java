/*
 * Application settings for notify mail, holding the tip text under the key fdTip. Both
 * constructors load the stored values and, if fdTip is empty, write in the default tip from the
 * sys-notify resource bundle. A new instance therefore already carries a tip. getFdTip repeats the
 * same fallback when it is read.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Locale;

public class SysNotifyMailConfig extends BaseAppConfig {
    

    public SysNotifyMailConfig() throws Exception {
	    super();
	    String fdTip = super.getValue("fdTip");
        if(StringUtil.isNull(fdTip) ){
            fdTip=ResourceUtil.getString("sysNotifyTodo.tip.config.content","sys-notify");
        }
        super.setValue("fdTip", fdTip);
 	   
	}

    /**
     * Works like the no-argument constructor, but the default tip is taken in the given locale
     * through ResourceUtil.getStringValue.
     */
    public SysNotifyMailConfig(Locale locale) throws Exception {
        super();
        // 提示为空时使用指定语言的默认提示
        String fdTip = super.getValue("fdTip");
        if (StringUtil.isNull(fdTip)) {
            fdTip = ResourceUtil.getStringValue(
                    "sysNotifyTodo.tip.config.content", "sys-notify", locale);
        }
        super.setValue("fdTip", fdTip);

    }
    
	public String getJSPUrl() {
        return "/sys/notify/sys_notify_todo/sysNotifyTodo_mail_config.jsp";
    }

    public String getFdTip() {
    	String str = super.getValue("fdTip");
    if(StringUtil.isNull(str) ){
    	str=ResourceUtil.getString("sysNotifyTodo.tip.config.content","sys-notify");
    }
    	return str;
	}
    /**
     * The stored tip wins; the locale decides the text only when the stored tip is empty.
     */
    public String getFdTip(Locale locale) {
        String str = super.getValue("fdTip");
        if (StringUtil.isNull(str)) {
            str = ResourceUtil.getStringValue(
                    "sysNotifyTodo.tip.config.content", "sys-notify", locale);
        }
        return str;
    }

	public void setFdTip(String fdTip) {
		super.setValue("fdTip", fdTip);
	}

	public String getModelDesc() {
        return ResourceUtil
                .getString("sys-notify:sysNotifyTodo.param.config");
    }

    
}
