/*
 * Renders one piece of a budget-adjustment detail table as raw HTML from a JSP tag. The type
 * attribute picks the piece. "title" gets labels from FsscBudgetParseXmlUtil.getAdjustSchemeList
 * and wraps each in a cell. "contentline" and "datumline" append the returned strings unchanged,
 * so those strings must already be complete markup. Only "contentline" forwards the detail form,
 * method and tdIndex, while every mode passes the scheme id and adjustType.
 */
package com.selnotix.kmss.fssc.budget.taglib;

import com.selnotix.kmss.fssc.budget.forms.FsscBudgetAdjustDetailForm;
import com.selnotix.kmss.fssc.budget.util.FsscBudgetParseXmlUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FsscBudgetAdjustDetailShowTag extends TagSupport {
	private static final long serialVersionUID = 7674781324723268582L;
	
	private String fdSchemeId;
	private String type;
	private FsscBudgetAdjustDetailForm detailForm;
	private String method;
	private String tdIndex;
	
	
	
	private String adjustType;
	
	public void setFdSchemeId(String fdSchemeId) {
		this.fdSchemeId = fdSchemeId;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public void setDetailForm(FsscBudgetAdjustDetailForm detailForm) {
		this.detailForm = detailForm;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public void setTdIndex(String tdIndex) {
		this.tdIndex = tdIndex;
	}

	
	
	public void setAdjustType(String adjustType) {
		this.adjustType = adjustType;
	}
	@Override
	public int doStartTag() throws JspException {
		try {
			StringBuilder htmlStr = new StringBuilder();
			// Any other type, including null, leaves the builder empty, so an empty string is
			// written and nothing fails.
			if("title".equals(type)){
				List<String> titleList = FsscBudgetParseXmlUtil.getAdjustSchemeList("title", fdSchemeId, null, null, null,adjustType);
				for(String title:titleList){
					htmlStr.append("<td style=\"min-width:85px;\">").append(title).append("</td>");
				}
			}else if("contentline".equals(type)){
				List<String> contentList = FsscBudgetParseXmlUtil.getAdjustSchemeList("contentline", fdSchemeId, detailForm, method, tdIndex,adjustType);
				for(String datum:contentList){
					htmlStr.append(datum);
				}
			}else if("datumline".equals(type)){
				List<String> datumList = FsscBudgetParseXmlUtil.getAdjustSchemeList("datumline", fdSchemeId, null, null, null,adjustType);
				for(String datum:datumList){
					htmlStr.append(datum);
				}
			}
			// All markup is built before this single write, so a failed lookup writes nothing to
			// the page.
			pageContext.getOut().write(htmlStr.toString());
		}catch (Exception e) {
			// The trace goes to standard error before wrapping, so the JSP still sees the failure
			// as a JspException.
			e.printStackTrace();
			throw new JspException(e);
		}
		// 0 is SKIP_BODY, so the tag body is never evaluated.
		return 0;
	}

}
