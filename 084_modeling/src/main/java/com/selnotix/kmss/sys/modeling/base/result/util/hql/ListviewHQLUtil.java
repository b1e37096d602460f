/*
 * Builds the HQL query info for a list view from a ModelingListHqlContext. buildHQLInfo may close
 * the context's auth check, runs beforeBuild, and turns the context's condition entries into
 * dynamic where entries. It also turns its configured where entries into where entries, repeats
 * both steps for each nested list context, and finishes with afterBuild. Configured entries come
 * from JSON: a predefined name, a respanel button condition, or a field/operator pair whose value
 * is empty, dynamic (taken from the incoming parameters), fixed or a formula. Join properties are
 * resolved through formatPropertyWithJoin, and buildHQLJoinBlock merges join fragments into the
 * HQLInfo without repeating them.
 */
package com.selnotix.kmss.sys.modeling.base.result.util.hql;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.result.context.ListviewConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingPropertyWithJoin;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingWhereEntry;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLBaseUtil;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingOperatorTranslate;
import com.selnotix.kmss.sys.modeling.base.util.ViewIncParamUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 列表视图HQL构造器工具类
 */
public class ListviewHQLUtil extends ModelingHQLBaseUtil {

	/**
	 * 根据上下文构建HQLInfo对象，前提：上下文中的权限相关的过滤对象已经赋值
	 * 
	 * @param listHqlContext:上下文
	 * @return
	 * @throws Exception
	 */
	public static HQLInfo buildHQLInfo(ModelingListHqlContext listHqlContext)
			throws Exception {
		// The role is looked up for the model's "doOperation" with the literal "2". If CheckRole
		// passes, or the user is business admin of the model's application, closeAuthCheck is
		// called before beforeBuild, so the whole build sees the closed state.
		SysModelingAuthRole authRole = SysModelingAuthUtils.getSysModelingAuthRole(
				listHqlContext.getFdModel(), "doOperation",
				String.valueOf(2));
		if (SysModelingAuthUtils.CheckRole(authRole)
				|| SysModelingAuthUtils.isBusinessAdmin(listHqlContext
						.getFdModel().getFdApplication())) {
			listHqlContext.closeAuthCheck();
		}
		// 构建之前
		beforeBuild(listHqlContext);

		// One running index is threaded through the parent and every child context, so numbering
		// continues. For example, a parent that accepts two entries uses 0 and 1, and the first
		// child entry gets 2.
		int index = 0;

		// 处理查询条件
		index = buildWhereEntries(listHqlContext, index);

		// 构建子上下文条件
		List<ModelingHqlBaseContext> hqlBaseContextList = listHqlContext
				.getHqlBaseContextList();
		for (ModelingHqlBaseContext modelingHqlBaseContext : hqlBaseContextList) {
			// Only nested contexts that are list contexts get their conditions built; any other
			// context type in the list is skipped.
			if (modelingHqlBaseContext instanceof ModelingListHqlContext) {
				index = buildWhereEntries(
						(ModelingListHqlContext) modelingHqlBaseContext, index);
			}
		}

		// 构建之后
		afterBuild(listHqlContext);

		// The result is the context's own HQLInfo object, filled in by afterBuild.
		return listHqlContext.getHqlInfo();
	}

	/**
	 * @Title buildWhereEntries
	 * @Description 处理查询条件
	 * @param listHqlContext 上下文
	 * @param index   索引
	 * @return int
	 * @throws Exception
	 */
	private static int buildWhereEntries(ModelingListHqlContext listHqlContext,
			int index) throws Exception {

		// Condition entries go to the dynamic where list and configured where entries go to the
		// plain where list. An entry with an illegal value is skipped without consuming an index.
		List<ListviewConditionEntry> entries = listHqlContext
				.getConditionEntries();
		for (ListviewConditionEntry entry : entries) {
			SysDictCommonProperty property = entry.getProperty();

			ModelingWhereEntry whereEntry = buildWhereEntry(listHqlContext,
					property, index);
			if (whereEntry.isIllegalValue()) {
				continue;
			}

			listHqlContext.getDyWhereEntryList().add(whereEntry);
			index++;
		}
		// 如果不是取全部数据
		if (!ModelingHQLConstant.WHERE_TYPE_ALL
				.equals(listHqlContext.getWhereType())) {
			// Configured conditions are applied only when the where type is not "all".
			for (ListviewConditionEntry entry : listHqlContext.getWhereEntries()) {
				JSONObject whereJSONObject = entry.getJson();
				ModelingWhereEntry whereEntry;
				// whereType "1" in the JSON marks a predefined condition. Anything else is built
				// from field, operator and value.
				if ("1".equals(whereJSONObject.optString("whereType"))) {
					whereEntry = buildPredefinedWhereEntry(index,
							whereJSONObject);
				} else {
					whereEntry = buildWhereEntry4ListView(index, entry,
							listHqlContext);
				}
				// buildWhereEntry4ListView returns null when the JSON has no fieldValue or a
				// dynamic parameter is absent; such entries are dropped.
				if (whereEntry == null || whereEntry.isIllegalValue()) {
					continue;
				}
				listHqlContext.getWhereEntryList().add(whereEntry);
				index++;
			}
		}

		return index;
	}

