/*
 * Writes a fragment of table HTML for a budgeting scheme, chosen by the type attribute, from the
 * list that FsscBudgetingParseXmlUtil.getSchemeList returns for fdSchemeId. The JSP container sets
 * the attributes through the setters before calling doStartTag, which builds the markup and writes
 * it to the page.
 */
package com.selnotix.kmss.fssc.budgeting.taglib;

import com.selnotix.kmss.fssc.budgeting.forms.FsscBudgetingDetailForm;
import com.selnotix.kmss.fssc.budgeting.util.FsscBudgetingParseXmlUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FsscBudgetingDetailShowTag extends TagSupport{

	private static final long serialVersionUID = 7674781324723268582L;

	private String fdSchemeId;
	
	private String type;
	
	private FsscBudgetingDetailForm detailForm;
	
	private String method;
	
	private String tdIndex;
	
	public void setFdSchemeId(String fdSchemeId) {
		this.fdSchemeId = fdSchemeId;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void setDetailForm(FsscBudgetingDetailForm detailForm) {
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
			// A null or unrecognised type matches no branch, so an empty string is written.
			if("title".equals(type)){
				List<String> titleList = FsscBudgetingParseXmlUtil.getSchemeList("title", fdSchemeId, null, null, null);
				for(String title : titleList){
					// Each title becomes its own centred cell with an 85px minimum width, while
					// the other types append their entries unchanged.
					htmlStr.append("<td style=\"min-width:85px;text-align:center;\">").append(title).append("</td>");
				}
			}else if("contentline".equals(type)){
				// Only this branch passes the detail form, method and cell index on; the other
				// calls pass null for all three.
				List<String> contentList = FsscBudgetingParseXmlUtil.getSchemeList("contentline", fdSchemeId, detailForm, method, tdIndex);
				for(String datum : contentList){
					htmlStr.append(datum);
				}
			}else if("datumline".equals(type)){
				List<String> datumList = FsscBudgetingParseXmlUtil.getSchemeList("datumline", fdSchemeId, null, null, null);
				for(String datum : datumList){
					htmlStr.append(datum);
				}
			}
			
			pageContext.getOut().write(htmlStr.toString());			
		} catch (Exception e) {
			// Any failure, including one from the page writer, reaches the page wrapped in a
			// JspException.
			throw new JspException(e);
		}
		// The tag body is never evaluated.
		return SKIP_BODY;
	}
	
}
