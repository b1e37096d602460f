/*
 * Holds the settings for one related-data display of a main-data model, bound from request
 * parameters as strings. Through ExtendForm it maps them onto SysFormMainDataShowRelate, and
 * docCategoryId is turned into a SysFormJdbcDataSetCategory reference. It also builds readable
 * text for display: the model's localized name from the data dictionary, and a summary of the JSON
 * where-block. That summary takes field labels from a cached property list, and the labels follow
 * the locale passed to setLocale. Instances sort numerically by fdOrder.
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
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShowRelate;
import com.selnotix.kmss.sys.xform.maindata.util.MainDataInsystemEnumUtil;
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

/**
 * Implements raw Comparable. compareTo casts its argument to this class, so it only accepts other
 * instances of this form.
 */
public class SysFormMainDataShowRelateForm extends ExtendForm implements Comparable{
	private static final long serialVersionUID = -3082772226198094827L;
	protected String docSubject;
	protected String fdOrder;
	protected String fdModelName;
	protected String fdWhereBlock;
	protected String fdShowColumn;
	protected String fdRelateType;
	protected String fdForeignField;
	protected String fdViewPage;
	public String getFdRelateType() {
		return fdRelateType;
	}

	public void setFdRelateType(String fdRelateType) {
		this.fdRelateType = fdRelateType;
	}

	public String getFdForeignField() {
		return fdForeignField;
	}

	public void setFdForeignField(String fdForeignField) {
		this.fdForeignField = fdForeignField;
	}
	/**
	 * Starts as null and is set back to null on every reset.
	 */
	protected String fdRelatePage = null;
	protected String docCreatorName;
	protected String docCreateTime;
	private String docAlterorName;
	private String docAlterTime;

	public String getFdShowColumn() {
		return fdShowColumn;
	}

	public void setFdShowColumn(String fdShowColumn) {
		this.fdShowColumn = fdShowColumn;
	}

	public String getFdViewPage() {
		return fdViewPage;
	}

	public void setFdViewPage(String fdViewPage) {
		this.fdViewPage = fdViewPage;
	}

	public String getFdRelatePage() {
		return fdRelatePage;
	}

	public void setFdRelatePage(String fdRelatePage) {
		this.fdRelatePage = fdRelatePage;
	}

	/**
	 * When converting to the model, getToModelPropertyMap maps this ID to the docCategory
	 * property.
	 */
	protected String docCategoryId = null;
	protected String docCategoryName = null;
	protected String modelDict = null; //用来存放json数据的字段

