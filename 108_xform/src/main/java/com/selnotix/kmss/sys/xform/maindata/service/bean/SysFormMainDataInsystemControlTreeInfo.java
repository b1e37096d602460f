/*
 * Turns a stored integration configuration, made of a model name plus JSON where, select, search
 * and permission blocks, into HQL queries over that model, and hands back the matching rows as
 * form relation fields or as JSON. getParamsTemplate describes the input and output fields to the
 * form. execute, queryPerviewDataList and queryDataList all go through executeSql, which builds a
 * where clause with named parameters, runs a list or page query, and flattens every row into
 * cloned output fields tagged with a row index. Field ids travel Base64-encoded, and paths into
 * related models use '|' between segments, which becomes '.' before reaching HQL. getData repeats
 * the query building for a JSON caller and returns one JSON object per row.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeConfig;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.sys.xform.maindata.service.bean.xform.ExtendDataHandleUtil;
import com.selnotix.kmss.sys.xform.maindata.util.MainDataInsystemEnumUtil;
import com.selnotix.kmss.sys.xform.maindata.util.XFormMetaCfgUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.opensymphony.util.BeanUtils;
import com.sunbor.web.tag.Page;
import com.sunbor.web.tag.enums.ValueLabel;

import java.net.URLDecoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;

/**
 * 表单数据集成的类，按配置查询系统内数据并返回结果
 * key的格式为xxx_xxxx，这里的xxxx就是SysFormMainDataInsystem的主键
 */
public class SysFormMainDataInsystemControlTreeInfo extends SysFormMainDataCommonControlTreeInfo {

	/**
	 * Marker in a where entry's "fieldValue": the condition value comes from the entry's own
	 * "fieldInputValue" in the configuration.
	 */
	private static final String INSYSTEM_FIELD_VALUE_TYPE_FIX = "!{fix}";

	/**
	 * Marker that makes the input value null, which turns the condition into "is null".
	 */
	private static final String INSYSTEM_FIELD_VALUE_TYPE_EMPTY = "!{empty}";

	/**
	 * Marker meaning the value is supplied at run time by the form, matched to the where entry
	 * through the decoded field id.
	 */
	private static final String INSYSTEM_FIELD_VALUE_TYPE_DYNAMIC = "!{dynamic}";

	/**
	 * Separator between path segments in both "field" and "fieldType" strings; it is a regex
	 * metacharacter, so every split below prefixes it with a backslash.
	 */
	private static final String INSYSTEM_FIELD_SPLIT = "|";

	/**
	 * Injected through the setter; used to load configuration records, to run findList and
	 * findPage, and to sign attachment download URLs.
	 */
	private ISysFormMainDataInsystemService sysFormMainDataInsystemService;

	public ISysFormMainDataInsystemService getSysFormMainDataInsystemService() {
		return sysFormMainDataInsystemService;
	}

	public void setSysFormMainDataInsystemService(
			ISysFormMainDataInsystemService sysFormMainDataInsystemService) {
		this.sysFormMainDataInsystemService = sysFormMainDataInsystemService;
	}

	/**
	 * Returns null when no configuration has the id funcId. Inputs are built only from where
	 * entries marked dynamic. Outputs come from the select block or, when that block is empty,
	 * from every property of the model's data dictionary entry.
	 */
	public RelationParamsTemplate getParamsTemplate(String funcId,
			String source, String key) throws Exception {

		SysFormMainDataInsystem sysFormMainDataInsystem = (SysFormMainDataInsystem) sysFormMainDataInsystemService
				.findByPrimaryKey(funcId);
		if (sysFormMainDataInsystem != null) {
			RelationParamsTemplate paramsTemplate = new RelationParamsTemplate();
			List<RelationParamsField> insParamsField = new ArrayList<RelationParamsField>();
			List<RelationParamsField> outsParamsField = new ArrayList<RelationParamsField>();
			paramsTemplate.set_source(source);
			paramsTemplate.set_key(key);
			String modelName = sysFormMainDataInsystem.getFdModelName();

			// 这部分是传入参数
			String whereBlock = sysFormMainDataInsystem.getFdWhereBlock();
			JSONArray whereJSONArray = JSONArray.fromObject(whereBlock);
			// 加载传入参数
			for (int i = 0; i < whereJSONArray.size(); i++) {
				JSONObject whereJSON = (JSONObject) whereJSONArray.get(i);
				RelationParamsField childField = new RelationParamsField();
				// Only entries whose marker equals the dynamic marker, ignoring case, become input
				// fields; fixed and empty entries are resolved on the server and never shown to
				// the form.
				String fieldValueType = (String) whereJSON.get("fieldValue");
				// 如果SysFormMainDataInsystem表中fieldValue的值为!{dynamic}的则是动态传值参数
				if (fieldValueType
						.equalsIgnoreCase(INSYSTEM_FIELD_VALUE_TYPE_DYNAMIC)) {
					String field = whereJSON.getString("field");
					StringBuffer fieldNameBuffer = new StringBuffer();
					String fieldName = "";
					if (field.indexOf(INSYSTEM_FIELD_SPLIT) > -1) {
						// The model name is put in front of the entry's fieldType, so element k of
						// the split type names the model that owns path segment k. Example: field
						// "a|b" with fieldType "T" gives types [model, T]; "a" is labelled from
						// the model and "b" from T, giving "LabelA.LabelB".
						String fieldType = modelName + INSYSTEM_FIELD_SPLIT
								+ whereJSON.getString("fieldType");
						String[] fieldArray = field.split("\\"
								+ INSYSTEM_FIELD_SPLIT);
						String[] fieldTypeArray = fieldType.split("\\"
								+ INSYSTEM_FIELD_SPLIT);
						// fieldTypeArray must have at least as many elements as fieldArray, or the
						// index j runs past its end.
						for (int j = 0; j < fieldArray.length; j++) {

							fieldNameBuffer.append(getPropertyNameByModelName(
									fieldArray[j], fieldTypeArray[j]) + ".");
						}

						// The loop appends at least once, so dropping the last character removes
						// exactly the trailing dot.
						fieldName = fieldNameBuffer.substring(0,
								fieldNameBuffer.length() - 1);

					} else {
						fieldName = getPropertyNameByModelName(field, modelName);
					}

					// The placeholder created above is replaced by setFieldAttr's result, which
					// carries the Base64 id and the display label.
					childField = setFieldAttr(field, fieldName);
					insParamsField.add(childField);
				}
			}

			// 加载传入参数结束
			// 这部分是返回的对象字段
			String selectBlock = sysFormMainDataInsystem.getFdSelectBlock();
			// 加载传出参数
			if (StringUtil.isNotNull(selectBlock)) {
				// Select entries go through the same path-to-label logic as the dynamic where
				// entries above.
				JSONArray selectJSONArray = JSONArray.fromObject(selectBlock);
				for (int i = 0; i < selectJSONArray.size(); i++) {
					RelationParamsField childField = new RelationParamsField();
					JSONObject selectJSON = (JSONObject) selectJSONArray.get(i);
					String field = selectJSON.getString("field");
					String fieldName = "";
					StringBuffer fieldNameBuffer = new StringBuffer();
					if (field.indexOf(INSYSTEM_FIELD_SPLIT) > -1) {
						String fieldType = modelName + INSYSTEM_FIELD_SPLIT
								+ selectJSON.getString("fieldType");
						String[] fieldArray = field.split("\\"
								+ INSYSTEM_FIELD_SPLIT);
						String[] fieldTypeArray = fieldType.split("\\"
								+ INSYSTEM_FIELD_SPLIT);
						for (int j = 0; j < fieldArray.length; j++) {

							fieldNameBuffer.append(getPropertyNameByModelName(
									fieldArray[j], fieldTypeArray[j]) + ".");
						}

						fieldName = fieldNameBuffer.substring(0,
								fieldNameBuffer.length() - 1);

					} else {
						fieldName = getPropertyNameByModelName(field, modelName);
					}

					childField = setFieldAttr(field, fieldName);
					outsParamsField.add(childField);
				}

			} else {
				// With no select block, every dictionary property becomes an output; getModel's
				// result is used without a null check, so the model must be registered in the data
				// dictionary.
				SysDictModel dictModel = SysDataDict.getInstance().getModel(
						modelName);
				List properties = dictModel.getPropertyList();
				for (int i = 0; i < properties.size(); i++) {
					SysDictCommonProperty property = (SysDictCommonProperty) properties
							.get(i);
					RelationParamsField childField = new RelationParamsField();
					String field = property.getName();
					String fieldName = getPropertyName(property);
					childField = setFieldAttr(field, fieldName);
					outsParamsField.add(childField);

				}
			}
			paramsTemplate.setIns(insParamsField);
			paramsTemplate.setOuts(outsParamsField);
			return paramsTemplate;
		}
		return null;
	}
	/**
	 * 获取外部查询条件
	 * @param sysFormMainDataInsystem
	 * @param modelName
	 * @return
	 */
	private List<RelationOuterSearchParams> getOuterSearchsByData(SysFormMainDataInsystem sysFormMainDataInsystem, String modelName){
		// Returns an empty list when the configuration has no search block.
		List<RelationOuterSearchParams> outerSearch = new ArrayList<RelationOuterSearchParams>();
		String searchCondition = sysFormMainDataInsystem.getFdSearch();
		//查询
		if(StringUtil.isNotNull(searchCondition)){
			JSONArray searchArray = JSONArray.fromObject(searchCondition);
			for(int i=0; i<searchArray.size(); i++){
				JSONObject searchJSON = (JSONObject)searchArray.get(i);
				RelationOuterSearchParams childField = new RelationOuterSearchParams();
				String field = searchJSON.getString("field");
				// Tag and column names keep the raw configured path with '|'; buildSearchBlock
				// turns it into a dotted path later.
				childField.setTagName(field);
				childField.setColumnName(field);
				StringBuffer fieldNameBuffer = new StringBuffer();
				String fieldName = "";
				// Same path-to-label resolution as in getParamsTemplate: the model name is put in
				// front of fieldType so each path segment is looked up on its own model.
				if (field.indexOf(INSYSTEM_FIELD_SPLIT) > -1) {
					String fieldType = modelName + INSYSTEM_FIELD_SPLIT
							+ searchJSON.getString("fieldType");
					String[] fieldArray = field.split("\\" + INSYSTEM_FIELD_SPLIT);
					String[] fieldTypeArray = fieldType.split("\\"
							+ INSYSTEM_FIELD_SPLIT);
					for (int j = 0; j < fieldArray.length; j++) {
						fieldNameBuffer.append(getPropertyNameByModelName(
								fieldArray[j], fieldTypeArray[j]) + ".");
					}
					fieldName = fieldNameBuffer.substring(0,
							fieldNameBuffer.length() - 1);
				} else {
					fieldName = getPropertyNameByModelName(field, modelName);
				}
				// Both the search type and its data are the configured fieldType, and the
				// description shown to the user is the resolved label.
				childField.setStype(searchJSON.getString("fieldType"));
				childField.setStypeData(searchJSON.getString("fieldType"));
				childField.setSdesc(fieldName);
				outerSearch.add(childField);
			}
			//查询赋值结束
			return outerSearch;
		}
		return outerSearch;

	}

