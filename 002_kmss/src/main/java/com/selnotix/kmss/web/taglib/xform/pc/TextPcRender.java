/*
 * Renders a text input field as HTML in editing, hidden, read-only and view modes, with extra
 * handling for multilingual fields. For a multilingual property, editing mode builds a language
 * switcher: one main input for the official language plus one input for each other supported
 * language. Each per-language input is named dynamicMap(<property><lang>), or for detail rows
 * <prefix>dynamicMap(<field><lang>). To reuse the base class's name and attribute helpers, the
 * code temporarily sets fieldTag's property to each derived name and restores the original
 * afterwards. Hidden and read-only modes add the per-language inputs through appendLangField. View
 * mode prefers the value for the current locale country and HTML-escapes the result.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class TextPcRender extends AbstractFieldElementPcRender {

	/**
	 * Looked up from Spring on first use by getISysOrgElementService, then kept for this render
	 * instance.
	 */
	private ISysOrgElementService sysOrgElementService = null;

	private ISysOrgElementService getISysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	public TextPcRender(PageContext pageContext,
			AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
	}
	
	/**
	 * Reads the field named by id, splits it on semicolons and looks up each part as a
	 * SysOrgElement key, joining the found names with ";". Keys that find nothing add no text, so
	 * "a;b" with only b present gives just b's name. Any exception stops the loop and returns the
	 * names gathered so far.
	 */
	private String getFdName(String id) {
		StringBuffer results = new StringBuffer();
		ISysOrgElementService iSysOrgElementService = getISysOrgElementService();
		try {
			Object fValue = TagUtils.getFieldValue(
					(HttpServletRequest) pageContext.getRequest(), id);
			// The value is cast to String; a value of another type throws, which is caught below.
			String fValues = (String) fValue;
			String[] arrayfValues = null;
			if (StringUtils.isNotBlank(fValues)
					&& fValues.contains(";")) {
				arrayfValues = fValues.split(";");
			} else {
				arrayfValues = new String[] { fValues };
			}
			for (int i = 0; i < arrayfValues.length; i++) {
				SysOrgElement elem = (SysOrgElement) iSysOrgElementService
						.findByPrimaryKey(arrayfValues[i],
								SysOrgElement.class, true);
				if (elem != null) {
					String fdName = elem.getFdName();
					if (results.length() > 0) {
						results.append(";");
					}
					results.append(fdName);
				} else {
					results.append("");
				}
			}
		} catch (Exception e) {
			results.append("");
		}
		return results.toString();
	}

	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		String property = fieldTag.getProperty();
		String htmlElementProperties = fieldTag.getHtmlElementProperties();
		String id = property.replace(".name", ".id");
		//如果是多语言字段
		if(isLangField(property)){
			// Lowercased codes of every supported language except the official one. They feed the
			// client script and the language badges.
			List<String> otherLangs = new ArrayList<String>();
			for(String lang : SysLangUtil.getSupportedLangs().keySet()){
				if(lang.equals(SysLangUtil.getOfficialLang())){
					continue;
				}
				otherLangs.add(lang.toLowerCase());
			}
			// Writes JavaScript variables official and langs (a JSON array) for multilingual.js,
			// then includes that script.
			results.append("<script>var official=\""
					+ SysLangUtil.getOfficialLang().toLowerCase() + "\";var langs="
					+ JSON.toJSON(otherLangs)
					+ ";Com_IncludeFile('multilingual.js');</script>");
			results.append("<div class=\"langMul\" onclick=\"showLangMul(event,this);\" >");
			results.append("<div class=\"inputselectsgl\" style=\"width: 80%;\">");
			results.append("<div class=\"input\">");
			results.append("<input class=\"input_lang\" style=\"width: 98%\" autocomplete=\"off\" ");
			prepareName(results);
			prepareAdditionalAttributes(results);
			prepareAttribute(results, "lang", SysLangUtil.getOfficialLang().toLowerCase());
			// For a detail-row property such as items[2].title, the pattern captures the list
			// name, row index and field name, so the value is read from that row. A property that
			// does not match writes no value attribute.
			if(isDetailField(property)){
				Pattern pattern = Pattern.compile("^([^\\[]*)\\[(\\d+)\\]\\.([^\\.]*)$");
				Matcher matcher = pattern.matcher(property);
				if(matcher.find()){
					prepareAttribute(results, "value", acquireDetailLangValue(matcher.group(1),Integer.valueOf(matcher.group(2)), matcher.group(3)));
				}
			}else{
				prepareAttribute(results, "value", acquireLangValue(property));
			}
			preparePlaceholder(results);
			prepareType(results, "text");
			prepareValidation(results);
			results.append(" />");
			prepareDisplayFormat(results, "edit");
			results.append("</div>");
			results.append("<div lang=\"" + SysLangUtil.getOfficialLang().toLowerCase() + "\" class=\"input_lang_icon "+SysLangUtil.getOfficialLang().toLowerCase()+" def\" style=\"right: 10px;font-size:10px\" >"
					+ SysLangUtil.getOfficialLang() + "</div>");
			for(int i=0; i<otherLangs.size(); i++){
				// Badges move right by 26px per language. The official badge is at 10px, the first
				// other language at 36px and the second at 62px.
				results.append("<div lang=\"" + otherLangs.get(i) + "\" class=\"input_lang_icon "+otherLangs.get(i)+" def\" style=\"right: "+(10+(i+1)*26)+"px;font-size:10px\" >"
						+ otherLangs.get(i).toUpperCase() + "</div>");
			}
			results.append("</div>");
			results.append("<span class=\"txtstrong\">*</span> <span style=\"line-height:20px; font-size:12px;\" >("
					+ SysLangUtil.getOfficialName() + ")</span>");

			//其他语言
			for(String lang : SysLangUtil.getSupportedLangs().keySet()){
				if(lang.equals(SysLangUtil.getOfficialLang())){
					continue;
				}
				// For example, property docSubject with language en gives
				// dynamicMap(docSubjecten).
				String propName = "dynamicMap(" + property + lang + ")";//多语言字段的字段属性（字段名称.en）
				if(isDetailField(property)){
					// The property is split right after the text that getDetailIndexStr returns,
					// and only the remainder is wrapped. If that text is "[2]." for
					// items[2].title, the name becomes items[2].dynamicMap(titleen).
					String indexStr = getDetailIndexStr(property);
					String prefixName = property.substring(0,property.indexOf(indexStr) + indexStr.length());
					String subpropName = property.substring(property.indexOf(indexStr) + indexStr.length(),property.length());
					propName = prefixName + "dynamicMap(" + subpropName + lang + ")";
				}
				// Swapping the property makes prepareName and prepareAdditionalAttributes emit the
				// per-language name. The original is restored after the loop.
				fieldTag.setProperty(propName);
				results.append("<div class=\"input_lang_item "+lang.toLowerCase()+"\">");
				results.append("<div class=\"inputselectsgl\" style=\"width: 80%;\">");
				results.append("<div class=\"input\">");
				results.append("<input style=\"width: 98%;\" class=\"input_lang\" autocomplete=\"off\" ");
				prepareName(results);
				prepareAdditionalAttributes(results);
				prepareAttribute(results, "lang_pull", lang.toLowerCase());
				if(isDetailField(property)){
					// Group 3 is the inner name including the language suffix, for example
					// titleen, and is passed as the field to read from that row.
					Pattern pattern = Pattern.compile("^([^\\[]*)\\[(\\d+)\\]\\.dynamicMap\\(([^\\)]*)\\)$");
					Matcher matcher = pattern.matcher(propName);
					if(matcher.find()){
						prepareAttribute(results, "value", acquireDetailLangValue(matcher.group(1),Integer.valueOf(matcher.group(2)), matcher.group(3)));
					}
				}else{
					// For non-detail fields, the value key is the property followed by the
					// language code.
					prepareAttribute(results, "value", acquireLangValue(property+lang));
				}
				preparePlaceholder(results);
				prepareType(results, "text");
				prepareStyle(results);
				results.append(" />");
				results.append("</div>");
				results.append("<div style=\"right: 10px;font-size:10px\" class=\"input_lang_icon "+lang.toLowerCase()+"\">"+lang+"</div>");
				results.append("</div>");
				results.append("<span  style=\"line-height:20px; font-size:12px;\"  >" + "(" + SysLangUtil.getLangDisplayName(lang) + ")</span>");
				results.append("</div>");
			}
			results.append("</div>");
			// Must run before anything else reads the property. An exception inside the loop would
			// leave the last per-language name set.
			fieldTag.setProperty(property);
			
		//如果不是多语言字段
		}else{
			results.append("<input");
			prepareName(results);
			prepareAdditionalAttributes(results);
			prepareClassName(results);
			if (!isLangField(property)) {
				prepareValue(results);
			} else {
				if (isDetailField(property)) {
					Pattern pattern = Pattern
							.compile("^([^\\[]*)\\[(\\d+)\\]\\.([^\\.]*)$");
					Matcher matcher = pattern.matcher(property);
					if (matcher.find()) {
						prepareAttribute(results, "value",
								acquireDetailLangValue(matcher.group(1),
										Integer.valueOf(matcher.group(2)),
										matcher.group(3)));
					}
				} else {
					prepareAttribute(results, "value",
							acquireLangValue(property));
				}
			}
			preparePlaceholder(results);						
			prepareType(results, "text");
			prepareValidation(results);
			prepareStyle(results);
			results.append(" />");
			prepareDisplayFormat(results, "edit");
			prepareRequired(results);
			
			appendLangField(results, "text", false);
			
			
		}
	}

	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		results.append("<input");
		prepareName(results);
		prepareValue(results);
		prepareType(results, "hidden");

		prepareOtherAttributes(results);
		results.append(" />");
		appendLangField(results, "hidden", false);
	}

	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		results.append("<input");
		prepareName(results);
		prepareClassName(results);
		prepareValue(results);
		prepareType(results, "text");
		// readOnly, unlike disabled, still submits the input with the form.
		results.append(" readOnly");
		prepareStyle(results);
		prepareSubject(results);
		prepareOtherAttributes(results);
		results.append(" />");
		appendLangField(results, "text", true);
	}

	/**
	 * For a multilingual property, writes the official-language label, then one input of the given
	 * type for each other language, with readOnly added when requested. Each input is followed by
	 * its display-name label. It uses the same property swap and restore as editing mode. For
	 * other properties nothing is written.
	 */
	private void appendLangField(StringBuffer results, String type, boolean readOnly) throws JspException{
		String property = fieldTag.getProperty();
		if(isLangField(property)){
			
			prepareLangName(results, SysLangUtil.getOfficialName());
			
			Map<String, String> langs = SysLangUtil.getSupportedLangs();
			for(String key : langs.keySet()){
				if(key.equals(SysLangUtil.getOfficialLang())){
					continue;
				}
				String propName = "dynamicMap(" + property + key + ")";//多语言字段的字段属性（字段名称.en）
				if(isDetailField(property)){
					String indexStr = getDetailIndexStr(property);
					String prefixName = property.substring(0,property.indexOf(indexStr) + indexStr.length());
					String subpropName = property.substring(property.indexOf(indexStr) + indexStr.length(),property.length());
					propName = prefixName + "dynamicMap(" + subpropName + key + ")";
				}
				fieldTag.setProperty(propName);
				results.append("<input");
				prepareName(results);
				prepareAdditionalAttributes(results);
				prepareClassName(results);
				if(isDetailField(property)){
					Pattern pattern = Pattern.compile("^([^\\[]*)\\[(\\d+)\\]\\.dynamicMap\\(([^\\)]*)\\)$");
					Matcher matcher = pattern.matcher(propName);
					if(matcher.find()){
						prepareAttribute(results, "value", acquireDetailLangValue(matcher.group(1),Integer.valueOf(matcher.group(2)), matcher.group(3)));
					}
				}else{
					prepareAttribute(results, "value", acquireLangValue(property + key));
				}
				preparePlaceholder(results);
				prepareType(results, type);
				if(readOnly){
					results.append(" readOnly");
				}
				prepareStyle(results);
				results.append(" />");
				prepareLangName(results, SysLangUtil.getLangDisplayName(key));
			}
			// Puts back the original property after the per-language names were set in the loop.
			fieldTag.setProperty(property);
		}else{
			return;
		}
	}
	
	@Override
	protected List<String> doValueOnSeparator(String value) {
		List<String> rtnList = new ArrayList<String>();
		rtnList.add(value);
		return rtnList;
	}

	@Override
	protected void prepareOnValueChange(StringBuffer results)
			throws JspException {
		if (StringUtil.isNull(fieldTag.getOnValueChange()))
			return;
		// Uses onblur, so the handler runs when the field loses focus. The call suffix is always
		// appended, so "check" becomes "check(this.value, this);".
		prepareAttribute(results, "onblur",
				fieldTag.getOnValueChange() + "(this.value, this);");
	}
	
	/**
	 * Empty hook called after the input in editing mode. Subclasses may override it to add
	 * formatting markup.
	 */
	protected void prepareDisplayFormat(StringBuffer results, String mode){}
	

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {
		String value = "";
		String localeCountry = SysLangUtil.getCurrentLocaleCountry();
		String property = fieldTag.getProperty();
		fieldTag.getHtmlElementProperties();
		String id = property.replace(".name", ".id");
		value = acquireValue();
		// For a multilingual field, the value stored under the property plus the current locale
		// country is used when it is non-empty. Otherwise the base value stays.
		if(isLangField(property) && StringUtil.isNotNull(localeCountry)){
			String value_lang = acquireLangValue(property+localeCountry);
			if(StringUtil.isNotNull(value_lang)){
				value = value_lang;
			}
			
		}
		// Escaped with escapeHtml4 so that markup in the value displays as literal text.
		results.append(StringEscapeUtils.escapeHtml4(value));
	}
}
