/*
 * Gets values for expressions about a business model, formats those values as strings, and runs
 * BeanShell scripts. An expression of the form $field$ is first read from the model's form
 * metadata, including sub-table columns written as $table.column$. If that yields null, the
 * expression is passed to the workflow rule provider instead. getDetailPropKeys picks the first
 * sub-table reference out of a larger expression, and parseValueScript evaluates a script with
 * named variables bound.
 */
package com.selnotix.kmss.sys.iassister.util;

import bsh.Interpreter;
import bsh.TargetError;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormulaUtil {

	private static Logger logger = LoggerFactory.getLogger(FormulaUtil.class);

	/**
	 * The provider runs against a NoExecutionEnvironment built from the model. The workflow
	 * function parser is added before the provider is returned, so scripts can use those
	 * functions.
	 */
	public static IRuleProvider getRuleProvider(IBaseModel model, ProcessServiceManager processServiceManager) {
		IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(
				new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		return ruleProvider;
	}
	
	public static IRuleProvider getRuleProvider(IBaseModel model) {
		// Looks up the workflow process service manager by bean name and delegates to the
		// two-argument overload.
		ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
		return getRuleProvider(model,processServiceManager);
	}

	public static boolean hasFlowModel(Object obj) {
		if (obj instanceof ISysWfMainModel || obj instanceof ISysWfMainForm) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Tries a direct field read first and falls back to the rule engine. The fallback also runs
	 * when the field exists but its value is null, and for any text that is not wrapped in $.
	 */
	public static Object getValueByExpression(IBaseModel model, String expression) {
		Object value = getFieldExpressionValue(model, expression);
		if(value == null) {
			IRuleProvider ruleProvider = getRuleProvider(model);
			RuleFact fact = new RuleFact(model);
			fact.setScript(expression);
			
			value = ruleProvider.executeRules(fact);
		}
		return value;
	}

	public static Object getFieldExpressionValue(IBaseModel model, String expression) {
		String fieldName = null;
		ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
				.getBean("sysMetadataParser");
		ISysFormRelevanceService sysFormRelevanceService = (ISysFormRelevanceService) SpringBeanUtil
				.getBean("sysFormRelevanceService");

		// Only text that starts and ends with $ is a field reference; "$amount$" gives the field
		// name "amount".
		if (expression.startsWith("$") && expression.endsWith("$")) {
			fieldName = expression.substring(1, expression.length() - 1);
		} else {
			return null;
		}
		try {
			SysDictModel dictModel = sysMetadataParser.getDictModel(model);
			if (dictModel == null) {
				// A model without form metadata has no fields to read, so the rule engine fallback
				// takes over.
				return null;
			}

			// A dotted name refers to a sub-table column; only the first dot splits it, so "a.b.c"
			// gives table "a" and column "b.c".
			if (fieldName.indexOf('.') > -1) {
				int index = fieldName.indexOf(".");
				String firstPropertyName = fieldName.substring(0, index);
				String subPropertyName = fieldName.substring(index + 1);
				SysDictCommonProperty commonProperty = dictModel.getPropertyMap()
						.get(firstPropertyName);

				// The part before the dot must be a sub-table property; otherwise no value is
				// read.
				if (!(commonProperty instanceof SysDictExtendSubTableProperty)) {
					return null;
				}
				Object subTable = sysMetadataParser.getFieldValue(model, firstPropertyName,
						false);
				if (subTable == null || !(subTable instanceof List)) {
					return null;
				}
				@SuppressWarnings("unchecked")
				List<?> subList = (List<?>) subTable;
				List<Object> vs = new ArrayList<>();

				// Each row is a map from column to value. Null cells are skipped, and
				// relevance-type columns are formatted through the relevance service.
				for (int i = 0; i < subList.size(); i++) {
					@SuppressWarnings("unchecked")
					Map<String, Object> row = (Map<String, Object>) subList.get(i);
					Object obj = row.get(subPropertyName);
					if(obj != null) {
						SysDictExtendSubTableProperty sub = (SysDictExtendSubTableProperty) commonProperty;
						SysDictCommonProperty sysDictCommonProperty = sub
								.getElementDictExtendModel().getPropertyMap()
								.get(subPropertyName);
						if (sysDictCommonProperty != null && "relevance"
								.equals(sysDictCommonProperty.getBusinessType())) {
							obj = sysFormRelevanceService.formatRelevanceInfo(obj);
						}
						
						vs.add(obj);
					}
				}
				// Gives null rather than an empty list when no row has a value, which sends the
				// caller to the rule engine.
				return vs.isEmpty() ? null : vs;
			}

			SysDictCommonProperty commonProperty = dictModel.getPropertyMap().get(fieldName);
			// Plain names are read only for extension properties on extension-data models; every
			// other property returns null.
			if (commonProperty instanceof SysDictExtendProperty
					&& model instanceof IExtendDataModel) {
				Object rtnVal = sysMetadataParser.getFieldValue(model, fieldName,
						true);
				if ("relevance".equals(commonProperty.getBusinessType())) {
					rtnVal = sysFormRelevanceService.formatRelevanceInfo(rtnVal);
				}
				return rtnVal;
			}
		} catch (Exception e) {
			// Failures are logged and end in null, so the caller falls back to the rule engine.
			logger.error("根据变量id获取表单数据时出错！");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 格式化变量值
	 * 
	 * @param o
	 *            值对象
	 * @param type
	 *            字符串型
	 * @return
	 * @throws Exception
	 */
	public static String formatValue(Object o, String type) throws Exception {
		// The type name is checked before the value's class, so "Date" casts the value to Date
		// whatever it is. Only when no type name matches do model ids, lists and toString apply.
		if (o == null) {
			return "";
		}
		if ("RTF".equalsIgnoreCase(type)) {
			return StringUtil.XMLEscape((String) o);
		} else if ("Date".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "yyyy-MM-dd");
		} else if ("Time".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "HH:mm");
		} else if ("DateTime".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "yyyy-MM-dd HH:mm");
		} else if (o instanceof IBaseModel) {
			return ((IBaseModel) o).getFdId();
		} else if(o instanceof List){
			// List items are joined with ";", models by id; a list of a model with id "x" and the
			// number 5 gives "x;5".
			StringBuffer sb = new StringBuffer();
			List l = (List)o;
			for(int i=0;i<l.size();i++) {
				if(sb.length()>0){
					sb.append(";");
				}
				if(l.get(i) instanceof IBaseModel){
					sb.append(((IBaseModel)l.get(i)).getFdId());
				}else{
					sb.append(l.get(i).toString());
				}
			}
			return sb.toString();
		}else {
			return o.toString();
		}
	}

	/**
	 * 获取表单详细字段
	 * 从表非中文字段
	 * 
	 * @param expr
	 * @return
	 */
	public static String[] getDetailPropKeys(String expr)
	{
		// Scans for $...$ pairs left to right and returns the first field name that holds a dot,
		// split at its first dot; when there is none it returns null.
		char[] e = expr.toCharArray();
		int startIdx = -1;

		for (int i = 0; i < e.length; i++)
		{
			char c = e[i];
			if (startIdx != -1)
			{
				if (c == '$')
				{
					String fieldName = expr.substring(startIdx + 1, i);
					// Fields that contain Chinese characters in this range are skipped, and
					// scanning resumes after their closing $.
					Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
					Matcher m = p.matcher(fieldName);
					if(m.find()) {
						startIdx = -1;
						continue;
					}
					// For "$a$+$dt.f$", "a" has no dot and is passed over, then "dt.f" gives
					// ["dt", "f"].
					if (fieldName.indexOf('.') > -1)
					{
						int index = fieldName.indexOf(".");
						String[] arr = new String[2];
						arr[0] = fieldName.substring(0, index);
						arr[1] = fieldName.substring(index + 1);
						return arr;
					}
					else
					{
						startIdx = -1;
					}

				}
			}
			else
			{
				if (c == '$')
				{
					startIdx = i;
				}
			}
		}
		return null;
	}

	public static Object parseValueScript(String script,
			Map<String, Object> params) throws Exception {
		// A null or empty script returns null without creating an interpreter.
		if (StringUtil.isNull(script)) {
			return null;
		}
		Interpreter interpreter = new Interpreter();
		// Each call gets its own interpreter, which uses the thread's context class loader so
		// scripts can resolve application classes.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {

			// 使用当前线程的上下文类加载器
			if (loader != null) {
				interpreter.setClassLoader(loader);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("执行参数：" + params);
				logger.debug("执行公式：" + script);
			}

			// Each entry becomes a script variable of the same name, so a param "x" is read as x
			// in the script.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				interpreter.set(entry.getKey(), entry.getValue());
			}
			Object obj = interpreter.eval(script);

			return obj;
		} catch (TargetError targetError) {
			targetError.printStackTrace();
			// An exception thrown inside the script is unwrapped, so the EvalException holds the
			// script's own exception, not the interpreter wrapper.
			throw new EvalException(targetError.getTarget());
		} catch (Exception e) {
			e.printStackTrace();
			throw new EvalException(e);
		} finally {
			if (loader != null) {
				// Resets the interpreter's class loader to null whether the evaluation succeeded
				// or failed.
				interpreter.setClassLoader(null);
			}
		}
	}
}
