/*
 * Acts as the web form bean for a main-data-in-system record, holding every field as a string
 * bound from the request. It also turns the JSON configuration strings (query conditions, returned
 * fields, quick search, reader and editor rights) into readable text for display. Field names are
 * resolved to labels through getPropertyText, which reads a per-instance property list cached by
 * getAllProperties together with a map of sub-table labels. A model name without the
 * com.selnotix.kmss prefix is handled as an xform table rather than a data-dictionary model. Call
 * setLocale before the text getters so message keys resolve in that locale, and reset clears the
 * caches so a reused instance starts fresh.
 */
package com.selnotix.kmss.sys.xform.maindata.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSetCategory;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.util.MainDataInsystemEnumUtil;
import com.selnotix.kmss.sys.xform.maindata.util.XFormMetaCfgUtil;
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

import com.selnotix.kmss.util.ClassUtils;

public class SysFormMainDataInsystemForm extends ExtendForm {

	private static final long serialVersionUID = -5129793749948341964L;

	protected String docSubject;

	protected String fdOrder;

	protected String fdModelName;

	protected String fdWhereBlock;

	protected String fdWhereAuth;

	protected String fdSelectBlock;

	protected String fdSearch;

	protected String fdKey = null;

	protected String fdRTFSubject;
	
	/**
	 * The four range flags default to the string "true", and reset puts that value back rather
	 * than null.
	 */
	protected String fdRangeXform = "true";
	
	protected String fdRangeRTF = "true";
	
	protected String fdRangeRelation = "true";
	
	protected String fdRangeMatrix = "true";

	protected String docCreatorName;

	protected String docCreateTime;

	private String docAlterorName;

	private String docAlterTime;

	protected String docCategoryId = null;

	protected String docCategoryName = null;

	/**
	 * Stored raw; only the getter escapes double quotes.
	 */
	protected String modelDict = null;
	
	// 是否新增排序号
	protected String fdNewOrder;

	/**
	 * @return the modelDict
	 */
	public String getModelDict() {
		// Double quotes become &quot; so the value can sit inside a double-quoted attribute; null
		// or empty values come back unchanged.
		if (StringUtil.isNotNull(modelDict)) {
			return modelDict.replaceAll("\"", "&quot;");
		}
		return modelDict;
	}

	/**
	 * @param modelDict
	 *            the modelDict to set
	 */
	public void setModelDict(String modelDict) {
		this.modelDict = modelDict;
	}

	/**
	 * @return the docSubject
	 */
	public String getDocSubject() {
		return this.docSubject;
	}

	/**
	 * @param docSubject
	 *            the docSubject to set
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * @return the fdOrder
	 */
	public String getFdOrder() {
		return this.fdOrder;
	}

	/**
	 * @param fdOrder
	 *            the fdOrder to set
	 */
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * @return the fdModelName
	 */
	public String getFdModelName() {
		return this.fdModelName;
	}

	/**
	 * @param fdModelName
	 *            the fdModelName to set
	 */
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * @return the fdWhereBlock
	 */
	public String getFdWhereBlock() {
		return this.fdWhereBlock;
	}

	/**
	 * @param fdWhereBlock
	 *            the fdWhereBlock to set
	 */
	public void setFdWhereBlock(String fdWhereBlock) {
		this.fdWhereBlock = fdWhereBlock;
	}

	/**
	 * @return the fdWhereAuth
	 */
	public String getFdWhereAuth() {
		return this.fdWhereAuth;
	}

	/**
	 * @param fdWhereAuth
	 *            the fdWhereAuth to set
	 */
	public void setFdWhereAuth(String fdWhereAuth) {
		this.fdWhereAuth = fdWhereAuth;
	}

	/**
	 * @return the fdSelectBlock
	 */
	public String getFdSelectBlock() {
		return this.fdSelectBlock;
	}

	/**
	 * @param fdSelectBlock
	 *            the fdSelectBlock to set
	 */
	public void setFdSelectBlock(String fdSelectBlock) {
		this.fdSelectBlock = fdSelectBlock;
	}

	/**
	 * @return the fdSearch
	 */
	public String getFdSearch() {
		return this.fdSearch;
	}

	/**
	 * @param fdSearch
	 *            the fdSearch to set
	 */
	public void setFdSearch(String fdSearch) {
		this.fdSearch = fdSearch;
	}

	/**
	 * @return the fdKey
	 */
	public String getFdKey() {
		return this.fdKey;
	}

	/**
	 * @param fdKey
	 *            the fdKey to set
	 */
	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	/**
	 * @return the docCreatorName
	 */
	public String getDocCreatorName() {
		return this.docCreatorName;
	}

