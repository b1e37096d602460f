/*
 * Writes one piece of a budget detail table as HTML from a JSP tag, working like the adjustment
 * variant. It calls FsscBudgetParseXmlUtil.getSchemeList and passes fdCompanyId where that variant
 * passes adjustType. "title" wraps each label in a minimum-width cell, and "contentline" and
 * "datumline" append the returned strings untouched. Only "contentline" forwards the form, method
 * and tdIndex, and an unmatched type writes an empty string.
 */
package com.selnotix.kmss.fssc.budget.taglib;

import com.selnotix.kmss.fssc.budget.forms.FsscBudgetDetailForm;
import com.selnotix.kmss.fssc.budget.util.FsscBudgetParseXmlUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FsscBudgetDetailShowTag extends TagSupport {
	private static final long serialVersionUID = 7674781324723268582L;
	
	private String fdSchemeId;
	private String fdCompanyId;
	private String type;
	private FsscBudgetDetailForm detailForm;
	private String method;
	private String tdIndex;
	
	public void setFdSchemeId(String fdSchemeId) {
		this.fdSchemeId = fdSchemeId;
	}
	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setDetailForm(FsscBudgetDetailForm detailForm) {
		this.detailForm = detailForm;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public void setTdIndex(String tdIndex) {
		this.tdIndex = tdIndex;
	}

	@Override
	public int doStartTag() throws JspException {
		try {
			StringBuilder htmlStr = new StringBuilder();
			if("title".equals(type)){
				List<String> titleList = FsscBudgetParseXmlUtil.getSchemeList("title", fdSchemeId, null, null, null,fdCompanyId);
				for(String title:titleList){
					htmlStr.append("<td style=\"min-width:85px;\">").append(title).append("</td>");
				}
			}else if("contentline".equals(type)){
				List<String> contentList = FsscBudgetParseXmlUtil.getSchemeList("contentline", fdSchemeId, detailForm, method, tdIndex,fdCompanyId);
				for(String datum:contentList){
					htmlStr.append(datum);
				}
			}else if("datumline".equals(type)){
				List<String> datumList = FsscBudgetParseXmlUtil.getSchemeList("datumline", fdSchemeId, null, null, null,fdCompanyId);
				for(String datum:datumList){
					htmlStr.append(datum);
				}
			}
			// Markup is written in one call only after every lookup has succeeded, so a lookup
			// error leaves the page output unchanged.
			pageContext.getOut().write(htmlStr.toString());
		}catch (Exception e) {
			// The cause is wrapped without being printed, so any logging is left to the JSP
			// container.
			throw new JspException(e);
		}
		// 0 is SKIP_BODY.
		return 0;
	}
	

}
