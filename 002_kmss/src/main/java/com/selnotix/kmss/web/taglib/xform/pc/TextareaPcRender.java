/*
 * Renders a form textarea field as HTML into a shared StringBuffer, with output chosen by mode:
 * editing, hidden, read-only (or plain text when printing) and view. In editing mode a
 * multilingual field gets one textarea for the official language and one for each other supported
 * language. Each extra textarea is named by temporarily rewriting the tag's property, which is
 * restored afterwards. Values come from acquireValueList, which reads the request when no default
 * is given and XML-escapes each entry; doValueOnSeparator never splits the text, so it stays
 * whole.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.TagUtils;
import com.selnotix.kmss.web.taglib.xform.TextareaTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class TextareaPcRender extends AbstractFieldElementPcRender {

    /**
     * The same object as fieldTag, kept with its concrete type for the textarea-only getters:
     * class name, show status and change handler.
     */
    private TextareaTag textarea = null;

    public TextareaPcRender(PageContext pageContext,
            AbstractFieldElementTag fieldTag) {
        super(pageContext, fieldTag);
        this.textarea = ((TextareaTag) fieldTag);
    }

    @Override
    protected void prepareClassName(StringBuffer results) throws JspException {
        prepareAttribute(results, "class", textarea.getClassName());
    }

    @Override
    protected void renderElementInEditingMode(StringBuffer results)
            throws JspException {
		// Saved before any rewriting, because the language loop below changes fieldTag's property
		// and must put this value back at the end.
		String property = fieldTag.getProperty();
        results.append("<textarea");
        prepareName(results);
        prepareAdditionalAttributes(results);
        prepareClassName(results);
        prepareValidation(results);
        preparePlaceholder(results);
        prepareStyle(results);
        results.append(">");

		String propertyVal = null;
		// A plain field writes the escaped value directly; a multilingual field looks up the value
		// of its official language instead.
		if (!isLangField(property)) {
			results.append(acquireValue());
		} else {
			if (isDetailField(property)) {
				// 先取得明细表索引值
				Pattern pattern = Pattern.compile("^([^\\[]*)\\[(\\d+)\\]\\.([^\\.]*)$");
				Matcher matcher = pattern.matcher(property);
				if (matcher.find()) {
					propertyVal = acquireDetailLangValue(matcher.group(1), (Integer.valueOf(matcher.group(2))), matcher.group(3));
				}
			} else {
			propertyVal = acquireLangValue(property);
			}
			if (propertyVal != null) {
            results.append(propertyVal);
        }
        }
        results.append("</textarea>");
        prepareRequired(results);

		// 处理多语言
		if (isLangField(property)) {
			// Each language textarea is followed by its language label, starting with the official
			// language written just above.
			prepareLangName(results, SysLangUtil.getOfficialName());
			Map<String, String> langs = SysLangUtil.getSupportedLangs();
			for (String key : langs.keySet()) {
            // The official language was already rendered from the base property, so it is skipped
            // here.
            if (key.equals(SysLangUtil.getOfficialLang())) {
                continue;
            }
            
				// Property "fdName" with language key K becomes "dynamicMap(fdNameK)"; for a
				// detail field the row prefix stays outside and only the part after the index is
				// wrapped.
				String propName_tmp = "dynamicMap(" + property + key + ")";
				if (isDetailField(property)) {
					String indexStr = getDetailIndexStr(property);
					String prefixName = property.substring(0, property.indexOf(indexStr) + indexStr.length());
					String subpropName = property.substring(property.indexOf(indexStr) + indexStr.length(), property.length());
					propName_tmp = prefixName + "dynamicMap(" + subpropName + key + ")";
				}
				// prepareName and the other helpers read the tag's property, so it must hold the
				// language-specific name before this textarea is written.
				fieldTag.setProperty(propName_tmp);
				results.append("<textarea");
				prepareName(results);
				prepareAdditionalAttributes(results);
				prepareClassName(results);
				preparePlaceholder(results);
				prepareStyle(results);
				results.append(">");

				if (isDetailField(property)) {
					// Reads table, row index and field plus key back out of the rewritten name,
					// e.g. "fdList[2].dynamicMap(fdNameK)" gives "fdList", 2 and "fdNameK".
					Pattern pattern = Pattern.compile("^([^\\[]*)\\[(\\d+)\\]\\.dynamicMap\\(([^\\)]*)\\)$");
					Matcher matcher = pattern.matcher(propName_tmp);
					if (matcher.find()) {
						propertyVal = acquireDetailLangValue(matcher.group(1), (Integer.valueOf(matcher.group(2))), matcher.group(3));
					}
				} else {
					propertyVal = acquireLangValue(property + key);
				}

				if (propertyVal != null) {
					results.append(propertyVal);
				}
				results.append("</textarea>");
				prepareLangName(results, SysLangUtil.getLangDisplayName(key));
        }
			// Puts the original property back so code running after this method sees the real
			// field name again.
			fieldTag.setProperty(property);
    }
        
    }

    @Override
    protected void renderElementInHiddenMode(StringBuffer results)
            throws JspException {
        results.append("<textarea");
        prepareName(results);
        prepareDisplayStyle(results, false);
        results.append("/>");
        results.append(acquireValue());
        results.append("</textarea>");
    }

    @Override
    protected void renderElementInReadOnlyMode(StringBuffer results)
            throws JspException {
		// For printing, the value is written as text. Every pair of spaces becomes " &nbsp;", so
		// four spaces give " &nbsp; &nbsp;" and three give " &nbsp; ". Each line break becomes
		// <br>.
		if ("print".equals(this.pageContext.getRequest().getParameter("method"))) {
			String rtnValue = acquireValue();
			rtnValue = rtnValue.replaceAll(" ( +?)", " &nbsp;").replaceAll("\r\n", "<br>").replaceAll("\n", "<br>");
			results.append(rtnValue);
        } else {
		results.append("<textarea isreadonly='true' ");
        prepareReadOnlyName(results);
        prepareClassName(results);
        prepareStyle(results);
        prepareOtherAttributes(results);
        results.append(" readonly>");
        results.append(acquireValue());
        results.append("</textarea>");
        // The hidden-mode textarea appended after the visible one carries the field's own name and
        // value.
        renderElementInHiddenMode(results);
    }
    }

    @Override
    protected void renderElementInViewMode(StringBuffer results)
            throws JspException {
        // For a multilingual field, the value for the current locale country replaces the base
        // value when it is non-empty; otherwise the base value is shown.
        String rtnValue = acquireValue();
		String property = fieldTag.getProperty();
		if (isLangField(property)) {
			String localeCountry = SysLangUtil.getCurrentLocaleCountry();
			if (StringUtil.isNotNull(localeCountry)) {
				String value_lang = acquireLangValue(property + localeCountry);
				if (StringUtil.isNotNull(value_lang)) {
					rtnValue = value_lang;
				}
			}
		}
        rtnValue = rtnValue.replaceAll(" ( +?)", " &nbsp;").replaceAll("\r\n",
                "<br>").replaceAll("\n", "<br>");
        results.append(rtnValue);
    }

    @Override
	protected String acquireValue(String name, String defaultValue) {
        // A default value wins; the value is read and joined by listToString only when StringUtil
        // reports the default as null and a name is given.
        String dValue = defaultValue;
        if (StringUtil.isNull(dValue) && StringUtil.isNotNull(name))
            dValue = listToString(acquireValueList(name));

        return dValue;
    }
    
    /**
     * 重写方法：自定义标签这个TEXTAREA标签没有传入 defaultvalue属性值的时候，直接从Request中提取！
     */
    @Override
	protected List<String> acquireValueList(String name, List<String> defaultValueList) {
        List<String> valueList = new ArrayList<String>();
        // A non-empty default list is copied as it is, without escaping; otherwise the value comes
        // from the request field of that name.
        if (defaultValueList == null || defaultValueList.size() == 0) {
            Object fValue = com.selnotix.kmss.web.taglib.xform.TagUtils
                    .getFieldValue((HttpServletRequest) this.pageContext
                            .getRequest(), name);
            // An array value marks the tag as array-valued; null elements are dropped and the rest
            // trimmed and escaped, so ["a ", null, " b"] gives ["a", "b"].
            if ((fValue instanceof Object[])) {
                this.fieldTag.setIsArrayValue(true);
                List<Object> values = Arrays.asList((Object[]) fValue);
                int valueSize = values.size();
                for (int i = 0; i < valueSize; i++) {
                    Object v = values.get(i);
                    if (v != null)
                        valueList.add(StringUtil.XMLEscape(v.toString().trim()));
                }
            } else {
                if (fValue != null) {
                	List<String>  values = doValueOnSeparator(fValue.toString());
                    for (int i = 0; i < values.size(); i++) {
                    	// A value keeps its own spacing unless it is only whitespace, which
                    	// becomes "": "  " gives "" while " x " stays " x " before escaping.
                    	if (this.textarea != null
                               && textarea.getShowStatus().equals("readOnly")) {
                            String fieldValue = StringUtil
                                    .XMLEscape((values.get(i).trim()
                                    .length() == 0) ? values.get(i).trim() : values
                                    .get(i));
                            valueList.add(fieldValue);
                        } else {
                            String fieldValue = StringUtil
                                    .XMLEscape((values.get(i).trim().length() == 0) ? values
                                            .get(i).trim() : values.get(i));
                            valueList.add(fieldValue);
                        }
                    }
                }
            }
        } else {
            valueList.addAll(defaultValueList);
        }

        return valueList;
    }
    
    /**
     * 处理分隔符，重写的时候，将属性值切割成一个List<String> 返回【具体看继承对象的功能需求】
     * 就是属性中多个值可以采用特定分隔符连接。拼装成一个值
     *  
     * @param value
     * @return 给List<String>集合内添加一个 value 值然后返回
     */
    @Override
    protected List<String> doValueOnSeparator(String value) {
    	// The text is never split, so commas or other separators inside it stay part of one value.
    	List<String> rtnList = new ArrayList<String>();
    	rtnList.add(value);
    	return rtnList;
    }

    @Override
    protected void prepareOnValueChange(StringBuffer results)
            throws JspException {
        if (StringUtil.isNull(this.textarea.getOnValueChange())) {
            return;
        }
        // A textarea reports changes on blur: handler "fn" gives onblur="fn(this.value, this);".
        // Nothing is written when no handler is set.
        prepareAttribute(results, "onblur", this.textarea.getOnValueChange()
                + "(this.value, this);");
    }
}
