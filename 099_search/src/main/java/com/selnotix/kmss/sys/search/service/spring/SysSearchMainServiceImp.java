/*
 * Builds a spreadsheet export of search results and answers two helper queries for saved search
 * configurations. buildWorkBook takes its column list from the request, a saved configuration or
 * the first model, and gets column metadata from a configuration-specific or global data
 * dictionary. It then writes one header column per property and one value row per model. A
 * sub-table property adds one header column per field of its element model, and each row gets a
 * nested Sheet in that cell. The other methods look up a linked form template's multi-language
 * content by configuration id and pass query creation to the DAO.
 */
package com.selnotix.kmss.sys.search.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.ftsearch.index.html.HtmlParserExtractor;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.search.dao.ISysSearchMainDao;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchExportExtendService;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.sys.search.util.SysSearchDictUtil;
import com.selnotix.kmss.sys.search.util.SysSearchResultUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysSearchMainServiceImp extends BaseServiceImp implements
		ISysSearchMainService {

	private ISysDictLoader sysDictLoader;

	public void setSysDictLoader(ISysDictLoader sysDictLoader) {
		this.sysDictLoader = sysDictLoader;
	}

	/**
	 * Returns null when neither fdColumns nor fdId is given and modelList is null or empty. It
	 * also returns null when the column list ends up empty. Otherwise it returns a one-sheet
	 * workbook whose file name equals the sheet title.
	 */
	@Override
	public WorkBook buildWorkBook(String fdId,
			RequestContext requestContext, List modelList) throws Exception {
		Map propertyMap;
		String[] columns;
		String fdColumns = requestContext.getParameter("fdColumns");

		String fdModelName;
		// Column sources in priority order: a non-empty fdColumns parameter, split on semicolons
		// ("docSubject;fdNumber" gives two columns), then the saved configuration named by fdId,
		// then every displayable property of the first model.
		if (!StringUtil.isNull(fdColumns)) {
			//query列定义
			fdModelName = requestContext.getParameter("fdModelName");
			columns = fdColumns.split(";");
		} else {
			// With no fdId, the model name and columns come from the class of the first element,
			// and that column list is then applied to every element.
			if (fdId == null) {//个人
				if (modelList == null || modelList.size() == 0) {
					return null;
				}
				Object model = modelList.get(0);
				fdModelName = model.getClass().getName();
				columns = getCanDisplayPropertyNameArray(model);
			} else {
				//搜索配置列定义
				SysSearchMain config = (SysSearchMain) findByPrimaryKey(fdId);
				fdModelName = config.getFdModelName();
				String fdDisplay = config.getFdDisplay();
				columns = StringUtil.isNull(fdDisplay) ? new String[0]
						: fdDisplay.split(";");
			}
		}

		SysDictModel dictModel = null;
		String searchId = requestContext.getParameter("searchId");
		// A searchId switches to the dictionary and property map of that search configuration.
		// That map can hold extended form properties. Without a searchId, the global dictionary
		// entry for fdModelName is used.
		if (StringUtil.isNotNull(searchId)) {
			SysSearchMain sysSearchMain = (SysSearchMain) findByPrimaryKey(searchId);
			propertyMap = SysSearchDictUtil.getPropertyMap(sysSearchMain);
			dictModel = SysSearchDictUtil.getSysDictModel(sysSearchMain);
		} else {
			SysDataDict dataDict = SysDataDict.getInstance();
			dictModel = dataDict.getModel(fdModelName);
			propertyMap = dictModel.getPropertyMap();
		}

		WorkBook workbook = new WorkBook();
		workbook.setLocale(requestContext.getLocale());
		Sheet sheet = new Sheet();
		// The title is the model's localized label followed by the localized export suffix. It
		// also becomes the workbook file name.
		String title = ResourceUtil.getString(dictModel.getMessageKey(),
				requestContext.getLocale());
		title += ResourceUtil.getString("sys-search:search.export.data",
				requestContext.getLocale());
		sheet.setTitle(title);

		// This check runs only after the sheet title is built, so an empty display setting still
		// needs a resolvable dictionary model before it logs and returns null.
		if (columns.length <= 0) {
			logger.error(ResourceUtil.getString(
					"sys-search:search.export.error.fdDisplayIsEmpty",
					requestContext.getLocale()));
			return null;
		}
		//构造表格列定义
		for (int i = 0; i < columns.length; i++) {
			SysDictCommonProperty commonProperty = (SysDictCommonProperty) propertyMap
					.get(columns[i]);

			Column col = new Column();
			if (commonProperty instanceof SysDictExtendProperty) {
				//扩展字段
				if (commonProperty instanceof SysDictExtendSubTableProperty) {
					setSubTableTitles((SysDictExtendProperty) commonProperty,
							sheet);
					continue;
				} else {
					col.setTitle(((SysDictExtendProperty) commonProperty)
							.getLabel());
				}
			} else {
				//数据字典字段
				col.setTitle(ResourceUtil.getString(
						commonProperty.getMessageKey(),
						requestContext.getLocale()));
			}

			setColumnType(col, commonProperty);

			sheet.addColumn(col);
		}

		// The dictionary can name a Spring bean that supplies export values. It is used only if it
		// implements ISysSearchExportExtendService.
		ISysSearchExportExtendService exportExtendService = null;
		String serviceBean = dictModel.getServiceBean();
		if (StringUtil.isNotNull(serviceBean)) {
			Object bean = SpringBeanUtil.getBean(serviceBean);
			if (bean instanceof ISysSearchExportExtendService) {
				exportExtendService = (ISysSearchExportExtendService) bean;
			}
		}
		//构造每一行数据
		String fdKeepRtfStyle = requestContext.getParameter("fdKeepRtfStyle");
		List contentList = new ArrayList();
		Iterator iter = modelList.iterator();
		while (iter.hasNext()) {
			Object model = iter.next();
			int length = columns.length;
			Object[] values = new Object[length];
			for (int i = 0; i < columns.length; i++) {
				SysDictCommonProperty commonProperty = (SysDictCommonProperty) propertyMap
						.get(columns[i]);
				Object value = null;
				// A non-null value from the extension service is used as is. A null result falls
				// back to the built-in rules below, and the RTF stripping applies only to that
				// fallback.
				if (exportExtendService != null
						&& (value = exportExtendService
								.getExportPropertyValue(model, commonProperty)) != null) {
					values[i] = value;
				} else {
					// docSubject cells become a JSON object holding the display text and an
					// absolute link, made by prefixing kmss.urlPrefix to the model's URL.
					if ("docSubject".equals(commonProperty.getName())) {
						JSONObject json = new JSONObject();
						json
								.put("value", ModelUtil.getModelPropertyString(
										model, columns[i], ";",
										requestContext.getLocale()));
						String fdLink = ModelUtil.getModelUrl(model);
						json
								.put("fdLink",
										ResourceUtil
												.getKmssConfigString("kmss.urlPrefix")
												+ fdLink);
						values[i] = json;
					} else if (commonProperty instanceof SysDictExtendProperty
							&& model instanceof IExtendDataModel) {
						SysDictExtendProperty extProperty = (SysDictExtendProperty) commonProperty;
						IExtendDataModel dataModel = (IExtendDataModel) model;
						// A sub-table cell holds a nested Sheet built from this model's extended
						// data. Its cell order matches the titles added by setSubTableTitles.
						if (extProperty instanceof SysDictExtendSubTableProperty) {
							values[i] = getSubTableSheet(extProperty, dataModel,
									requestContext);
						} else {
							values[i] = SysSearchResultUtil
									.getExtendPropertyValue(extProperty,
											dataModel);
						}
					} else if ("fdParentsName".equals(commonProperty.getName())) {
						String oriParentsname = ModelUtil
								.getModelPropertyString(model, columns[i], ";",
										requestContext.getLocale());
						// Underscores in the parent path are shown as slashes, e.g. "A_B_C"
						// becomes "A/B/C".
						if (oriParentsname.indexOf("_") > -1) {
							String newStr = oriParentsname.replaceAll("_", "/");
							values[i] = newStr;
						} else {
							values[i] = oriParentsname;
						}
					} else {
						values[i] = ModelUtil.getModelPropertyString(model,
								columns[i], ";", requestContext.getLocale());
					}
					
					//处理富文本中的样式
					if (!"true".equals(fdKeepRtfStyle) && "RTF".equals(commonProperty.getType())) {
						values[i] = HtmlParserExtractor.extractText(values[i].toString(), "utf-8");
					}
				}
			}
			contentList.add(values);
		}

		sheet.setContentList(contentList);

		workbook.addSheet(sheet);

		workbook.setFilename(title);

		return workbook;
	}

	/**
	 * Encodes number formatting by appending the scale to the type name. For example, Double with
	 * scale 2 gives "Double2" and scale 0 gives "Double0". A negative scale on Double sets no
	 * type, and a negative scale on any other type keeps the plain type. Properties that are not
	 * simple extended properties always keep their type.
	 */
	private void setColumnType(Column col, SysDictCommonProperty property) {
		if (property instanceof SysDictExtendSimpleProperty) {
			int scale = ((SysDictExtendSimpleProperty) property).getScale();
			if (scale > 0) {
				//保留小数
				col.setType(property.getType() + scale);
			} else if (scale == 0) {
				//当0时，全部截取整数部分
				col.setType(property.getType() + 0);
			} else if ("Double".equals(property.getType())) {
				//当为负数时，Double类型不指定格式
				col.setType(null);
			} else {
				col.setType(property.getType());
			}
		} else {
			col.setType(property.getType());
		}
	}

	/**
	 * Uses the same filter as getSubTableSheet, keeping only extended properties of the element
	 * model. This keeps the header columns lined up with the nested cell values.
	 */
	private void setSubTableTitles(SysDictExtendProperty subProperty,
			Sheet sheet) {
		SysDictExtendSubTableProperty subTableProperty = (SysDictExtendSubTableProperty) subProperty;
		SysDictModel subDictModel = subTableProperty
				.getElementDictExtendModel();
		List<SysDictCommonProperty> subColumns = subDictModel.getPropertyList();
		for (SysDictCommonProperty subCommonProperty : subColumns) {
			if (!(subCommonProperty instanceof SysDictExtendProperty)) {
				continue;
			}
			Column subcol = new Column();
			subcol.setTitle(((SysDictExtendProperty) subCommonProperty)
					.getLabel());
			setColumnType(subcol, subCommonProperty);
			sheet.addColumn(subcol);
		}
	}

	/**
	 * Reads the sub-table rows stored in the model's extended data under the sub-table's name. A
	 * missing or empty list is replaced by one empty map, so the nested sheet always has at least
	 * one row. The nested sheet gets content only, no columns.
	 */
	private Sheet getSubTableSheet(SysDictExtendProperty subProperty,
			IExtendDataModel dataModel, RequestContext requestContext)
			throws Exception {
		SysDictExtendSubTableProperty subTableProperty = (SysDictExtendSubTableProperty) subProperty;
		SysDictModel dictModel = subTableProperty.getElementDictExtendModel();
		Map<String, Object> modelData = dataModel.getExtendDataModelInfo()
				.getModelData();
		List subList = (List) modelData.get(subTableProperty.getName());
		if (subList == null || subList.size() == 0) {
			subList = new ArrayList();
			subList.add(new HashMap());
		}
		Sheet sheet = new Sheet();
		List<SysDictCommonProperty> columns = dictModel.getPropertyList();
		List contentList = new ArrayList();
		Iterator iter = subList.iterator();
		while (iter.hasNext()) {
			Map<String, Object> model = (Map<String, Object>) iter.next();
			List<Object> values = new ArrayList<Object>();
			for (SysDictCommonProperty commonProperty : columns) {
				if (!(commonProperty instanceof SysDictExtendProperty)) {
					continue;
				}
				SysDictExtendProperty extProperty = (SysDictExtendProperty) commonProperty;
				values.add(SysSearchResultUtil.getSubExtendPropertyValue(
						extProperty, model));
			}
			contentList.add(values.toArray());
		}
		sheet.setContentList(contentList);
		return sheet;
	}

	/**
	 * Column order follows the key iteration order of the dictionary's property map. A displayable
	 * property without a messageKey throws IllegalArgumentException, because its header title is
	 * resolved from that key.
	 */
	private String[] getCanDisplayPropertyNameArray(Object model) {
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel dictModel = dataDict.getModel(model.getClass().getName());
		Map propertyMap = dictModel.getPropertyMap();
		List<String> canDisplayPropertyNameList = new ArrayList<String>();
		Iterator iter = propertyMap.keySet().iterator();
		while (iter.hasNext()) {
			SysDictCommonProperty commonProperty = (SysDictCommonProperty) propertyMap
					.get(iter.next());
			if (commonProperty.isCanDisplay()) {
				if (StringUtil.isNull(commonProperty.getMessageKey())) {
					throw new IllegalArgumentException(commonProperty.getName()
							+ "属性的messageKey为空！");
				}
				canDisplayPropertyNameList.add(commonProperty.getName());
			}
		}
		String[] columns = new String[canDisplayPropertyNameList.size()];
		for (int i = 0; i < canDisplayPropertyNameList.size(); i++) {
			columns[i] = canDisplayPropertyNameList.get(i);
		}
		return columns;
	}

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * 查询关联的表单模板多语言信息
	 * 
	 * @param searchId
	 *            搜索配置ID
	 */
	@Override
	@SuppressWarnings("unchecked")
	public JSONArray getFormTemplateLangInfo(String searchId) {
		// Starts as an empty array, so no match or any failure in the query still returns an empty
		// JSONArray rather than null.
		JSONArray array = new JSONArray();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// Joins the form template to the search configuration via fdModelId = fdTemplateId.
			// Only the first fdMultiLangContent found is converted with JSONArray.fromObject.
			hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");

			hqlInfo.setSelectBlock("sysFormTemplate.fdMultiLangContent");
			hqlInfo.setJoinBlock(", com.selnotix.kmss.sys.search.model.SysSearchMain sysSearchMain");
			hqlInfo.setWhereBlock("sysFormTemplate.fdModelId = sysSearchMain.fdTemplateId and sysSearchMain.fdId = :searchId");
			hqlInfo.setParameter("searchId", searchId);

			Object obj = this.getBaseDao().findFirstOne(hqlInfo);
			if (obj != null) {
				array = JSONArray.fromObject(obj);
			}
		} catch (Exception e) {
			logger.warn("查询表单模板多语言信息失败：", e);
		}

		return array;
	}

	/**
	 * Casts the injected base DAO to ISysSearchMainDao, so the configured DAO must implement that
	 * interface or a ClassCastException is thrown.
	 */
	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		ISysSearchMainDao dao = (ISysSearchMainDao) getBaseDao();
		return dao.createHbmQuery(hqlInfo);
	}
}
