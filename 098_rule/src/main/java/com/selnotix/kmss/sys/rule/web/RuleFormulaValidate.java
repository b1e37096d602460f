/*
 * Checks whether a rule formula sent in the request evaluates. It builds a RuleEngineParser with a
 * variable provider that returns sample values, registers any extra functions, and parses the
 * script against the requested return type. The outcome becomes one map in the returned list, with
 * a success code ("1", "0" or "-1"), a localized message and, for null results and evaluation
 * errors, a localized confirm text.
 */
package com.selnotix.kmss.sys.rule.web;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectTypeException;
import com.selnotix.kmss.sys.rule.parser.RuleEngineParser;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleFormulaValidate implements IXMLDataBean {

	private static final Log logger = LogFactory.getLog(RuleFormulaValidate.class);

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnVal = new ArrayList();
		Map node = new HashMap();

		String msg = null;
		String confirm = null;

		try {
			String script = requestInfo.getParameter("script");
			String type = requestInfo.getParameter("returnType");
			String funcs = requestInfo.getParameter("funcs");
			String model = requestInfo.getParameter("model");

			// The inner provider's getValue casts its context data to RequestContext and reads the
			// variable types from it.
			RuleEngineParser parser = RuleEngineParser.getInstance(requestInfo,new RuleValidateVarGetter(), model, null);
			if (StringUtil.isNotNull(funcs)) {
				// The funcs parameter is a semicolon-separated list; for example, "a;b" registers
				// two functions.
				String fs[] = funcs.split(";");
				for (int i = 0; i < fs.length; i++) {
					parser.addPropertiesFunc(fs[i]);
				}
			}
			Object value = parser.parseValueScript(script, type);
			// A null result gives "0" with a confirm text rather than "-1".
			if (value == null) {
				msg = "validate.nullValue";
				confirm = "validate.confirm.nullValueConfirm";
				node.put("success", "0");
			} else {
				msg = "validate.success";
				node.put("success", "1");

			}

		} catch (Exception e) {
			// A return type mismatch gives "-1" with no confirm text. An evaluation error gives
			// "0" with a confirm text. Any other exception is logged at error level and gives
			// "-1".
			if (e instanceof KmssUnExpectTypeException) {
				msg = "validate.failure.rtnTypeError";
				logger.debug(e);
				node.put("success", "-1");
			} else if (e instanceof EvalException) {
				msg = "validate.failure.evalError";
				confirm = "validate.failure.evalErrorConfirm";
				logger.debug(e);
				node.put("success", "0");
			} else {
				msg = "validate.failure";
				logger.error(e);
				node.put("success", "-1");
			}

		}
		// Every path sets msg, so the message key is always filled. The confirm text is added only
		// when a branch set confirm.
		node.put("message", ResourceUtil.getString(msg, "sys-rule", requestInfo.getLocale()));
		if (confirm != null) {
			node.put("confirm", ResourceUtil.getString(confirm, "sys-rule", requestInfo.getLocale()));
		}
		rtnVal.add(node);
		return rtnVal;
	}

	/**
	 * Supplies a sample value for each variable, based on the type passed in the
	 * request as "&lt;varName&gt;.type", so the formula can be evaluated for validation.
	 */
	private class RuleValidateVarGetter implements IForumlaVarProvider {
		@Override
		public Object getValue(Object contextData, String varName) throws Exception, VarNotFoundException {
			RequestContext requestInfo = (RequestContext) contextData;
			// Each variable's type comes from the parameter "<varName>.type". A "[]" suffix marks
			// an array, so "Long[]" is read as "Long" with isArray set.
			String type = requestInfo.getParameter(varName + ".type");
			boolean isArray = false;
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
			} else if ("Date".equals(type) || "Time".equals(type) || "DateTime".equals(type)) {
				value = new Date();
			} else {
				// Other types are accepted only under this package prefix and only when the class
				// implements IBaseModel. The class is loaded without initialising it and then
				// built with its no-argument constructor.
				if (type.startsWith("com.selnotix.kmss.")) {
					// a variable of a model type: only a model class is loaded (uninitialised) and made
					Class clazz = Class.forName(type, false, IBaseModel.class.getClassLoader());
					if (!IBaseModel.class.isAssignableFrom(clazz)) {
						throw new VarNotFoundException(varName);
					}
					value = clazz.newInstance();
				} else {
					throw new VarNotFoundException(varName);
				}
			}
			// For an array type, the single sample value is wrapped in a one-element list, so
			// "Long[]" yields a list holding Long 2.
			if (isArray) {
				List rtnVal = new ArrayList();
				rtnVal.add(value);
				return rtnVal;
			} else {
				return value;
			}

		}
	}

}
