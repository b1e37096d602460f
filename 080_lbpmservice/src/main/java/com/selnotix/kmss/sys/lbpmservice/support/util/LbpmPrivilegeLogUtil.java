/*
 * Helpers for recording workflow privilege logs. They resolve a model's data-dictionary entry into
 * its module configuration, template URL and display field. They also turn resource keys and
 * "%%"-encoded action names into readable text and read a request's client IP. getTemplateName
 * relies on getTemplateDisplayName to choose which property to read, and getActionName resolves
 * each key through getResourceString. Lookup failures are logged and returned as null or "" rather
 * than thrown.
 */
package com.selnotix.kmss.sys.lbpmservice.support.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LBPM的权限日志工具类
 * 
 * <p>
 * 用户维护权限日志需要的的工具类
 * 
 */
public class LbpmPrivilegeLogUtil {

	private static Logger logger = LoggerFactory
			.getLogger(LbpmPrivilegeLogUtil.class);
	/**
	 * Used both as the split pattern and as the joiner when rebuilding module paths from a URL.
	 */
	public static final String TEMPLATE_PATH_SPLIT = "/";

	/**
	 * 根据模板的fdModelName获取模块配置数据
	 * 
	 * @param fdModelName
	 * @return
	 */
	public static SysCfgModule getSysConfigModule(String fdModelName) {
		SysCfgModule sysCfgModule = null;
		if (StringUtil.isNotNull(fdModelName)) {
			SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
			if (dict != null) {
				String url = dict.getUrl();
				if (StringUtil.isNotNull(url)) {
					// The URL's leading "/" leaves paths[0] empty, so "/sys/lbpm/engine/x.jsp"
					// first tries "/sys/lbpm/" and, if no module matches, "/sys/lbpm/engine/".
					String[] paths = url.split(TEMPLATE_PATH_SPLIT);
					if (paths.length < 3) {
						return sysCfgModule;
					}
					String modulePath = TEMPLATE_PATH_SPLIT + paths[1]
							+ TEMPLATE_PATH_SPLIT + paths[2]
							+ TEMPLATE_PATH_SPLIT;
					sysCfgModule = SysConfigs.getInstance()
							.getModule(modulePath);
					if (sysCfgModule == null && paths.length > 3) {
						modulePath = TEMPLATE_PATH_SPLIT + paths[1]
								+ TEMPLATE_PATH_SPLIT + paths[2]
								+ TEMPLATE_PATH_SPLIT + paths[3]
								+ TEMPLATE_PATH_SPLIT;
						sysCfgModule = SysConfigs.getInstance()
								.getModule(modulePath);
					}
				}
			} else {
				logger.error("无法获取fdModelName： " + fdModelName + "数据字典");
			}
		}
		return sysCfgModule;
	}

	/**
	 * 根据fdModelName获取模板的url
	 * 
	 * @param fdModelName
	 * @return
	 */
	public static String getTemplateUrl(String fdModelName) {
		// Returns "" when fdModelName is empty or has no dictionary entry. Otherwise it returns
		// the entry's URL, whatever that holds.
		String fdUrl = "";
		if (StringUtil.isNotNull(fdModelName)) {
			SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
			if (dict != null) {
				fdUrl = dict.getUrl();
			} else {
				logger.error("无法获取fdModelName： "
						+ fdModelName + "的数据字典");
			}
		}
		return fdUrl;
	}

