/*
 * Prints a form field's multilingual text when the tag ends. It reuses the per-request
 * language-map cache shared with XFormLangSubjectFunction. The locale comes from the session, or
 * else from the logged-in user. For option "items", it prints the localized option lines, gaps
 * filled from the zh-cn lines, then "%^%" and the zh-cn lines: the two-block format that
 * XFormLangDataSourceTag parses.
 */
package com.selnotix.kmss.sys.xform.taglib;

import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XFormLangTag extends TagSupport {
	private static final Log logger = LogFactory.getLog(XFormLangTag.class);
	private static final long serialVersionUID = -1383588185147333216L;

	private String id;
	private String option;

	@Override
	public int doEndTag() {
		try {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			// This key is the same one the EL function stores in request scope, so whichever runs
			// first builds the map.
			Map langMap = (Map) request.getAttribute("com.selnotix.kmss.sys.xform.MulitiLang");
			if (langMap == null) {

				Object form = TagUtils.getFormBean(request);
				langMap = LangUtil.getMultiLang(form);
				request.setAttribute("com.selnotix.kmss.sys.xform.MulitiLang",
						langMap);
			}
			Locale locale = (Locale) request.getSession().getAttribute(
					"com.selnotix.kmss.web.action.LOCALE");
			if (locale == null) {

				locale = UserUtil.getKMSSUser().getLocale();
			}
			if ("items".equals(option)) {
                //因为选项参数结构为zh-cn|zh-cn\n
                String local = LangUtil.getValueFromJSON(langMap, id, option,
                        locale.toString());
                String defaultLan = LangUtil.getValueFromJSON(langMap, id,
                        option, "zh-cn");
                // With no text for the user's locale, the whole zh-cn text is used.
                if (StringUtil.isNull(local))
                    local = defaultLan;
                if(StringUtil.isNotNull(local)){
                	StringBuilder builder = new StringBuilder();
                	// Example: local "A\n\nC" and default "a\nb\nc\nd". The empty second line
                	// takes "b", then the default's extra line is appended, giving
                	// "A\r\nb\r\nC\r\nd". split drops trailing empty lines, so "A\n\n" counts as
                	// one line.
                	String[] locals = local.split("\n");
                	String[] defaultLans = defaultLan.split("\n");
                	Boolean flag = false;
                	for (int i = 0; i < locals.length; i++) { 
                		if (StringUtil.isNull(locals[i])){ 
                			flag = true;
                			String defaultOpt = defaultLans[i];
                			builder.append(defaultOpt);
                		}else{
                			builder.append( locals[i]);
                		}
                		if(i != locals.length-1){
                			builder.append("\r\n");
                		}
                	}
                	if(locals.length < defaultLans.length){
                		flag = true;
                		for (int i = locals.length; i < defaultLans.length; i++) { 
                    		if(i == locals.length){
                    			builder.append("\r\n");
                    		}
                   			builder.append(defaultLans[i]);
                    		if(i != defaultLans.length-1){
                    			builder.append("\r\n");
                    		}
                		}
                	}
                	// If no line needed filling, local keeps its original text and separators;
                	// rebuilt text is always joined with CRLF.
                	if(flag){
                		local = builder.toString();
                	}
                }
                // 返回给国际化平台使用
                pageContext.getOut().println(local + "%^%" + defaultLan);
            } else {
				// 其它的取当前国际化上下文语言环境
                pageContext.getOut().println(LangUtil.getValueFromJSON(
                        langMap, id, option, locale.toString()));
            }
		} catch (Exception ex) {
			// Any failure is logged and nothing is printed, because output happens only at the end
			// of each branch.
			logger.error(ex, ex);
		}
		// The rest of the page is always evaluated, even after an error.
		return EVAL_PAGE;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the option
	 */
	public String getOption() {
		return option;
	}

	/**
	 * @param option
	 *            the option to set
	 */
	public void setOption(String option) {
		this.option = option;
	}

}
