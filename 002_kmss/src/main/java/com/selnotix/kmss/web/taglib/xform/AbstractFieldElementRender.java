/*
 * Renders an AbstractFieldElementTag as HTML: renderInputElement chooses an abstract render method
 * by the tag's show status, and subclasses fill the buffer. Helpers resolve the value, subject,
 * data type and validators. They prefer what the tag holds and otherwise read request field values
 * or the data dictionary through TagUtils, and several write the result back onto the tag so later
 * calls reuse it. Language helpers test detail-table properties such as "list[0].name" and read
 * the form bean's "dynamicMap".
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class AbstractFieldElementRender implements IFieldElementRender{

	protected PageContext pageContext = null;

	protected AbstractFieldElementTag fieldTag = null;

	public AbstractFieldElementRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag){
		this.pageContext = pageContext;
		this.fieldTag = fieldTag;
	}

	public String renderInputElement() throws JspException{
		StringBuffer results = new StringBuffer(80);
		if ("edit".equalsIgnoreCase(fieldTag.getShowStatus())) {
			renderElementInEditingMode(results);

		} else if ("hidden".equalsIgnoreCase(fieldTag.getShowStatus())) {
			// A "hidden" status renders nothing; renderElementInHiddenMode is reached only through
			// "noShow".
			results.append("");
		} else if ("view".equalsIgnoreCase(fieldTag.getShowStatus())) {
			renderElementInViewMode(results);
		} else if ("noShow".equalsIgnoreCase(fieldTag.getShowStatus()) ) {
			renderElementInHiddenMode(results);
		} else if ("readOnly".equalsIgnoreCase(fieldTag.getShowStatus())) {
			renderElementInReadOnlyMode(results);
		} else {
			// A null or unrecognised status renders as editing.
			renderElementInEditingMode(results);
		}
		return results.toString();
	}

	abstract protected void renderElementInViewMode(StringBuffer results)
			throws JspException ;

	abstract protected void renderElementInEditingMode(StringBuffer results)
			throws JspException ;

	abstract protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException ;

	abstract protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException ;

	/**
	 * A null value omits the attribute; otherwise name "size" with value 10 appends size="10"
	 * preceded by a space.
	 */
	protected void prepareAttribute (StringBuffer handlers, String name,
			Object value) {
		if (value != null) {
			handlers.append(" ");
			handlers.append(name);
			handlers.append("=\"");
			handlers.append(value);
			handlers.append("\"");
		}
	}

	protected void prepareOtherAttributes(StringBuffer results)
			throws JspException {
		if(StringUtil.isNull(this.fieldTag.getHtmlElementProperties())) {
			return;
		}
		results.append(" ").append(this.fieldTag.getHtmlElementProperties());
	}

	/**
	 * Storing the resolved value on the tag lets later getValue calls see it without another
	 * lookup.
	 */
	protected String acquireValue(){
		String value = acquireValue(this.fieldTag.getProperty(), this.fieldTag.getValue());
		this.fieldTag.setValue(value);
		return value;
	}

	/**
	 * The tag's value wins: a non-empty one is XML-escaped, an all-whitespace one first collapsing
	 * to empty; otherwise the request values for name are joined with ";". With neither, the given
	 * value is returned unchanged.
	 */
	protected String acquireValue(String name, String defaultValue) {
		String dValue=defaultValue;
		if (StringUtil.isNull(dValue) && StringUtil.isNotNull(name)) {
			dValue = listToString(acquireValueList(name));
		} else if(StringUtil.isNotNull(dValue)){
			dValue = StringUtil.XMLEscape(dValue.toString().trim().length()==0?dValue.toString().trim():dValue.toString());
		}
		return dValue;
	}

	/**
	 * Each item is prefixed with ";" and the first character dropped, so a and b give "a;b"; a
	 * null or empty list gives "".
	 */
	protected String listToString(List<String> valueList){
		if(valueList==null){
			return "";
		}
		StringBuffer rtnValue = new StringBuffer(80);
		int valueSize = valueList.size();
		for(int i=0;i<valueSize;i++){
			rtnValue.append(";").append(valueList.get(i));
		}
		return valueSize==0?"":rtnValue.toString().substring(1);
	}


	/**
	 * A tag value is trimmed, split and passed as the default list, so the request is read only
	 * when the tag value is null or splits to nothing, as ";" does; defaults skip the XML escaping
	 * applied to request values.
	 */
	protected List<String> acquireValueList() {
		if(this.fieldTag.getValue()==null) {
			return acquireValueList(this.fieldTag.getProperty());
		}
		return acquireValueList(this.fieldTag.getProperty(),doValueOnSeparator(this.fieldTag.getValue().trim()));
	}

	protected List<String> acquireValueList(String name) {
		return acquireValueList(name, null);
	}

	protected List<String> acquireValueList(String name,
			List<String> defaultValueList) {
		List<String> valueList = new ArrayList<String>();
		if (defaultValueList == null || defaultValueList.size() == 0) {
			Object fValue = TagUtils.getFieldValue((HttpServletRequest) pageContext.getRequest(),
					name);
			if (fValue instanceof Object[]) {
				// Array values flag the tag as array-valued; null elements are skipped and the
				// rest are trimmed and XML-escaped.
				this.fieldTag.setIsArrayValue(true);

				List<Object> values = Arrays.asList((Object[]) fValue);

				int valueSize = values.size();
				for (int i = 0; i < valueSize; i++) {
					Object v = values.get(i);
					if (v != null) {
						valueList.add(StringUtil.XMLEscape(v.toString().trim()));
					}
				}
				return valueList;

			} else if (fValue != null) {
				// A scalar is split on ";" or ",", so "a ; b,c" gives a, b and c; an
				// all-whitespace part becomes empty before escaping.
				List<String> values= doValueOnSeparator(fValue.toString());
				for(int i=0;i<values.size();i++){
					String fieldValue = StringUtil.XMLEscape(values.get(i).trim().length()==0?values.get(i).trim():values.get(i));
					valueList.add(fieldValue);
				}
				return valueList;
			}
		} else {
			valueList.addAll(defaultValueList);
		}
		return valueList;
	}

	/**
	 * Whitespace at the ends of the whole string is kept, and String.split drops trailing empty
	 * parts: "a;;b" gives a, an empty string and b, while "a;" gives only a.
	 */
	protected List<String> doValueOnSeparator(String value) {
		//按分号或逗号拆分，并去掉分隔符两侧的空白
		String[] values = value.split("\\s*[;,]\\s*");
		return Arrays.asList(values);
	}

	/**
	 * View and readOnly statuses append ime-mode:disabled, so "width:90%" becomes
	 * "width:90%;ime-mode:disabled"; other statuses keep the style.
	 */
	protected String acquireStyle() {
		String rtnStatus = this.fieldTag.getShowStatus();
		String tStyle = this.fieldTag.getStyle();
		if ("view".equalsIgnoreCase(rtnStatus)
				|| "readOnly".equalsIgnoreCase(rtnStatus)) {
			if (StringUtil.isNull(tStyle)) {
				tStyle = "ime-mode:disabled";
			} else {
				tStyle += ";ime-mode:disabled";
			}
		}
		return tStyle;
	}

	/**
	 * The dictionary is consulted only when the tag lacks a subject and dictionary loading is on;
	 * the message key is resolved for the request locale and cached on the tag, else the tag's
	 * subject is returned.
	 */
	protected String acquireSubject() {
		String subject = this.fieldTag.getSubject();
		if(StringUtil.isNull(subject) && this.fieldTag.getIsLoadDataDict()){
			SysDictCommonProperty dictProperty = TagUtils.getPropertyByField(
					(HttpServletRequest) pageContext.getRequest(), this.fieldTag.getProperty());
			if (dictProperty != null) {
				String msgKey = dictProperty.getMessageKey();
				if (StringUtil.isNotNull(msgKey)) {
					subject = ResourceUtil
							.getString(msgKey, pageContext.getRequest().getLocale());
					this.fieldTag.setSubject(subject);
				}
			}
		}
		return subject;
	}

	protected String acquireDataType() {
		String dataType = this.fieldTag.getDataType();
		// The result is written back even when null, so a missing dictionary type is looked up
		// again on the next call.
		if (this.fieldTag.getDataType() == null && this.fieldTag.getIsLoadDataDict()) {
			dataType = getDataTypeByDataDict();
			this.fieldTag.setDataType(dataType);
		}
		return dataType;
	}

	/**
	 * Builds a space-separated list in fixed order: required, the type token, maxLength, then the
	 * tag's validators. A not-null Integer dictionary property of length 10 with tag validators
	 * "min(1)" gives "required digits maxLength(10) min(1)".
	 */
	protected String acquireValidate() throws JspException {
		Boolean isValidate =false;
		String dt = null;
		String maxLength = null;
		boolean required = this.fieldTag.getRequired();
		if (this.fieldTag.getIsLoadDataDict()) {
			SysDictCommonProperty dictProperty = TagUtils.getPropertyByField(
					(HttpServletRequest) pageContext.getRequest(), this.fieldTag.getProperty());
			if (dictProperty != null) {
				// A dictionary entry with validation off contributes nothing; the tag's own
				// required flag and validators still apply.
				if(!dictProperty.isValidate()){
					isValidate=false;
				}else{
					if (dictProperty.isNotNull()) {
						required = true;
						this.fieldTag.setRequired(required);
					}
					String dataType = this.fieldTag.getDataType();
					if (dataType == null) {
						dataType = dictProperty.getType();
						this.fieldTag.setDataType(dataType);
					}
					dt = formatDataTypeByValiator(dataType);
					maxLength = validateMaxLength(dictProperty);
					isValidate=true;
				}
			}
		}
		if(!isValidate && !required&&StringUtil.isNull(this.fieldTag.getValidators())){
			return "";
		}
		StringBuffer validator = new StringBuffer(80);
		if (required) {
			validator.append(" required");
		}
		if (StringUtil.isNotNull(dt)) {
			validator.append(" ").append(dt.toLowerCase());
		}
		String fieldValidator = this.fieldTag.getValidators();
		// The dictionary length is skipped when the tag's validators already contain "maxLength(",
		// leaving the tag's limit alone.
		if (StringUtil.isNotNull(maxLength)
				&& (StringUtil.isNull(fieldValidator) || fieldValidator
						.indexOf("maxLength(") < 0)) {
			validator.append(" maxLength(").append(maxLength).append(")");
		}
		if (StringUtil.isNotNull(fieldValidator)) {
			validator.append(" ").append(fieldValidator);
		}
		if (validator.length() > 1) {
			return validator.toString().substring(1);
		}
		return "";
	}

	/**
	 * Only the two simple-property kinds carry a length; other kinds give null, so no maxLength is
	 * emitted.
	 */
	protected String validateMaxLength(SysDictCommonProperty dictProperty) {
		if(dictProperty instanceof SysDictSimpleProperty){
			int length = ((SysDictSimpleProperty)dictProperty).getLength();
			return Integer.toString(length);
		}
		if(dictProperty instanceof SysDictExtendSimpleProperty){
			int length = ((SysDictExtendSimpleProperty)dictProperty).getLength();
			return Integer.toString(length);
		}
		return null;
	}

	protected String formatDataTypeByValiator(String dataType) {
		if ("Integer".equalsIgnoreCase(dataType)) {
			return "digits";
		} else if ("Long".equalsIgnoreCase(dataType)
				|| "Double".equalsIgnoreCase(dataType)
				|| "BigDecimal".equalsIgnoreCase(dataType)) {
			return "number";
		} else if ("Date".equalsIgnoreCase(dataType)
				|| "Time".equalsIgnoreCase(dataType)
				|| "DateTime".equalsIgnoreCase(dataType)) {
			return "date";
		}
		return null;
	}

	protected String getStatusByDataDict() {
		String rtnStatus = null;
		SysDictCommonProperty dictProperty = TagUtils.getPropertyByField(
				(HttpServletRequest) pageContext.getRequest(), this.fieldTag.getProperty());
		if (dictProperty != null && dictProperty.isReadOnly()) {
			rtnStatus = "readOnly";
		}
		return rtnStatus;
	}

	private String getDataTypeByDataDict() {
		String rtnDataType = null;
		SysDictCommonProperty dictProperty = TagUtils.getPropertyByField(
				(HttpServletRequest) pageContext.getRequest(), this.fieldTag.getProperty());
		if (dictProperty != null) {
			rtnDataType = dictProperty.getType();
		}
		return rtnDataType;
	}

	/**
	 * False when language support is off or the request has no dictionary model. For
	 * "fdList[0].fdName" the outer "fdList" property's type names a sub-model, which is asked
	 * about "fdName". If the outer property is unknown the answer is false, and a missing
	 * sub-model falls back to checking the full name.
	 */
	protected boolean isLangField(String property) {
		if(SysLangUtil.isLangEnabled()){
			SysDictModel dict = TagUtils.getDictModel(
					(HttpServletRequest) pageContext.getRequest());
			if(dict==null){
				return false;
			}
			if(isDetailField(property)){ //明细表多语言
				String indexStr=getDetailIndexStr(property);
				String propName = property.substring(0, property.indexOf(indexStr));
				SysDictCommonProperty sysDictProp = dict.getPropertyMap().get(propName);
				if(sysDictProp==null){
					return false;
				}
				String type=sysDictProp.getType();
				if(StringUtil.isNotNull(type)){
					SysDictModel subDictmodel = SysDataDict.getInstance().getModel(type);
					if(subDictmodel!=null){
						String subProp = property.substring(property.indexOf(indexStr)+indexStr.length(), property.length());
						return subDictmodel.isLangSupport(
								subProp);
					}
				}
			}
			if (dict != null && dict.isLangSupport(property)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Detail properties contain the "[!{index}]." marker or match name[digits].field with no later
	 * dot: "a[2].b" matches, "a[2].b.c" and "a.b" do not.
	 */
	protected boolean isDetailField(String property) {
		if(property.contains("[!{index}].")|| property.matches("[^\\[]*\\[\\d+\\]\\.[^\\.]*")){
			return true;
		}
		return false;
	}

	/**
	 * Gives the marker itself, or the bracketed index with its dot, "[2]." for "a[2].b", else
	 * null; isLangField calls it only after isDetailField succeeds.
	 */
	protected String getDetailIndexStr(String property) {
		//若是明细表
		if(property.contains("[!{index}].")){
			return "[!{index}].";
		}
		if(property.matches("[^\\[]*\\[\\d+\\]\\.[^\\.]*")){
			Pattern pattern = Pattern.compile("^[^\\[]*(\\[\\d+\\]\\.)[^\\.]*$");
			Matcher matcher = pattern.matcher(property);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return null;
	}

	protected void prepareLangName(StringBuffer results, String langName) throws JspException {
		results.append("<span>("+langName+")</span>");
	}

	/**
	 * A non-empty dynamicMap entry is returned XML-escaped; an empty one falls back to the bean
	 * property of that name, returned as read. A blank name, no form bean, no map or any exception
	 * gives null.
	 */
	protected String acquireLangValue(String name) {
		if (StringUtil.isNull(name)) {
			return null;
		}
		Object form = TagUtils.getFormBean(
				(HttpServletRequest) pageContext.getRequest());
		if (form == null) {
			return null;
		}
		try {
			Object obj = PropertyUtils.getProperty(form, "dynamicMap");
			if (obj == null || !(obj instanceof Map)) {
				return null;
			}
			Map<String, String> dynamicMap = (Map<String, String>) obj;
			String value = dynamicMap.get(name);
			if(StringUtil.isNotNull(value)){
				value =StringUtil.XMLEscape(value);
			}
			if (StringUtil.isNull(value)) {
				value = (String) PropertyUtils.getProperty(form, name);
			}
			return value;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Reads the dynamicMap of element index in the form's list property detailObj, escaping a
	 * non-empty value, with no bean-property fallback; an out-of-range index or other failure is
	 * caught and gives null.
	 */
	protected String acquireDetailLangValue(String detailObj,int index,String dynamicMapName){
		Object form = TagUtils.getFormBean(
				(HttpServletRequest) pageContext.getRequest());
		if (form == null) {
			return null;
		}
		try {
			Object obj = PropertyUtils.getProperty(form, detailObj);
			if (obj == null || !(obj instanceof List)) {
				return null;
			}
			List detail = (List) obj;
			Object subobj = PropertyUtils.getProperty(detail.get(index), "dynamicMap");
			if (subobj == null || !(subobj instanceof Map)) {
				return null;
			}
			Map<String, String> dynamicMap = (Map<String, String>) subobj;
			String value = dynamicMap.get(dynamicMapName);
			if (StringUtil.isNotNull(value)) {
				value = StringUtil.XMLEscape(value);
			}
			return value;
		} catch (Exception ex) {
			return null;
		}
	}
}
