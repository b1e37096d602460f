/*
 * Builds JSON lists of models and of their fields for a configuration page, drawing on two
 * sources: the system data dictionary and the xform mapping records stored as SysFormDbTable rows.
 * findModelByKey lists dictionary models whose class name contains a key, or, when the key is
 * XFORM_MODEL_KEY, lists mapping tables found through a paged HQL query. For a mapping table, an
 * entry's modelName is the table's id, and both field builders accept such an id in the modelName
 * request parameter. Field lists come either from a dictionary model's property list or from an
 * extended dictionary loaded from the form's template file. Both kinds of field pass through the
 * same filter (isOptionProperty) and JSON builder (buildDictProperty). The only shared state is a
 * static cache of module names.
 */
package com.selnotix.kmss.sys.xform.maindata.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

public class XFormMetaCfgUtil {

	private static Log logger = LogFactory.getLog(XFormMetaCfgUtil.class);

	/**
	 * Module-name cache filled lazily by getSysModuleNodes. It maps each module URL prefix, with
	 * slashes turned into dots, to its display name. Once filled it is not rebuilt, so later
	 * module configuration changes are not reflected.
	 */
	private static Map<String, String> sysModuleNodes;

	/**
	 * Matched against SysFormDbTable.getFdFormType to choose the template entity and the
	 * dictionary loader.
	 */
	private static String XFORM_TEMPLATE_TYPE_COMMON = "common";

	private static String XFORM_TEMPLATE_TYPE_TEMPLATE = "template";

	/**
	 * Sentinel key. Sent as the key parameter, it switches findModelByKey to list mapping tables.
	 * It is also the modelName of the synthetic mapping entry offered for extendable models.
	 */
	public static String XFORM_MODEL_KEY = "sys.xform.mapping";

	/**
	 * getSysModels never returns null, so after the first call the cached map is returned as is.
	 */
	public static Map<String, String> getSysModuleNodes() {
		if (sysModuleNodes == null) {
			sysModuleNodes = getSysModels();
		}
		return sysModuleNodes;
	}

	/**
	 * Reads the key parameter and returns an array of {modelText, modelName} entries. Entries for
	 * extendable models also carry fdMainModelName, and mapping-table entries carry extra table
	 * fields.
	 */
	public static JSONArray findModelByKey(RequestContext request)
			throws Exception {
		String key = request.getParameter("key");
		// A missing or empty key stops the lookup with a KmssException built from an empty message
		// key.
		if (StringUtil.isNull(key)) {
			logger.warn("模块不能为空！");
			throw new KmssException(new KmssMessage(""));
		}
		Locale locale = ResourceUtil.getLocaleByUser();
		// XForm模型优先返回
		List modelList = SysDataDict.getInstance().getModelInfoList();
		JSONArray rs = new JSONArray();
		if (!key.equals(XFORM_MODEL_KEY)) { // 非xform取值排除这种情况才执行

			// Matching is a plain substring test on the class name. For example, key "km.review"
			// matches every dictionary model whose package contains it.
			for (int j = 0; j < modelList.size(); j++) {
				if (modelList.get(j) != null
						&& modelList.get(j).toString().contains(key)) {
					JSONObject obj = new JSONObject();
					String text = "";
					String modelName = modelList.get(j).toString();
					// 判断类是否继承IExtendDataModel
					Object model = ClassUtils.forName(modelName).newInstance();
					if (model instanceof IExtendDataModel) {
						// 针对自定义表单模型新加一项自定义表单映射
						JSONObject o = new JSONObject();
						o.put("modelText", "自定义表单映射");
						o.put("modelName", XFORM_MODEL_KEY);
						o.put("fdMainModelName", modelName); // 映射对应的modelName
						// Mapping entries are inserted at index 0, so they come before all
						// ordinary entries. When several models match, the last one found ends up
						// first.
						rs.add(0, o);
					}
					SysDictModel dictModel = SysDataDict.getInstance().getModel(
							modelName);
					// With a message key, the label is the localized message, falling back to the
					// table name. With no message key, the table name is used directly.
					if (StringUtil.isNotNull(dictModel.getMessageKey())) {
						text = dictModel.getTable();
						if (StringUtil.isNotNull(text)) {
							String name = ResourceUtil.getString(
									dictModel.getMessageKey(), locale);
							if (StringUtil.isNotNull(name)) {
								text = name;
							}
						} else {
							// A model that has a message key but no table is left out. Any mapping
							// entry already inserted for it at index 0 stays in the result.
							continue;
						}
					} else {
						text = dictModel.getTable();
					}
					obj.put("modelText", text);
					obj.put("modelName", modelName);
					rs.add(obj);
				}
			}
		} else {
			// In mapping mode fdMainModelName is required. Without it the error is only logged and
			// an empty array is returned.
			String m = request.getParameter("fdMainModelName");
			if (StringUtil.isNotNull(m)) {
				JSONArray xformRs = getXformMappingModel(request);
				if (xformRs.size() > 0) {
					rs.addAll(xformRs);
				}
			} else {
				logger.error("如想查找自定义表单下映射，对应的modelName 不能为空！");
			}
		}
		return rs;
	}

