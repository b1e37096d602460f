package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.util.NumberUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 显示数据并按制定格式格式化
 * 
 */
public class ShowNumber extends BodyTagSupport {
	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		Object v = getValue();
		String p = getPattern();
		if (v != null) {
			Double dbe_val;
			Float flt_val;
			if(v instanceof Double){
				dbe_val = (Double)v;
				if(Double.isNaN(dbe_val.doubleValue()))
					return SKIP_BODY;
			}
			else if(v instanceof String){
				dbe_val = new Double(v.toString());
				if(Double.isNaN(dbe_val.doubleValue()))
					return SKIP_BODY;
			}
			else if(v instanceof Float){
				flt_val = (Float)v;
				if(Float.isNaN(flt_val.floatValue()))
					return SKIP_BODY;
			}
			try {
				out.write(NumberUtil.roundDecimal(v,p));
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

	private Object value;

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	private String pattern;
}
