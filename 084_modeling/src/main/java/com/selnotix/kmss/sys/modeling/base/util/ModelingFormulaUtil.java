package com.selnotix.kmss.sys.modeling.base.util;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads form field values of modeling records and evaluates formulas against them.
 * <p>
 * A formula refers to fields as "$name$". Besides the fields of the current record it may refer
 * to a record found by a preceding lookup ("$modelId#field$" or "$modelId#detail.field$"), to a
 * preceding query by its alias ("$alias*alias.field$") and to the current detail row
 * ("$detail.field$"). Those values are taken from the preceding record, the executeJSON entries
 * (preModelRows, preQueryMap, currentRows) and handed to the formula as variables.
 */
public class ModelingFormulaUtil extends ModelingFormulaBaseUtil {

	private static final Logger logger = LoggerFactory.getLogger(ModelingFormulaUtil.class);

	/**
	 * The field's value as a model, list or plain value.
	 */
	public static Object getValue(String field, IBaseModel model) throws Exception {
		return getValue(field, model, false);
	}

	/**
	 * The field's value; with returnPrimary a referenced record is given by its id.
	 */
	public static Object getValue(String field, IBaseModel model, boolean returnPrimary) throws Exception {
		if (model == null || StringUtil.isNull(field)) {
			return null;
		}
		return getSysMetadataParser().getFieldValue(model, field, returnPrimary);
	}

	/**
	 * The field's value as text: dates by the field's type, records by their id, lists joined by
	 * ";". Empty when the field has no value.
	 */
	public static String getStringValue(String field, IBaseModel model) throws Exception {
		Object value = getValue(field, model);
		String type = null;
		SysDictCommonProperty property = getProperty(model, field);
		if (property != null) {
			type = property.getType();
		}
		if (value instanceof Date && StringUtil.isNull(type)) {
			type = "DateTime";
		}
		return formatValueToString(value, type);
	}

	private static SysDictCommonProperty getProperty(IBaseModel model, String field) throws Exception {
		if (model == null || StringUtil.isNull(field)) {
			return null;
		}
		SysDictModel dictModel = getSysMetadataParser().getDictModel(model);
		if (dictModel == null) {
			return null;
		}
		return dictModel.getPropertyMap().get(field);
	}

	/**
	 * The rows of a detail table of the record, each a map of column to value; empty when there
	 * are none.
	 */
	@SuppressWarnings("unchecked")
	public static List<HashMap> getDetailRows(IBaseModel model, String detailId) throws Exception {
		if (model instanceof IExtendDataModel && StringUtil.isNotNull(detailId)) {
			IExtendDataModel dataModel = (IExtendDataModel) model;
			if (dataModel.getExtendDataModelInfo() != null) {
				Object rows = dataModel.getExtendDataModelInfo().getModelData().get(detailId);
				if (rows instanceof List) {
					return (List<HashMap>) rows;
				}
			}
		}
		return Collections.emptyList();
	}

	/**
	 * The attachment keys held by one attachment column in each row of a detail table.
	 */
	public static List<String> getDetailAttValue(String field, ModelingAppModelMainBase model, String detailId)
			throws Exception {
		List<String> keys = new ArrayList<String>();
		for (HashMap row : getDetailRows(model, detailId)) {
			Object value = row.get(field);
			if (value != null && StringUtil.isNotNull(value.toString())) {
				keys.add(value.toString());
			}
		}
		return keys;
	}

	/**
	 * The value of a field expression "$field$" (the variables given first); null for any other
	 * expression.
	 */
	public static Object getFieldExpressionValue(IBaseModel model, String expression, Map<String, Object> params)
			throws Exception {
		if (StringUtil.isNull(expression) || expression.length() < 3 || !expression.startsWith("$")
				|| !expression.endsWith("$")) {
			return null;
		}
		String field = expression.substring(1, expression.length() - 1);
		if (field.indexOf('$') > -1) {
			return null;
		}
		if (params != null && params.containsKey(field)) {
			return params.get(field);
		}
		return getValue(field, model);
	}

	public static Object getValueByExpression(IBaseModel model, String expression) throws Exception {
		return getValueByExpression(model, expression, null, null, null);
	}

	public static Object getValueByExpression(IBaseModel model, String expression, IBaseModel target)
			throws Exception {
		return getValueByExpression(model, expression, target, null, null);
	}

	public static Object getValueByExpression(IBaseModel model, String expression, IBaseModel target,
			ModelingAppModelMainBase preModel) throws Exception {
		return getValueByExpression(model, expression, target, null, preModel);
	}

	/**
	 * Evaluates the formula against the current record. target is the record being written,
	 * executeJSON may carry currentRows, preModelRows and preQueryMap, preModel is the record found
	 * by a preceding lookup. A blank formula gives null.
	 */
	public static Object getValueByExpression(IBaseModel model, String expression, IBaseModel target,
			JSONObject executeJSON, ModelingAppModelMainBase preModel) throws Exception {
		if (StringUtil.isNull(expression)) {
			return null;
		}
		Map<String, Object> params = buildVars(expression, executeJSON, preModel);
		Object value = getFieldExpressionValue(model, expression, params);
		if (value != null) {
			return value;
		}
		IBaseModel current = model == null ? target : model;
		IRuleProvider ruleProvider = getRuleProvider(current);
		RuleFact fact = new RuleFact(current);
		fact.addParameter(new ModelingFormulaVarProviderExtend(params));
		fact.setScript(expression);
		fact.setReturnType("Object");
		ModelingDynamicFormula.dealModelingDynamicExpression(fact, current, expression, target);
		return ruleProvider.executeRules(fact);
	}