	/*
	 * 该方法主要是针对modelName获取字段列表以及权限 根据是否xform模型以及是否全局 isxform=是否xform模型
	 * isall:是否全局配置
	 */
	public static JSONObject findFieldDictByModelName(
			RequestContext requestContext, boolean isAll) throws Exception {
		JSONObject rs = new JSONObject();
		String isxform = requestContext.getParameter("isxform");
		JSONArray data = new JSONArray();
		JSONArray all = new JSONArray();
		// 判断是否是xform模型
		if (StringUtil.isNull(isxform)) {
			isxform = "false";
		}
		if (isxform.equalsIgnoreCase("false")) {
			data = buildSysDictProperty(requestContext);
			all.addAll(data);
		} else {
			data = buildXformDictProperty(requestContext);
			all.addAll(data);
			// With isAll on an xform table, the dictionary fields of the table's main model are
			// appended after the form fields. contains relies on JSONObject equality, so a
			// dictionary field is skipped when an equal entry is already present.
			if (isAll) {
				data = buildSysDictProperty(requestContext);
				for (int i = 0; i < data.size(); i++) {
					if (!all.contains(data.getJSONObject(i))) {
						all.add(data.getJSONObject(i));
					}
				}
			}
		}
		// With isAll off, data holds whichever single list the branch built. For xform requests
		// that is the form fields only.
		if (isAll) {
			rs.put("fieldArray", all);
		} else {
			rs.put("fieldArray", data);
		}
		JSONObject authJSON = new JSONObject();
		// The auth flag is always "true"; nothing in this method computes it.
		authJSON.put("isAuth", "true");
		rs.put("authJSON", authJSON);
		return rs;
	}

	/**
	 * Runs the paged mapping query and turns each SysFormDbTable row into an entry with isXform
	 * "true".
	 */
	private static JSONArray getXformMappingModel(RequestContext request)
			throws Exception {
		JSONArray rs = new JSONArray();
		HQLInfo hql = buildPageHQLInfo(request);
		setDefaultXformMappingHQLInfo(hql, request);
		List values = ((IBaseDao) (SpringBeanUtil
				.getBean("KmssBaseDao"))).findValue(hql);
		if (values != null && values.size() > 0) {
			for (int i = 0; i < values.size(); i++) {
				SysFormDbTable sysFormDbTable = (SysFormDbTable) values.get(i);
				JSONObject obj = new JSONObject();
				obj.put("modelText", sysFormDbTable.getFdName());
				// The table's id, not a class name, goes into modelName. buildSysDictProperty and
				// buildXformDictProperty later recognize that id when it comes back in the
				// modelName parameter.
				obj.put("modelName", sysFormDbTable.getFdId());
				obj.put("tableName", sysFormDbTable.getFdTable());
				obj.put("fdModelId", sysFormDbTable.getFdModelId());
				obj.put("isXform", "true");
				rs.add(obj);
			}
		}
		return rs;
	}