	/**
	 * 动态变量处理
	 * 
	 * @param inputType
	 *            变量类型
	 * @param inputValue
	 *            变量值
	 * @param whereJSONObject
	 *            JSON对象
	 * @param field
	 *            变量key
	 * @return String[]
	 */
	private static String[] dealIncParamWhereBlockCustom(String inputType,
			String[] inputValue, JSONObject whereJSONObject, String field) {

		// Only the "!{dynamic}" input type is rewritten. The array is changed in place and the
		// same array is returned.
		if (inputValue == null || inputType.length() == 0
				|| !inputType.equals("!{dynamic}")) {
			return inputValue;
		}
		// 将动态参数值过滤掉，只留所需字段
		for (int j = 0; j < inputValue.length; j++) {
			String dataValue = inputValue[j];
			String fieldType = whereJSONObject.getString("fieldType");
			// Each incoming value may hold several parts separated by ";".
			String[] dataValueArr = dataValue.split(";");
			// 判断返回参数值
			if (dataValueArr.length > 0) {
				// For organization types, every part is converted by dealOrg and the results are
				// rejoined with ";". For example, "p1;p2" becomes dealOrg(p1);dealOrg(p2).
				if (fieldType.contains(
						"com.selnotix.kmss.sys.organization.model.SysOrg")) {
					StringBuffer dataStr = new StringBuffer();
					for (int i = 0; i < dataValueArr.length; i++) {
						dataValue = dataValueArr[i];
						// 处理组织架构人员数据
						dataStr.append(dealOrg(dataValue, fieldType, field))
								.append(";");
					}
					// Drops the trailing ";" left by the loop.
					dataStr.deleteCharAt(dataStr.length() - 1);
					inputValue[j] = dataStr.toString();
				} else {
					// Non-organization types use only the first ";" part.
					dataValue = dataValueArr[0];
					// 数字及枚举类型，直接赋值
					if ("Double".equals(fieldType)
							|| "BigDecimal".equals(fieldType)
							|| "enum".equals(fieldType)) {
						// Numbers and enums pass through as is, and date or time types are
						// reformatted. Any other type leaves the original value untouched.
						inputValue[j] = dataValue;
					} else if (fieldType.contains("Date")
							|| fieldType.contains("Time")) {
						inputValue[j] = dealDate(dataValue, fieldType);
					}
				}
			}
		}
		return inputValue;
	}

	private static String dealOrg(String dataValue, String fieldType,
			String field) {
		// The key is the last segment of the field path, split on "|" when present and on "."
		// otherwise. For example, "fdHandler|fdId" gives fdId.
		String split = "\\.";
		if (field.contains("|")) {
			split = "\\|";
		}
		String[] fieldValue = field.split(split);
		String key = fieldValue[fieldValue.length - 1];
		if ("fdId".equals(key)) {
			if (dataValue != null && !"{}".equals(dataValue)
					&& StringUtil.isNotNull(dataValue)) {
				// For fdId, the text after the last "=" in the first comma piece is taken. For
				// example, "{id=abc, name=Tom}" gives "abc".
				String[] data = dataValue.split(",")[0].split("=");
				return data[data.length - 1];
			}
		} else if ("fdName".equals(key)) {
			if (dataValue != null && !"{}".equals(dataValue)
					&& StringUtil.isNotNull(dataValue)) {
				// For fdName, the text after the last "=" in the last comma piece is taken, cut at
				// "}". The same example gives "Tom".
				String[] data = dataValue.split(",");
				String[] dataName = data[data.length - 1].split("=");
				return dataName[dataName.length - 1].split("}")[0];
			}
		}
		// Null is returned for keys other than fdId or fdName, and for null, empty or "{}" values.
		return null;
	}

