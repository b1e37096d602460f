/*
 * Serves two request kinds for a formula page. By default formulaSimula runs a formula script for
 * real: after rejecting scripts with unicode or a blacklisted word, it turns the remaining request
 * parameters into a JSON variable map, evaluates the script through FormulaParserByJS with
 * SimulateVarGetter reading that map, and returns a status node followed by any result flattened
 * by formatReturnVal into fdId/fdName entries. With requestType getFdHandlerRoleInfoIds it instead
 * returns an org element's id and name joined with those of its posts.
 */
package com.selnotix.kmss.sys.formula.web;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.formula.parser.FormulaParserByJS;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectTypeException;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysFormulaSimulateByJS implements IXMLDataBean {
	private static final Logger logger = LoggerFactory.getLogger(SysFormulaSimulateByJS.class);

	/**
	 * 规则匹配时此处的值是不需要的
	 */
	private static final Set<String> paramsExcept = new HashSet<String>();
	static {
		// These names are never copied into the variable map, so the script text and routing
		// parameters cannot be read as formula variables.
		paramsExcept.add("script");
		paramsExcept.add("method");
		paramsExcept.add("s_bean");
		paramsExcept.add("s_ajax");
	}

	/**
	 * Looks a variable up by name in a JSONObject context; any other or null context yields an
	 * empty string, and an absent name yields whatever JSONObject.get returns.
	 */
	private class SimulateVarGetter implements IForumlaVarProvider {
		@Override
		public Object getValue(Object contextData, String varName) throws Exception, VarNotFoundException {
			if (contextData != null && contextData instanceof JSONObject) {
				JSONObject jsonData = JSONObject.fromObject(contextData);
				return jsonData.get(varName);
			}
			return "";
		}
	}

	@Override
	public List getDataList(RequestContext requestContext) throws Exception {
		String strRequestType = requestContext.getParameter("requestType");
		// Any other or missing requestType runs the simulation.
		if ("getFdHandlerRoleInfoIds".equals(strRequestType)) {
			return getFdHandlerRoleInfoIds(requestContext);
		} else {
			return formulaSimula(requestContext);
		}
	}

	public List formulaSimula(RequestContext requestContext) throws Exception {
		List rtnVal = new ArrayList();
		Map node = new HashMap();
		String msg = null;
		String confirm = null;

		Object result = null;
		try {
			String script = requestContext.getParameter("script");
			String type = requestContext.getParameter("returnType");

			// Both checks run only for a non-empty script, and each ends the request at once with
			// success "-1" and no result entries.
			if (StringUtil.isNotNull(script)) {
				Boolean isContainUnicode = FormulaParser.isContainUnicode(script);
				if (isContainUnicode) {
					msg = "simulate.failure.containUnicode";
					String message = ResourceUtil.getString(msg, "sys-formula", requestContext.getLocale());
					node.put("success", "-1");
					node.put("message", message);
					rtnVal.add(node);
					return rtnVal;
				}

				SysCommonSensitiveConfig config = SysCommonSensitiveConfig.newInstance();
				String blackList = config.getFormulaDeserializeBlacklist();
				if (StringUtil.isNotNull(blackList)) {
					String[] blackArray = blackList.split(";");
					for (int i = 0; i < blackArray.length; i++) {
						if (script.contains(blackArray[i])) {
							msg = "simulate.failure.blackList";
							logger.error("{} {}", "执行公式出错：" + script, "公式中包含黑名单配置中的敏感词：" + blackArray[i]);
							String message = ResourceUtil.getString(msg, "sys-formula", requestContext.getLocale());
							node.put("success", "-1");
							// The localized message has its {0} replaced by the matched word.
							node.put("message", message.replace("{0}", blackArray[i]));
							rtnVal.add(node);
							return rtnVal;
						}
					}
				}
			}

			Enumeration<?> ele = requestContext.getRequest().getParameterNames();

			JSONObject returnData = new JSONObject();
			while (ele.hasMoreElements()) {
				String key = ele.nextElement().toString();
				if (paramsExcept.contains(key)) {
					continue;
				}
				// Companion "<name>.scriptJstype" parameters carry a type, not a variable: for
				// name "amount" the value of "amount.scriptJstype" is passed with it to
				// FormulaParserByJS.formatValue.
				if (key.endsWith(".scriptJstype")) {
					continue;
				}
				String value = requestContext.getParameter(key);
				String scriptJstype = requestContext
						.getParameter(key + ".scriptJstype");
				Object newValue = FormulaParserByJS.formatValue(value,
						scriptJstype);
				returnData.put(key, newValue);
			}

			FormulaParser parse = FormulaParserByJS.getInstance(returnData,
					new SimulateVarGetter(), null);

			// Status codes: "1" for a non-null result, "0" for a null result or an EvalException,
			// both with a confirm text, and "-1" for a return-type error or any other failure.
			result = parse.parseValueScript(script, type);
			if (result == null) {
				msg = "simulate.nullValue";
				confirm = "simulate.confirm.nullValueConfirm";
				node.put("success", "0");
			} else {
				msg = "simulate.success";
				node.put("success", "1");
			}
		} catch (Exception e) {
			if (e instanceof KmssUnExpectTypeException) {
				msg = "validate.failure.rtnTypeError";
				logger.debug("", e);
				node.put("success", "-1");
			} else if (e instanceof EvalException) {
				msg = "simulate.failure.evalError";
				confirm = "simulate.failure.evalErrorConfirm";
				logger.debug("", e);
				node.put("success", "0");
			} else {
				msg = "simulate.failure";
				logger.error(e.toString());
				node.put("success", "-1");
			}
		}

		// The status node is always first in the list; result entries, if any, follow it.
		node.put("message", ResourceUtil.getString(msg, "sys-formula", requestContext.getLocale()));
		if (confirm != null) {
			node.put("confirm", ResourceUtil.getString(confirm, "sys-formula", requestContext.getLocale()));
		}
		rtnVal.add(node);

		if (result != null) {
			Map dataMap = new HashMap();
			formatReturnVal(result, dataMap, rtnVal);
		}
		return rtnVal;
	}

	public void formatReturnVal(Object data, Map hashMap, List rtnList)
			throws IOException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// The map argument is replaced at once, so every entry added here is a fresh map and the
		// caller's map stays empty.
		hashMap = new HashMap();
		// Null, empty strings, the text "[]" and empty lists add nothing.
		if (data == null) {
			return;
		}
		if (data instanceof String && StringUtil.isNull((String) data)) {
			return;
		}

		if (data instanceof String && "[]".equals(data)) {
			return;
		}

		if (data instanceof List && ((List) data).size() == 0) {
			return;
		}

		// Lists are flattened recursively, so [a, [b]] adds entries for a and b in order.
		if (data instanceof List) {
			List list = (List) data;
			for (Object obj : list) {
				formatReturnVal(obj, hashMap, rtnList);
			}
		} else if (data instanceof Map) {
			Map map = (Map) data;
			// A map is added as is, and only when it has both fdId and fdName; other maps are
			// dropped.
			if (map.containsKey("fdId") && map.containsKey("fdName")) {
				rtnList.add(map);
			}
		} else if (data instanceof BaseModel) {
			if (PropertyUtils.isReadable(data, "fdId")) {
				hashMap.put("fdId", PropertyUtils.getProperty(data, "fdId"));
			}
			if (PropertyUtils.isReadable(data, "fdName")) {
				hashMap.put("fdName", PropertyUtils.getProperty(data, "fdName"));
			}
			rtnList.add(hashMap);
		} else if (data instanceof Date) {
			// Dates use DateUtil.PATTERN_DATETIME and, like plain scalars, put the same text in
			// both fdId and fdName; types not matched here add nothing.
			String dateStr = DateUtil.convertDateToString((Date) data,
					DateUtil.PATTERN_DATETIME);
			hashMap.put("fdId", dateStr);
			hashMap.put("fdName", dateStr);
			rtnList.add(hashMap);
		} else if (data instanceof String || data instanceof Number
				|| data instanceof Boolean || data instanceof Character) {
			hashMap.put("fdId", data);
			hashMap.put("fdName", data);
			rtnList.add(hashMap);
		}
	}

	private List getFdHandlerRoleInfoIds(RequestContext requestInfo) throws Exception {
		String sysOrgElementFdId = requestInfo.getParameter("fdId");
		List list = new ArrayList();
		Map obj = new HashMap();
		obj.put("type", "error");
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		// The looked-up element is passed through format before use; a null result leaves the
		// builder empty and the reply type "error".
		SysOrgElement sysOrgPerson = sysOrgCoreService.format(sysOrgCoreService.findByPrimaryKey(sysOrgElementFdId, SysOrgElement.class, false));
		StringBuilder fdHandlerRoleInfoIds = new StringBuilder();
		if (sysOrgPerson != null) {
			// Produces "id|name" followed by ";id|name" per post, e.g. "p1|N1;q1|N2".
			fdHandlerRoleInfoIds.append(sysOrgPerson.getFdId())
					.append("|")
					.append(sysOrgPerson.getFdName());
			List<?> currentUserPost = sysOrgPerson.getFdPosts();
			for (Iterator<?> it = currentUserPost.iterator(); it.hasNext();) {
				SysOrgElement post = (SysOrgElement) it.next();
				fdHandlerRoleInfoIds.append(";").append(post.getFdId())
						.append("|").append(post.getFdName());
			}
		}
		if (fdHandlerRoleInfoIds.length() > 0) {
			obj.put("type", "ok");
			obj.put("handlerRoleInfoIds", fdHandlerRoleInfoIds.toString());
		}
		list.add(obj);
		return list;
	}
}
