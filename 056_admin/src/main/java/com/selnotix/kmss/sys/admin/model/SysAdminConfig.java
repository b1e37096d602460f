/*
 * Admin tool configuration built on BaseAppConfig. It names its editing page and description and
 * exposes the debugEnable value. On save it also copies that flag into the current request's
 * session.
 */
package com.selnotix.kmss.sys.admin.model;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysAdminConfig extends  BaseAppConfig {

    private static final Log logger = LogFactory.getLog(SysAdminConfig.class);

	public SysAdminConfig() throws Exception {
		super();
	}

	@Override
    public String getJSPUrl() {
		return "/sys/admin/commontools/sysAdmin_config.jsp";
	}

	/**
	 * Returns null when the constructor throws, after logging the error, so callers must check the
	 * result.
	 */
	public static SysAdminConfig newInstance() {
		SysAdminConfig config = null;
		try {
			config = new SysAdminConfig();
		} catch (Exception e) {
		    logger.error(e);
		}
		return config;
	}

	public String getDebugEnable(){
		String rtn=getValue("debugEnable");
		// A missing value becomes an empty string, so callers never get null.
		if(StringUtil.isNull(rtn)){
			rtn="";
		}
		return rtn;
	}
	
	@Override
	public void save() throws Exception{
		super.save();
		// 保存同时在当前请求的session中设置或移除debugEnable属性，供应用端判别是否需要输出调试信息
		HttpSession session = Plugin.currentRequest().getSession();
		// Only the exact string "true" sets the attribute; any other value, including empty,
		// removes it.
		if("true".equals(getDebugEnable())){
			session.setAttribute("debugEnable","true");
		}else{
			session.removeAttribute("debugEnable");
		}
	}

	@Override
    public String getModelDesc() {
		return ResourceUtil.getString("sys-admin:sys.sysAdminConfig"); 
	}
}