	/**
	 * The formula's value for display; null when it cannot be evaluated.
	 */
	public static Object getValueByExpressionForShow(ModelingAppModelMainBase model, String expression) {
		try {
			return getValueByExpression(model, expression);
		} catch (Exception e) {
			logger.warn("公式计算失败：" + expression, e);
			return null;
		}
	}

	/**
	 * The variables of the "$...$" references that do not name a field of the current record.
	 */
	private static Map<String, Object> buildVars(String expression, JSONObject executeJSON,
			ModelingAppModelMainBase preModel) throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		Map currentRow = executeJSON == null ? null : (Map) executeJSON.get("currentRows");
		Map preModelRow = executeJSON == null ? null : (Map) executeJSON.get("preModelRows");
		Map preQueryMap = executeJSON == null ? null : (Map) executeJSON.get("preQueryMap");
		int start = -1;
		for (int i = 0; i < expression.length(); i++) {
			if (expression.charAt(i) != '$') {
				continue;
			}
			if (start < 0) {
				start = i;
				continue;
			}
			String name = expression.substring(start + 1, i);
			start = -1;
			if (name.isEmpty() || vars.containsKey(name)) {
				continue;
			}
			int sharp = name.indexOf('#');
			int star = name.indexOf('*');
			int dot = name.indexOf('.');
			if (sharp > -1) {
				String field = name.substring(sharp + 1);
				int fieldDot = field.indexOf('.');
				if (fieldDot > -1 && preModelRow != null) {
					vars.put(name, preModelRow.get(field.substring(fieldDot + 1)));
				} else if (preModel != null) {
					vars.put(name, getValue(field, preModel));
				}
			} else if (star > -1) {
				Object found = preQueryMap == null ? null : preQueryMap.get(name.substring(0, star));
				String path = name.substring(star + 1);
				int pathDot = path.indexOf('.');
				String field = pathDot > -1 ? path.substring(pathDot + 1) : path;
				if (found instanceof IBaseModel) {
					vars.put(name, getValue(field, (IBaseModel) found));
				} else if (found instanceof Map) {
					vars.put(name, ((Map) found).get(field));
				}
			} else if (dot > -1 && currentRow != null && currentRow.containsKey(name.substring(dot + 1))) {
				vars.put(name, currentRow.get(name.substring(dot + 1)));
			}
		}
		return vars;
	}

	/**
	 * The label of an enumerated field's value; several values (separated by ";" or the field's
	 * own separator) give their labels joined by ";". A value without a label is kept.
	 */
	public static String getEnumValue(SysDictCommonProperty property, String value, Locale locale) {
		if (property == null || StringUtil.isNull(value)) {
			return value;
		}
		String split = ";";
		if (property instanceof SysDictExtendProperty
				&& StringUtil.isNotNull(((SysDictExtendProperty) property).getMutiValueSplit())) {
			split = ((SysDictExtendProperty) property).getMutiValueSplit();
		}
		String[] values = value.split(java.util.regex.Pattern.quote(split));
		StringBuilder labels = new StringBuilder();
		for (String v : values) {
			String label = null;
			if (StringUtil.isNotNull(property.getEnumValues())) {
				for (String entry : property.getEnumValues().split("\\s*;\\s*")) {
					String[] pair = entry.split("\\s*\\|\\s*");
					if (pair.length > 1 && v.trim().equals(pair[1])) {
						label = pair[0];
						break;
					}
				}
			} else if (StringUtil.isNotNull(property.getEnumType())) {
				label = EnumerationTypeUtil.getColumnEnumsLabel(property.getEnumType(), v.trim(), locale);
			}
			if (labels.length() > 0) {
				labels.append(';');
			}
			labels.append(StringUtil.isNull(label) ? v : label);
		}
		return labels.toString();
	}

	/**
	 * Whether the field is set to show numbers with thousands separators.
	 */
	public static boolean isShowThousand(SysDictCommonProperty property) {
		String custom = property == null ? null : property.getCustomElementProperties();
		if (StringUtil.isNull(custom) || !custom.contains("thousandShow")) {
			return false;
		}
		try {
			return "true".equals(String.valueOf(JSONObject.parseObject(custom).get("thousandShow")));
		} catch (Exception e) {
			logger.warn("字段扩展属性解析失败：" + property.getName(), e);
			return false;
		}
	}

	/**
	 * The display pattern of a number field: thousands separators when set, and the field's
	 * decimal places (up to ten when it sets none).
	 */
	public static String getPattern4Number(SysDictCommonProperty property) {
		StringBuilder pattern = new StringBuilder(isShowThousand(property) ? "#,##0" : "0");
		int scale = property instanceof SysDictExtendSimpleProperty
				? ((SysDictExtendSimpleProperty) property).getScale() : -1;
		if (scale > 0) {
			pattern.append('.');
			for (int i = 0; i < scale; i++) {
				pattern.append('0');
			}
		} else if (scale < 0) {
			pattern.append(".##########");
		}
		return pattern.toString();
	}

	public static String roundDecimal(Object value, String pattern) {
		return NumberUtil.roundDecimal(value, pattern);
	}

	/**
	 * The last millisecond of the minute that starts at date, for comparing minute-exact times.
	 */
	public static Date getDateOfTheEndTimeAddOneMINUTE(Date date) {
		if (date == null) {
			return null;
		}
		return new Date(date.getTime() + 60L * 1000L - 1L);
	}
}
