/*
 * Renders a textarea field as a mobile div for the mui/form/Textarea widget. Editing, read-only
 * and view modes share getMappingDojoProps. Editing adds validation props, and view rewrites the
 * value so runs of spaces and line breaks show as HTML. Hidden mode defers to the inherited
 * hidden-field output.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.TextareaTag;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

public class TextareaMobileRender extends AbstractFieldElementMobileRender {
	
	public TextareaMobileRender( PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		textarea = (TextareaTag) fieldTag;
	}
	
	private TextareaTag textarea = null;

	@Override
	protected void renderElementInEditingMode(StringBuffer results) throws JspException{
		results.append("<div ");
		prepareDojoType(results,"mui/form/Textarea");
		JSONObject props = getMappingDojoProps();
		// Validation props come only in editing mode; read-only and view output has none.
		prepareValidateProps(props);
		prepareDojoProperties(results, props );
		prepareOtherAttributes(results );
		results.append(" ></div>");
	}
	
	private JSONObject getMappingDojoProps() throws JspException {
		JSONObject props = new JSONObject();
		// The value key is always accumulated, even when the value is empty, unlike the select and
		// text renderers, which skip it.
		props.accumulate("value", acquireValue());
		props.accumulate("name",textarea.getProperty());
		String mobileStyle = textarea.getMobileStyle();
		if (StringUtil.isNotNull(mobileStyle))
			props.accumulate("xformStyle", mobileStyle);
		
		prepareAdditionDojoProps(props);
		return props;
	}
	
	@Override
	protected void renderElementInHiddenMode(StringBuffer results) throws JspException
	{
		preparePropertyHiddenHtml(results);
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results) throws JspException
	{
		results.append("<div ");
		prepareDojoType(results,"mui/form/Textarea");
		prepareDojoProperties(results, getMappingDojoProps());
		prepareOtherAttributes(results );
		results.append(" ></div>");
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException
	{
		results.append("<div ");
		prepareDojoType(results,"mui/form/Textarea");
		JSONObject props = getMappingDojoProps();
		// This reads back the value that getMappingDojoProps just stored from acquireValue().
		String tmpVal = props.getString("value");
		if (StringUtil.isNotNull(tmpVal)) {
			// The reluctant group matches exactly two spaces at a time, so "a    b" (4 spaces)
			// becomes "a &nbsp; &nbsp;b". CRLF is replaced before bare LF, so each CRLF yields one
			// <br/> and not "\r<br/>".
			tmpVal = tmpVal.replaceAll(" ( +?)", " &nbsp;")
				.replaceAll("\r\n", "<br/>")
				.replaceAll("\n", "<br/>");
			// put overwrites the raw value; accumulate would have made an array holding both.
			props.put("value", tmpVal);
		}
		prepareDojoProperties(results, props);
		prepareOtherAttributes(results );
		results.append(" ></div>");
	}

	@Override
	protected List<String> doValueOnSeparator(String value) {
		List<String> rtnList = new ArrayList<String>();
		// The whole value, null included, is the only list entry; no separator splitting is done.
		rtnList.add(value);
		return rtnList;
	}
}