	/**
	 * Double quotes come back as &quot;, e.g. {"a":1} becomes {&quot;a&quot;:1}. The setter stores
	 * the raw text, so reading and writing back escapes the value again.
	 */
	public String getModelDict() {
        if(StringUtil.isNotNull(modelDict)){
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

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdWhereBlock() {
		return fdWhereBlock;
	}

	public void setFdWhereBlock(String fdWhereBlock) {
		this.fdWhereBlock = fdWhereBlock;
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
	 * Looks up the dictionary model for fdModelName and returns "" if there is none. If the model
	 * has a message key that resolves to a non-empty string in the current locale, that string is
	 * returned; otherwise the model's table name is.
	 */
	public String getFdModelNameText() {
		SysDictModel dictModel = SysDataDict.getInstance().getModel(fdModelName);
		String text = "";
		if (dictModel == null)
			return text;
		if(StringUtil.isNotNull(dictModel.getMessageKey())){
			String name = ResourceUtil.getString(dictModel.getMessageKey(), locale);
			if(StringUtil.isNotNull(name)){
				text = name;
			}else{
				text = dictModel.getTable();
			}
		}else{
			text = dictModel.getTable();
		}
		return text;
	}

	/**
	 * Each element of the fdWhereBlock JSON array must carry field, fieldType, fieldOperator and
	 * fieldValue, and may carry fieldInputValue. Each element produces "label operator
	 * value(input);". For example,
	 * {"field":"fdName","fieldType":"String","fieldOperator":"eq","fieldValue":"fixed","fieldInputValue":"A"}
	 * gives "<label of fdName> eq fixed(A);" when neither code is an enum key. Parsing happens
	 * outside the try block, so malformed JSON propagates. An exception inside the loop, such as a
	 * missing key, prints a stack trace and makes the method return "".
	 */
	public String getFdWhereBlockText() {
		if(StringUtil.isNotNull(fdWhereBlock)){
			StringBuffer sgBuffer = new StringBuffer();
			JSONArray whereArray = JSONArray.fromObject(fdWhereBlock);
			try {
				JSONObject allEnum = MainDataInsystemEnumUtil.getAllEnumNoKey();
				for(int i =0;i<whereArray.size();i++){
					JSONObject whereJson = (JSONObject) whereArray.get(i);
					String field = whereJson.getString("field");
					String fieldType = whereJson.getString("fieldType");
					// A field containing "|" is resolved by MainDataInsystemEnumUtil using the
					// model and field type; any other field is looked up in the dictionary through
					// getPropertyText.
					if(field.indexOf("|")>-1){
						sgBuffer.append(MainDataInsystemEnumUtil.getPropertyByFieldAndType(fdModelName, field, fieldType)+" ");
					}else{
						sgBuffer.append(getPropertyText(field)+" ");
					}
					String operator = whereJson.getString("fieldOperator");
					// Operator and value codes found as keys in the enum map are replaced by their
					// mapped text; unknown codes are written as they are.
					if(allEnum.containsKey(operator)){
						sgBuffer.append(allEnum.get(operator)+ " ");
					}else{
						sgBuffer.append(operator+" ");
					}


					String fieldValueType = whereJson.getString("fieldValue");
					if(allEnum.containsKey(fieldValueType)){
						sgBuffer.append(allEnum.get(fieldValueType));
					}else{
						sgBuffer.append(fieldValueType);
					}

					// The parenthesised input is added only when the key exists, so "(value)"
					// never appears for an absent key.
					if(whereJson.containsKey("fieldInputValue")){
						sgBuffer.append("(" +whereJson.getString("fieldInputValue") +")");
					}

					sgBuffer.append(";");
				}
				return sgBuffer.toString();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 主数据模块是否受权限控制
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public String getIsAuth() throws InstantiationException, IllegalAccessException, ClassNotFoundException{
		// Returned as the string "true" or "false". It is "true" only when the class named by
		// fdModelName, created through its no-arg constructor, implements IBaseAuthModel. An empty
		// model name gives "false", and reflection failures propagate to the caller.
		String isAuth = "false";
		if (StringUtil.isNotNull(fdModelName)) {
			Object baseModel = ClassUtils.forName(fdModelName).newInstance();
			if(baseModel instanceof IBaseAuthModel){
				isAuth = "true";
			}
		}
		return isAuth;
	}

	/**
	 * Checks fdModelName before propertyName, so a missing model name throws even when
	 * propertyName is empty. propertyName may hold several names separated by ";", and the matched
	 * labels are joined with ";". For example, "a;b" with labels X and Y builds ";X;Y" and returns
	 * "X;Y". Names with no match add nothing.
	 */
	private String getPropertyText(String propertyName) {
		if (StringUtil.isNull(fdModelName))
			throw new UnexpectedRequestException();
		if (StringUtil.isNull(propertyName))
			return "";
		StringBuilder rtnStr = new StringBuilder();
		List<?> properties = getAllProperties();
		String[] propertyArr = propertyName.split(";");
		for (int i = 0; i < propertyArr.length; i++) {
			for (int j = 0; j < properties.size(); j++) {
				SysDictCommonProperty property = (SysDictCommonProperty) properties
						.get(j);
				if (propertyArr[i].equals(property.getName())) {
					// A separator is written before every match, and the leading one is cut off by
					// substring(1) at the end. A match with no message key that is not an extend
					// property adds only this separator, which leaves an empty segment.
					rtnStr.append(";");
					if (StringUtil.isNotNull(property.getMessageKey()))
						rtnStr.append(ResourceUtil.getString(property
								.getMessageKey(), locale));
					else if (property instanceof SysDictExtendProperty) {
						// An extend property that belongs to a sub-table is shown as
						// "SubTableLabel.label", using the map filled by getAllProperties.
						String pre = parentLabel
								.get(property.getName());
						if (pre != null)
							rtnStr.append(pre).append(".");
						rtnStr
								.append(((SysDictExtendProperty) property)
										.getLabel());
					}
					// Only the first dictionary property with the requested name is used.
					break;
				}
			}
		}
		if (rtnStr.length() == 0)
			return "";
		return rtnStr.substring(1);
	}

	/**
	 * Stays null until setLocale is called, and is passed as-is to ResourceUtil by both text
	 * getters.
	 */
	private Locale locale = null;

	/**
	 * @param locale
	 *            the locale to set
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Maps each sub-table element property name to its sub-table's label. It is filled only inside
	 * getAllProperties, which must run before getPropertyText reads it.
	 */
	private Map<String, String> parentLabel;
	private List<?> allProperties;

	/**
	 * Loads the property list once per instance for the fdModelName current at the first call;
	 * later changes to fdModelName and reset do not refresh it. Each sub-table property's element
	 * properties are recorded in parentLabel. If the same name appears under several sub-tables,
	 * the last one wins because HashMap.put overwrites.
	 */
	private List<?> getAllProperties() {
		if (allProperties == null) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					fdModelName);
			allProperties = dictModel.getPropertyList();
			// 组合控件
			parentLabel = new HashMap<String, String>();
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears the listed fields before the request is bound. Fields not listed keep their
		// values across reset, including modelDict, fdRelateType, fdForeignField, the mobile
		// fields, fdSubjectField, fdMainDataRelateField, fieldArray and the cached property data.
		docSubject = null;
		docAlterorName = null;
		docAlterTime = null;
		docCategoryId = null;
		docCategoryName = null;
		docCreateTime = null;
		docCreatorName = null;
		fdModelName = null;
		fdOrder = null;
		fdRelatePage = null;
		fdShowColumn = null;
		fdViewPage = null;
		fdWhereBlock = null;
		// Unlike its null initial value, the relate page type is set to "data" on every reset.
		fdRelatePageType ="data";
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysFormMainDataShowRelate.class;
	}
	/**
	 * Static, so it is built on the first call and then shared by every instance. It copies the
	 * parent's mappings first, so the docCategoryId entry added after them takes precedence.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {

		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory",
							SysFormJdbcDataSetCategory.class));
		}
		return toModelPropertyMap;
	}

	private String sysFormMainDataShowId;

	public String getSysFormMainDataShowId() {
		return sysFormMainDataShowId;
	}

	public void setSysFormMainDataShowId(String sysFormMainDataShowId) {
		this.sysFormMainDataShowId = sysFormMainDataShowId;
	}

	public String getFieldArray() {
		return fieldArray;
	}

	public void setFieldArray(String fieldArray) {
		this.fieldArray = fieldArray;
	}

	/**
	 * Defaults to an empty string rather than null.
	 */
	private String fieldArray = "";

	@Override
	public int compareTo(Object o) {
		SysFormMainDataShowRelateForm form = (SysFormMainDataShowRelateForm)o;
		String orderStr2 = form.getFdOrder();
		int order2 = 0;
		if(StringUtil.isNotNull(orderStr2)){
			order2 = Integer.parseInt(orderStr2);
		}
		String orderStr = this.getFdOrder();
		int order = 0;
		if(StringUtil.isNotNull(orderStr)){
			order = Integer.parseInt(orderStr);
		}
		if(order > order2){
			return 1;
		}else if(order<order2){
			return -1;
		}else{
			return 0;
		}
	}
	// 关联页面类型
	// 列表页面/数据视图
	protected String fdRelatePageType = null;
	public String getFdRelatePageType() {
		return fdRelatePageType;
	}

	public void setFdRelatePageType(String fdRelatePageType) {
		this.fdRelatePageType = fdRelatePageType;
	}

	// 移动端预览页面地址（查看URL）
	private String fdViewPageMobile;
	public String getFdViewPageMobile() {
		return fdViewPageMobile;
	}

	public void setFdViewPageMobile(String fdViewPageMobile) {
		this.fdViewPageMobile = fdViewPageMobile;
	}
	// 标题映射字段；
	private String fdSubjectField;

	public String getFdSubjectField() {
		return fdSubjectField;
	}

	public void setFdSubjectField(String fdSubjectField) {
		this.fdSubjectField = fdSubjectField;
	}

	// 主数据模型字段1（位置1）
	private String fdShowColumnMobile1;

	public String getFdShowColumnMobile1() {
		return fdShowColumnMobile1;
	}

	public void setFdShowColumnMobile1(String fdShowColumnMobile1) {
		this.fdShowColumnMobile1 = fdShowColumnMobile1;
	}

	// 主数据模型字段2（位置2）
	private String fdShowColumnMobile2;

	public String getFdShowColumnMobile2() {
		return fdShowColumnMobile2;
	}

	public void setFdShowColumnMobile2(String fdShowColumnMobile2) {
		this.fdShowColumnMobile2 = fdShowColumnMobile2;
	}

	// 主数据模型字段3（位置3）
	private String fdShowColumnMobile3;

	public String getFdShowColumnMobile3() {
		return fdShowColumnMobile3;
	}

	public void setFdShowColumnMobile3(String fdShowColumnMobile3) {
		this.fdShowColumnMobile3 = fdShowColumnMobile3;
	}

	// 移动端关联页面地址（列表URL）
	protected String fdRelatePageMobile = null;
	public String getFdRelatePageMobile() {
		return fdRelatePageMobile;
	}

	public void setFdRelatePageMobile(String fdRelatePageMobile) {
		this.fdRelatePageMobile = fdRelatePageMobile;
	}

	// 关联字段
	private String fdMainDataRelateField;

	public String getFdMainDataRelateField() {
		return fdMainDataRelateField;
	}

	public void setFdMainDataRelateField(String fdMainDataRelateField) {
		this.fdMainDataRelateField = fdMainDataRelateField;
	}
}
