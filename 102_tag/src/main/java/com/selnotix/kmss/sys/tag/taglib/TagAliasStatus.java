/*
 * Custom JSP tag that writes one image for an alias status and skips its body. When the status is
 * true it uses the highlighted title image, otherwise the plain one, and it appends
 * htmlElementProperties to the img element as given.
 */
package com.selnotix.kmss.sys.tag.taglib;

import com.selnotix.kmss.util.StringUtil;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TagAliasStatus extends BodyTagSupport { 
	
	// 别名状态
	private boolean aliasStatus=false;
	
	// htmlElement 的属性
	private String htmlElementProperties = "";
	
	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		StringBuffer outString = new StringBuffer();
		// If the request has no style path attribute, string concatenation turns the null into the
		// text "null" in the path.
		String image = pageContext.getRequest().getAttribute("KMSS_Parameter_StylePath") + "/tag/";
		try{
			if(!getAliasStatus()){
				outString.append("<img src='"+image+"title_file.jpg'");
				StringUtil.isNotNull(htmlElementProperties);
			}else{
				outString.append("<img src='"+image+"title_file_light.jpg'");
			}
			// Both branches reach this check, so extra properties are added whatever the alias
			// status is.
			if(StringUtil.isNotNull(getHtmlElementProperties())){
				outString.append(" " + htmlElementProperties);
			}
			outString.append("/>");
			out.print(outString.toString());
		}catch(Exception e){
			// Any write failure is only printed, and the tag still returns SKIP_BODY.
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	public boolean getAliasStatus() {
		return aliasStatus;
	}

	public void setAliasStatus(boolean aliasStatus) {
		this.aliasStatus = aliasStatus;
	}

	public String getHtmlElementProperties() {
		return htmlElementProperties;
	}

	public void setHtmlElementProperties(String htmlElementProperties) {
		this.htmlElementProperties = htmlElementProperties;
	}
}
