/*
 * Runs a configured main-data lookup against a form's backing model and turns the matching records
 * into output fields of a relation template. executeSql finds the form table and its service, and
 * buildWhereJson builds a JSON list of match parameters from the preset where block and from the
 * outer search values. findModelByCondition turns that list into an HQLInfo: direct fields go
 * through search entries and request parameters, and dotted paths get joins and clauses written by
 * hand. It then applies the auth level and any modeling module constraint before running a list or
 * page query. Each row is then rendered once per output field through a query context built from
 * the select block (enum and list-property maps), with dynamic custom properties as a fallback.
 * Field names travel Base64-encoded in field uuIds and use "|" for nested paths, which becomes "."
 * for HQL and property reads.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean.xform;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeConfig;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.bean.RelationParamsInsystemSourceContext;
import com.selnotix.kmss.sys.xform.maindata.service.bean.SysFormMainDataInsystemQueryContext;
import com.selnotix.kmss.sys.xform.maindata.util.MainDataInsystemEnumUtil;
import com.selnotix.kmss.sys.xform.maindata.util.XFormMetaCfgUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;
import com.sunbor.web.tag.enums.ValueLabel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 主数据统一服务扩展类
 * 
 */
public class ExtendDataHandleUtil {

	private static Log logger = LogFactory.getLog(ExtendDataHandleUtil.class);

	/**
	 * Markers read from a where item's "fieldValue" that make getInputValue take a fixed
	 * configured value, return null for an empty test, or copy a value from the inbound fields.
	 */
	private static final String INSYSTEM_FIELD_VALUE_TYPE_FIX = "!{fix}";
	private static final String INSYSTEM_FIELD_VALUE_TYPE_EMPTY = "!{empty}";
	private static final String INSYSTEM_FIELD_VALUE_TYPE_DYNAMIC = "!{dynamic}";

	/**
	 * Joins the model name and field type in the list-property map. The same character separates
	 * the steps of nested field paths elsewhere in this class.
	 */
	private static final String INSYSTEM_FIELD_SPLIT = "|";

	/**
	 * Static and shared by every call; filled on first use by getSysMetadataParser.
	 */
	private static ISysMetadataParser sysMetadataParser;

	/**
	 * 执行获取主数据
	 *
	 * @param sysFormMainDataInsystem
	 * @param params
	 *            组织架构扩展接口参数
	 * @return
	 * @throws Exception
	 */
	public static RelationParamsTemplate executeSql(
			SysFormMainDataInsystem sysFormMainDataInsystem,
			RelationParamsTemplate params) throws Exception {

		// Carries the model name, select and where blocks, and later the enum and list-property
		// maps that serviceParseContext reads for every cell.
		SysFormMainDataInsystemQueryContext insystemQueryContext = new SysFormMainDataInsystemQueryContext();
		String modelName = sysFormMainDataInsystem.getFdModelName();
		insystemQueryContext.setModelName(modelName);

		// The main-data record's model name is used as the primary key of the form table record.
		// If no record is found, or the lookup throws, the call returns null instead of params.
		SysFormDbTable dbtable = getXFormDbTable(modelName);
		if (dbtable == null) {
			logger.error(modelName + "对应的表单主model找不到");
			return null;
		}

		// This dict model is used only to find the service bean name. It is replaced at 109 by the
		// dict model of the initialized main model.
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(dbtable.getFdModelName());

		IExtendDataService targetService = (IExtendDataService) SpringBeanUtil
				.getBean(dictModel.getServiceBean());
		RequestContext requestContext = new RequestContext();
		// Only for modeling-app forms is the app model id passed, so initModelSetting can prepare
		// the model for that app.
		if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel"
				.equals(dbtable.getFdTemplateModel())) {
			requestContext.setParameter("fdAppModelId", dbtable.getFdModelId());
		}
		IBaseModel mainModel = targetService
				.initModelSetting(requestContext);

		// Re-read so that property maps match the initialized model. findModelByCondition casts
		// this value to SysDictExtendModel whenever a nested path is searched.
		dictModel = getSysMetadataParser().getDictModel(mainModel);

		insystemQueryContext.setWhere(sysFormMainDataInsystem.getFdWhereBlock());
		insystemQueryContext.setSelect(sysFormMainDataInsystem.getFdSelectBlock());
		// 生成查询where
		JSONObject where = buildWhereJson(sysFormMainDataInsystem,
				params);

		// Holds the rows to render. It is an empty list when the query throws, because
		// findModelByCondition logs the error and returns what it has.
		List resultList = findModelByCondition(dbtable, where,
				targetService, dictModel, sysFormMainDataInsystem, params);
		// 把原来的清空，把新的放进去
		List<RelationParamsField> newFieldList = new ArrayList<RelationParamsField>();
		// outFieldList is changed in place. outFieldListWrap appends hidden fields to it, and at
		// the end it is cleared and refilled with one clone per row and field.
		List<RelationParamsField> outFieldList = params.getOuts();
		// 上下文添加source数据计算用
		RelationParamsInsystemSourceContext sourceContext = new RelationParamsInsystemSourceContext();
		sourceContext.setFdSourceId(sysFormMainDataInsystem.getFdId());
		sourceContext.setFdSourceModelName(modelName);
		// 设置 URL
		sourceContext.setHasUrl(StringUtil.isNotNull(dictModel.getUrl()));
		params.setSourceContext(sourceContext);
		// 整理outField如果在outField中没有，强制加入一个（隐藏）
		outFieldListWrap(sysFormMainDataInsystem.getFdSelectBlock(),
				outFieldList, sourceContext);

		// Must run after setSelect at 112, because both builders parse the select block stored in
		// the context.
		serviceBuildContext(insystemQueryContext);

