/*
 * Renders a text field as a mobile div for the mui/form/Input widget in every mode, hidden
 * included. All four render methods route through renderElement, which builds its props with
 * acquireMappingDojoProps; the mode string only decides whether validation props are added.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.TextTag;
import com.selnotix.kmss.web.taglib.xform.XFormTextTag;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class TextMobileRender extends AbstractFieldElementMobileRender{
	
	public TextMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		text = (TextTag) fieldTag;
	}
	
	private void renderElement(StringBuffer results, String mode) throws JspException {
		results.append("<div ");
		prepareDojoType(results,"mui/form/Input");
		prepareDojoProperties(results, acquireMappingDojoProps(mode));
		prepareOtherAttributes(results);
		results.append(" ></div>");
	}
	
	@Override
	protected void renderElementInEditingMode(StringBuffer results) throws JspException{
		renderElement(results, "edit");
	}
	
	protected JSONObject acquireMappingDojoProps(String mode) throws JspException{
		JSONObject props = new JSONObject();
		String val = acquireValue();
		//尝试还原字符串
		val = StringEscapeUtils.unescapeHtml(val);
		if( StringUtil.isNotNull(val) )
			props.accumulate( "value", val);
		props.accumulate("name",text.getProperty());
		// Only XFormTextTag instances carry a mobile style; a plain TextTag never sets xformStyle.
		if (text instanceof XFormTextTag) {
			XFormTextTag xformText = (XFormTextTag) text;
			String mobileStyle = xformText.getMobileStyle();
			if (StringUtil.isNotNull(mobileStyle))
				props.accumulate("xformStyle", mobileStyle);
		}
		
		prepareAdditionDojoProps(props);
		// The comparison ignores case, so "EDIT" also validates; hidden, readOnly and view get no
		// validation props.
		if("edit".equalsIgnoreCase(mode)){
			prepareValidateProps(props);
		}
		return props;
	}
	
	@Override
	protected void renderElementInHiddenMode(StringBuffer results) throws JspException {
		renderElement(results, "hidden");
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results) throws JspException {
		renderElement(results, "readOnly");
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {
		renderElement(results, "view");
	}

	private TextTag text = null;


	@Override
	protected List<String> doValueOnSeparator(String value) {
		List<String> vals = new ArrayList<String>();
		// A null or empty value gives an empty list rather than a list with one blank entry.
		if(StringUtil.isNotNull(value)){
			vals.add(value);
		}
		return vals;
	}
}
