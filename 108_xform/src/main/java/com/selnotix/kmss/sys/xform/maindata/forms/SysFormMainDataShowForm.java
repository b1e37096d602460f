/*
 * Holds the request-bound settings of one main-data display entry and turns its stored field lists
 * into readable labels, using the data dictionary model named by fdModelName. getFdShowFieldsText
 * and getFdSearchText parse their JSON lists and send each field either to
 * MainDataInsystemEnumUtil or to getPropertyText. getPropertyText reads the dictionary property
 * list that getAllProperties caches together with a map of sub-table labels. Locale should be set
 * before any text getter runs, because it is passed to ResourceUtil. getToModelPropertyMap
 * supplies the converters used to copy the form into SysFormMainDataShow, and reset restores
 * defaults between requests.
 */
package com.selnotix.kmss.sys.xform.maindata.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.util.MainDataInsystemEnumUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysFormMainDataShowForm extends ExtendForm {
	private static final long serialVersionUID = -4115439201642648738L;
	protected String docSubject;

	/**
	 * 数据库名称
	 */
	protected String fdModelName;

	public String getFdShowFields() {
		return fdShowFields;
	}

	public void setFdShowFields(String fdShowFields) {
		this.fdShowFields = fdShowFields;
	}

	/**
	 * 展示字段
	 */
	protected String fdShowFields;

	/**
	 * 搜索字段
	 */
	protected String fdSearch;

	protected String docCreatorName;

	protected String docCreateTime;

	private String docAlterorName;

	private String docAlterTime;

	protected String docCategoryId = null;
	protected String docCategoryName = null;
	protected String modelDict = null;

	public String getModelDict() {
		// Double quotes are escaped as &quot; only when the value is non-empty. A null or empty
		// value is returned as is.
		if (StringUtil.isNotNull(modelDict)) {
			return modelDict.replaceAll("\"", "&quot;");
		}
		return modelDict;
	}

	public void setModelDict(String modelDict) {
		this.modelDict = modelDict;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdSearch() {
		return fdSearch;
	}

	public void setFdSearch(String fdSearch) {
		this.fdSearch = fdSearch;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	/**
	 * Needs fdModelName to name a model that SysDataDict knows. The model's message key is
	 * resolved in the current locale, and the table name is used when the key is empty or resolves
	 * to an empty string.
	 */
	public String getFdModelNameText() {
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(fdModelName);
		String text = "";
		if (StringUtil.isNotNull(dictModel.getMessageKey())) {
			String name = ResourceUtil.getString(dictModel.getMessageKey(),
					locale);
			if (StringUtil.isNotNull(name)) {
				text = name;
			} else {
				text = dictModel.getTable();
			}
		} else {
			text = dictModel.getTable();
		}
		return text;

	}

	/**
	 * fdShowFields is a JSON array of objects that each carry "field". For example,
	 * [{"field":"docSubject"}] becomes the label of docSubject followed by ";". Each label is
	 * followed by ";", so any non-empty result ends with one. A null or empty value gives "".
	 */
	public String getFdShowFieldsText() {
		if (StringUtil.isNotNull(fdShowFields)) {
			StringBuffer sgBuffer = new StringBuffer();
			JSONArray selectArray = JSONArray.fromObject(fdShowFields);
			for (int i = 0; i < selectArray.size(); i++) {
				JSONObject json = (JSONObject) selectArray.get(i);
				String field = json.getString("field");
				// A field containing "|" is looked up through MainDataInsystemEnumUtil, so only
				// those entries need a "fieldType" key. Plain fields go through the dictionary
				// instead.
				if (field.indexOf("|") > -1) {
					String fieldType = json.getString("fieldType");
					sgBuffer
							.append(MainDataInsystemEnumUtil
									.getPropertyByFieldAndType(fdModelName,
											field, fieldType)
									+ ";");
				} else {
					sgBuffer.append(getPropertyText(field) + ";");
				}

			}
			return sgBuffer.toString();
		}
		return "";
	}

	/**
	 * Works the same way as getFdShowFieldsText, but over the fdSearch JSON array. Each resolved
	 * label is again followed by ";".
	 */
	public String getFdSearchText() {
		if (StringUtil.isNotNull(fdSearch)) {
			StringBuffer sgBuffer = new StringBuffer();
			JSONArray array = JSONArray.fromObject(fdSearch);
			for (int i = 0; i < array.size(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				String field = json.getString("field");
				if (field.indexOf("|") > -1) {
					String fieldType = json.getString("fieldType");
					sgBuffer
							.append(MainDataInsystemEnumUtil
									.getPropertyByFieldAndType(fdModelName,
											field, fieldType)
									+ ";");
				} else {
					sgBuffer.append(getPropertyText(field) + ";");
				}

			}
			return sgBuffer.toString();
		}
		return "";
	}

	/**
	 * 获取属性或多属性对应的中文名字符串(数据库)
	 * 
	 * @param propertyName
	 *            属性名称
	 * @return 返回属性名称对应的中文名字符串,如存在多个属性，则中间用;隔开
	 */
	private String getPropertyText(String propertyName) {
		// The model check comes first, so an empty fdModelName throws even when propertyName is
		// empty.
		if (StringUtil.isNull(fdModelName)) {
			throw new UnexpectedRequestException();
		}

		if (StringUtil.isNull(propertyName)) {
			return "";
		}

		StringBuilder rtnStr = new StringBuilder();

		List<?> properties = getAllProperties();

		// A name may hold several properties separated by ";". Each part is matched against the
		// dictionary list, and only the first property with the same name is used. Parts that
		// match nothing add nothing.
		String[] propertyArr = propertyName.split(";");
		for (int i = 0; i < propertyArr.length; i++) {
			// 根据字典文件获取属性的各个key
			for (int index = 0; index < properties.size(); index++) {
				SysDictCommonProperty property = (SysDictCommonProperty) properties
						.get(index);
				if (!propertyArr[i].equals(property.getName())) {
					continue;
				}
				// Every match adds a leading ";", which is removed at the end. For example, "a;b"
				// with labels A and B builds ";A;B" and returns "A;B". A matched property that has
				// neither a message key nor an extend label adds an empty segment.
				rtnStr.append(";");
				if (StringUtil.isNotNull(property.getMessageKey())) {
					rtnStr.append(ResourceUtil.getString(
							property.getMessageKey(), locale));
				} else if (property instanceof SysDictExtendProperty) {
					// Sub-table element properties are prefixed with their sub-table label, as in
					// "Table.Field". The map behind this is filled by getAllProperties, which is
					// always called earlier in this method.
					String pre = parentLabel.get(property.getName());
					if (pre != null) {
						rtnStr.append(pre).append(".");
					}
					rtnStr.append(((SysDictExtendProperty) property).getLabel());
				}
				break;
			}
		}
		if (rtnStr.length() == 0) {
			return "";
		}
		return rtnStr.substring(1);
	}

	/**
	 * Stays null until setLocale is called. Whatever value it holds is passed to every
	 * ResourceUtil.getString call in this form.
	 */
	private Locale locale = null;

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Maps the name of each sub-table element property to the label of its sub-table. It is built
	 * together with allProperties.
	 */
	private Map<String, String> parentLabel;

	private List<?> allProperties;

	/**
	 * 获取所有属性列表
	 * 
	 * @return
	 */
	private List<?> getAllProperties() {
		// The list is built once, on the first call, from the fdModelName value at that moment.
		// Later calls return the cached list even if fdModelName changes, and reset does not clear
		// it. If two sub-tables share an element property name, the later one wins in parentLabel.
		if (allProperties == null) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					fdModelName);
			allProperties = dictModel.getPropertyList();
			parentLabel = new HashMap<String, String>();

			for (int i = 0; i < allProperties.size(); i++) {
				SysDictCommonProperty property = (SysDictCommonProperty) allProperties
						.get(i);
				if (!(property instanceof SysDictExtendSubTableProperty)) {
					continue;
				}
				SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
				List<?> subProperties = subProperty
						.getElementDictExtendModel().getPropertyList();
				Iterator<?> it = subProperties.iterator();
				while (it.hasNext()) {
					SysDictCommonProperty p = (SysDictCommonProperty) it.next();
					parentLabel.put(p.getName(), subProperty.getLabel());
				}
			}
		}
		return allProperties;
	}

	/**
	 * Clears the bound text fields and empties the relate list in place, then restores the default
	 * icon path. Fields not named here, including fdOrder, fdColor, fdShowPage, fdShowPageMobile,
	 * fdMainDataSubjectField, locale and the property cache, keep their values across resets.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		docAlterorName = null;
		docAlterTime = null;
		docCategoryId = null;
		docCategoryName = null;
		docCreateTime = null;
		docCreatorName = null;
		fdModelName = null;
		fdSearch = null;
		fdShowFields = null;
		this.sysFormMainDataShowRelateForms.clear();
		fdMainDataIcon = "/sys/xform/maindata/main_data_show/images/icon/card-img-01.png";
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return SysFormMainDataShow.class;
	}

	/**
	 * The map is static, so every instance shares it. It is built on the first call, and the
	 * volatile write publishes the finished map. Two calls racing at that point may each build
	 * one, but both contain the same entries.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// On top of the parent class's mappings, docCategoryId is converted by ID into a
			// SysFormJdbcDataSetCategory set as docCategory. The relate form list is mapped to the
			// model's sysFormMainDataShowRelates list.
			map.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory",
							SysFormJdbcDataSetCategory.class));
			map.put("sysFormMainDataShowRelateForms",
					new FormConvertor_FormListToModelList(
							"sysFormMainDataShowRelates", "sysFormMainDataShow"));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public List getSysFormMainDataShowRelateForms() {
		return this.sysFormMainDataShowRelateForms;
	}

	public void setSysFormMainDataShowRelateForms(
			List sysFormMainDataShowRelateForms) {
		this.sysFormMainDataShowRelateForms = sysFormMainDataShowRelateForms;
	}

	/**
	 * Its elements are SysFormMainDataShowRelateForm instances. Because reset calls clear() on
	 * this list, a list passed to the setter is emptied in place by the next reset.
	 */
	private List sysFormMainDataShowRelateForms = new AutoArrayList(
			SysFormMainDataShowRelateForm.class);

	private String fdShowPage;

	public String getFdShowPage() {
		return fdShowPage;
	}

	public void setFdShowPage(String fdShowPage) {
		this.fdShowPage = fdShowPage;
	}

	protected String fdMainDataSubjectField;

	public String getFdMainDataSubjectField() {
		return fdMainDataSubjectField;
	}

	public void setFdMainDataSubjectField(String fdMainDataSubjectField) {
		this.fdMainDataSubjectField = fdMainDataSubjectField;
	}

	protected String fdMainDataIcon;

	public String getFdMainDataIcon() {
		return fdMainDataIcon;
	}

	public void setFdMainDataIcon(String fdMainDataIcon) {
		this.fdMainDataIcon = fdMainDataIcon;
	}

	protected String fdShowPageMobile;

	public String getFdShowPageMobile() {
		return fdShowPageMobile;
	}

	public void setFdShowPageMobile(String fdShowPageMobile) {
		this.fdShowPageMobile = fdShowPageMobile;
	}

	private String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdColor() {
		return fdColor;
	}

	public void setFdColor(String fdColor) {
		this.fdColor = fdColor;
	}

	private String fdColor = null;
}
