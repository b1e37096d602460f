/*
 * Checks a formula script without real data. getDataList rejects scripts with unicode or a
 * blacklisted word, builds a FormulaParser with the request as context, registers extra functions
 * from funcs, and evaluates the script; ValidateVarGetter answers each variable with a sample
 * value of the type named by the "<var>.type" request parameter. The outcome becomes one node with
 * a success code, a localized message and, for some outcomes, confirm or forceMsg texts.
 */
package com.selnotix.kmss.sys.formula.web;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectTypeException;
import com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysFormulaValidate implements IXMLDataBean {
	private static final Logger logger = LoggerFactory.getLogger(SysFormulaValidate.class);

	/**
	 * Maps a declared type to a fixed sample value: "String", "string" and "RTF" to the text
	 * "String", Boolean to false, numeric types to 2, date and time types to the current time.
	 */
	private class ValidateVarGetter implements IForumlaVarProvider {
		@Override
		public Object getValue(Object contextData, String varName) throws Exception, VarNotFoundException {
			RequestContext requestInfo = (RequestContext) contextData;
			String type = requestInfo.getParameter(new StringBuilder(String.valueOf(varName)).append(".type").toString());
			boolean isArray = false;
			// A "[]" suffix asks for a list: "Integer[]" yields a one-element list holding Integer
			// 2.
			if (type.endsWith("[]")) {
				isArray = true;
				type = type.substring(0, type.length() - 2);
			}

			Object value = null;
			if ("String".equals(type) || "string".equals(type) || "RTF".equals(type)) {
				value = "String";
			} else if ("Boolean".equals(type)) {
				value = new Boolean(false);
			} else if ("Integer".equals(type) || "Int".equals(type)) {
				value = new Integer(2);
			} else if ("Long".equals(type)) {
				value = new Long(2);
			} else if ("Double".equals(type)) {
				value = new Double(2);
			} else if ("BigDecimal".equals(type)) {
				value = new BigDecimal(2);
			} else if ("Number".equals(type)) {
				value = new Double(2);
			} else if ("Date".equals(type) || "Date7".equals(type) || "Time".equals(type) || "DateTime".equals(type)) {
				value = new Date();
			} else if (type.startsWith("com.selnotix.kmss.")) {
				// a variable of a model type: only a model class is loaded (uninitialised) and made
				Class<?> clazz = Class.forName(type, false, IBaseModel.class.getClassLoader());
				// Classes outside IBaseModel, and unknown type names below, end in
				// VarNotFoundException for this variable.
				if (!IBaseModel.class.isAssignableFrom(clazz)) {
					throw new VarNotFoundException(varName);
				}
				// The model is built through its no-argument constructor, so a class lacking one
				// fails here.
				value = clazz.newInstance();
			} else {
				throw new VarNotFoundException(varName);
			}

			if (isArray) {
				List rtnVal = new ArrayList();
				rtnVal.add(value);
				return rtnVal;
			}

			return value;
		}
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnVal = new ArrayList();
		Map node = new HashMap();
		String msg = null;
		String confirm = null;
		String forceMsg = null;
		try {
			String script = requestInfo.getParameter("script");
			String type = requestInfo.getParameter("returnType");
			String funcs = requestInfo.getParameter("funcs");
			String model = requestInfo.getParameter("model");

			// Unicode and blacklist hits return at once with success "-1" and the localized
			// message; for a blacklist hit its {0} becomes the matched word.
			Boolean isContainUnicode = FormulaParser.isContainUnicode(script);
			if (isContainUnicode) {
				msg = "simulate.failure.containUnicode";
				String message = ResourceUtil.getString(msg, "sys-formula", requestInfo.getLocale());
				node.put("success", "-1");
				node.put("message", message);
				rtnVal.add(node);
				return rtnVal;
			}
			
			SysCommonSensitiveConfig config = SysCommonSensitiveConfig.newInstance();
			String blackList = config.getFormulaDeserializeBlacklist();
			if(StringUtil.isNotNull(blackList)) {
				String[] blackArray = blackList.split(";");
				for(int i=0; i<blackArray.length; i++) {
					if(script.contains(blackArray[i])) {
						msg = "simulate.failure.blackList";
						logger.error("{} {}", "执行公式出错："+script, "公式中包含黑名单配置中的敏感词："+blackArray[i]);
						String message = ResourceUtil.getString(msg, "sys-formula", requestInfo.getLocale());
						node.put("success", "-1");
						node.put("message", message.replace("{0}", blackArray[i]));
						rtnVal.add(node);
						return rtnVal;
					}
				}
			}
			
			// The request is given as context; ValidateVarGetter expects its context to be a
			// RequestContext.
			FormulaParser parser = FormulaParser.getInstance(requestInfo, new ValidateVarGetter(), model);
			// Each ';'-separated name in funcs is registered on the parser before the script is
			// evaluated.
			if (StringUtil.isNotNull(funcs)) {
				String[] funcArr = funcs.split(";");
				for (int i = 0; i < funcArr.length; i++) {
					parser.addPropertiesFunc(funcArr[i]);
				}
			}
			Object value = parser.parseValueScript(script, type);
			if (value == null) {
				msg = "validate.nullValue";
				confirm = "validate.confirm.nullValueConfirm";
				node.put("success", "0");
			} else {
				// A result whose class name, or whose first list element's class name, contains
				// "CGLIB" counts as success without its text being inspected.
				boolean isLazy = false;
				if (value instanceof List) {
					List temp = (List) value;
					if (temp.size() > 0 && temp.get(0) != null
							&& temp.get(0).getClass().getName().contains("CGLIB")) {
						isLazy = true;
					}
				} else if (value.getClass().getName().contains("CGLIB")) {
					isLazy = true;
				}

				if (isLazy) {
					msg = "validate.success";
					node.put("success", "1");
				} else {
					//这里为了避免特殊表达式，比如if(功能字段,"测试","testName")，这类表达式正常执行了，
					//但执行结果是undefined,这类状态算作测试失败状态
					String undefined = "void";
					// Example: a script without "void" whose result prints as "void" gets success
					// "0" and a confirm; if the script itself contains "void", the result text is
					// not checked.
					if(script.indexOf(undefined) != -1) {
						msg = "validate.success";
						node.put("success", "1");
					} else if(value.toString().indexOf(undefined) != -1) {
						msg = "validate.failure.evalError";
						confirm = "validate.failure.evalErrorConfirm";
						node.put("success", "0");
					} else {
						msg = "validate.success";
						node.put("success", "1");
					}
				}
			}
		} catch (Exception e) {
			// Exception outcomes: a return-type error gives "-1" plus a forceMsg text, an
			// EvalException gives "0" plus a confirm, anything else "-1" with only the error
			// logged.
			if (e instanceof KmssUnExpectTypeException) {
				msg = "validate.failure.rtnTypeError";
				forceMsg = "validate.failure.rtnTypeError.force";
				logger.debug("", e);
				node.put("success", "-1");
			} else if (e instanceof EvalException) {
				msg = "validate.failure.evalError";
				confirm = "validate.failure.evalErrorConfirm";
				logger.debug("", e);
				node.put("success", "0");
			} else {
				msg = "validate.failure";
				logger.error(e.toString());
				node.put("success", "-1");
			}
		}

		// The reply is always a single node; on a normal run it holds message, then forceMsg and
		// confirm only when set.
		node.put("message", ResourceUtil.getString(msg, "sys-formula", requestInfo.getLocale()));

		if (forceMsg != null) {
			node.put("forceMsg", ResourceUtil.getString(forceMsg, "sys-formula", requestInfo.getLocale()));
		}

		if (confirm != null) {
			node.put("confirm", ResourceUtil.getString(confirm, "sys-formula", requestInfo.getLocale()));
		}

		rtnVal.add(node);

		return rtnVal;
	}

}
