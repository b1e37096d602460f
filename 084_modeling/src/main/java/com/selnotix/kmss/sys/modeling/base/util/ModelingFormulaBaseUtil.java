/*
 * Helpers for the modeling formula engine: they run formula scripts, convert formula results to
 * typed values or display strings, and parse $-delimited field references in expressions to find
 * detail-table keys and query aliases. Scripts go through a rule provider built from the process
 * service manager, with the caller's parameter map consulted first for variables. The class also
 * loads or creates main models through the data-dictionary service bean for a model name. Service
 * beans are looked up from Spring on demand, and two of them are cached in fields after the first
 * lookup.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.exception.SettingError;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.action.TriggerActionConfig;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModelingFormulaBaseUtil {
	private static Logger logger = LoggerFactory.getLogger(ModelingFormulaBaseUtil.class);
	/**
	 * Filled on first call to getSysMetadataParser and shared by all callers afterwards.
	 */
	private static ISysMetadataParser sysMetadataParser = null;
	ISysFormRelevanceService sysFormRelevanceService;

	/**
	 * A new provider is built on every call around a NoExecutionEnvironment for the model, so
	 * rules run without a live process instance, and the LbpmFunction parser is registered so its
	 * functions can be used in scripts.
	 */
	public static IRuleProvider getRuleProvider(IBaseModel model) {
		ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
		IRuleProvider ruleProvider = processServiceManager.getRuleService().getRuleProvider(new NoExecutionEnvironment(model));
		ruleProvider.addRuleParser(LbpmFunction.class.getName());
		return ruleProvider;
	}

	public static ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	public ISysFormRelevanceService getSysFormRelevanceService() {
		if (sysFormRelevanceService == null) {
			sysFormRelevanceService = (ISysFormRelevanceService) SpringBeanUtil.getBean("sysFormRelevanceService");
		}
		return sysFormRelevanceService;
	}

	/**
	 * Returns null for a blank script without building a provider. Any failure is logged and
	 * rethrown as EvalException, so callers see a single exception type.
	 */
	public static Object parseValueScript(String script
			, Map<String, Object> params, IBaseModel model) throws Exception {
		if (StringUtil.isNull(script)) {
			return null;
		}
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("执行参数：" + params);
				logger.debug("执行公式：" + script);
			}
			// A null model is replaced with an empty ModelingAppModel so the rule provider always
			// gets an environment object.
			IRuleProvider ruleProvider = getRuleProvider(model == null ? new ModelingAppModel() : model);
			ruleProvider.addRuleParser(LbpmFunction.class.getName());
			RuleFact fact = new RuleFact(new ModelingAppModel());
			// Variables are resolved from params first and from the base provider only when the
			// key is absent.
			fact.addParameter(new ModelingFormulaVarProviderExtend(params));
			fact.setScript(script);
			fact.setReturnType("Object");
			return ruleProvider.executeRules(fact);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new EvalException(e);
		}
	}

	/*
	用于格式化 计算公式执行的结果
	 */
	public static Object formatValue(Object value, SysDictCommonProperty pro) throws ParseException {
		return formatValue(value, pro.getType());
	}

	/**
	 * A null value, or one whose text is blank, gives null. Numeric types are parsed from the
	 * value's text, so text that is not a number throws NumberFormatException. Types not listed
	 * are returned unchanged.
	 */
	public static Object formatValue(Object value, String type) throws ParseException {
		if (value == null) {
			return null;
		}
		if (StringUtil.isNull(value.toString())) {
			return null;
		}
		if ("Double".equalsIgnoreCase(type)) {
			return Double.valueOf(value.toString());
		} else if ("Integer".equalsIgnoreCase(type)) {
			return Double.valueOf(value.toString());
		} else if ("Long".equalsIgnoreCase(type)) {
			return Double.valueOf(value.toString());
		} else if ("Boolean".equalsIgnoreCase(type)) {
			return Boolean.valueOf(value.toString());
		} else if ("Integer".equalsIgnoreCase(type)) {
			return Double.valueOf(value.toString());
		} else if ("Long".equalsIgnoreCase(type)) {
			return Double.valueOf(value.toString());
		} else if ("Boolean".equalsIgnoreCase(type)) {
			return Double.valueOf(value.toString());
		} else if ("DateTime".equalsIgnoreCase(type) || "Date".equalsIgnoreCase(type) || "Time".equalsIgnoreCase(type)) {
			if (value instanceof JSONObject) {
				return JSONObject.toBean((JSONObject) value, Date.class);
			} else if (value instanceof String) {
				Object formatVal = null;
				if (value.toString().length() == 10) {
					formatVal = new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
				} else if (value.toString().length() == 16) {
					formatVal = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value.toString());
				} else if (value.toString().length() == 19) {
					formatVal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.toString());
				} else if (value.toString().length() == 5) {
					formatVal = new SimpleDateFormat("HH:mm").parse(value.toString());
				}
				return formatVal;
			}
		}
		return value;
	}

	/*
   用于格式化 计算公式执行的结果
    */
	public static String formatValueToString(Object o, String type) throws Exception {
		// The casts below need a String for RTF and a Date for Date, Time and DateTime, or they
		// throw ClassCastException.
		if (o == null) {
			return "";
		}
		// RTF类型
		if ("RTF".equalsIgnoreCase(type)) {
			return StringUtil.XMLEscape((String) o);
		}
		// 日期类型
		if ("Date".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "yyyy-MM-dd");
		}
		// 时间类型
		if ("Time".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "HH:mm");
		}

		if ("DateTime".equalsIgnoreCase(type)) {
			return DateUtil.convertDateToString((Date) o, "yyyy-MM-dd HH:mm");
		}

		if (o instanceof IBaseModel) {
			return ((IBaseModel) o).getFdId();
		}

		// Nulls are skipped and models become their fdId, joined with ";". For example [modelA,
		// null, "x"] gives "idA;x", and an empty list gives "".
		if (o instanceof List) {
			StringBuffer sb = new StringBuffer();
			List l = (List) o;
			if (!ArrayUtil.isEmpty(l)) {
				for (int i = 0; i < l.size(); i++) {
					Object oi = l.get(i);
					if (oi != null) {
						if (sb.length() > 0) {
							sb.append(";");
						}
						if (oi instanceof IBaseModel) {
							sb.append(((IBaseModel) oi).getFdId());
						} else {
							sb.append(oi.toString());
						}
					}
				}
			}
			return sb.toString();
		}
		return o.toString();
	}

	/**
	 * Returns the detail-table key of the first condition whose expression has no "#", meaning it
	 * refers to the current form rather than a preceding model. Returns null when no condition
	 * matches.
	 */
	public static String getDetailKey(List<?> where) {
		if (ArrayUtil.isEmpty(where)) {
			return null;
		}
		for (int i = 0; i < where.size(); i++) {
			WhereTarget item = (WhereTarget) where.get(i);
			String expression = item.getExpression().getValue();
			if (expression.indexOf("#") > -1) {
				continue;
			}
			// 附件类型取第一个"."之前的部分
			if (("Attachment".equals(item.getName().getType()) || "Attachment[]".equals(item.getName().getType()))) {
				int expIdx = expression.indexOf(".");
				if (expIdx > -1) {
					return expression.substring(0, expIdx);
				}
				continue;
			}
			String[] pks = getDetailPropKeys(expression);
			// Only references without a model id count here; those with one are handled by
			// getPreModelDetailKey.
			if (pks != null && pks[2] == null)
				return pks[0];
		}
		return null;
	}

	/**
	 * Mirror of getDetailKey for expressions that reference another model, marked by "#"; it
	 * returns the first detail key found.
	 */
	public static String getPreModelDetailKey(List<?> where) {
		if (ArrayUtil.isEmpty(where)) {
			return null;
		}
		for (int i = 0; i < where.size(); i++) {
			WhereTarget item = (WhereTarget) where.get(i);
			String expression = item.getExpression().getValue();
			if (expression.indexOf("#") < 0) {
				continue;
			}
			// 附件类型取"#"与第一个"."之间的部分
			if (("Attachment".equals(item.getName().getType()) || "Attachment[]".equals(item.getName().getType()))) {
				// For "m1#att.file" the part before the first "." is "m1#att", and the text after
				// "#" gives "att".
				int expIdx = expression.indexOf(".");
				if (expIdx > -1) {
					String fieldName = expression.substring(0, expIdx);
					int preIdx = fieldName.indexOf("#");
					fieldName = fieldName.substring(preIdx + 1);
					return fieldName;
				}
				continue;
			}
			String[] pks = getDetailPropKeys(expression);
			if (pks != null && pks[2] != null)
				return pks[0];
		}
		return null;
	}

	/**
	 * @param expr
	 *            原始公式
	 * @return 返回0：表单定义明细表key 返回1：明细表下字段，modelId#modelFdName 返回2：子表模板ID值
	 */
	public static String[] getDetailPropKeys(String expr) {
		char[] e = expr.toCharArray();
		int startIdx = -1;
		boolean isModeling = true;
		for (int i = 0; i < e.length; i++) {
			char c = e[i];
			if (startIdx != -1) {
				// A '$' seen while a segment is open closes it; the closing '$' never opens a new
				// segment.
				if (c == '$') {
					String fieldName = expr.substring(startIdx + 1, i);
					// 包含中文字符过滤
					String regEx = "[\u4e00-\u9fa5]";
					Pattern p = Pattern.compile(regEx);
					Matcher chinese = p.matcher(fieldName);
					// A segment containing CJK ideographs is a label, not a field. It only sets
					// whether the next field segment counts: it counts only if the label contains
					// the modeling-tool marker text.
					if (chinese.find()) {
						startIdx = -1;
						isModeling = fieldName.indexOf("建模工具") >= 0;
						continue;
					}
					// Segments with no "." are not detail fields and are ignored.
					if (!isModeling || fieldName.indexOf('.') <= -1) {
						startIdx = -1;
						continue;
					}
					String[] fields = fieldName.split("#");
					String modelId = null;
					// With no "#", fields has one element and modelId stays null. With more than
					// one "#", the text after the second is dropped.
					if (fields.length > 1) {
						modelId = fields[0];
						fieldName = fields[1];
					}
					String[] arr = new String[3];
					int index = fieldName.indexOf(".");
					arr[0] = fieldName.substring(0, index);
					arr[1] = fieldName.substring(index + 1);
					arr[2] = modelId;
					return arr;
				}
				continue;
			} else {
				// A ')' outside a segment ends any label's effect, so later segments count again.
				if (c == ')') {
					isModeling = true;
				}
				if (c == '$') {
					startIdx = i;
					continue;
				}
			}
		}
		return null;
	}

	public static ModelingAppModelMainBase newMainModel(TriggerActionContext context) throws Exception {
		// The behavior's target model takes priority over the action config. If neither gives both
		// a model name and an id, the error is logged and SettingError.NOT_FOUND_TAGERT_MODEL is
		// thrown.
		if (context.getBehavior() != null) {
			ModelingAppModel modelTarget = context.getBehavior().getModelTarget();
			return newMainModel(modelTarget.getFdMainModelName(), modelTarget.getFdId());
		}
		TriggerActionConfig config = context.getActionConfig();
		if (!StringUtil.isNull(config.getTargetAppModelName()) && !StringUtil.isNull(config.getTargetAppModelId())) {
			return newMainModel(config.getTargetAppModelName(), config.getTargetAppModelId());
		}
		logger.error("::获取不到该操作/触发下的目标表单，请查验配置是否正确 ");
		throw SettingError.NOT_FOUND_TAGERT_MODEL;
	}

	/**
	 * Creates a new, unsaved main model: the service bean named in the data dictionary for
	 * modelName initialises it from a request whose fdAppModelId parameter is the target id.
	 */
	public static ModelingAppModelMainBase newMainModel(String modelName, String targetFdId) throws Exception {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		IExtendDataService targetService = (IExtendDataService) SpringBeanUtil.getBean(dictModel.getServiceBean());
		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("fdAppModelId", targetFdId);
		return (ModelingAppModelMainBase) targetService.initModelSetting(requestContext);
	}

	/**
	 * Returns null for a blank name or id, or when no service bean is found. Otherwise it loads
	 * the saved record by id.
	 */
	public static ModelingAppModelMainBase findMainModel(String modelName, String modelId) throws Exception {
		if (StringUtil.isNull(modelName) || StringUtil.isNull(modelId)) {
			return null;
		}
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		IExtendDataService targetService = (IExtendDataService) SpringBeanUtil.getBean(dictModel.getServiceBean());
		if (targetService == null) {
			return null;
		}
		return (ModelingAppModelMainBase) targetService.findByPrimaryKey(modelId, modelName, true);
	}

	public static Date convertStringToDate(String strDate) {
		return convertStringToDate(strDate, null, null);
	}

	public static Date convertStringToDate(String strDate, String type, java.util.Locale locale) {
		if (StringUtil.isNull(strDate)) {
			return null;
		}
		// 纯数字按时间戳转换
		if (Pattern.matches("^\\d+$", strDate)) {
			return new Date(Long.valueOf(strDate));
		}
		if (locale == null) {
			locale = Locale.CHINA;
		}
		// 日期转换校验
		String PATTERN_CST_TIME = "(Mon|Tue|Wed|Thu|Fri|Sat|Sun)\\s(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s(\\d{2})\\s(\\d{2}):([0-5]\\d):([0-5]\\d)\\sCST\\s(\\d{4})";
		if (Pattern.matches(PATTERN_CST_TIME, strDate)) {
			locale = Locale.US;
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", locale);
			try {
				return sdf.parse(strDate);
			} catch (ParseException e) {
				throw new KmssRuntimeException(e);
			}
		}
		return DateUtil.convertStringToDate(strDate, type, locale);
	}

	/**
	 * Adds 23h 59m 59s to the given date. A date at midnight becomes the last second of the same
	 * day; a later time moves into the next day.
	 */
	public static Date getDateOfTheEndTime(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.HOUR, 23);
		c.add(Calendar.MINUTE, 59);
		c.add(Calendar.SECOND, 59);
		return c.getTime();
	}

	// 获取前置查询别名
	public static void getPreQueryNikeName(String expr, ArrayList<Map<String, Object>> nickNameList) {
		char[] e = expr.toCharArray();
		int startIdx = -1;
		for (int i = 0; i < e.length; i++) {
			char c = e[i];
			if (startIdx != -1) {
				if (c != '$') {
					continue;
				}
				String fieldName = expr.substring(startIdx + 1, i);
				if (fieldName.indexOf("*") > -1) {
					//此处存在这种格式 ：此表单$别名*别名.字段$
					Map<String, Object> nickNameMap = new HashMap();
					nickNameMap.put("nikeName", fieldName.split("\\*")[0]);
					// Only the text between the first and second "*" is kept, so "a*b*c" gives
					// field "b".
					nickNameMap.put("field", fieldName.split("\\*")[1]);
					nickNameList.add(nickNameMap);
				}
				startIdx = -1;
				continue;
			}
			if (c == '$') {
				startIdx = i;
				continue;
			}
		}
	}
}
