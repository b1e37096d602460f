package com.selnotix.kmss.sys.notify.webservice;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsOrgService;
import com.selnotix.kmss.sys.webservice2.thread.SysWebserviceLogThreadLocal;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helpers shared by the to-do web services: resolving the target organisations to persons,
 * checking required context properties and tagging a to-do with the organisation (corpId) of the
 * calling Lding application.
 */
public class SysNotifyTodoWebServiceUtil {

	private static final Log logger = LogFactory.getLog(SysNotifyTodoWebServiceUtil.class);

	/**
	 * The persons named by the JSON (one organisation, or a "[...]" list): persons are kept,
	 * other organisations are expanded to their persons; null for empty input.
	 */
	@SuppressWarnings("unchecked")
	public static List<?> parseOrgToPersons(String jsonPerson) throws Exception {
		if (StringUtil.isNull(jsonPerson)) {
			return null;
		}
		ISysWsOrgService sysWsOrgService = (ISysWsOrgService) SpringBeanUtil
				.getBean("sysWsOrgService");
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService");
		List orgList = null;
		if (jsonPerson.indexOf("[") > -1) {
			orgList = sysWsOrgService.findSysOrgList(jsonPerson);
		} else {
			orgList = new ArrayList();
			SysOrgElement element = sysWsOrgService.findSysOrgElement(jsonPerson);
			if (element != null) {
				orgList.add(element);
			}
		}
		if (orgList != null && !orgList.isEmpty()) {
			boolean isPerson = true;
			List expandList = new ArrayList();
			List personList = new ArrayList();
			for (int i = 0; i < orgList.size(); i++) {
				SysOrgElement org = (SysOrgElement) orgList.get(i);
				if (org.getFdOrgType() != SysOrgConstant.ORG_TYPE_PERSON) {
					expandList.add(org);
					isPerson = false;
				} else {
					personList.add(sysOrgCoreService.format(org));
				}
			}
			if (!isPerson) {
				expandList = sysOrgCoreService.expandToPerson(expandList);
			}
			if (!expandList.isEmpty()) {
				personList.addAll(expandList);
				orgList = personList;
			}
		}
		return orgList;
	}

	/**
	 * A blank String or "null", an Integer 0 or a null value counts as empty.
	 */
	public static boolean isNullProperty(Object obj, String name) throws Exception {
		Object value = PropertyUtils.getProperty(obj, name);
		if (value instanceof String) {
			return StringUtil.isNull((String) value) || "null".equalsIgnoreCase((String) value);
		}
		if (value instanceof Integer) {
			return ((Integer) value).intValue() == 0;
		}
		return value == null;
	}

	/**
	 * With the Lding licence, adds the organisation's corpId to the to-do's extend content, taken
	 * from the application name or else from the calling account; nothing when the context
	 * already carries one.
	 */
	public static void setLdingCorpId(SysNotifyTodo todo, NotifyContextImp notifyContext) {
		try {
			if (!"true".equals(LicenseUtil.get("license-lding"))) {
				return;
			}
			if (StringUtil.isNotNull(getCorpIdFromExtendContent(notifyContext))) {
				return;
			}
			String corpId = getCorpId("com.selnotix.kmss.lding.oapi.model.LdingOapiAppOrg",
					"ldingOapiAppOrg.fdAppName", todo.getFdAppName());
			if (StringUtil.isNull(corpId)) {
				HttpServletRequest request = Plugin.currentRequest();
				if (request == null) {
					logger.error("获取不到request信息");
					return;
				}
				corpId = getCorpId("com.selnotix.kmss.lding.oapi.model.LdingOapiSystem",
						"ldingOapiSystem.fdAccount", getUsername(request));
			}
			if (StringUtil.isNotNull(corpId)) {
				JSONArray extendContents = new JSONArray();
				if (StringUtil.isNotNull(todo.getFdExtendContent())) {
					extendContents = JSONArray.fromObject(todo.getFdExtendContent());
				}
				JSONObject o = new JSONObject();
				o.put("key", "sysCorpid");
				o.put("valueMode", "value");
				o.put("value", corpId);
				o.put("title", "钉钉组织");
				extendContents.add(o);
				todo.setFdExtendContent(extendContents.toString());
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}

	private static String getCorpIdFromExtendContent(NotifyContextImp notifyContext) {
		JSONArray extendContent = notifyContext.getFdExtendContent();
		if (extendContent == null) {
			return null;
		}
		for (int i = 0; i < extendContent.size(); i++) {
			JSONObject o = extendContent.getJSONObject(i);
			if ("sysCorpid".equals(o.getString("key"))) {
				return o.getString("value");
			}
		}
		return null;
	}

	/**
	 * The fdDtCorpId of the console organisation of the first record of the model whose property
	 * equals the value.
	 */
	private static String getCorpId(String modelName, String property, String value) {
		if (StringUtil.isNull(value)) {
			return null;
		}
		ISysNotifyTodoService sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil
				.getBean("sysNotifyTodoService");
		HQLInfo info = new HQLInfo();
		info.setModelName(modelName);
		info.setWhereBlock(property + " = :value");
		info.setParameter("value", value);
		try {
			List<IBaseModel> list = sysNotifyTodoService.findList(info);
			if (list == null || list.isEmpty()) {
				return null;
			}
			String orgId = (String) PropertyUtils.getProperty(list.get(0), "fdOrgId");
			IBaseModel ldingConsoleOrg = sysNotifyTodoService.findByPrimaryKey(orgId,
					"com.selnotix.kmss.lding.console.model.LdingConsoleOrg", true);
			return (String) PropertyUtils.getProperty(ldingConsoleOrg, "fdDtCorpId");
		} catch (Exception e) {
			logger.error(e);
		}
		return null;
	}

	/**
	 * The user of the Basic authorization header, else the one the web-service layer left in the
	 * thread (which is cleared).
	 */
	private static String getUsername(HttpServletRequest request) {
		String header = request.getHeader("Authorization");
		if (header != null && header.startsWith("Basic ")) {
			try {
				String token = new String(Base64.getDecoder().decode(header.substring(6)),
						"UTF-8");
				int delim = token.indexOf(":");
				if (delim > -1) {
					return token.substring(0, delim);
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
		String username = SysWebserviceLogThreadLocal.getUsername();
		SysWebserviceLogThreadLocal.setUsername(null);
		return username;
	}
}