	/**
	 * @param docCreatorName
	 *            the docCreatorName to set
	 */
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * @return the docCreateTime
	 */
	public String getDocCreateTime() {
		return this.docCreateTime;
	}

	/**
	 * @param docCreateTime
	 *            the docCreateTime to set
	 */
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * @return the docAlterorName
	 */
	public String getDocAlterorName() {
		return this.docAlterorName;
	}

	/**
	 * @param docAlterorName
	 *            the docAlterorName to set
	 */
	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	/**
	 * @return the docAlterTime
	 */
	public String getDocAlterTime() {
		return this.docAlterTime;
	}

	/**
	 * @param docAlterTime
	 *            the docAlterTime to set
	 */
	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * @return the docCategoryId
	 */
	public String getDocCategoryId() {
		return this.docCategoryId;
	}

	/**
	 * @param docCategoryId
	 *            the docCategoryId to set
	 */
	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	/**
	 * @return the docCategoryName
	 */
	public String getDocCategoryName() {
		return this.docCategoryName;
	}

	/**
	 * @param docCategoryName
	 *            the docCategoryName to set
	 */
	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	public String getFdRTFSubject() {
		return fdRTFSubject;
	}

	public void setFdRTFSubject(String fdRTFSubject) {
		this.fdRTFSubject = fdRTFSubject;
	}

	public String getFdRangeXform() {
		return fdRangeXform;
	}

	public void setFdRangeXform(String fdRangeXform) {
		this.fdRangeXform = fdRangeXform;
	}

	public String getFdRangeRTF() {
		return fdRangeRTF;
	}

	public void setFdRangeRTF(String fdRangeRTF) {
		this.fdRangeRTF = fdRangeRTF;
	}
	
	public String getFdRangeRelation() {
		return fdRangeRelation;
	}

	public void setFdRangeRelation(String fdRangeRelation) {
		this.fdRangeRelation = fdRangeRelation;
	}

	public String getFdRangeMatrix() {
		return fdRangeMatrix;
	}

	public void setFdRangeMatrix(String fdRangeMatrix) {
		this.fdRangeMatrix = fdRangeMatrix;
	}

	public String getFdNewOrder() {
		return fdNewOrder;
	}

	public void setFdNewOrder(String fdNewOrder) {
		this.fdNewOrder = fdNewOrder;
	}