	/**
	 * Every field built here is single-valued, optional and has minimum length 0. The Base64 of
	 * the raw field path is the key that executeSql, getInputValue and outFieldListWrap decode to
	 * match fields back to configuration entries.
	 */
	private RelationParamsField setFieldAttr(String field, String fieldName) {
		RelationParamsField childField = new RelationParamsField();
		childField.set_multi("0"); // 是否字段多选
		childField.set_required("0");
		childField.set_minlength("0");
		// 字段id，做了base64编码
		childField.setUuId(encodeBase64(field));

		// 字段name
		childField.setFieldName(fieldName);
		return childField;
	}

	/**
	 * Model names outside the platform package prefix are read from the form metadata
	 * configuration, the rest from the data dictionary. Returns the label of the first property
	 * whose name equals field, or "" when none matches.
	 */
	private String getPropertyNameByModelName(String field, String modelName) {
		List properties = null;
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
	 * A message key is resolved in the current user's locale. Without one, an extended property
	 * returns its own label and any other property yields "".
	 */
	private String getPropertyName(SysDictCommonProperty property) {
		StringBuilder rtnStr = new StringBuilder();
		if (StringUtil.isNotNull(property.getMessageKey())) {
			rtnStr.append(ResourceUtil.getString(property.getMessageKey(),
					UserUtil.getKMSSUser().getLocale()));
		} else {
			if (property instanceof SysDictExtendProperty) {
				SysDictExtendProperty extp = (SysDictExtendProperty) property;
				return extp.getLabel();
			}

		}

		return rtnStr.toString();
	}

	// 这是动态传参获取数据库数据的方法，数据库配置项返回json中的所有数据都可以在该方法获取
	public RelationParamsTemplate execute(String key,
			RelationParamsTemplate params) throws Exception {
		// The configuration id is everything after the first underscore: "x_abc" gives "abc". With
		// no underscore, indexOf returns -1 and the whole key is used.
		String funcId = key.substring(key.indexOf("_") + 1);

		// 如果数据库没有这条数据则返回空结果
		IBaseDao baseDao = sysFormMainDataInsystemService.getBaseDao();
		List<RelationParamsField> outFieldList = params.getOuts();
		// When the record is missing, the outputs are cleared and params is returned as it is, so
		// the caller sees an empty result.
		if (!baseDao.isExist(baseDao.getModelName(), funcId)) {

			logger.error("该条记录（modelName:" + baseDao.getModelName()
					+ ";fdId：" + funcId + "）找不到！");
			outFieldList.clear();
			return params;
		}
		SysFormMainDataInsystem sysFormMainDataInsystem = (SysFormMainDataInsystem) sysFormMainDataInsystemService
				.findByPrimaryKey(funcId);
		params = executeSql(sysFormMainDataInsystem, params);
		return params;

	}
	private RelationParamsTemplate executeSql(
			SysFormMainDataInsystem sysFormMainDataInsystem,
			RelationParamsTemplate params) throws Exception{
		
		// The updateCfg flag is read from the current request, not from params; when it is "true",
		// the outer search definitions are rebuilt from the stored search block before the query.
		String updateCfg = Plugin.currentRequest().getParameter("updateCfg");
		List<RelationParamsField> outFieldList = params.getOuts();
		SysFormMainDataInsystemQueryContext insystemQueryContext = new SysFormMainDataInsystemQueryContext();
		String modelName = sysFormMainDataInsystem.getFdModelName();
		// Models outside the platform package prefix are handled entirely by ExtendDataHandleUtil,
		// and nothing below runs for them.
		if (modelName.indexOf("com.selnotix.kmss") == -1) {
			return ExtendDataHandleUtil.executeSql(sysFormMainDataInsystem,
					params);
		}
		insystemQueryContext.setModelName(modelName);
		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelName);
		// The table alias of the HQL query, used as the prefix for every property in the
		// conditions built below.
		String tableName = hql.getModelTable();
		List<RelationParamsField> inFieldList = params.getIns();
		List<RelationParamsField> newFieldList = new ArrayList<RelationParamsField>();

		String whereBlock = sysFormMainDataInsystem.getFdWhereBlock();
		insystemQueryContext.setWhere(whereBlock);
		StringBuffer whereBuffer = new StringBuffer();
		// Starting with "1=1" lets every later condition be appended with a leading " and ".
		whereBuffer.append("1=1");

		// 解析whereBlock的json，用于隐藏条件解析（查找form表单传入内容，获取隐藏内容）
		JSONArray whereJSONArray = JSONArray.fromObject(whereBlock);
		final String whereBlur = "whereBlur";
		for (int i = 0; i < whereJSONArray.size(); i++) {
			JSONObject whereJSONObject = (JSONObject) whereJSONArray.get(i);

			String field = whereJSONObject.getString("field");
			// The '|' path becomes a dotted HQL property path, and checkPropertyPath rejects
			// anything other than dot-separated identifiers, because the path is joined into the
			// HQL text while values go in as named parameters.
			field = field.replaceAll("\\|", ".");
			checkPropertyPath(field);
			// getInputValue returns "" for no condition, null for an "is null" condition, or the
			// value to compare against.
			String inputValue = getInputValue(whereJSONObject, inFieldList);// 获取原值

			// 拼接逻辑条件
			if (StringUtil.isNotNull(inputValue)) {
				whereBuffer.append(" and " + tableName + "." + field);
				String operator = MainDataInsystemEnumUtil
						.getOperator(whereJSONObject.getString("fieldOperator"));
				// Any operator whose text contains '%' becomes a LIKE with wildcards on both sides
				// of the value; every other operator is used as returned.
				if (operator.indexOf("%") > -1) {
					whereBuffer.append(" like :" + whereBlur + "_" + i);
					hql.setParameter(whereBlur + "_" + i, "%" + inputValue
							+ "%");
				} else {
					// 值以参数方式传入HQL
					whereBuffer.append(operator + " :" + whereBlur + "_" + i);
					hql.setParameter(whereBlur + "_" + i, inputValue);
				}
			} else if (inputValue == null) { // 选择为空的情况
				whereBuffer.append(" and " + tableName + "." + field + " is null");
			}

		}


		String searchBlock = sysFormMainDataInsystem.getFdSearch();
		
		//更新查询条件
		if(StringUtil.isNotNull(updateCfg) && updateCfg.equalsIgnoreCase("true")){
			List<RelationOuterSearchParams> outerSearch = getOuterSearchsByData(sysFormMainDataInsystem, modelName);
			params.getOuterSearchs().clear();
			params.getOuterSearchs().addAll(outerSearch);
		}
		//更新查询结束
		
		if (StringUtil.isNotNull(searchBlock)) {
			// Search entries of type enum shown as text are collected so that buildSearchBlock can
			// match the user's text against enum labels instead of stored values.
			JSONArray fdSearchs = JSONArray.fromObject(searchBlock);
			Map<String, SearchEnum> searchEnumMap = new HashMap<String, SearchEnum>();
			// 获取枚举集合
			for (int i = 0; i < fdSearchs.size(); i++) {
				JSONObject select = (JSONObject) fdSearchs.get(i);
				if (select.getString("fieldType").equals("enum")
						&& select.getString("enumShowType").equals("text")) {
					SearchEnum searchEnum = new SearchEnum();
					searchEnum.setEnumType(select.getString("enumType"));
					if (select.containsKey("dictType")) {
						searchEnum.setDictType(select.getString("dictType"));
					}
					searchEnumMap.put(select.getString("field"), searchEnum);
				}
			}
			
			List<RelationOuterSearchParams> outerSearchs = params.getOuterSearchs();
			// Outer search terms are applied only when the configuration has a search block and
			// params carries at least one search; a null list is skipped.
			if(null != outerSearchs && !outerSearchs.isEmpty()){
				// The configuration's rtf-or-relation flag chooses whether separate search terms
				// are joined with "or" or with "and".
				whereBuffer.append(buildSearchBlock(outerSearchs, searchEnumMap,
						hql, tableName, sysFormMainDataInsystem.isRtfOrRelation()));
			}
		}

		hql.setWhereBlock(whereBuffer.toString());

		// 处理这里的权限问题
		String fdWhereAuth = sysFormMainDataInsystem.getFdWhereAuth();
		// The permission block holds string flags; each one set to "true", ignoring case, sets a
		// reader or editor authorization check on the query.
		JSONObject fdWhereAuthJSON = JSONObject.fromObject(fdWhereAuth);
		if (fdWhereAuthJSON.containsKey("fdAuthRead")
				&& fdWhereAuthJSON.getString("fdAuthRead").equalsIgnoreCase(
						"true")) {
			hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_READER);
		}
		if (fdWhereAuthJSON.containsKey("fdAuthEdit")
				&& fdWhereAuthJSON.getString("fdAuthEdit").equalsIgnoreCase(
						"true")) {
			hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_EDITOR);
		}
		
		List resultList = new ArrayList();
		try {
			// With loadAllData, every match is fetched without paging. Otherwise the page number
			// is read from getPageSize and the row count from getPageNum; the callers in this
			// class store pageno in PageSize and rowsize in PageNum, so the two stay paired.
			if (params.isLoadAllData()) {
				resultList = sysFormMainDataInsystemService
						.findList(hql);
			} else {
				hql.setPageNo(params.getPageSize());
				hql.setRowSize(params.getPageNum());
				Page outsPage = sysFormMainDataInsystemService
						.findPage(hql);
				params.setTotalrows(outsPage.getTotalrows());
				resultList = outsPage.getList();
			}
		} catch (Exception e) {
			logger.error("查询出错！HQL的查询条件：" + hql.getWhereBlock());
			e.printStackTrace();
		}

		String selectBlock = sysFormMainDataInsystem.getFdSelectBlock();
		insystemQueryContext.setSelect(selectBlock);

		// 用于设置是否有链接地址
		RelationParamsInsystemSourceContext sourceContext = new RelationParamsInsystemSourceContext();
		sourceContext.setFdSourceId(sysFormMainDataInsystem.getFdId());
		sourceContext.setFdSourceModelName(modelName);
		sourceContext.setHasUrl(hasDictUrl(modelName));

		params.setSourceContext(sourceContext);
		// 包装ctx中的内容
		outFieldListWrap(selectBlock, outFieldList, sourceContext);

		// 设置上下文中的特殊内容，比如是否存在枚举
		serviceBuildContext(insystemQueryContext);
		// 处理自定义字段
		DynamicAttributeConfig dynamicAttrConfig = DynamicAttributeUtil
				.getDynamicAttributeConfig(modelName);

		// Each row is flattened: for every output field a clone is filled and tagged with the row
		// index. Example: 3 rows and 4 outputs give 12 fields, with rowIndex values 0 to 2.
		for (int i = 0; i < resultList.size(); i++) {

			IBaseModel result = (IBaseModel) resultList.get(i);
			for (RelationParamsField paramsField : outFieldList) {
				// The id decodes back to the configured field path, which is the key used by the
				// context maps and by the bean lookup.
				String tagName = decodeBase64(paramsField.getUuId()); // 解码key
				RelationParamsField newField = (RelationParamsField) paramsField
						.clone();
				String val = "";
				newField.setFieldId(paramsField.getUuId());

				// 设置上下文中的特殊内容，比如是否存在枚举
				val = serviceParseContext(tagName, result, insystemQueryContext);

				// 如果val为空，读取自定义字段
				if (StringUtil.isNull(val)) {
					if (result.getCustomPropMap().containsKey(tagName)) {
						Object data = result.getCustomPropMap().get(tagName);
						val = getShowString(tagName, dynamicAttrConfig, data);

					}
				}
				String dictType = paramsField.get_ctype();
				// A Date column keeps only the text before the first space, so a value made of a
				// date, a space and a time keeps just the date.
				if (StringUtil.isNotNull(dictType) && "Date".equals(dictType)) {
					val = val.split(" ")[0];
				}
				newField.setFieldValue(val);
				newField.setRowIndex(i);
				newField.setCurrentRecordId(result.getFdId());

				newFieldList.add(newField);

			}

		}

		// The outputs list is refilled in place, so callers that hold params.getOuts() see the
		// rows; an empty result leaves it empty.
		outFieldList.clear();
		if (newFieldList.size() > 0)
			outFieldList.addAll(newFieldList);

		return params;

	}

	/**
	 * Returns null when data is null, when no dynamic field has the name tagName, or when the type
	 * or display type is not handled. Strings shown as radio, select or checkbox, and integers
	 * shown as radio or select, are mapped to their option text through getFieldEnum.
	 */
	private String getShowString(String tagName,
			DynamicAttributeConfig dynamicAttrConfig, Object data)
					throws Exception {
		String showStr = null;
		if (data != null) {
			List<DynamicAttributeField> fieldList = dynamicAttrConfig
					.getFields();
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
					if ("radio".equals(displayType)
							|| "select".equals(displayType)
							|| "checkbox".equals(displayType)) {
						showStr = field.getFieldEnum(showStr);
					}
				} else if (fieldType.equals("java.lang.Integer")) {
					showStr = String.valueOf(data);
					if ("radio".equals(displayType)
							|| "select".equals(displayType)) {
						showStr = field.getFieldEnum(showStr);
					}
				} else if (fieldType.equals("java.lang.Double")) {
					showStr = String.valueOf(data);
				} else if (fieldType.equals("java.util.Date")) {
					String formatType = null;
					// A date is formatted according to its display type; any other display type
					// leaves formatType null and the result null.
					if (displayType.equals("datetime")) {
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
		}
		return showStr;
	}

	/**
	 * Throws IllegalArgumentException unless every dot-separated part starts with a Java
	 * identifier start character and continues with identifier characters. The split limit of -1
	 * keeps trailing empty parts, so "a.", "a..b" and "" are rejected, as is "a.b c" because of
	 * the space; "x.y" passes.
	 */
	private void checkPropertyPath(String path) {
		for (String part : path.split("\\.", -1)) {
			boolean valid = part.length() > 0
					&& Character.isJavaIdentifierStart(part.charAt(0));
			for (int k = 1; valid && k < part.length(); k++) {
				valid = Character.isJavaIdentifierPart(part.charAt(k));
			}
			if (!valid) {
				throw new IllegalArgumentException("Invalid field: " + path);
			}
		}
	}

	/**
	 * True only when the model is found in the data dictionary and has a non-empty URL.
	 */
	private boolean hasDictUrl(String fdModelName) {
		boolean hasDictUrl = false;
		if (StringUtil.isNotNull(fdModelName)) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					fdModelName);
			if (dictModel != null && StringUtil.isNotNull(dictModel.getUrl())) {
				hasDictUrl = true;
			}
		}
		return hasDictUrl;
	}

	/**
	 * Returns " and (term1 JOIN term2 ...)" for the non-empty trimmed search values, or "" when
	 * there are none. Example with two plain fields x and y, the value "ab" and "and" joining: "
	 * and (Cast (LOWER(T.x) As string) like :searchBlur_0 and Cast (LOWER(T.y) As string) like
	 * :searchBlur_1)", each bound to "%ab%".
	 */
	private String buildSearchBlock(
			List<RelationOuterSearchParams> outerSearchs,
			Map<String, SearchEnum> searchEnumMap, HQLInfo hql,
			String tableName, boolean isRtfOrRelation) throws Exception {
		StringBuffer whereBuffer = new StringBuffer();
		// Enum labels are read in the user's locale, so matching depends on the language the user
		// sees.
		Locale locale = ResourceUtil.getLocaleByUser();
		final String searchBlur = "searchBlur";
		String join = isRtfOrRelation ? " or " : " and ";
		boolean isNeedJoin = false;
		for (int i = 0; i < outerSearchs.size(); i++) {
			RelationOuterSearchParams s = outerSearchs.get(i);
			String tagName = s.getTagName().replaceAll("\\|", ".");
			checkPropertyPath(tagName);
			String val = s.getValue();
			if (StringUtil.isNotNull(val)) {
				val = val.trim();
				// The first term gets no joiner; every later one gets the chosen "or" or "and".
				String where = isNeedJoin ? join : "";
				isNeedJoin = true;
				if (searchEnumMap.containsKey(tagName)) {
					SearchEnum searchEnum = searchEnumMap.get(tagName);
					List enums = EnumerationTypeUtil.getColumnEnumsByType(
							searchEnum.getEnumType(), locale);
					StringBuffer l = new StringBuffer();
					boolean isAppendOr = false;
					for (int j = 0; j < enums.size(); j++) {
						ValueLabel item = (ValueLabel) enums.get(j);
						// An enum item is picked when its label contains the search text, ignoring
						// case; each match adds "T.tag=:searchBlur_i_j", and the matches are
						// joined with "or" inside parentheses.
						if (item.getLabel().toLowerCase()
								.indexOf(val.toLowerCase()) > -1) {
							if (isAppendOr) {
								l.append(" or ");
							}
							String enumVal = item.getValue();
							l.append(tableName + "." + tagName + "=:"
									+ searchBlur + "_" + i + "_" + j);
							isAppendOr = true;
							String dictType = searchEnum.getDictType();
							// For a boolean dictionary type, the enum value "1" binds as true and
							// any other value as false, so the parameter matches a boolean column.
							if (StringUtil.isNotNull(dictType)
									&& dictType.equalsIgnoreCase("boolean")) {
								hql.setParameter(searchBlur + "_" + i + "_" + j,
										enumVal.equalsIgnoreCase("1") ? true
												: false);
							} else {
								hql.setParameter(searchBlur + "_" + i + "_" + j, enumVal);
							}
						}
					}

					if (l.length() > 0) {
						where += "(" + l.toString() + ")";
					}
				} else {
					where += "Cast (LOWER(" + tableName + "." + tagName
							+ ") As string)" + " like :" + searchBlur + "_" + i;
					hql.setParameter(searchBlur + "_" + i, "%"
							+ val.toLowerCase() + "%");
				}

				whereBuffer.append(where);

			}
		}
		if (whereBuffer.length() > 0) {
			return " and (" + whereBuffer.toString() + ")";
		}
		return "";

	}

	/**
	 * Scans the select block: the first entry flagged isIdProperty sets the id property, the last
	 * one flagged isSubjectProperty sets the subject property, and every entry with no matching
	 * output field is appended as a hidden field.
	 */
	private void outFieldListWrap(String selectBlock,
			List<RelationParamsField> outFieldList,
			RelationParamsInsystemSourceContext sourceContext) {
		JSONArray selectArr = JSONArray.fromObject(selectBlock);
		boolean flag = false;
		for (int i = 0; i < selectArr.size(); i++) {
			JSONObject select = (JSONObject) selectArr.get(i);
			// 找id对应的字段：fdId
			if (select.containsKey("isIdProperty")) {
				String isIdPro = select.getString("isIdProperty");
				if (StringUtil.isNotNull(isIdPro)
						&& isIdPro.equals("true") && !flag) {
					sourceContext
							.setFdIdProperty(encodeBase64(select.getString("field")));
					flag = true;
				}
			}
			// 找标题对应的字段：docSubject
			if (select.containsKey("isSubjectProperty")) {
				String isSubjectPro = select.getString("isSubjectProperty");
				if (StringUtil.isNotNull(isSubjectPro)
						&& isSubjectPro.equals("true")) {
					sourceContext.setFdSubjectProperty(encodeBase64(select
							.getString("field")));
				}
			}
			boolean noInOutFlag = true;
			for (int j = 0; j < outFieldList.size(); j++) {
				RelationParamsField paramsField = outFieldList
						.get(j);
				// Matching compares the raw configured path with each output's decoded id.
				if (select.getString("field").equals(
						decodeBase64(paramsField.getUuId()))) {
					noInOutFlag = false;
					break;
				}
			}
			if (noInOutFlag) {
				RelationParamsField paramsField = new RelationParamsField();
				paramsField
				.setFieldId(encodeBase64(select.getString("field")));
				paramsField.setHidden(true);
				outFieldList.add(paramsField);
			}
		}

	}

	/**
	 * Encoding and decoding both use the platform default charset, so an id round-trips only when
	 * both ends run with the same default.
	 */
	private String encodeBase64(String str) {
		return new String(Base64.encodeBase64(str.getBytes()));
	}

	private String decodeBase64(String str) {
		return new String(Base64.decodeBase64(str.getBytes()));
	}

	// 设置上下文中的特殊内容，比如是否存在枚举
	private void serviceBuildContext(
			SysFormMainDataInsystemQueryContext insystemQueryContext) {

		// 设置枚举
		enumBuildContext(insystemQueryContext);
		// 设置listProperty
		listPropertyBuildContext(insystemQueryContext);

	}

	// 设置枚举
	private void enumBuildContext(
			SysFormMainDataInsystemQueryContext insystemQueryContext) {
		// 先处理枚举类型的字段返回值
		String selectBlock = insystemQueryContext.getSelect();
		// Only the last '|' segment of fieldType decides the type, so "T|enum" counts as enum.
		// optString tolerates a missing enumShowType. The map goes from the configured field path
		// to its enum type.
		JSONArray fdSelects = JSONArray.fromObject(selectBlock);
		Map<String, String> selectEnumMap = new HashMap<String, String>();
		for (int i = 0; i < fdSelects.size(); i++) {
			JSONObject select = (JSONObject) fdSelects.get(i);
			String fieldType = select.getString("fieldType");
			String[] fieldTypeArray = fieldType.split("\\"
					+ INSYSTEM_FIELD_SPLIT);
			fieldType = fieldTypeArray[fieldTypeArray.length - 1];
			if (fieldType.equals("enum")
					&& "text".equals(select.optString("enumShowType"))) {
				selectEnumMap.put(select.getString("field"),
						select.getString("enumType")); // 存放要转化的key
				// 及对应的枚举类型

			}
		}
		insystemQueryContext.setEnumMap(selectEnumMap);
	}

	// 设置listProperty
	private void listPropertyBuildContext(
			SysFormMainDataInsystemQueryContext insystemQueryContext) {
		// Fields flagged isListProperty map to the model name followed by their fieldType, which
		// is the chain of models that listPropertyParseContext walks segment by segment.
		String selectBlock = insystemQueryContext.getSelect();
		JSONArray fdSelects = JSONArray.fromObject(selectBlock);
		Map<String, String> selectListPropertyMap = new HashMap<String, String>();
		for (int i = 0; i < fdSelects.size(); i++) {
			JSONObject select = (JSONObject) fdSelects.get(i);
			// 找多值对应的字段
			if (select.containsKey("isListProperty")) {
				String isListProperty = select.getString("isListProperty");
				if (StringUtil.isNotNull(isListProperty)
						&& isListProperty.equals("true")) {
					String fieldType = select.getString("fieldType");
					fieldType = insystemQueryContext.getModelName()
							+ INSYSTEM_FIELD_SPLIT + fieldType;
					selectListPropertyMap.put(select.getString("field"), fieldType);
				}
			}
		}
		insystemQueryContext.setListPropertyMap(selectListPropertyMap);
	}

	/**
	 * Enum fields take priority over list properties, and everything else is read as a plain
	 * property path.
	 */
	private String serviceParseContext(String tagName, IBaseModel result,
			SysFormMainDataInsystemQueryContext insystemQueryContext)
					throws Exception {

		String val;
		Map<String, String> enumMap = insystemQueryContext.getEnumMap();
		Map<String, String> listPropertyMap = insystemQueryContext
				.getListPropertyMap();

		Object valObj;
		if (enumMap.containsKey(tagName)) {
			val = enumParseContext(tagName, result, enumMap.get(tagName));

		} else if (listPropertyMap.containsKey(tagName)) {
			val = listPropertyParseContext(tagName, result, listPropertyMap);

		} else {
			valObj = findLastValByName(tagName, result);
			val = String.valueOf(valObj);
		}
		return val;
	}

	private String enumParseContext(String tagName, IBaseModel result,
			String enumKey) throws Exception {
		Object valObj;
		// A Boolean becomes "1" or "0" before the lookup, so true is resolved through the enum
		// entry whose value is "1".
		valObj = findLastValByName(tagName, result);
		if (valObj instanceof Boolean) {
			if ((boolean) valObj) {
				valObj = "1";
			} else {
				valObj = "0";
			}
		}
		String val = String.valueOf(valObj);
		val = EnumerationTypeUtil.getColumnEnumsLabel(enumKey, val,
				ResourceUtil.getLocaleByUser());
		return val;

	}

	private String listPropertyParseContext(String tagName, IBaseModel result,
			Map listPropertyMap) {
		// Walks path segment i on the model named by fieldTypeArray[i]. Non-list properties are
		// descended into; at the first list property, the next segment is read from each element
		// and the values are joined with ';', e.g. three elements named a, b and c give "a;b;c".
		String val = "";
		Object valObj = result;

		String[] fieldArray = tagName.split("\\" + INSYSTEM_FIELD_SPLIT);
		String fieldType = (String) listPropertyMap.get(tagName);
		String[] fieldTypeArray = fieldType
				.split("\\" + INSYSTEM_FIELD_SPLIT);
		for (int i = 0; i < fieldTypeArray.length; i++) {
			String ty = fieldTypeArray[i];
			// Segments whose type is outside the platform package prefix are skipped without
			// moving valObj.
			if (ty.indexOf("com.selnotix.kmss") > -1) {
				SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
						ty);
				Map propertyMap = sysDictModel.getPropertyMap();
				if (propertyMap.containsKey(fieldArray[i])) {
					if (propertyMap.get(fieldArray[i]) instanceof SysDictListProperty) {
						valObj = BeanUtils.getValue(valObj, fieldArray[i]);
						if (valObj instanceof List) {
							List ls = (List) valObj;
							if (i + 1 < fieldArray.length) {
								StringBuffer valBuffer = new StringBuffer();
								for (int j = 0; j < ls.size(); j++) {
									Object l = ls.get(j);
									valBuffer
									.append(BeanUtils.getValue(l,
											fieldArray[i + 1])
											+ ";");
								}
								if (valBuffer.length() > 0) {
									val = valBuffer.substring(0,
											valBuffer.length() - 1).toString();
								}

								// The list is fully consumed here, so further segments are not
								// walked.
								break;
							}

						}
						// The walk also ends at a list property that is the last segment or is not
						// a List, and "" is returned in that case.
						break;
					} else {
						valObj = BeanUtils.getValue(valObj, fieldArray[i]);
					}
				}

			}
		}

		return val;
	}

	/**
	 * Never returns null: a missing value becomes "". Path lookups with '|' walk the beans segment
	 * by segment without formatting; single names get number and date formatting.
	 */
	private Object findLastValByName(String tagName, IBaseModel result) {
		Object valObj = null;
		String modelClassName = ModelUtil.getModelClassName(result);
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				modelClassName);
		Map<String, SysDictCommonProperty> propertyMap = new HashMap<String, SysDictCommonProperty>();
		// Models missing from the dictionary keep an empty map, so their dates are not formatted.
		if (sysDictModel != null)
			propertyMap = sysDictModel.getPropertyMap();

		if (tagName.indexOf(INSYSTEM_FIELD_SPLIT) > -1) {
			String[] tagArray = tagName.split("\\" + INSYSTEM_FIELD_SPLIT);
			valObj = result;
			for (int j = 0; j < tagArray.length; j++) {
				valObj = BeanUtils.getValue(valObj, tagArray[j]);
			}
		} else {
			valObj = BeanUtils.getValue(result, tagName);
			// Formatting without grouping and with up to 20 fraction digits avoids scientific
			// notation: 1.0E7 becomes "10000000" instead of "1.0E7".
			if (valObj instanceof Double) {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(20);
				nf.setGroupingUsed(false);
				valObj = nf.format(valObj);

			}
			if (propertyMap.containsKey(tagName)) {
				SysDictCommonProperty sysDictCommonProperty = propertyMap
						.get(tagName);
				String type = sysDictCommonProperty.getType();

				if (valObj != null) {
					// The dictionary type picks the format: "Date" gives only the date and
					// "DateTime" gives date and time, both in the user's locale.
					if ("Date".equals(type)) {
						valObj = DateUtil.convertDateToString((Date) valObj,
								"date", ResourceUtil.getLocaleByUser());
					}
					if ("DateTime".equals(type)) {
						valObj = DateUtil.convertDateToString((Date) valObj,
								"datetime", ResourceUtil.getLocaleByUser());
					}
				}
			}
		}
		if (valObj == null) {
			valObj = "";
		}

		return valObj;
	}

	// 获取原值的方法
	private String getInputValue(JSONObject whereJSONObject,
			List<RelationParamsField> inFieldList) {
		// A dynamic entry takes the form value of the input whose decoded id equals the field; the
		// loop does not stop, so the last match wins, and null becomes "". A fixed entry yields
		// fieldInputValue, or "". The empty marker yields null, and any other marker yields "".
		String result = "";
		String inputType = whereJSONObject.getString("fieldValue");
		// 如果SysFormMainDataInsystem表中fieldValue的值为!{dynamic}的则是动态传值参数（从传入参数中获取）
		if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_DYNAMIC)) {
			for (RelationParamsField paramsField : inFieldList) {
				String fieldName = decodeBase64(paramsField.getUuId());
				if (fieldName.equals(whereJSONObject.getString("field"))) {
					// 获取原值
					result = paramsField.getFieldValueForm();
					if (StringUtil.isNull(result)) {
						result = "";
					}

				}

			}

			// 如果SysFormMainDataInsystem表中fieldValue的值为!{fix}则是固定传值参数(直接从SysFormMainDataInsystem表中取值)
		} else if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_FIX)) {
			if (whereJSONObject.containsKey("fieldInputValue")) {
				result = whereJSONObject.getString("fieldInputValue");
				if (result == null) {
					result = "";
				}
			}
		} else if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_EMPTY)) {// 为空的情况
			result = null;
		}
		return result;
	}

	public void queryPerviewDataList(JSONObject dataJSON,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Builds an in-memory configuration from the request JSON: the "select" array becomes the
		// where block, "returnValue" becomes the select block, and the search block is empty, so
		// no outer search is applied.
		SysFormMainDataInsystem sysFormMainDataInsystem = new SysFormMainDataInsystem();
		RelationParamsTemplate params = new RelationParamsTemplate();
		String modelName = dataJSON.getString("modelName");
		JSONArray select = (JSONArray) dataJSON.get("select");
		JSONObject fdWhereAuth = (JSONObject) dataJSON.get("whereAuth");
		JSONArray returnValue = (JSONArray) dataJSON.get("returnValue");
		sysFormMainDataInsystem.setFdModelName(modelName);
		sysFormMainDataInsystem.setFdSelectBlock(returnValue.toString());
		sysFormMainDataInsystem.setFdWhereAuth(fdWhereAuth.toString());
		sysFormMainDataInsystem.setFdWhereBlock(select.toString());
		sysFormMainDataInsystem.setFdSearch("");

		params.setLoadAllData(false);
		// Both parameters are parsed with Integer.valueOf, so a missing or non-numeric value
		// throws NumberFormatException before any query runs.
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		params.setPageNum(Integer.valueOf(s_rowsize));
		// The page number goes into PageSize and the row count into PageNum, the pairing
		// executeSql reads back.
		params.setPageSize(Integer.valueOf(s_pageno));
		List<RelationParamsField> inFieldList = params.getIns();
		for (int i = 0; i < select.size(); i++) {
			RelationParamsField paramsField = new RelationParamsField();
			JSONObject whereJSONObject = (JSONObject) select.get(i);
			// Input values come from getInputValue2, which resolves every marker except empty from
			// the entry's own fieldInputValue.
			String inputValue = getInputValue2(whereJSONObject);
			paramsField.setFieldValueForm(inputValue);
			paramsField.setFieldId(encodeBase64(whereJSONObject.getString("field")));// 字段名做base64编码
			inFieldList.add(paramsField);
		}

		List<RelationParamsField> outFieldList = params.getOuts();
		for (int i = 0; i < returnValue.size(); i++) {
			RelationParamsField paramsField = new RelationParamsField();
			JSONObject returnJSONObject = (JSONObject) returnValue.get(i);
			paramsField.setFieldId(encodeBase64(returnJSONObject
					.getString("field")));
			// The dictType becomes the output's ctype, so a "Date" column is cut to its date part
			// in executeSql.
			paramsField.set_ctype(returnJSONObject.getString("dictType"));
			outFieldList.add(paramsField);
		}
		executeSql(sysFormMainDataInsystem, params);
		JSONObject resultObject = new JSONObject();
		// The response body is a JSON object holding the row arrays under "dataArray" and the
		// total count under "maxResults".
		List datas = resultWrap(params.getOuts());
		resultObject.put("dataArray", datas);
		resultObject.put("maxResults", params.getTotalrows());
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(resultObject.toString());
	}

	/**
	 * Groups field values into one list per rowIndex. Outputs are stored row by row, so within a
	 * row the values follow the output order, including hidden fields; the rows come out in the
	 * map's iteration order.
	 */
	private List resultWrap(List<RelationParamsField> outs) {

		Map<Integer, List> dataMap = new HashMap<Integer, List>();
		for (int i = 0; i < outs.size(); i++) {
			RelationParamsField paramsField = outs.get(i);
			int rowIndex = paramsField.getRowIndex();
			List row = new ArrayList();
			if (dataMap.containsKey(rowIndex)) {
				row = dataMap.get(rowIndex);
			}
			row.add(paramsField.getFieldValue());
			dataMap.put(rowIndex, row);
		}
		Collection collection = dataMap.values();
		return new ArrayList(collection);
	}

	/**
	 * Takes comma-separated field names and their types at the same positions. Dotted paths are
	 * labelled through MainDataInsystemEnumUtil after '.' is turned into '|'; plain names are
	 * labelled through their message key; unknown names are skipped. The labels are joined with
	 * commas and the trailing comma is removed.
	 */
	private String getTitleText(String select, String selectType,
			String modelName) {
		String[] selectArray = select.split(",");
		String[] selectTypeArray = selectType.split(",");
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				modelName);
		StringBuffer fieldText = new StringBuffer();
		Map propertyMap = sysDictModel.getPropertyMap();
		for (int i = 0; i < selectArray.length; i++) {
			String field = selectArray[i];
			if (field.indexOf(".") > -1) {
				field = field.replaceAll("\\.", "|");
				fieldText.append(MainDataInsystemEnumUtil
						.getPropertyByFieldAndType(modelName, field,
								selectTypeArray[i]) + ",");

			} else if (propertyMap.containsKey(field)) {
				SysDictCommonProperty sysDictCommonProperty = (SysDictCommonProperty) propertyMap
						.get(field);
				fieldText.append(ResourceUtil.getString(sysDictCommonProperty
						.getMessageKey()) + ",");
			}

		}
		if (fieldText.length() > 0) {
			return fieldText.substring(0, fieldText.length() - 1);
		}

		return fieldText.toString();
	}

	/*
	 * 用于查询集成系统的数据，并返回JSON对象
	 */
	public JSONObject queryDataList(SysFormMainDataInsystem insystem,
			HttpServletRequest request) throws Exception {
		RelationParamsTemplate params = new RelationParamsTemplate();
		JSONArray whereBlock = JSONArray.fromObject(insystem
				.getFdWhereBlock());
		JSONArray selectBlock = JSONArray.fromObject(insystem
				.getFdSelectBlock());
		// The keyword is URL-decoded as UTF-8 before use; when it is absent or empty, no outer
		// search is set.
		String keyword = request.getParameter("keyword");
		if (StringUtil.isNotNull(keyword)) {
			keyword = URLDecoder.decode(keyword, "UTF-8");

		}
		params.setLoadAllData(false);
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		// Paging is read from the request and stored in the same swapped slots as in
		// queryPerviewDataList.
		params.setPageNum(Integer.valueOf(s_rowsize));
		params.setPageSize(Integer.valueOf(s_pageno));
		List<RelationParamsField> inFieldList = params.getIns();
		for (int i = 0; i < whereBlock.size(); i++) {
			RelationParamsField paramsField = new RelationParamsField();
			JSONObject whereJSONObject = (JSONObject) whereBlock.get(i);
			String inputValue = getInputValue2(whereJSONObject);
			paramsField.setFieldValueForm(inputValue);
			paramsField.setFieldId(new String(Base64
					.encodeBase64(whereJSONObject.getString("field").getBytes())));// 字段名做base64编码
			inFieldList.add(paramsField);
		}

		List<RelationParamsField> outFieldList = params.getOuts();
		for (int i = 0; i < selectBlock.size(); i++) {
			RelationParamsField paramsField = new RelationParamsField();
			JSONObject returnJSONObject = (JSONObject) selectBlock.get(i);
			paramsField.setFieldId(new String(Base64
					.encodeBase64(returnJSONObject.getString("field")
							.getBytes())));
			outFieldList.add(paramsField);
		}
		if (StringUtil.isNull(keyword)) {
			params.setOuterSearchs(null);
		} else {
			List<RelationOuterSearchParams> outerSearchs = null;
			// The keyword is searched in every select field except fdId whose fieldType ends with
			// "String"; executeSql applies these terms only when the configuration's search block
			// is non-empty.
			if (selectBlock.size() > 0) {
				outerSearchs = new ArrayList<RelationOuterSearchParams>();
				for (int i = 0; i < selectBlock.size(); i++) {
					JSONObject search = (JSONObject) selectBlock.get(i);
					if (!"fdId".equals(search.getString("field"))
							&& search.getString("fieldType").endsWith("String")) {
						RelationOuterSearchParams param = new RelationOuterSearchParams();
						param.setTagName(search.getString("field"));
						param.setValue(keyword);
						outerSearchs.add(param);
					}
				}
				// If no field qualifies, the outer searches are left as they were.
				if (outerSearchs.size() > 0) {
					params.setOuterSearchs(outerSearchs);
				}
			}
		}

		executeSql(insystem, params);
		JSONObject resultObject = new JSONObject();
		List datas = resultWrap(params.getOuts());
		resultObject.put("dataArray", datas);
		resultObject.put("maxResults", params.getTotalrows());
		return resultObject;
	}

	// 获取输入值的方法用于传入参数
	private String getInputValue2(JSONObject whereJSONObject) {
		// Returns "" when the entry has no fieldValue or no fieldInputValue, and null for the
		// empty marker; fixed and dynamic markers both read fieldInputValue, since here the
		// configuration itself carries the values.
		String result = "";
		if (whereJSONObject.containsKey("fieldValue")) {
			String inputType = whereJSONObject.getString("fieldValue");
			// 如果SysFormMainDataInsystem表中fieldValue的值为!{empty}为空的情况
			if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_EMPTY)) {
				result = null;

			} else if (whereJSONObject.containsKey("fieldInputValue")) {
				result = whereJSONObject.getString("fieldInputValue");
			}
		}
		return result;
	}

	/**
	 * Search-time enum settings: the enum type whose labels are matched against the user's text,
	 * and an optional dictionary type where "boolean" makes matched values bind as Boolean.
	 */
	class SearchEnum {
		private String dictType;

		public String getDictType() {
			return dictType;
		}

		public void setDictType(String dictType) {
			this.dictType = dictType;
		}

		public String getEnumType() {
			return enumType;
		}

		public void setEnumType(String enumType) {
			this.enumType = enumType;
		}

		private String enumType;
	}

	/**
	 * 按配置分页查询数据并返回JSON数组，新闻模块附带图片和查看链接
	 */
	public JSONArray getData(SysFormMainDataInsystem sysFormMainDataInsystem,
			JSONObject in) throws Exception {

		// Builds the where clause the same way executeSql does, but reads dynamic inputs from the
		// "fields" array of the JSON argument, pages with its "pageNo" and "pageSize", and
		// rethrows query errors. Every row becomes a JSON object keyed by configured field path.
		SysFormMainDataInsystemQueryContext insystemQueryContext = new SysFormMainDataInsystemQueryContext();
		String modelName = sysFormMainDataInsystem.getFdModelName();
		insystemQueryContext.setModelName(modelName);
		HQLInfo hql = new HQLInfo();
		hql.setModelName(modelName);
		String tableName = hql.getModelTable();

		String whereBlock = sysFormMainDataInsystem.getFdWhereBlock();
		insystemQueryContext.setWhere(whereBlock);
		StringBuffer whereBuffer = new StringBuffer();
		whereBuffer.append("1=1");

		// 解析whereBlock的json，用于隐藏条件解析（查找form表单传入内容，获取隐藏内容）
		JSONArray whereJSONArray = JSONArray.fromObject(whereBlock);
		final String whereBlur = "whereBlur";
		for (int i = 0; i < whereJSONArray.size(); i++) {
			JSONObject whereJSONObject = (JSONObject) whereJSONArray.get(i);

			String field = whereJSONObject.getString("field");
			field = field.replaceAll("\\|", ".");
			checkPropertyPath(field);
			String inputValue = null;
			// Without "fields", an empty array is used, so dynamic entries resolve to "" and add
			// no condition.
			if (in.containsKey("fields")) {
				inputValue = getInputValueJson(whereJSONObject,
						in.getJSONArray("fields"));// 获取原值
			} else {
				inputValue = getInputValueJson(whereJSONObject,
						new JSONArray());

			}

			// 拼接逻辑条件
			if (StringUtil.isNotNull(inputValue)) {
				whereBuffer.append(" and " + tableName + "." + field);
				String operator = MainDataInsystemEnumUtil
						.getOperator(whereJSONObject.getString("fieldOperator"));
				if (operator.indexOf("%") > -1) {
					whereBuffer.append(" like :" + whereBlur + "_" + i);
					hql.setParameter(whereBlur + "_" + i, "%" + inputValue
							+ "%");
				} else {
					// 值以参数方式传入HQL
					whereBuffer
					.append(operator + " :" + whereBlur + "_" + i);
					hql.setParameter(whereBlur + "_" + i, inputValue);
				}
			} else if (inputValue == null) { // 选择为空的情况
				whereBuffer.append(" and " + tableName + "." + field
						+ " is null");
			}

		}

		String searchBlock = sysFormMainDataInsystem.getFdSearch();
		Map<String, SearchEnum> searchEnumMap = null;
		if (StringUtil.isNotNull(searchBlock)) {
			JSONArray fdSearchs = JSONArray.fromObject(searchBlock);
			searchEnumMap = new HashMap<String, SearchEnum>();
			// 获取枚举集合
			for (int i = 0; i < fdSearchs.size(); i++) {
				JSONObject select = (JSONObject) fdSearchs.get(i);
				if (select.getString("fieldType").equals("enum")
						&& select.getString("enumShowType").equals("text")) {
					SearchEnum searchEnum = new SearchEnum();
					searchEnum.setEnumType(select.getString("enumType"));
					if (select.containsKey("dictType")) {
						searchEnum.setDictType(select.getString("dictType"));
					}
					searchEnumMap.put(select.getString("field"), searchEnum);
				}
			}
		}
		hql.setWhereBlock(whereBuffer.toString());

		// 处理这里的权限问题
		String fdWhereAuth = sysFormMainDataInsystem.getFdWhereAuth();
		JSONObject fdWhereAuthJSON = JSONObject.fromObject(fdWhereAuth);
		if (fdWhereAuthJSON.containsKey("fdAuthRead")
				&& fdWhereAuthJSON.getString("fdAuthRead").equalsIgnoreCase(
						"true")) {
			hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_READER);
		}
		if (fdWhereAuthJSON.containsKey("fdAuthEdit")
				&& fdWhereAuthJSON.getString("fdAuthEdit").equalsIgnoreCase(
						"true")) {
			hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_EDITOR);
		}

		List resultList = new ArrayList();
		try {
			// getInt throws when pageNo or pageSize is missing; that exception is caught, logged
			// and rethrown by the handler below.
			hql.setPageNo(in.getInt("pageNo"));
			hql.setRowSize(in.getInt("pageSize"));
			Page outsPage = sysFormMainDataInsystemService.findPage(hql);
			resultList = outsPage.getList();

		} catch (Exception e) {
			logger.error("查询出错！HQL的查询条件：" + hql.getWhereBlock());
			e.printStackTrace();
			throw e;
		}

		String selectBlock = sysFormMainDataInsystem.getFdSelectBlock();
		insystemQueryContext.setSelect(selectBlock);

		// 设置上下文中的特殊内容，比如是否存在枚举
		serviceBuildContext(insystemQueryContext);
		// 处理自定义字段
		DynamicAttributeConfig dynamicAttrConfig = DynamicAttributeUtil
				.getDynamicAttributeConfig(modelName);

		JSONArray selectArray = JSONArray.fromObject(selectBlock);
		JSONArray resultArray = new JSONArray();
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		// The configured URL prefix is read once and is the start of every picture link built in
		// the loop.
		String urlPrefix = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
		for (int i = 0; i < resultList.size(); i++) {

			IBaseModel result = (IBaseModel) resultList.get(i);
			JSONObject o_result = new JSONObject();
			// Every select entry is read through serviceParseContext, so enum and list-property
			// formatting match executeSql; custom properties are not consulted here.
			for (Object o_select : selectArray) {
				JSONObject fieldObj = (JSONObject) o_select;
				String fieldName = fieldObj.getString("field");
				String val = "";
				// 设置上下文中的特殊内容，比如是否存在枚举
				val = serviceParseContext(fieldName, result,
						insystemQueryContext);
				o_result.put(fieldName, val);
			}
			// 处理新闻图标
			if (modelName.equals("com.selnotix.kmss.sys.news.model.SysNewsMain")) {
				// For news records, the first attachment stored under the key "Attachment" becomes
				// a signed picture link, and every news row gets a view link.
				List<SysAttMain> atts = sysAttMainService.findByModelKey(
						"com.selnotix.kmss.sys.news.model.SysNewsMain",
						result.getFdId(), "Attachment");
				if (atts != null && atts.size() > 0) {
					SysAttMain att = atts.get(0);
					String attId = att.getFdId();
					// The link expires 60 × 3000 = 180000 ms, three minutes, after now; the same
					// expiry value goes into the signature and into the URL.
					long Expires = System.currentTimeMillis() + (60 * 3000);
					String picUrl = urlPrefix
							+ "/sys/xform/maindata/main_data_insystem/sysFormMainDataInsystem.do?method=downloadFile&fdId="
							+ attId
							+ "&Signature="
							+ sysFormMainDataInsystemService.genSignature(
									Expires + "", attId) + "&Expires="
									+ Expires + "&open=true";
					o_result.put("picUrl", picUrl);
				}
				o_result.put(
						"url",
						ResourceUtil.getKmssConfigString("kmss.urlPrefix")
						+ "/sys/news/sys_news_main/sysNewsMain.do?method=view&fdId="
						+ result.getFdId());
			}
			resultArray.add(o_result);

		}

		return resultArray;
	}

	// 获取原值的方法
	private String getInputValueJson(JSONObject whereJSONObject,
			JSONArray inFieldList) {
		// Same rules as getInputValue, but dynamic values come from JSON objects with "fieldName"
		// and "fieldValue"; the last object whose fieldName equals the field wins, and an empty
		// value becomes "".
		String result = "";
		String inputType = whereJSONObject.getString("fieldValue");
		// 如果SysFormMainDataInsystem表中fieldValue的值为!{dynamic}的则是动态传值参数（从传入的JSON中获取）
		if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_DYNAMIC)) {
			for (Object o : inFieldList) {
				JSONObject in = (JSONObject) o;
				String fieldName = in.getString("fieldName");
				if (fieldName.equals(whereJSONObject.getString("field"))) {
					// 获取原值
					result = in.getString("fieldValue");
					if (StringUtil.isNull(result)) {
						result = "";
					}

				}
			}

			// 如果SysFormMainDataInsystem表中fieldValue的值为!{fix}则是固定传值参数(直接从SysFormMainDataInsystem表中取值)
		} else if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_FIX)) {
			if (whereJSONObject.containsKey("fieldInputValue")) {
				result = whereJSONObject.getString("fieldInputValue");
				if (result == null) {
					result = "";
				}
			}
		} else if (inputType.equals(INSYSTEM_FIELD_VALUE_TYPE_EMPTY)) {// 为空的情况
			result = null;
		}
		return result;
	}
}
