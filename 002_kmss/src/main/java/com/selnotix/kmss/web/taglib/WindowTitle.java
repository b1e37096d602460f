/*
 * Emits a script call to Com_SetWindowTitle with a title joined by hyphens. The title starts with
 * subject, or with the resource text for subjectKey when no subject is given, followed by the
 * resource text for moduleKey. Each piece is prefixed with '-' and the first character is dropped,
 * so subject "Report" and module text "Docs" give "Report-Docs". When none of the three is set,
 * nothing is written.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 设置浏览器窗口标题
 * 
 */
public class WindowTitle extends BodyTagSupport {
	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		Locale locale = pageContext.getRequest().getLocale();
		if (!StringUtil.isNull(subject)) {
			sb.append('-').append(subject);
		} else if (!StringUtil.isNull(subjectKey)) {
			sb.append('-').append(ResourceUtil.getString(subjectKey, locale));
		}
		if (!StringUtil.isNull(moduleKey)) {
			sb.append('-').append(ResourceUtil.getString(moduleKey, locale));
		}
		if (sb.length() > 0) {
			try {
				out.write("<script>Com_SetWindowTitle(\"");
				out.write(
						StringEscapeUtils.escapeJavaScript(sb.substring(1)));
				out.write("\");</script>");
			} catch (IOException e) {
				throw new KmssRuntimeException(e);
			}
		}
		return SKIP_BODY;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubjectKey() {
		return subjectKey;
	}

	public void setSubjectKey(String subjectKey) {
		this.subjectKey = subjectKey;
	}


	private String moduleKey;
	private String subject;	//手写，静态配置
	private String subjectKey;	//资源key
}