	/**
	 * Empty input yields null. Otherwise the value is parsed by DateUtil.convertStringToDate and
	 * reformatted using the field type's pattern.
	 */
	private static String dealDate(String dataValue, String fieldType) {
		if (StringUtil.isNull(dataValue)) {
			return null;
		} else {
			String formatStr;
			switch (fieldType) {
			case "DateTime":
				formatStr = "yyyy-MM-dd HH:mm:ss";
				break;
			case "Time":
				formatStr = "HH:mm:ss";
				break;
			// Any type other than "DateTime" or "Time" is formatted as a date only.
			default:
				formatStr = "yyyy-MM-dd";
				break;
			}
			Date date = DateUtil.convertStringToDate(dataValue);
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			return sdf.format(date);
		}
	}

	/**
	 * @Title buildPredefinedWhereEntry
	 * @Description 固定条件数据
	 * @param index
	 * @param whereJSONObject
	 * @return ModelingWhereEntry
	 */
	private static ModelingWhereEntry buildPredefinedWhereEntry(int index,
			JSONObject whereJSONObject) {
		// A predefined entry carries only its index and predefined name, with no property,
		// operator or value.
		ModelingWhereEntry modelingWhereEntry = new ModelingWhereEntry(index);

		String predefined = whereJSONObject.getString("predefined");
		modelingWhereEntry.setPredefinedName(predefined);
		return modelingWhereEntry;
	}

	/**
	 * @Title buildHQLJoinBlock
	 * @Description 添加关联表、查询条件
	 * @param hqlInfo 实体信息
	 * @param condSB
	 * @return void
	 */
	public static void buildHQLJoinBlock(HQLInfo hqlInfo, StringBuilder condSB,
			ModelingPropertyWithJoin propertyWithJoin) {
		// Nothing happens when the join fragment is the empty string.
		if (!"".equals(propertyWithJoin.getBlockJoin())) {
			if (StringUtil.isNull(hqlInfo.getJoinBlock())) {
				hqlInfo.setJoinBlock(propertyWithJoin.getBlockJoin());
				// The block's where clause is appended with " and " only when its join was
				// actually added. A join already contained in the join block (checked by
				// substring) adds neither the join nor its condition again.
				if (StringUtil.isNotNull(propertyWithJoin.getBlockWhere())) {
					condSB.append(" and ").append(propertyWithJoin
							.getBlockWhere()).append(" ");
				}
			} else {
				if (propertyWithJoin.getBlockJoin() != null
						&& hqlInfo.getJoinBlock()
								.indexOf(propertyWithJoin.getBlockJoin()) < 0) {
					hqlInfo.setJoinBlock(hqlInfo.getJoinBlock()
							+ propertyWithJoin.getBlockJoin());
					if (StringUtil
							.isNotNull(propertyWithJoin.getBlockWhere())) {
						condSB.append(" and ").append(propertyWithJoin
								.getBlockWhere()).append(" ");
					}
				}
			}
			// Whenever a non-empty join fragment is passed, distinctType is set to 1, even if the
			// fragment was already present.
			if (1 != hqlInfo.getDistinctType()) {
				hqlInfo.setDistinctType(1);
			}
		}
	}

