/*
 * Renders a rich-text field for mobile pages. View mode writes the stored HTML straight into a
 * wrapper div, keeps the value in a hidden mui/form/Textarea, and starts the RtfResize script with
 * the field name and a title. Editing mode reuses the hidden-mode Textarea markup and then runs
 * CkeditorInit on the same property name. Read-only mode reuses hidden mode as it is.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.editor.TagHelper;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.RtfTag;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

public class RtfMobileRender extends AbstractFieldElementMobileRender {

	private RtfTag rtf = null;

	public RtfMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		this.rtf = (RtfTag) fieldTag;
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
        // The wrapper id joins a fixed prefix with the property name.
        results.append("<div id='_____rtf_____"+ rtf.getProperty()+ "' class='muiFormEleWrap muiFieldRtf showTitle'>");

        String rtfValue = getRtfValue();

		// The field value is appended directly, so it shows as rendered HTML rather than as text.
		results.append(rtfValue);
        // The hidden Textarea carries the value and the property name, and its showStatus is set
        // to view.
        results.append("<div style='display:none'");
        prepareDojoType(results, "mui/form/Textarea");

        JSONObject props = new JSONObject();
        props.accumulate("value", acquireValue());
        props.accumulate("name", rtf.getProperty());
        props.accumulate("showStatus", "view");
        prepareDojoProperties(results, props);
        results.append(" ></div>");
        results.append("</div>");
        String title = "";
        if(StringUtil.isNotNull(rtf.getSubject())) {
        	title = rtf.getSubject();
        }else if(StringUtil.isNotNull(rtf.getTitle())){
        	title = rtf.getTitle();
        }
        // The title is the subject if one is set, otherwise the tag title, otherwise empty. Both
        // the title and the property name are placed inside single quotes in the script.
        results.append(TagHelper.script("require(['mui/rtf/RtfResize','dojo/ready'],function(Rtf,ready){ready(function(){new Rtf('"+rtf.getProperty()+"','"+title+"')});});"));
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		// The Textarea markup is written first, and the script that initialises the editor for
		// that property follows it.
		this.renderElementInHiddenMode(results);
		results.append(TagHelper
				.script("require(['mui/form/editor/CkeditorInit'],function(CkeditorInit){CkeditorInit.init('"
						+ rtf.getProperty() + "')})"));
	}

	/**
	 * Value, placeholder and model id and name are added only when non-empty, while subject is
	 * always added.
	 */
	protected JSONObject acquireMappingDojoProps() throws JspException {
		JSONObject props = new JSONObject();
		String val = acquireValue();
		if (StringUtil.isNotNull(val)) {
			props.accumulate("value", val);
		}
		props.accumulate("name", rtf.getProperty());
		props.accumulate("subject", rtf.getSubject());
		if (StringUtil.isNotNull(rtf.getPlaceholder())) {
			props.accumulate("placeholder", rtf.getPlaceholder());
		}
		if (StringUtil.isNotNull(rtf.getFdModelId())) {
			props.accumulate("fdModelId", rtf.getFdModelId());
		}
		if (StringUtil.isNotNull(rtf.getFdModelName())) {
			props.accumulate("fdModelName", rtf.getFdModelName());
		}
		return props;
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		results.append("<div class=\"muiFormEleWrap muiFieldRtf muiFieldRtfEdit\">");
		results.append("<div ");
		prepareDojoType(results, "mui/form/Textarea");
		JSONObject props = new JSONObject();
		props.accumulate("value", acquireValue());
		props.accumulate("name", rtf.getProperty());
		if (StringUtil.isNotNull(acquireSubject())) {
			// Encoded CR/LF sequences in the subject, e.g. "a&amp;#13;&amp;#10;b", become line
			// breaks, giving "a<br/>b".
			String subject = acquireSubject().trim().replaceAll(
					"&amp;#13;&amp;#10;", "<br/>");
			props.accumulate("subject", subject);
		}
		// Validation props apply here, so both editing and read-only modes, which reuse this
		// method, get them.
		prepareValidateProps(props);
		prepareDojoProperties(results, props);
		prepareOtherAttributes(results);
		results.append(" ></div>");
		results.append("</div>");
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		this.renderElementInHiddenMode(results);
	}

	private String getRtfValue() {
		// A null field value becomes an empty string, so StringBuffer.append does not write the
		// text "null".
		String val = (String) TagUtils.getFieldValue((HttpServletRequest) pageContext.getRequest(), rtf.getProperty());
		if (val == null) {
			val = "";
		}
		return val;
	}

	@Override
	protected List<String> doValueOnSeparator(String value) {
		List<String> rtnList = new ArrayList<String>();
		rtnList.add(value);
		return rtnList;
	}

}
