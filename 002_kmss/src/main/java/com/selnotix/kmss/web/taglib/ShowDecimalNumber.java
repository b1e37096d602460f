/*
 * Writes the value through a DecimalFormat built from pattern. Null and blank values are written
 * as zero, and so is a value that ObjectUtil.parseDouble returns as null. For example, pattern
 * "#,##0.00" gives "0.00" for a null value. Write errors are printed, not thrown.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.util.ObjectUtil;

import java.io.IOException;
import java.text.DecimalFormat;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ShowDecimalNumber extends BodyTagSupport {

	private Object value;
	private String pattern;
	
	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		Object v = this.getValue();
		String p = this.getPattern();
		DecimalFormat df = new DecimalFormat(p);
		if(v != null){
			// A blank or whitespace-only value is treated as 0.0.
			if ("".equals(v.toString().trim()))
				v = 0.0;
			Double dbe_val = ObjectUtil.parseDouble(v);
			try {
				if (dbe_val != null) {
					out.write(df.format(dbe_val));
				}else{
					// A value ObjectUtil could not turn into a Double is written as zero.
					out.write(df.format(new Double(0.0)));	
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else{
			v = 0.0;
			Double dbe_val = ObjectUtil.parseDouble(v);
			try {
				out.write(df.format(dbe_val));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return SKIP_BODY;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

}