	/**
	 * 根据view构造查询条件
	 * 
	 * @param index
	 *            whereEntry index
	 * @param entry
	 *            对应dict
	 * @param listHqlContext
	 *            上下文
	 * @return one whereEntry
	 * @throws Exception
	 */
	public static ModelingWhereEntry buildWhereEntry4ListView(int index,
			ListviewConditionEntry entry, ModelingListHqlContext listHqlContext)
			throws Exception {
		// 列表视图上下文相关的变量 传递下的变量
		Map<String, Object> inFieldMap = ViewIncParamUtil
				.getIncParamMap(listHqlContext);
		// A respanel source takes a separate path that ignores fieldValue and reads the operator
		// and value directly.
		if (StringUtil.isNotNull(listHqlContext.getContextSource())
				&& "respanel".equals(listHqlContext.getContextSource())) {
			return buildWhereEntryByRespanel(index, entry, listHqlContext);
		}
		JSONObject json = entry.getJson();

		// 若无变量则不处理
		if (!json.containsKey("fieldValue")) {
			// No fieldValue means no condition; the caller skips the null.
			return null;
		}
		// 变量类型
		String inputType = json.getString("fieldValue");
		ModelingWhereEntry whereEntry = new ModelingWhereEntry(index);
		String fieldOperator = json.getString("fieldOperator");
		// The stored fieldOperator code is translated to the operator form used by where entries.
		String operator = ModelingOperatorTranslate
				.toOperator(fieldOperator);
		whereEntry.setOperate(operator);

		if (json.containsKey("isIncludeSub")) {
			Boolean includeSub = Boolean
					.valueOf(json.optString("isIncludeSub"));
			whereEntry.setIncludeSub(includeSub);
		}

		String field = json.optString("field");

		// These two handler fields are handled as predefined names rather than as dictionary
		// properties.
		if ("LbpmExpecterLog_fdHandler|fdId".equals(field)
				|| "LbpmExpecterLog_fdHandler|fdName".equals(field)) {
			whereEntry.setPredefinedName(field);
		} else {
			SysDictCommonProperty property = entry.getProperty();
			whereEntry.setEntry(new ModelingConditionEntry(property));
			String[] propertyArr = null;
			boolean flag = false;
			// The path is split on "|" and then on ".", so a field containing both ends up split
			// on ".".
			if (field.contains("|")) {
				propertyArr = field.split("\\|");
				flag = true;
			}
			if (field.contains(".")) {
				propertyArr = field.split("\\.");
				flag = true;
			}
			if (flag) {
				ModelingPropertyWithJoin propertyWithJoin = formatPropertyWithJoin(
						entry, listHqlContext, propertyArr[0]);
				// 关联属性
				whereEntry.setpropertyWithJoin(propertyWithJoin);
				// The property name becomes the join alias plus "." plus the second path segment.
				// For example, "fdDept|fdName" becomes alias.fdName, with its type forced to
				// String.
				whereEntry.setPropertyName(propertyWithJoin
						.get(BLOCK_NAME_PNAME)
						+ "." + propertyArr[1]);
				whereEntry.setPropertyType(property.getType());
				if ("fdName".equals(propertyArr[1])) {
					whereEntry.setPropertyType("String");
				}
			}
		}
		// 若为空查询
		if (inputType.equals("!{empty}")) {
			// 处理下条件
			whereEntry.setNullQuery(true);
			return whereEntry;
		}

		// 若为动态值
		if (inputType.equals("!{dynamic}")) {
			// The parameter name is derived from the field and operator and looked up among the
			// incoming parameters. When it is missing, the whole condition is dropped.
			String paramName = ViewIncParamUtil.handleParamName(field,
					fieldOperator);
			String[] result = ViewIncParamUtil.getIncParamValue(inFieldMap,
					paramName);
			if (result == null) {
				return null;
			}
			dealIncParamWhereBlockCustom(inputType, result, json, field);
			// Only the first processed value is used as the condition value.
			whereEntry.setValue(result[0]);
			return whereEntry;
		}
		// 固定值
		if (inputType.equals("!{fix}")) {
			// 直接处理值条件
			whereEntry.setValue(json.optString("fieldInputValue"));
			return whereEntry;
		}
		// 公式值
		if (inputType.equals("!{formula}")) {
			// The formula script runs against a new, empty ModelingAppModelMainBase. A model
			// result yields its fdId, any other result its toString, and null yields "".
			String script = json.getString("fieldInputValue");
			FormulaParser parser = FormulaParser
					.getInstance(new ModelingAppModelMainBase());
			Object parserValue = parser.parseValueScript(script);
			String value = "";
			if (parserValue != null && parserValue instanceof IBaseModel) {
				value = ((IBaseModel) parserValue).getFdId();
			} else {
				value = parserValue == null ? "" : parserValue.toString();
			}
			whereEntry.setValue(value);
		}
		// A fieldValue type that is not empty, dynamic, fixed or formula returns an entry with no
		// value set.
		return whereEntry;
	}

	/**
	 * 构建respanel，按钮构建一条条件
	 * 
	 */
	public static ModelingWhereEntry buildWhereEntryByRespanel(int index,
			ListviewConditionEntry entry,
			ModelingListHqlContext listHqlContext) throws Exception {
		JSONObject json = entry.getJson();
		ModelingWhereEntry whereEntry = new ModelingWhereEntry(index);
		// The operator is copied as is from the JSON "operator" key, without translation.
		whereEntry.setOperate(json.getString("operator"));
		String field = json.optString("field");

		if ("LbpmExpecterLog_fdHandler|fdId".equals(field)
				|| "LbpmExpecterLog_fdHandler|fdName".equals(field)) {
			whereEntry.setPredefinedName(field);
		} else {
			SysDictCommonProperty property = entry.getProperty();
			whereEntry.setEntry(new ModelingConditionEntry(property));
			// Only "|" paths create a join here; a "." path keeps just the property entry.
			if (field.contains("|")) {
				String[] propertyArr = field.split("\\|");
				ModelingPropertyWithJoin propertyWithJoin = formatPropertyWithJoin(
						entry, listHqlContext, propertyArr[0]);
				// 关联属性
				whereEntry.setpropertyWithJoin(propertyWithJoin);
				whereEntry.setPropertyName(propertyWithJoin
						.get(BLOCK_NAME_PNAME)
						+ "." + propertyArr[1]);
				whereEntry.setPropertyType(property.getType());
				if ("fdName".equals(propertyArr[1])) {
					whereEntry.setPropertyType("String");
				}
			}
		}
		whereEntry.setValue(json.optString("value"));
		return whereEntry;
	}