		// Used only when a cell gives no value and the row carries a custom property of that name.
		DynamicAttributeConfig dynamicAttrConfig = DynamicAttributeUtil.getDynamicAttributeConfig(modelName);

		// Produces rows × fields entries. For example, 3 rows with 2 out fields give 6 new fields
		// with rowIndex 0,0,1,1,2,2.
		for (int i = 0; i < resultList.size(); i++) {
			IBaseModel result = (IBaseModel) resultList.get(i);
			for (RelationParamsField paramsField : outFieldList) {
				// 回填的字段一般是基础属性
				String tagName = decodeBase64(paramsField.getUuId());
				// The clone keeps the template field's settings, so only the value, id, row index
				// and record id differ per row.
				RelationParamsField newField = (RelationParamsField)paramsField.clone();
				String val = "";
				newField.setFieldId(paramsField.getUuId());
				// 查找到最终的model对象，按字段名称进行处理，主要是检测有木有枚举类型
				val = serviceParseContext(tagName, result, insystemQueryContext);
				// 如果还是没有值，那么就是自定义字段的情况了.对自定义字段做映射处理
				if (StringUtil.isNull(val)) {
					// findLastValByName turns null into "", so an empty result here sends the
					// field to the row's custom property map.
					if (result.getCustomPropMap().containsKey(tagName)) {
						Object data = result.getCustomPropMap().get(tagName);
						val = getShowString(tagName, dynamicAttrConfig, data);
					}
				}
				// A "Date" type keeps only the text before the first space, which drops the time
				// part. A value without a space stays the same.
				String dictType = paramsField.get_ctype();
				// 如果类型是日期类型，需要处理只取日期即可
				if(StringUtil.isNotNull(dictType)){
					if("Date".equals(dictType)){
						val = val.split(" ")[0];
					}
				}
				newField.setFieldValue(val);
				// 查询出来的数据需要标注rowIndex，否则后续数据处理会出错
				newField.setRowIndex(i);
				// Links each output cell to the record it came from, next to rowIndex.
				newField.setCurrentRecordId(result.getFdId());
				newFieldList.add(newField);
			}
		}
		// 清空旧数据
		outFieldList.clear();
		if (newFieldList.size() > 0) {
			outFieldList.addAll(newFieldList);
		}
		return params;
	}

	// 构建查询json
	private static JSONObject buildWhereJson(
			SysFormMainDataInsystem sysFormMainDataInsystem,
			RelationParamsTemplate params) throws Exception {
		// Produces {"matchParameters":[...]}, the only key findModelByCondition reads.
		JSONObject json = new JSONObject();
		JSONArray matchParameters = new JSONArray();

		// 一、生成预设条件
		String whereBlock = sysFormMainDataInsystem.getFdWhereBlock();
		// The where block must be a JSON array. Each of its items becomes one parameter, in order.
		JSONArray where = JSONArray.fromObject(whereBlock);
		buildPrepareWhere(matchParameters, where, params);

		// 获取API传入的查询条件
		String updateCfg = Plugin.currentRequest()
				.getParameter("updateCfg");

		// When "true" (any case), the caller's outer search list is replaced by entries rebuilt
		// from fdSearch. getOuterSearchsByData sets a tag name and type on each entry but no
		// value.
		if (StringUtil.isNotNull(updateCfg) && updateCfg.equalsIgnoreCase("true")) {
			// 根据数据重新获取param
			List<RelationOuterSearchParams> outerSearch = getOuterSearchsByData(
					sysFormMainDataInsystem, sysFormMainDataInsystem
							.getFdModelName());
			// 把原来的数据清除了
			params.getOuterSearchs().clear();
			params.getOuterSearchs().addAll(outerSearch);
		}

		// 二、生成外部过滤条件
		String searchBlock = sysFormMainDataInsystem.getFdSearch();
		// Without a configured fdSearch, outer searches add nothing, even if the caller supplied
		// some.
		if (StringUtil.isNotNull(searchBlock)) {
			JSONArray fdSearchs = JSONArray.fromObject(searchBlock);
			buildFilterWhere(matchParameters, fdSearchs,
					sysFormMainDataInsystem, params);
		}

		// accumulate on a fresh object stores the array directly under the key.
		json.accumulate("matchParameters", matchParameters);
		return json;
	}

	// 构建预设查询
	private static void buildPrepareWhere(JSONArray matchParameters,
			JSONArray where, RelationParamsTemplate params) throws Exception {

		for (int i = 0; i < where.size(); i++) {
			// Each entry is expected to be a JSON object with field, fieldOperator, fieldType and
			// a value marker.
			JSONObject item = where.optJSONObject(i);
			String field = item.optString("field");
			// Nested paths such as "a|b" become "a.b". findModelByCondition then sends them
			// through its relation branch.
			field = field.replaceAll("\\|", ".");
			// Gives "" when no value is set or matched, and null for the empty marker. The
			// branches below handle each case separately.
			String inputValue = getInputValue(item, params.getIns());
			String operator = MainDataInsystemEnumUtil.getOperator(item
					.optString("fieldOperator"));

			JSONObject parameter = new JSONObject();
			JSONObject name = new JSONObject();
			name.accumulate("value", field);
			String ftype = item.optString("fieldType");
			// Any type name that contains "String" is treated as plain String, so later type
			// checks see one name.
			if(ftype.indexOf("String")!=-1){
				ftype = "String";
			}
			name.accumulate("type", ftype);

			parameter.accumulate("name", name);

			JSONObject match = new JSONObject();
			// 如果键入值为空，那么只能进行空值检测,该数据的is null,is not null由界面配置传入开始进行操作空值配置
			if (StringUtil.isNotNull(inputValue)) {
				if (operator.indexOf("%")>-1) {
					match.accumulate("text", "like");
					match.accumulate("value", "like");
				} else {
					match.accumulate("text", operator);
					match.accumulate("value", operator);
				}
			} else if (inputValue == null) {
				match.accumulate("text", "null");
				match.accumulate("value", "null");
			}

			parameter.accumulate("match", match);
			parameter.accumulate("matchValue", inputValue);

			matchParameters.add(parameter);
		}
	}

	/**
	 * 构造外部查询参数
	 * 
	 * @param matchParameters
	 * @param fdSearchs
	 * @param sysFormMainDataInsystem
	 * @param params
	 * @throws Exception
	 */
	private static void buildFilterWhere(JSONArray matchParameters,
			JSONArray fdSearchs, SysFormMainDataInsystem sysFormMainDataInsystem,
			RelationParamsTemplate params) throws Exception {

		// With no outer search values there is nothing to filter on.
		if (params.getOuterSearchs() == null
				|| params.getOuterSearchs().isEmpty()) {
			return;
		}

		// Maps an fdSearch field name to its enumType and optional dictType. Only enum fields
		// shown as text are included, so only those are searched by label.
		Map<String, Map<String, String>> searchEnumMap = new HashMap<String, Map<String, String>>();

		for (int i = 0; i < fdSearchs.size(); i++) {
			JSONObject select = (JSONObject) fdSearchs.get(i);
			if (select.optString("fieldType").equals("enum")) {
				if (select.optString("enumShowType").equals("text")) {
					Map<String, String> searchEnum = new HashMap<String, String>();
					searchEnum.put("enumType", select.optString("enumType"));
					if (select.containsKey("dictType")) {
						searchEnum.put("dictType", select.optString("dictType"));
					}

					searchEnumMap.put(select.optString("field"), searchEnum);
				}
			}
		}

		// Locale of the current user, used to read enum labels in the language they are shown in.
		Locale locale = ResourceUtil.getLocaleByUser();

		for (int i = 0; i < params.getOuterSearchs().size(); i++) {
			RelationOuterSearchParams s = params.getOuterSearchs().get(i);

			// Uses the dotted form of the path, and that form is also the key looked up in
			// searchEnumMap.
			String tagName = s.getTagName().replaceAll("\\|", ".");

			JSONObject parameter = new JSONObject();

			JSONObject name = new JSONObject();
			name.accumulate("value", tagName);
			String ftype = s.getStype();
			if(ftype.indexOf("String")!=-1){
				ftype = "String";
			}
			name.accumulate("type", ftype);

			parameter.accumulate("name", name);

			JSONObject match = new JSONObject();
			String val = s.getValue();
			// Blank values add no parameter, so an outer search left empty does not filter.
			if (StringUtil.isNotNull(val)) {
				val = val.trim();

				// Text is matched against enum labels, ignoring case. Every matching enum value is
				// appended with no separator. For a boolean dictType the value "1" appends "true"
				// and any other value appends "false". For example, typing "ye" that matches a
				// label whose value is "1" gives matchValue "true".
				if (searchEnumMap.containsKey(tagName)) {
					Map<String, String> searchEnum = searchEnumMap.get(tagName);
					// 枚举类型
					List enums = EnumerationTypeUtil.getColumnEnumsByType(
							searchEnum.get("enumType"), locale);

					StringBuffer l = new StringBuffer();
					for (int j = 0; j < enums.size(); j++) {
						ValueLabel item = (ValueLabel) enums.get(j);
						if (item.getLabel().toLowerCase().indexOf(val.toLowerCase()) > -1) {
							String enumVal = item.getValue();
							String dictType = searchEnum.get("dictType");
							if (StringUtil.isNotNull(dictType)) {
								if (dictType.equalsIgnoreCase("boolean")) {
									l.append(enumVal.equalsIgnoreCase("1"));
								} else {
									l.append(enumVal);
								}
							}
						}

					}

					match.accumulate("text", "=");
					match.accumulate("value", "=");
					parameter.accumulate("matchValue", l.toString());

				} else if ("String".equals(ftype)) {
					match.accumulate("text", "like");
					match.accumulate("value", "like");
					parameter.accumulate("matchValue", val);

				} else if ("Date".equals(ftype) || "DateTime".equals(ftype) || "Time".equals(ftype)){
					//当字段类型为date、datetime、time的时候，run中的value定义为eq而不是等于了
					match.accumulate("text", "eq");
					match.accumulate("value", "eq");
					parameter.accumulate("matchValue", val);
				} else {
					match.accumulate("text", "=");
					match.accumulate("value", "=");
					parameter.accumulate("matchValue", val);
				}

				parameter.accumulate("match", match);
				matchParameters.add(parameter);
			}
		}
	}

	/**
	 * Turns one direct parameter into request parameters keyed by its index, which
	 * SearchHQLUtil.buildHQLInfo reads together with the entry at the same position. A numeric or
	 * date type sets v0_ to the operator and v1_ to the value. A value with ";" also sets v2_, so
	 * "1;5" at index 0 gives v0_0=operator, v1_0="1", v2_0="5". Other types set v0_ to the value
	 * and opr_ to the operator.
	 */
	private static void setSearchRequestContext(JSONObject parameter,
			RequestContext requestContext, int index) {
		String value;
		// A "null" match value sets only vv_ and skips every other key.
		if ("null".equals(parameter.optString("matchValue"))) {
			requestContext.setParameter("vv_" + index, "1");
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(parameter.toString(2));
		}
		JSONObject name = parameter.optJSONObject("name");
		JSONObject match = parameter.optJSONObject("match");
		String type = name.optString("type");
		if (type.equals("Integer") || type.equals("Long")
				|| type.equals("Double") || type.equals("BigDecimal")
				|| type.equals("Date") || type.equals("Time")
				|| type.equals("DateTime")) {
			value = parameter.optString("matchValue");
			// Without ";" there is one bound. With it, the first two pieces become the bounds and
			// anything after a second ";" is ignored.
			if (value.indexOf(";") == -1) {
				requestContext.setParameter("v0_" + index,
						match.optString("value"));
				requestContext.setParameter("v1_" + index, value);
			} else {
				requestContext.setParameter("v0_" + index,
						match.optString("value"));
				requestContext.setParameter("v1_" + index,
						value.split(";")[0]);
				requestContext.setParameter("v2_" + index,
						value.split(";")[1]);
			}
		} else {
			requestContext.setParameter("v0_" + index,
					parameter.optString("matchValue"));
			requestContext.setParameter("opr_" + index,
					match.optString("value"));
		}
	}

	/**
	 * 通过javabean查询数据
	 * 
	 * @param dbtable
	 * @param json
	 * @param baseService
	 * @param targetDict
	 * @param sysFormMainDataInsystem
	 * @param params
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static List<IBaseModel> findModelByCondition(
			SysFormDbTable dbtable, JSONObject json,
			IBaseService baseService, SysDictModel targetDict,
			SysFormMainDataInsystem sysFormMainDataInsystem,
			RelationParamsTemplate params) throws Exception {

		// Starts with no where block. The search util fills it first, then the relation, auth and
		// modeling clauses below add to it.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setDistinctType(0);

		RequestContext requestContext = new RequestContext();

		// Built for the service's model and the initialized dict model. Its entries follow the
		// same order as the indexed request parameters.
		SearchCondition sc = new SearchCondition(baseService.getModelName(),
				targetDict);
		List<SearchConditionEntry> entries = new ArrayList<SearchConditionEntry>();
		JSONArray relations = new JSONArray();
		JSONArray matchParameters = json.getJSONArray("matchParameters");
		int count = 0;
		// Dotted names are kept back for the relation step. count grows only for direct fields, so
		// entry i always matches the request keys with suffix i.
		for (int i = 0; i < matchParameters.size(); i++) {
			JSONObject parameter = matchParameters.optJSONObject(i);
			JSONObject name = parameter.optJSONObject("name");
			// 处理第一层嵌套查询
			if (name.optString("value").indexOf(".") != -1) {
				relations.add(parameter);
			} else {
				// The property is looked up by its exact name in the dict. A name missing from the
				// dict gives a null property in the entry.
				SysDictCommonProperty p = targetDict
						.getPropertyMap().get(name.optString("value"));
				SearchConditionEntry entry = new SearchConditionEntry(p);
				entries.add(entry);
				setSearchRequestContext(parameter, requestContext, count++);
			}
		}
		sc.setEntries(entries);
		// 构建hqlinfo返回!!!!!
		SearchHQLUtil.buildHQLInfo(baseService, requestContext, hqlInfo, sc);
		// 处理嵌套查询例如:docCreator.fdName
		for (int i = 0; i < relations.size(); i++) {
			JSONObject parameter = relations.optJSONObject(i);
			JSONObject name = parameter.optJSONObject("name");
			// Splits at the first dot, so "docCreator.fdName" gives "docCreator" as the property
			// looked up in the dict.
			int index = name.optString("value").indexOf(".");
			String fisrtp = name.optString("value").substring(0, index);
			SysDictCommonProperty p = ((SysDictExtendModel) targetDict)
					.getPropertyMap().get(fisrtp);
			// 第二层要查询的属性
			String pn = "";
			String key = "";
			// 处理组织架构类
			if (p instanceof SysDictExtendProperty) {
				String entityName = ((SysDictExtendModel) targetDict)
						.getEntityName();
				String subField = entityName.substring(entityName
						.lastIndexOf("_"));
				pn = subField + "." + name.optString("value");
				key = "relation_" + i;
				String joinBlock = ", " + entityName + " " + subField;
				String joinWhere = subField + ".fdId = "
						+ ModelUtil.getModelTableName(targetDict.getModelName())
						+ ".fdId";
				// The join and its fdId condition are added only once. Later relation parameters
				// on the same entity reuse them.
				if (StringUtil.isNull(hqlInfo.getJoinBlock())) {
					hqlInfo.setJoinBlock(joinBlock);
					hqlInfo.setWhereBlock(StringUtil.linkString(
							hqlInfo.getWhereBlock(), " and ", joinWhere
									+ " "));
				} else {
					if (hqlInfo.getJoinBlock().indexOf(joinBlock) == -1) {
						hqlInfo.setJoinBlock(hqlInfo.getJoinBlock()
								+ joinBlock);
						hqlInfo.setWhereBlock(StringUtil.linkString(
								hqlInfo.getWhereBlock(), " and ", joinWhere
										+ " "));
					}
				}
			} else if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel"
					.equals(dbtable.getFdTemplateModel())) {
				String modelName = ModelUtil.getModelTableName(baseService.getModelName());
				pn = modelName + "." + name.optString("value");
				key = "relation_" + i;
			}

			// A property that matches neither branch leaves pn empty, so that parameter adds no
			// clause.
			if (StringUtil.isNotNull(pn)) {
				String opr = parameter.optJSONObject("match").optString(
						"value");
				// Each clause is bound to its own named parameter relation_i, where i is the
				// position in the relations list, so names never clash.
				hqlInfo.setWhereBlock(StringUtil
						.linkString(hqlInfo.getWhereBlock(), " and ", pn
								+ " " + opr + " :" + key));
				hqlInfo.setParameter(key, parameter.optString("matchValue"));
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("whereBlock=" + hqlInfo.getWhereBlock());
		}

		// Starts at no auth filtering. A true fdAuthRead raises it to reader, and a true
		// fdAuthEdit overrides that with editor because it is set later.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE);
		String fdWhereAuth = sysFormMainDataInsystem.getFdWhereAuth();
		// fdWhereAuth must parse as a JSON object; only the two keys below are read.
		JSONObject fdWhereAuthJSON = JSONObject.fromObject(fdWhereAuth);

		if (fdWhereAuthJSON.containsKey("fdAuthRead")
				&& fdWhereAuthJSON.optString("fdAuthRead").equalsIgnoreCase(
						"true")) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_READER);
		}

		if (fdWhereAuthJSON.containsKey("fdAuthEdit")
				&& fdWhereAuthJSON.optString("fdAuthEdit").equalsIgnoreCase(
						"true")) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_EDITOR);
		}

		// 如果无法设置则当做设置成SYS_NONE处理
		if(hqlInfo.getCheckParam(SysAuthConstant.CheckType.AuthCheck)==null){
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_NONE);
		}

		// 来自于应用建模时，需添加模块约束
		if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel"
				.equals(dbtable.getFdTemplateModel())) {
			String modelName = ModelUtil.getModelTableName(baseService.getModelName());
			StringBuffer modelingWhere = new StringBuffer();
			modelingWhere.append('(');
			// 有判断第一层
			modelingWhere.append(modelName);
			modelingWhere.append(".fdModel.fdId");
			modelingWhere.append("=:fdBaseModelId");

			modelingWhere.append(" or ");

			// 如果是子表单判断第二层
			modelingWhere.append(modelName);
			modelingWhere.append(".fdModel.fdId");
			modelingWhere.append("=:fdModelId");

			modelingWhere.append(" or ");

			// 如果是流程表单判断最后一层
			modelingWhere.append(modelName);
			modelingWhere.append(".fdModel.fdBaseModelId");
			modelingWhere.append("=:fdBaseModelId");

			modelingWhere.append(')');
			hqlInfo.setWhereBlock(StringUtil.linkString(
					hqlInfo.getWhereBlock(), " and ", modelingWhere
							.toString()));

			hqlInfo.setParameter("fdBaseModelId", dbtable.getFdModelId());
			hqlInfo.setParameter("fdModelId", dbtable.getFdModelId());

			// 拥有读者角色时不做权限过滤
			if (checkModelingReadRole(dbtable.getFdModelId(),
					baseService)) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
						SysAuthConstant.AuthCheck.SYS_NONE);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("fdModelId::" + dbtable.getFdModelId());
			logger.debug("hqlInfo.getWhereBlock()::"
					+ hqlInfo.getWhereBlock());
		}
		List resultList = new ArrayList();
		try {
			// Loading everything returns all rows. Otherwise one page is fetched and its total row
			// count is written back to params for paging.
			if(params.isLoadAllData()){
				resultList = baseService.findList(hqlInfo);
			}else{
				hqlInfo.setPageNo(params.getPageSize());
				hqlInfo.setRowSize(params.getPageNum());
				Page outsPage = baseService.findPage(hqlInfo);
				params.setTotalrows(outsPage.getTotalrows());
				resultList = outsPage.getList();
			}
		} catch (Exception e) {
			logger.error("查询出错！HQL的查询条件：" + hqlInfo.getWhereBlock());
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * True only when the app has a reader-role alias and the current user holds that role. It is
	 * false when no alias exists.
	 */
	public static boolean checkModelingReadRole(String fdModelId,
			IBaseService baseService) throws Exception {
		String alias = getSysModelingAuthRoleViewAlias(fdModelId,
				baseService);
		if (StringUtil.isNotNull(alias)) {
			return UserUtil.checkRole(alias);
		}
		return false;
	}

	public static String getSysModelingAuthRoleViewAlias(
			String fdModelId, IBaseService baseService) throws Exception {
		String fdDefType = "2";// '0','1','2'   '2'-读者
		// Finds roles of the given app model whose operation has the reader definition type. Only
		// the first row's alias (the second column) is returned, and null when there is none.
		String sql = "select mar.fdId,mar.fdAlias "
				+ "from com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole mar,"
				+ "com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation mo "
				+ "where mar.fdModelingOperation.fdId = mo.fdId "
				+ "and mar.fdModelingAppModel.fdId =:fdModelId "
				+ "and mo.fdDefType=:fdDefType";
		org.hibernate.Query query = baseService.getBaseDao()
				.getHibernateSession().createQuery(sql);
		query.setParameter("fdModelId", fdModelId);
		query.setParameter("fdDefType", fdDefType);
		List<Object[]> list = query.list();
		if (!list.isEmpty()) {
			Object[] value = list.get(0);
			return (String) value[1];
		}
		return null;
	}

	/**
	 * 获取表单基本信息
	 * 
	 * @param fdId
	 * @return
	 */
	private static SysFormDbTable getXFormDbTable(String fdId) {
		// Reads the form table record by primary key through the base DAO without forcing a load.
		// Any exception is printed and turned into null.
		String modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormDbTable";
		try {
			return (SysFormDbTable) ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"))
					.findByPrimaryKey(fdId, modelName, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据数据重新获取param
	 * 
	 * @param sysFormMainDataInsystem
	 *            主数据配置信息
	 * @param modelName
	 *            模型名称
	 * @return
	 */
	private static List<RelationOuterSearchParams> getOuterSearchsByData(
			SysFormMainDataInsystem sysFormMainDataInsystem, String modelName) {

		// Builds one outer search entry per fdSearch item. The raw field is the tag and column
		// name, and the readable label path goes into sdesc.
		List<RelationOuterSearchParams> outerSearch = new ArrayList<RelationOuterSearchParams>();
		String searchCondition = sysFormMainDataInsystem.getFdSearch();
		if (StringUtil.isNotNull(searchCondition)) {
			JSONArray searchArray = JSONArray.fromObject(searchCondition);
			for (int i = 0; i < searchArray.size(); i++) {
				JSONObject searchJSON = (JSONObject) searchArray.get(i);

				RelationOuterSearchParams childField = new RelationOuterSearchParams();
				String field = searchJSON.optString("field");
				childField.setTagName(field);
				childField.setColumnName(field);

				StringBuffer fieldNameBuffer = new StringBuffer();
				String fieldName = "";
				if (field.indexOf("|") > -1) {
					// The model name is put before the field type so that each path step has its
					// own model. For "a|b" with type "T", "a" is labeled from modelName and "b"
					// from T, and the labels are joined with ".".
					String fieldType = modelName + "|"
							+ searchJSON.optString("fieldType");

					String[] fieldArray = field.split("\\|");
					String[] fieldTypeArray = fieldType.split("\\|");
					for (int j = 0; j < fieldArray.length; j++) {
						fieldNameBuffer.append(getPropertyNameByModelName(
								fieldArray[j], fieldTypeArray[j])
								+ ".");
					}
					// Removes the trailing "." left after the last label.
					fieldName = fieldNameBuffer.substring(0, fieldNameBuffer
							.length() - 1);

				} else {
					fieldName = getPropertyNameByModelName(field, modelName);
				}

				childField.setStype(searchJSON.optString("fieldType"));
				childField.setStypeData(searchJSON.optString("fieldType"));
				childField.setSdesc(fieldName);

				outerSearch.add(childField);
			}
			return outerSearch;
		} else {
			return outerSearch;
		}

	}

	/**
	 * 通过modelname获取其属性字段名称
	 * 
	 * @param field
	 * @param modelName
	 * @return
	 */
	private static String getPropertyNameByModelName(String field,
			String modelName) {
		// Gives "" when no property has that name. The first match wins.
		List properties = null;
		// Names outside the com.selnotix.kmss package are read as form model names through
		// XFormMetaCfgUtil.
		if (modelName.indexOf("com.selnotix.kmss") == -1) {
			properties = XFormMetaCfgUtil.getXFormAllProperties(modelName);
		} else {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					modelName);
			properties = dictModel.getPropertyList();
		}

		String rtnStr = "";
		for (int i = 0; i < properties.size(); i++) {
			SysDictCommonProperty property = (SysDictCommonProperty) properties
					.get(i);
			if (property.getName().equals(field)) {
				rtnStr = getPropertyName(property);
				break;
			}
		}
		return rtnStr;
	}

	/**
	 * 获取属性的标签名称
	 * 
	 * @param property
	 * @return
	 */
	private static String getPropertyName(SysDictCommonProperty property) {
		StringBuilder rtnStr = new StringBuilder();
		// A message key is read in the current user's locale. An extended property without a key
		// gives its label, and any other property gives "".
		if (StringUtil.isNotNull(property.getMessageKey())) {
			rtnStr.append(ResourceUtil.getString(property
					.getMessageKey(), UserUtil.getKMSSUser().getLocale()));
		} else if (property instanceof SysDictExtendProperty) {
			// 自定义字段的扩展属性
			SysDictExtendProperty extp = (SysDictExtendProperty) property;
			return extp.getLabel();
		}

		return rtnStr.toString();
	}

	/**
	 * 获取输入类型，并获取值
	 * 
	 * @param whereJSONObject
	 * @param inFieldList
	 * @return
	 */
	private static String getInputValue(JSONObject whereJSONObject,
			List<RelationParamsField> inFieldList) {

		// Unknown or missing markers give "". Only the empty marker gives null, which
		// buildPrepareWhere turns into a null test.
		String result = "";

		String inputType = whereJSONObject.optString("fieldValue");
		// 如果是动态取值，那么在输入表高中查找匹配数值
		if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_DYNAMIC)) {
			// Every inbound field is scanned with no break, so if several fields decode to the
			// same name the last one wins. No match leaves "".
			for (RelationParamsField paramsField : inFieldList) {
				String fieldName = decodeBase64(paramsField.getUuId());
				// 如果匹配到值那么采用
				if (fieldName.equals(whereJSONObject.optString("field"))) {
					result = paramsField.getFieldValueForm();
					// 获取基准表或数据可能会为空
					if (StringUtil.isNull(result)) {
						result = "";
					}
				}
			}

		} else if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_FIX)) {
			// 如果是固定取值，那么取固定值，如果没有填写取值类型那么默认设置成""
			if (whereJSONObject.containsKey("fieldInputValue")) {
				// A fixed marker without fieldInputValue keeps "".
				result = whereJSONObject.optString("fieldInputValue");
				if (result == null) {
					result = "";
				}
			}
		} else if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_EMPTY)) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Encodes and decodes with the platform default charset, so field names round-trip only when
	 * both sides use the same charset.
	 */
	private static String encodeBase64(String str) {
		return new String(Base64.encodeBase64(str.getBytes()));
	}
	
	private static String decodeBase64(String str) {
		return new String(Base64.decodeBase64(str.getBytes()));
	}
	
	/**
	 * Records the first selected id property and the last subject property, both Base64-encoded,
	 * in the source context. It also adds a hidden output field for each selected field not
	 * already among the out fields, so every selected field is produced for each row.
	 */
	private static void outFieldListWrap(String selectBlock,
			List<RelationParamsField> outFieldList,
			RelationParamsInsystemSourceContext sourceContext) {
		JSONArray selectArr = JSONArray.fromObject(selectBlock);
		boolean flag = false;
		for (int i = 0; i < selectArr.size(); i++) {
			JSONObject select = (JSONObject) selectArr.get(i);
			// 设置 属性
			if (select.containsKey("isIdProperty")) {
				String isIdPro = select.optString("isIdProperty");
				// flag keeps only the first id property. The subject property has no such guard,
				// so a later one replaces an earlier one.
				if (StringUtil.isNotNull(isIdPro) && isIdPro.equals("true") && !flag) {
					sourceContext.setFdIdProperty(encodeBase64(select
							.optString("field")));
					flag = true;
				}
			}

			if (select.containsKey("isSubjectProperty")) {
				String isSubjectPro = select.optString("isSubjectProperty");
				if (StringUtil.isNotNull(isSubjectPro)
						&& isSubjectPro.equals("true")) {
					sourceContext.setFdSubjectProperty(encodeBase64(select
							.optString("field")));
				}
			}

			boolean noInOutFlag = true;
			for (int j = 0; j < outFieldList.size(); j++) {
				RelationParamsField paramsField = outFieldList.get(j);
				// Out fields are compared by decoded uuId against the raw select field name.
				if (select.optString("field").equals(decodeBase64(paramsField.getUuId()))) {
					noInOutFlag = false;
					break;
				}
			}
			// 如果在输出字段中没有查询，那么自动增加并隐藏
			if (noInOutFlag) {
				RelationParamsField paramsField = new RelationParamsField();
				paramsField.setFieldId(encodeBase64(select.optString("field")));
				paramsField.setHidden(true);
				outFieldList.add(paramsField);
			}
		}
	}
	
	
	// 不同服务的处理
	private static void serviceBuildContext(
			SysFormMainDataInsystemQueryContext insystemQueryContext) {
		
		// Fills the enum and list-property maps that serviceParseContext looks up for every cell.
		// Both must be set before rows are rendered.
		enumBuildContext(insystemQueryContext);
		listPropertyBuildContext(insystemQueryContext);
	}
	
	
	// 枚举类型属性处理
	private static void enumBuildContext(
			SysFormMainDataInsystemQueryContext insystemQueryContext) {
		String selectBlock = insystemQueryContext.getSelect();
		JSONArray fdSelects = JSONArray.fromObject(selectBlock);
		Map<String, String> selectEnumMap = new HashMap<String, String>();
		for (int i = 0; i < fdSelects.size(); i++) {
			JSONObject select = (JSONObject) fdSelects.get(i);
			String fieldType = select.optString("fieldType");
			// 如果有嵌套属性
			String[] fieldTypeArray = fieldType.split("\\|");
			fieldType = fieldTypeArray[fieldTypeArray.length - 1];
			if (fieldType.equals("enum")) {
				// Enums are mapped only when shown as text, and the map goes from field name to
				// enumType.
				if (select.optString("enumShowType").equals("text")) {
					selectEnumMap.put(select.optString("field"), select
							.optString("enumType"));
				}
			}
		}
		insystemQueryContext.setEnumMap(selectEnumMap);
	}
	
	// 处理特殊属性
	private static void listPropertyBuildContext(
			SysFormMainDataInsystemQueryContext insystemQueryContext) {
		String selectBlock = insystemQueryContext.getSelect();
		JSONArray fdSelects = JSONArray.fromObject(selectBlock);
		Map<String, String> selectListPropertyMap = new HashMap<String, String>();
		for (int i = 0; i < fdSelects.size(); i++) {
			JSONObject select = (JSONObject) fdSelects.get(i);
			if (select.containsKey("isListProperty")) {
				String isListProperty = select.optString("isListProperty");
				if (StringUtil.isNotNull(isListProperty) && isListProperty.equals("true")) {
					String fieldType = select.optString("fieldType");
					// Keyed by field name. The value puts the model name before the field type,
					// joined by "|".
					fieldType = insystemQueryContext.getModelName()
							+ INSYSTEM_FIELD_SPLIT + fieldType;
					selectListPropertyMap.put(select.optString("field"),
							fieldType);
				}
			}
		}
		insystemQueryContext.setListPropertyMap(selectListPropertyMap);
	}
		
	/**
	 * 
	 * 服务化后之初最终处理存储
	 * 
	 * @param tagName
	 * @param result
	 * @param insystemQueryContext
	 * @return
	 * @throws Exception
	 */
	private static String serviceParseContext(String tagName, IBaseModel result, 
			SysFormMainDataInsystemQueryContext insystemQueryContext) throws Exception {
		// Checks in order: enum label, list property, then plain value. A field in both maps is
		// treated as an enum.
		String val;
		Map<String, String> enumMap = insystemQueryContext.getEnumMap();
		Map<String, String> listPropertyMap = insystemQueryContext.getListPropertyMap();
		if (enumMap.containsKey(tagName)) {
			val = enumParseContext(tagName, result, enumMap.get(tagName));
		} else if (listPropertyMap.containsKey(tagName)) {
			// 因为转化的为List如果是list属性的，那么将不可能是一对一的关系对应单个id，如果是此字段再做一个单独处理。
			val = listPropertyParseContext(tagName, result, listPropertyMap);
		} else {
			Object valObj = findLastValByName(tagName, result);
			// Joins list values with ";" and skips nulls, so [a, null, b] gives "a;b".
			if (valObj instanceof List) {
				List list = (List) valObj;
				StringBuffer sb = new StringBuffer();
				for (Object o : list) {
					if (o != null) {
						if (sb.toString().length() > 0) {
							sb.append(";");
						}
						sb.append(o.toString());
					}
				}
				val = sb.toString();
			} else {
				val = String.valueOf(valObj);
			}
		}
		return val;
	}
	
	/**
	 * 枚举类型解析
	 * @param tagName
	 * @param result
	 * @param enumKey
	 * @return
	 * @throws Exception
	 */
	private static String enumParseContext(String tagName, IBaseModel result, String enumKey) throws Exception {
		String val;
		Object valObj = findLastValByName(tagName, result);
		// Booleans become "1" or "0" before the label lookup, so boolean enums must use those
		// values.
		if (valObj instanceof Boolean) {
			if ((Boolean) valObj) {
				valObj = "1";
			} else {
				valObj = "0";
			}
		}
		val = String.valueOf(valObj);
		val = EnumerationTypeUtil.getColumnEnumsLabel(enumKey, val,
				ResourceUtil.getLocaleByUser());
		return val;
	}
	
	/**
	 * list类型
	 * @param tagName
	 * @param result
	 * @param listPropertyMap
	 * @return
	 * @throws Exception
	 */
	private static String listPropertyParseContext(String tagName, IBaseModel result, Map listPropertyMap) throws Exception {
		String val = "";
		Object valObj = result;
		String[] fieldArray = tagName.split("\\|");
		String fieldType = (String) listPropertyMap.get(tagName);
		fieldType.split("\\|");
		StringBuffer sb = new StringBuffer();
		// Rebuilds the "|" path with "." for the parser. A value that is not a list gives "".
		for (int i = 0; i < fieldArray.length; i++) {
			if (i > 0) {
				sb.append(".");
			}
			sb.append(fieldArray[i]);
		}

		valObj = getSysMetadataParser().getFieldValue(result, sb.toString(), true);

		sb = new StringBuffer();

		if (valObj instanceof List) {
			List list = (List) valObj;
			for (Object o : list) {
				if (o != null) {
					if (sb.toString().length() > 0) {
						sb.append(";");
					}
					sb.append(o.toString());
				}
			}
		}

		val = sb.toString();

		return val;
	}
	
	/**
	 * A nested path is read raw with no date formatting. A flat field whose dict type is Date or
	 * DateTime is formatted in the user's locale. Null always becomes "".
	 */
	private static Object findLastValByName(String tagName, IBaseModel result) throws Exception {
		Object valObj = null;
		SysDictModel sysDictModel = getSysMetadataParser().getDictModel(result);
		Map<String, SysDictCommonProperty> propertyMap = new HashMap<String, SysDictCommonProperty>();

		// A model with no dict entry keeps an empty map, so no date formatting happens.
		if (sysDictModel != null) {
			propertyMap = sysDictModel.getPropertyMap();
		}
		// 处理嵌套的属性数据，例如 fdCategory|docStatus 转为 fdCategory.docStatus 取值

		if (tagName.indexOf("|") > -1) {
			String[] tagArray = tagName.split("\\|");
			valObj = result;
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < tagArray.length; j++) {
				if (j > 0) {
					sb.append(".");
				}
				sb.append(tagArray[j]);
			}

			valObj = getSysMetadataParser().getFieldValue(result, sb.toString(), true);
		} else {
			valObj = getSysMetadataParser().getFieldValue(result, tagName, true);
			// 加入日期类型格式化
			if (propertyMap.containsKey(tagName)) {
				SysDictCommonProperty sysDictCommonProperty = propertyMap.get(tagName);
				String type = sysDictCommonProperty.getType();
				if (valObj != null) {
					if ("Date".equals(type)) {
						valObj = DateUtil.convertDateToString((Date) valObj, "date", ResourceUtil.getLocaleByUser());
					}

					if ("DateTime".equals(type)) {
						valObj = DateUtil.convertDateToString((Date) valObj, "datetime", ResourceUtil.getLocaleByUser());
					}
				}
			}
		}

		if (valObj == null) {
			valObj = "";
		}
		return valObj;
	}
	
	/**
	 * Null data gives null. The field config is found by exact name, and a missing config or an
	 * unhandled type also gives null. String radio, select and checkbox values and Integer radio
	 * and select values are mapped through the field's enum. Double values are printed as they
	 * are.
	 */
	private static String getShowString(String tagName,
			DynamicAttributeConfig dynamicAttrConfig, Object data) throws Exception{
		String showStr = null;
		if(data==null){
			return showStr;
		}
		List<DynamicAttributeField> fieldList = dynamicAttrConfig.getFields();
		DynamicAttributeField field = null;
		for (DynamicAttributeField item : fieldList) {
			String fieldName = item.getFieldName();
			if (tagName.equals(fieldName)) {
				field = item;
				break;
			}
		}
		if (field != null) {
			String fieldType = field.getFieldType();
			String displayType = field.getDisplayType();

			if (fieldType.equals("java.lang.String")) {
				showStr = data.toString();
				if ("radio".equals(displayType) || "select".equals(displayType)
						|| "checkbox".equals(displayType)) {
					showStr = field.getFieldEnum(showStr);
				}
			} else if (fieldType.equals("java.lang.Integer")) {
				showStr = String.valueOf(data);
				if ("radio".equals(displayType) || "select".equals(displayType)) {
					showStr = field.getFieldEnum(showStr);
				}
			} else if (fieldType.equals("java.lang.Double")) {
				showStr = String.valueOf(data);
			} else if (fieldType.equals("java.util.Date")) {
				// The pattern comes from the display type. Any display type other than datetime,
				// date or time leaves showStr null.
				String formatType = null;
				if (displayType.equals("datetime")) {
					// 输出日期-时间
					formatType = "yyyy-MM-dd HH:mm";
				} else if (displayType.equals("date")) {
					formatType = "yyyy-MM-dd";
				} else if (displayType.equals("time")) {
					formatType = "HH:mm";
				}
				if (StringUtil.isNotNull(formatType)) {
					SimpleDateFormat sdf = new SimpleDateFormat(formatType);
					Date date = (Date) data;
					showStr = sdf.format(date);
				}
			}
		}
		
		return showStr;
	}

	/**
	 * Fetched from the Spring context on first use and reused by every later call.
	 */
	private static ISysMetadataParser getSysMetadataParser() {
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}
}