	// 模型名称
	public String getFdModelNameText() {
		// A model name without the com.selnotix.kmss prefix is treated as an xform table and
		// labelled from its form metadata instead of the data dictionary.
		if (fdModelName.indexOf("com.selnotix.kmss") == -1) {
			return XFormMetaCfgUtil.getXFormTableLabel(fdModelName);
		}
		// Dictionary models are labelled from their message key in the current locale. The table
		// name is used when the model has no key or the key resolves to an empty string.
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
			// 表名
			text = dictModel.getTable();
		}
		return text;
	}

	// 查询条件
	public String getFdWhereBlockText() {
		// fdWhereBlock is a JSON array of objects with field, fieldType, fieldOperator, fieldValue
		// and an optional fieldInputValue. Each entry becomes "label operator value(input);". For
		// example,
		// {"field":"docSubject","fieldOperator":"op","fieldValue":"v","fieldInputValue":"x"} gives
		// "<docSubject label> op v(x);" when neither op nor v is an enum key.
		if (StringUtil.isNotNull(fdWhereBlock)) {
			StringBuffer sgBuffer = new StringBuffer();
			// The array is parsed before the try, so text that is not a JSON array throws to the
			// caller instead of yielding "".
			JSONArray whereArray = JSONArray.fromObject(fdWhereBlock);
			// Any exception inside the loop, such as an entry missing one of the keys read with
			// getString, discards the partial text and returns "" for the whole block.
			try {
				JSONObject allEnum = MainDataInsystemEnumUtil.getAllEnumNoKey();
				for (int i = 0; i < whereArray.size(); i++) {
					JSONObject whereJson = (JSONObject) whereArray.get(i);
					String field = whereJson.getString("field");
					String fieldType = whereJson.getString("fieldType");
					// A field containing "|" is an enum or view property and is resolved against
					// fdModelName by the enum utility. Plain names go through the property list
					// instead.
					if (field.indexOf("|") > -1) { // 枚举或视图属性
						sgBuffer.append(MainDataInsystemEnumUtil
								.getPropertyByFieldAndType(fdModelName, field,
										fieldType)
								+ " ");
					} else {
						sgBuffer.append(getPropertyText(field) + " ");
					}
					String operator = whereJson.getString("fieldOperator");
					// Operators and values that are keys of the enum map are shown as their mapped
					// text; anything else is printed as stored.
					if (allEnum.containsKey(operator))// 枚举需要转译
						sgBuffer.append(allEnum.get(operator) + " ");
					else
						sgBuffer.append(operator + " ");
					String fieldValueType = whereJson.getString("fieldValue");
					if (allEnum.containsKey(fieldValueType))// 枚举需要转译
						sgBuffer.append(allEnum.get(fieldValueType));
					else
						sgBuffer.append(fieldValueType);
					if (whereJson.containsKey("fieldInputValue"))
						sgBuffer.append("("
								+ whereJson.getString("fieldInputValue") + ")");
					// Every entry ends with ";", so a non-empty result always ends with a
					// semicolon.
					sgBuffer.append(";");
				}
			} catch (Exception e) {// 兼容老版本查询条件
				e.printStackTrace();
				return "";
			}
			return sgBuffer.toString();
		}
		return "";
	}

	// 返回字段
	public String getFdSelectBlockText() {
		// fdSelectBlock is a JSON array of objects with a field key, and fieldType is read only
		// for "|" fields. Each label is followed by ";". There is no try here, so malformed JSON
		// or a missing key propagates.
		if (StringUtil.isNotNull(fdSelectBlock)) {
			StringBuffer sgBuffer = new StringBuffer();
			JSONArray selectArray = JSONArray.fromObject(fdSelectBlock);
			for (int i = 0; i < selectArray.size(); i++) {
				JSONObject json = (JSONObject) selectArray.get(i);
				String field = json.getString("field");
				if (field.indexOf("|") > -1) { // 枚举或视图属性
					String fieldType = json.getString("fieldType");
					sgBuffer.append(MainDataInsystemEnumUtil
							.getPropertyByFieldAndType(fdModelName, field,
									fieldType)
							+ ";");
				} else {
					sgBuffer.append(getPropertyText(field) + ";");
				}
			}
			return sgBuffer.toString();
		}
		return "";
	}

	// 是否权限控制
	public String getIsAuth()
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		// Returns the strings "true" or "false", and "false" when no model name is set. Xform
		// tables always count as rights-controlled.
		String isAuth = "false";
		if (StringUtil.isNotNull(fdModelName)) {
			if (fdModelName.indexOf("com.selnotix.kmss") == -1) {
				// 兼容表单
				return "true";
			}
			// Loads the model class and creates an instance with its no-arg constructor just to
			// test for IBaseAuthModel. Class-loading and instantiation errors reach the caller.
			Class baseModelClass = ClassUtils.forName(fdModelName);
			Object baseModel = baseModelClass.newInstance();
			if (baseModel instanceof IBaseAuthModel)
				isAuth = "true";
		}
		return isAuth;
	}

	// 读者(查询权限)
	public String getFdReadAuthText() {
		// fdWhereAuth is a JSON object; the fdAuthRead value is returned as stored, and "" is
		// returned when the key or the whole string is absent.
		if (StringUtil.isNotNull(fdWhereAuth)) {
			JSONObject object = JSONObject.fromObject(fdWhereAuth);
			if (object.containsKey("fdAuthRead")) {
				return object.getString("fdAuthRead");
			}
		}
		return "";
	}

	// 维护者(编辑权限)
	public String getFdEditAuthText() {
		// Same lookup as the reader text, using the fdAuthEdit key.
		if (StringUtil.isNotNull(fdWhereAuth)) {
			JSONObject object = JSONObject.fromObject(fdWhereAuth);
			if (object.containsKey("fdAuthEdit")) {
				return object.getString("fdAuthEdit");
			}
		}
		return "";
	}

	// 快速查询
	public String getFdSearchText() {
		// fdSearch uses the same array format and output as the returned-fields text.
		if (StringUtil.isNotNull(fdSearch)) {
			StringBuffer sgBuffer = new StringBuffer();
			JSONArray array = JSONArray.fromObject(fdSearch);
			for (int i = 0; i < array.size(); i++) {
				JSONObject json = (JSONObject) array.get(i);
				String field = json.getString("field");
				if (field.indexOf("|") > -1) { // 枚举或视图属性
					String fieldType = json.getString("fieldType");
					sgBuffer.append(MainDataInsystemEnumUtil
							.getPropertyByFieldAndType(fdModelName, field,
									fieldType)
							+ ";");
				} else {
					sgBuffer.append(getPropertyText(field) + ";");
				}
			}
			return sgBuffer.toString();
		}
		return "";
	}

	public String getFdRTFSubjectText() {
		if (StringUtil.isNotNull(fdRTFSubject)) {
			// fdRTFSubject may hold several property names separated by ";", and each is labelled
			// in turn.
			return this.getPropertyText(fdRTFSubject);
		}
		return "";
	}

	// 获取属性字段的中文名称
	private String getPropertyText(String propertyName) {
		// The model-name check runs before the empty-name check, so even an empty property name
		// throws when fdModelName is unset.
		if (StringUtil.isNull(this.fdModelName)) {
			throw new UnexpectedRequestException();
		}
		if (StringUtil.isNull(propertyName)) {
			return "";
		}
		StringBuilder rtnStr = new StringBuilder();
		// This call must come first, because getAllProperties is also what creates parentLabel,
		// which is read below.
		List<?> properties = this.getAllProperties();
		// Each ";"-separated name is matched against the property list, and the first match wins.
		// Names with no match are skipped silently, so "a;zzz;b" labels only a and b.
		String[] propertyArr = propertyName.split(";");
		for (int i = 0; i < propertyArr.length; i++) {
			for (int m = 0; m < properties.size(); m++) {
				SysDictCommonProperty property = (SysDictCommonProperty) properties
						.get(m);
				if (!propertyArr[i].equals(property.getName())) {
					continue;
				}
				// A separator is added before each match and the leading one is cut off at the
				// end. For "a;b", with a keyed to text T and b an extend property labelled L
				// inside sub-table S, the result is ";T;S.L", returned as "T;S.L".
				rtnStr.append(";");
				if (StringUtil.isNotNull(property.getMessageKey())) {
					rtnStr.append(ResourceUtil.getString(
							property.getMessageKey(), locale));
				} else if (property instanceof SysDictExtendProperty) {
					// Sub-table fields are prefixed with their sub-table label. For xform tables
					// the map is empty, so no prefix is added.
					String pre = parentLabel.get(property.getName());
					if (pre != null) {
						rtnStr.append(pre);
						rtnStr.append(".");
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

	private Locale locale = null;

	/**
	 * Maps each sub-table child property name to the label of its sub-table; it is built alongside
	 * allProperties.
	 */
	private Map<String, String> parentLabel;

	/**
	 * A per-instance cache of the dictionary model's property list, cleared by reset.
	 */
	private List<?> allProperties;

	/**
	 * A static map shared by every instance of this form, built once on first use.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	private List<?> getAllProperties() {
		if (allProperties == null) {
			// For xform tables the list is fetched again on each call and not stored in
			// allProperties; only an empty parentLabel map is prepared.
			if (fdModelName.indexOf("com.selnotix.kmss") == -1) {
				// 兼容表单
				if (parentLabel == null) {
					parentLabel = new HashMap<String, String>();
				}
				return XFormMetaCfgUtil.getXFormAllProperties(fdModelName);
			}
			SysDictModel dictModel = SysDataDict.getInstance()
					.getModel(fdModelName);
			allProperties = dictModel.getPropertyList();
			parentLabel = new HashMap<String, String>();
			// Only sub-table properties contribute entries. If two sub-tables share a child name,
			// the one scanned later overwrites the earlier label.
			for (int i = 0; i < allProperties.size(); i++) {
				SysDictCommonProperty property = (SysDictCommonProperty) allProperties
						.get(i);
				if (property instanceof SysDictExtendSubTableProperty) {
					SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
					List<?> subProperties = subProperty
							.getElementDictExtendModel().getPropertyList();
					for (Iterator<?> it = subProperties.iterator(); it
							.hasNext();) {
						SysDictCommonProperty p = (SysDictCommonProperty) it
								.next();
						parentLabel.put(p.getName(), subProperty.getLabel());
					}
				}
			}
		}
		return allProperties;
	}

	/**
	 * Restores the defaults, with the range flags back to "true". It also drops the property
	 * caches, so a reused instance does not label fields using a previous model's properties.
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
		fdKey = null;
		fdModelName = null;
		fdOrder = null; // 排序号
		fdSearch = null; // 快速查询
		fdSelectBlock = null; // 返回字段
		fdWhereAuth = null; // 读者与维护者权限
		fdWhereBlock = null; // 查询条件
		fdRTFSubject = null;
		fdRangeXform = "true";
		fdRangeRTF = "true";
		fdRangeRelation = "true";
		fdRangeMatrix = "true";
		fdNewOrder = null;
		allProperties = null;
		parentLabel = null;

		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysFormMainDataInsystem.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// On first use the parent's mappings are copied, and docCategoryId is then mapped so the
		// submitted ID is converted into a SysFormJdbcDataSetCategory set on docCategory.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory",
							SysFormJdbcDataSetCategory.class));
		}
		return toModelPropertyMap;
	}

}