	private static HQLInfo setDefaultXformMappingHQLInfo(HQLInfo hql,
			RequestContext request) {
		// 查询查询条件
		String fdModelName = request.getParameter("fdMainModelName");
		String fdModelIds = request.getParameter("fdModelIds");
		String keyWord = request.getParameter("keyWord");
		String modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormDbTable";
		// The model must be set before getModelTable is read, because the where clause is prefixed
		// with that alias.
		hql.setModelName(modelName);
		String tableName = hql.getModelTable();
		StringBuffer whereBlock = new StringBuffer();
		// The keyword clause ends in " and ". One of the two conditions below is always appended
		// after it, so the clause is always complete.
		if (StringUtil.isNotNull(keyWord)) {
			whereBlock.append(tableName + ".fdName like :keyWord and ");
			hql.setParameter("keyWord", "%" + keyWord + "%");
		}
		// Modeling apps filter by their own model ids. For example, fdModelIds "a,b" becomes the
		// list [a, b] bound to the IN parameter.
		if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel"
				.equals(fdModelName) && StringUtil.isNotNull(fdModelIds)) {
			whereBlock.append(tableName + ".fdModelId in (:fdModelIds)");
			List<String> fdModelList = new ArrayList<String>();
			String[] split = fdModelIds.split(",");
			for (int i = 0; i < split.length; i++) {
				fdModelList.add(split[i]);
			}
			hql.setParameter("fdModelIds", fdModelList);
		} else {
			// Otherwise rows are filtered by main model name. When fdMainModelName is absent, null
			// is bound.
			whereBlock.append(tableName + ".fdModelName=:fdModelName");
			hql.setParameter("fdModelName", fdModelName);
		}
		hql.setWhereBlock(whereBlock.toString());
		return hql;
	}

	/**
	 * Builds paging and ordering from the pageno, rowsize, orderby and ordertype parameters. A
	 * non-numeric pageno or rowsize makes Integer.parseInt throw NumberFormatException.
	 */
	private static HQLInfo buildPageHQLInfo(RequestContext request) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");

		// 排序字段只允许属性名，防止HQL注入
		if (orderby != null
				&& !orderby.matches("[\\w.]+(\\s*,\\s*[\\w.]+)*")) {
			orderby = null;
		}

		boolean isReserve = false;

		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}

		// The page defaults to 0 and the row size to the system's configured row size.
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// ordertype "down" appends " desc" to the whole string. For "a,b" this gives "a,b desc",
		// which reverses only the last property.
		if (isReserve && orderby != null) {
			orderby = orderby + " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}

	/**
	 * Walks every configured module and keeps only those with a message key, keyed by URL prefix
	 * with dots.
	 */
	private static Map<String, String> getSysModels() {
		SysConfigs configs = SysConfigs.getInstance();
		List<SysCfgModuleInfo> modules = configs.getModuleInfoList();
		Map<String, String> moduleMap = new HashMap<String, String>();
		for (int i = 0; i < modules.size(); i++) {
			SysCfgModule module = configs.getModule(modules.get(i)
					.getUrlPrefix());
			String text = module.getMessageKey();
			if (!StringUtil.isNull(text)) {
				// Uses the JVM default locale rather than the user's locale, and falls back to the
				// raw message key when no text is found.
				text = ResourceUtil.getString(text, Locale.getDefault());
				if (StringUtil.isNull(text))
					text = module.getMessageKey();
				// For example, prefix "/km/review/" is stored under ".km.review.".
				String path = module.getUrlPrefix().replace("/", ".");
				moduleMap.put(path, text);
			}
		}
		return moduleMap;
	}

	/**
	 * 自定义表单属性
	 * 
	 * @param requestContext
	 * @throws Exception
	 */
	private static JSONArray buildXformDictProperty(
			RequestContext requestContext) throws Exception {
		JSONArray resultArray = new JSONArray();
		// Here the modelName parameter carries a SysFormDbTable id, as produced by
		// getXformMappingModel.
		String fdId = requestContext.getParameter("modelName");// 主键id
		String modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormDbTable";
		SysFormDbTable sysFormDbTable = (SysFormDbTable) ((IBaseDao) SpringBeanUtil
				.getBean("KmssBaseDao")).findByPrimaryKey(fdId, modelName,
				false);
		String filePath = getFilePath(sysFormDbTable);
		SysDictExtendModel dictExtendModel = getDictExtendModel(sysFormDbTable,
				filePath);
		Map<String, SysDictCommonProperty> propertyMap = dictExtendModel
				.getPropertyMap();

		// 从数据库表的字段构建列表
		List columns = sysFormDbTable.getFdColumns();
		// Columns are walked from last to first, so the fields come out in the reverse of the
		// table's column order.
		for (int i = columns.size() - 1; i >= 0; i--) {
			SysFormDbColumn col = (SysFormDbColumn) columns.get(i);
			if (!isDbColumnExist(col, propertyMap)) {
				continue;
			}
			// A column yields a field only if the extended dictionary has a property with the same
			// name. Columns without a match are dropped silently.
			if (propertyMap.containsKey(col.getFdName())) {
				SysDictCommonProperty pro = propertyMap
						.get(col.getFdName());
				JSONObject obj = new JSONObject();
				if (buildDictProperty(pro, obj)) {
					resultArray.add(obj);
				}
			}
		}

		return resultArray;
	}

	private static SysDictExtendModel getDictExtendModel(
			SysFormDbTable sysFormDbTable, String filePath) throws Exception {

		SysDictExtendModel sysDictExtendModel = new SysDictExtendModel();

		DictLoadService dictLoadService = (DictLoadService) SpringBeanUtil
				.getBean("sysFormDictLoadService");
		// getFdFormType must be non-null here. A form type other than template or common leaves a
		// freshly constructed, unloaded SysDictExtendModel.
		if (sysFormDbTable.getFdFormType().equals(XFORM_TEMPLATE_TYPE_TEMPLATE)) { // 模板的加载方法
			sysDictExtendModel = dictLoadService.loadTemplateExtDict(filePath);
		} else if (sysFormDbTable.getFdFormType().equals(
				XFORM_TEMPLATE_TYPE_COMMON)) { // 通用模板的加载方法
			sysDictExtendModel = dictLoadService
					.loadCommonTempExtDict(filePath);
		}
		return sysDictExtendModel;
	}

	private static String getFilePath(SysFormDbTable sysFormDbTable)
			throws Exception {
		String formType = sysFormDbTable.getFdFormType();
		String modelName = "";
		// Any form type other than common is looked up as a SysFormTemplate, using the table's
		// fdFormId as the key.
		if (formType.equals(XFORM_TEMPLATE_TYPE_COMMON)) {
			modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate";
		} else {
			modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormTemplate";
		}
		BaseFormTemplate baseFormTemplate = (BaseFormTemplate) ((IBaseDao) SpringBeanUtil
				.getBean("KmssBaseDao")).findByPrimaryKey(
				sysFormDbTable.getFdFormId(), modelName, false);
		return baseFormTemplate.getFdFormFileName();
	}

	private static boolean isDbColumnExist(SysFormDbColumn col,
			Map<String, SysDictCommonProperty> propertyMap) {
		// The result depends only on the column's enable flag; disabled columns are skipped.
		boolean dbColumnExist = true;
		if (!col.getFdIsEnable()) {
			dbColumnExist = false;
		}
		return dbColumnExist;
	}

	/**
	 * 建模对象属性
	 *
	 * @param requestContext
	 * @throws Exception
	 */
	private static JSONArray buildSysDictProperty(RequestContext requestContext)
			throws Exception {
		JSONArray resultArray = new JSONArray();
		String modelName = requestContext.getParameter("modelName");// 获取到modelName
		// 是主键，需要查询查出modelName
		if (modelName.indexOf("com.selnotix.kmss") == -1) {
			String s = "com.selnotix.kmss.sys.xform.base.model.SysFormDbTable";
			SysFormDbTable sysFormDbTable = (SysFormDbTable) ((IBaseDao) SpringBeanUtil
					.getBean("KmssBaseDao")).findByPrimaryKey(modelName, s,
					false);
			modelName = sysFormDbTable.getFdModelName();
		}

		resultArray = buildSysDictPropertyByModelName(modelName);
		return resultArray;
	}

	/**
	 * 根据modelName构建对应的字段数据
	 *
	 * @param modelName
	 * @return
	 */
	public static JSONArray buildSysDictPropertyByModelName(String modelName) {
		JSONArray resultArray = new JSONArray();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		List propertyList = dictModel.getPropertyList();
		for (int i = 0; i < propertyList.size(); i++) {
			JSONObject objectJSON = new JSONObject();
			SysDictCommonProperty property = (SysDictCommonProperty) propertyList
					.get(i);
			if (buildDictProperty(property, objectJSON)) {
				resultArray.add(objectJSON);
			}
		}
		return resultArray;
	}

	/**
	 * 创建具体数据对应的属性值
	 *
	 * @param property
	 */
	private static boolean buildDictProperty(SysDictCommonProperty property,
			JSONObject objectJSON) {
		// Rejected properties leave objectJSON untouched, and callers discard it when false is
		// returned.
		if (!isOptionProperty(property)) {
			return false;
		}
		objectJSON.put("field", property.getName());// 数据标识
		String fieldText = "";
		// Extended form properties carry their label directly. Other properties resolve their
		// message key, and the property name is the last fallback.
		if (property instanceof SysDictExtendProperty) {
			fieldText = ((SysDictExtendProperty) property).getLabel();
		} else {
			fieldText = ResourceUtil.getString(property
					.getMessageKey());
		}

		if (StringUtil.isNotNull(fieldText)) {
			objectJSON.put("fieldText", fieldText);// 数据名称
		} else {
			objectJSON.put("fieldText", property.getName());
		}

		// 数据类型
		String propertyType = property.getType();
		// Enum fields get fieldType and dictType "enum" plus an enumValues array. A named enum
		// type is read from EnumerationTypeUtil; otherwise the inline enumValues text is parsed.
		if (property.isEnum()) {
			String enumType = property.getEnumType();
			JSONArray enumArray = new JSONArray();
			try {
				if (StringUtil.isNotNull(enumType)) {
					List enumList = EnumerationTypeUtil
							.getColumnEnumsByType(enumType);
					for (int j = 0; j < enumList.size(); j++) {
						ValueLabel valueLabel = (ValueLabel) enumList.get(j);
						JSONObject enumJson = new JSONObject();
						enumJson.accumulate("fieldEnumLabel",
								valueLabel.getLabel());
						enumJson.accumulate("fieldEnumValue",
								valueLabel.getValue());
						enumArray.add(enumJson);
					}
				} else {
					String enumValues = property.getEnumValues();
					if (StringUtil.isNotNull(enumValues)) {
						if (enumType == null) {
							enumType = "enum";
						}
						// Entries are separated by ";" and each entry is label|value. For example,
						// "Yes|1;No|0" gives Yes→1 and No→0, while an entry with no "|" such as
						// "A" uses A for both.
						String[] arr = enumValues.split(";");
						for (int i = 0; i < arr.length; i++) {
							String enumVal = arr[i];
							JSONObject enumJson = new JSONObject();
							String[] vals = enumVal.split("\\|");
							if (vals.length < 2) {
								enumJson.accumulate("fieldEnumLabel", vals[0]);
								enumJson.accumulate("fieldEnumValue", vals[0]);
							} else {
								enumJson.accumulate("fieldEnumLabel", vals[0]);
								enumJson.accumulate("fieldEnumValue", vals[1]);
							}
							enumArray.add(enumJson);
						}
					}
				}

			} catch (Exception e) {
				logger.error("获取属性的枚举列表时出错");
				e.printStackTrace();
			}
			propertyType = "enum";
			objectJSON.put("enumValues", enumArray);// 枚举值
			objectJSON.put("enumType", enumType);
		}

		objectJSON.put("fieldType", propertyType);
		objectJSON.put("dictType", propertyType);

		if (property instanceof SysDictListProperty) {
			objectJSON.put("isListProperty", "true");
		}

		if (property instanceof SysDictIdProperty) {
			objectJSON.put("isIdProperty", "true");
		}

		return true;
	}

	/**
	 * Decides whether a property may be offered as a field. Id properties are kept even when not
	 * displayable. Every other property must be displayable and not complex, and must also have a
	 * label (extended properties) or a message key (displayable ordinary properties).
	 */
	private static boolean isOptionProperty(SysDictCommonProperty commonProperty) {

		// Xform扩展表单字段没有messageKey字段，但是有Label
		if (commonProperty instanceof SysDictExtendProperty) {
			if (StringUtil.isNull(((SysDictExtendProperty) commonProperty)
					.getLabel())) {
				logger.info(commonProperty.getName() + "的label为空，直接过滤！");
				return false;
			}
		} else if (commonProperty.isCanDisplay()) {
			if (StringUtil.isNull((commonProperty.getMessageKey()))) {
				logger.info(commonProperty.getName() + "的messageKey为空，直接过滤！");
				return false;
			}
		}
		if ((!(commonProperty instanceof SysDictIdProperty))
				&& (!commonProperty.isCanDisplay() || commonProperty instanceof SysDictComplexProperty)) {
			return false;
		}

		return true;
	}

	// 获取xform 数据库表的名字
	public static String getXFormTableLabel(String fdId) {
		String modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormDbTable";
		try {
			SysFormDbTable sysFormDbTable = (SysFormDbTable) ((IBaseDao) SpringBeanUtil
					.getBean("KmssBaseDao")).findByPrimaryKey(fdId, modelName,
					false);
			return sysFormDbTable.getFdName();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	// 获取xform 数据库表所有字段
	public static List getXFormAllProperties(String fdId) {
		String modelName = "com.selnotix.kmss.sys.xform.base.model.SysFormDbTable";
		try {
			SysFormDbTable sysFormDbTable = (SysFormDbTable) ((IBaseDao) SpringBeanUtil
					.getBean("KmssBaseDao")).findByPrimaryKey(fdId, modelName,
					false);

			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					sysFormDbTable.getFdModelName());
			IExtendDataService targetService = (IExtendDataService) SpringBeanUtil
					.getBean(dictModel.getServiceBean());
			RequestContext requestContext = new RequestContext();

			if ("com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel"
					.equals(sysFormDbTable.getFdTemplateModel())) {
				requestContext.setParameter("fdAppModelId",
						sysFormDbTable.getFdModelId());
			}
			IBaseModel mainModel = targetService.initModelSetting(
					requestContext);

			// 获取主模型对应的数据字典
			dictModel = ((ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser"))
					.getDictModel(mainModel);

			return dictModel.getPropertyList();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new ArrayList();
	}

}
