/*
 * Writes its value as HTML text that keeps spaces and line breaks. After XML-escaping, each space
 * becomes &nbsp; and each line break becomes <br>. A null value writes nothing.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 处理回车和空格的正确显示
 *
 */
public class ShowHtmlText extends BodyTagSupport{
 
	public int doStartTag() {
		JspWriter out=pageContext.getOut();
		String s=getValue();
		if(s!=null){
			s = StringUtil.XMLEscape(s);
			// CRLF is replaced before a lone LF so that a Windows line break yields a single <br>
			// and no stray CR.
			s = s.replaceAll(" ","&nbsp;").replaceAll("\r\n","<br>").replaceAll("\n","<br>");
			try{
				out.write(s);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return SKIP_BODY;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	private String value;
}