	/**
	 * 根据模板类名获取该类的显示名称字段（displayProperty）
	 * 
	 * @param templateName
	 * @return 显示名称字段，如果返回是null，说明“ templateName”模板或者模板下不存在显示名称字段
	 */
	public static String getTemplateDisplayName(String templateName) {
		SysDictModel dict = SysDataDict.getInstance().getModel(templateName);
		if (dict == null) {
			return null;
		}
		String dispField = dict.getDisplayProperty();
		// getColumnName serves only as an existence check: a throw means the field isn't mapped,
		// so the code tries the declared display property, then "fdName", then "docSubject".
		try {
			HibernateUtil.getColumnName(
					ClassUtils.forName(templateName), dispField);
		} catch (Exception e) {
			logger.warn("模板" + templateName + "的显示名称" + dispField + "不存在");
			try {
				dispField = "fdName";
				HibernateUtil.getColumnName(
						ClassUtils.forName(templateName), dispField);
			} catch (Exception e2) {
				try {
					dispField = "docSubject";
					HibernateUtil.getColumnName(
							ClassUtils.forName(templateName), dispField);
				} catch (Exception e3) {
					logger.warn("模板的兼容name fdName，docSubject也不存在" + templateName
							+ "的显示名称" + dispField + "不存在，忽略该模板");
					// Returns null only when none of the three candidates is mapped; the first one
					// that is mapped is returned.
					return null;
				}
			}

		}

		return dispField;
	}

	/**
	 * 根据实例对象及其模板名称获取该文档的模板名称字段
	 * 
	 * @param templateModel
	 *            xxxModel
	 * @param templateName
	 *            （文档）模板名称
	 * @return 返回文档的模板名称,若无则返回null
	 */
	public static String getTemplateName(IBaseModel templateModel,
			String templateName) {
		String dispField = getTemplateDisplayName(templateName);
		if (dispField == null) {
			return null;
		}
		Object templateModelNameObj = null;
		try {
			templateModelNameObj = PropertyUtils.getProperty(templateModel,
					dispField);
		} catch (Exception e) {
			logger.warn("无法获取" + templateName + ",[modelName:" + dispField
					+ "]字段的值", e);
			return null;
		}
		if (templateModelNameObj == null) {
			logger.warn("无法获取" + templateName + ",[modelName:" + dispField
					+ "]字段的值");
			return null;
		}
		// The property value is cast to String, so the display field is expected to hold text.
		return (String) templateModelNameObj;
	}

	public static String getResourceString(String resourceKey) {
		if (StringUtil.isNull(resourceKey)) {
			return "";
		}
		String value = null;
		// A key containing ":" is looked up as given. A plain key is looked up in the
		// "sys-lbpmservice" bundle first, and if that finds nothing, in
		// "sys-lbpmservice-workflow".
		int bundleIndex = resourceKey.indexOf(':');
		if (bundleIndex > -1) {
			value = ResourceUtil.getString(resourceKey);
		} else {
			value = ResourceUtil.getString(resourceKey,
					"sys-lbpmservice");
		}
		if (StringUtil.isNull(value)) {
			value = ResourceUtil.getString(resourceKey,
					"sys-lbpmservice-workflow");
			if (StringUtil.isNull(value)) {
				// When no bundle has the key, the key itself is returned, so a non-empty key never
				// yields an empty string.
				return resourceKey;
			}
		}
		return value;
	}

	public static String getActionName(String actionName) {
		if (StringUtil.isNull(actionName)) {
			return "";
		}
		// Text before "%%" is a template with {0}, {1}… placeholders, and the ";"-separated keys
		// after it fill them in order. For example, "{0} to {1}%%k1;k2" becomes the texts of k1
		// and k2 joined by " to ". Any further "%%" parts are ignored.
		String[] kv = actionName.split("%%");
		if (kv.length == 1) {
			String info = getResourceString(kv[0]);
			if (StringUtil.isNotNull(info)) {
				return info;
			}
			return actionName;
		}

		String[] keys = kv[1].split(";");
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = getResourceString(keys[i]);
		}
		for (int i = 0; i < values.length; i++) {
			kv[0] = kv[0].replace("{" + i + "}", values[i]);
		}
		return kv[0];
	}
	
	/**
	 * 获取访问ip
	 * 
	 * @param request
	 * @return
	 */
	public static String getIpAddr(HttpServletRequest request) {
		// The x-forwarded-for header, when present, is returned unchanged and may list several
		// addresses; otherwise the socket's remote address is used.
		String ip = request.getHeader("x-forwarded-for");
		if (StringUtil.isNull(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}
}