	/**
	 * 格式化关联属性
	 * 
	 * @param entry 列表视图条件接口
	 * @param hqlInfoContext 上下文
	 * @param field 属性名称
	 * @return
	 */
	public static ModelingPropertyWithJoin formatPropertyWithJoin(
			ListviewConditionEntry entry,
			ModelingListHqlContext hqlInfoContext, String field) {
		SysDictExtendModel dictModel = (SysDictExtendModel) hqlInfoContext
				.getDictModel();
		SysDictCommonProperty property = entry.getProperty();
		// "|" separators are normalized to "." before delegating to the base overload, which
		// receives the dictionary model and main model name.
		return formatPropertyWithJoin(property, dictModel,
				hqlInfoContext.getFdMainModelName(),
				field.replaceAll("\\|", "."));
	}

	/**
	 * 构建条件
	 * 
	 * @param request
	 * @param property
	 * @param index
	 * @return
	 */
	public static ModelingWhereEntry buildWhereEntry(RequestContext request,
			SysDictCommonProperty property, int index) {
		String propertyName = property.getName();
		// Search values are read from request parameters named "q." plus the property name.
		String[] paramValues = request
				.getParameterValues("q." + propertyName);
		boolean isQueryAddrFdName = false;
		// For organization properties with no direct value, the lookup retries "q.<name>.fdName"
		// and marks the entry as a name query.
		if (paramValues == null && StringUtil.isNotNull(property.getType())
				&& property.getType().contains(
						"com.selnotix.kmss.sys.organization.model.SysOrg")) {
			propertyName += ".fdName";
			paramValues = request
					.getParameterValues("q." + propertyName);
			isQueryAddrFdName = true;
		}
		ModelingWhereEntry whereEntry = new ModelingWhereEntry(index);
		whereEntry.setEntry(new ModelingConditionEntry(property));
		// The default operator is equality; String properties switch to like, and number or
		// date/time properties switch to between.
		whereEntry.setOperate(ModelingOperatorTranslate.ABRIDGE_EQ);
		whereEntry.setQueryAddrFdName(isQueryAddrFdName);

		if ("String".equals(property.getType())) {
			whereEntry.setOperate(ModelingOperatorTranslate.ABRIDGE_LIKE);
		}
		// Multiple values are joined with ";". For example, ["a","b"] becomes "a;b".
		String value = paramValues == null ? null
				: paramValues.length > 0 ? StringUtil.join(paramValues, ";")
						: paramValues[0];
		whereEntry.setValue(value);

		// Range bounds come from the "q.v1_" and "q.v2_" parameters.
		whereEntry.setValueFirst(
				request.getParameter("q.v1_" + propertyName));
		whereEntry.setValueSecond(
				request.getParameter("q.v2_" + propertyName));
		if (isNumberProperty(property) || isDateOrTimeProperty(property)) {
			// 有多个参数值时，作为区间的起止值，例：1 to 50，1为起始值，50为结束值
			if (paramValues != null && paramValues.length > 1) {
				whereEntry.setValueFirst(paramValues[0]);
				whereEntry.setValueSecond(paramValues[1]);
			}
			whereEntry.setOperate(ModelingOperatorTranslate.ABRIDGE_BT);
		}
		// The include-sub flag is read from "q.t1_" and then "q._prop_."; when both are missing,
		// Boolean.valueOf gives false.
		String includeSub = request
				.getParameter("q.t1_" + propertyName);
		if (StringUtil.isNull(includeSub)) {
			includeSub = request.getParameter("q._prop_." + propertyName);
		}
		whereEntry.setIncludeSub(Boolean.valueOf(includeSub));

		String nullQuery = request
				.getParameter("q.vv_" + propertyName);
		// "q.vv_" equal to "1", ignoring case, requests a null query.
		whereEntry.setNullQuery("1".equalsIgnoreCase(nullQuery));
		return whereEntry;
	}
}
