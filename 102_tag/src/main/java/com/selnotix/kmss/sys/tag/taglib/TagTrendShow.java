/*
 * Custom JSP tag that turns a trend code into an icon with a localized title and skips its body.
 * Code 1 shows the up image, 2 the down image and 3 the level image. Null, empty or any other
 * value writes nothing.
 */
package com.selnotix.kmss.sys.tag.taglib;

import com.selnotix.kmss.util.ResourceUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class TagTrendShow extends BodyTagSupport { 
	
	//趋势值
	private String trendValue="1";

	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		String image = pageContext.getRequest().getAttribute("KMSS_Parameter_StylePath") + "/tag/";
		// The check guards against a null or empty value passed in through setTrendValue. Left
		// unset, the value is "1" and the up icon is shown.
		if((getTrendValue() != null) && !getTrendValue().equals("")){
			try{
				if(getTrendValue().equals("1")){
					//趋势上升
					out.print("<img src='"+image+"trend_up.jpg' title='" + ResourceUtil.getString("sysTag.trend.up","sys-tag") + "'/>");
				}else if(getTrendValue().equals("2")){
					//趋势下降
					out.print("<img src='"+image+"trend_down.gif' title='" + ResourceUtil.getString("sysTag.trend.down","sys-tag") + "'/>");
				}else if(getTrendValue().equals("3")){
					//持平
					out.print("<img src='"+image+"trend_keep.gif' title='" + ResourceUtil.getString("sysTag.trend.keep","sys-tag") + "'/>");
				}
			}catch(IOException e){
				// An output failure is only printed, so the page goes on rendering without the
				// icon.
				e.printStackTrace();
			}
		}
		return SKIP_BODY;
	}

	public String getTrendValue() {
		return trendValue;
	}

	public void setTrendValue(String trendValue) {
		this.trendValue = trendValue;
	}
	
	
}
