/*
 * Writes a date either as relative interval text or as a formatted date for the request locale.
 * The relative form is used when isInterval is set and the date is at most 864000000 ms (10 days)
 * before now. Otherwise DateUtil formats it with the type pattern. When showTitle is also set, the
 * relative text is wrapped in a span whose title holds the full formatted date. A null value
 * writes nothing.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.util.DateIntervalShowUtil;
import com.selnotix.kmss.util.DateUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class ShowDate extends BodyTagSupport {

	private Date value;

	private String type;

	private Boolean isInterval = false;

	private Boolean showTitle = false;

	public int doStartTag() {
		JspWriter out = pageContext.getOut();
		// This local flag shadows the showTitle attribute and is true only when the relative form
		// is shown.
		boolean showTitle = false;
		StringBuilder sb = new StringBuilder();
		Date v = getValue();
		String t = getType();
		if (v != null) {
			try {
				// A future date gives a negative interval, so it also passes the 10-day test
				// (864000000 = 10 × 24 × 3600 × 1000).
				long interval = new Date().getTime() - v.getTime();
				// 10天以内
				if (getIsInterval() && getShowTitle()
						&& interval <= 864000000L)
					showTitle = true;
				if (showTitle) {
					sb.append("<span title='");
					sb.append(DateUtil
							.convertDateToString(v, t, pageContext.getRequest()
									.getLocale()));
					sb.append("'>");
				}
				sb.append(getDate(v, t, interval));
				if (showTitle) {
					sb.append("</span>");
				}
				out.write(sb.toString());
			} catch (IOException e) {
				// Write errors are printed, not thrown, and the tag still returns SKIP_BODY.
				e.printStackTrace();
			}
		}
		return SKIP_BODY;
	}

	protected String getDate(Date v, String t, long interval) {
		String value = null;
		if (getIsInterval() && interval <= 864000000L) {
			value = DateIntervalShowUtil.convertDateToString(v, pageContext
					.getRequest().getLocale());
		} else {
			value = DateUtil.convertDateToString(v, t, pageContext.getRequest()
					.getLocale());
		}
		return value;
	}

	public void setValue(Date value) {
		this.value = value;
	}

	public Date getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(Boolean showTitle) {
		this.showTitle = showTitle;
	}

	public Boolean getIsInterval() {
		return isInterval;
	}

	public void setIsInterval(Boolean isInterval) {
		this.isInterval = isInterval;
	}
}
