/*
 * Renders an organization selector field for mobile pages as a Dojo widget div, or as two hidden
 * inputs in hidden mode. When the tag has otherProperties set, the div uses the NewAddress control
 * and those properties are appended to the serialized options; otherwise it uses mui/form/Address.
 * View mode builds its options from acquireViewMappingDojoProps, while edit and read-only modes
 * share acquireEditMappingDojoProps. Selected names and ids travel as two separate values, each
 * keyed by its own property name.
 */
package com.selnotix.kmss.web.taglib.xform.mobile;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.AddressTag;

import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 类功能描述： 组织架构Tag执行类
 */
public class AddressMobileRender extends AbstractFieldElementMobileRender {

	private AddressTag address = null;

	public AddressMobileRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		// The cast requires the tag to be an AddressTag; any other tag type fails here with
		// ClassCastException.
		address = (AddressTag) fieldTag;
	}

	@Override
	protected void renderElementInViewMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		if (StringUtil.isNotNull(address.getOtherProperties())) {
			// 新的选人标签
			prepareDojoType(results, "sys/xform/mobile/controls/NewAddress");
		} else {
			prepareDojoType(results, "mui/form/Address");
		}
		prepareDojoProperties(results, acquireViewMappingDojoProps());
		prepareStyle(results);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	@Override
	protected void renderElementInEditingMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		if (StringUtil.isNotNull(address.getOtherProperties())) {
			// 新的选人标签
			prepareDojoType(results, "sys/xform/mobile/controls/NewAddress");
		} else {
			prepareDojoType(results, "mui/form/Address");
		}
		JSONObject props = this.acquireEditMappingDojoProps();
		// Validation entries are added only in edit mode; read-only mode serializes the same
		// options without them.
		this.prepareValidateProps(props);
		prepareDojoProperties(results, props);
		prepareStyle(results);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	@Override
	protected void prepareDojoProperties(StringBuffer results, JSONObject props) throws JspException {
		if (StringUtil.isNotNull(fieldTag.getOrient())) {
			props.accumulate("orient", fieldTag.getOrient().trim());
		}
		if (StringUtil.isNotNull(fieldTag.getAlign())) {
			props.accumulate("align", fieldTag.getAlign().trim());
		}
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		// The extra properties are HTML-unescaped, joined after a comma to the brace-stripped JSON
		// and then escaped as a whole, so a body "type":"x" with otherProperties a:1 gives
		// "type":"x",a:1. If the JSON body is empty, otherProperties are not written either.
		if (StringUtil.isNotNull(jsonStr)) {
			// 是否新选人标签
			if (StringUtil.isNotNull(address.getOtherProperties())) {
				results.append(" ").append("data-dojo-props=\"").append(StringUtil.XMLEscape(
						jsonStr + "," + StringEscapeUtils.unescapeHtml(address.getOtherProperties()))).append("\"");
			} else {
				results.append(" ").append("data-dojo-props=\"").append(StringUtil.XMLEscape(jsonStr)).append("\"");
			}
		}
		props = null;
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results)
			throws JspException {
		// Writes names and ids as two separate hidden inputs, each named after its own property.
		this.preparePropertyHiddenHtml(results, address.getPropertyName(),
				this.acquireValue(address.getPropertyName(), address.getNameValue()));
		this.preparePropertyHiddenHtml(results, address.getPropertyId(),
				this.acquireValue(address.getPropertyId(), address.getIdValue()));
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results)
			throws JspException {
		results.append("<div");
		if (StringUtil.isNotNull(address.getOtherProperties())) {
			// 新的选人标签
			prepareDojoType(results, "sys/xform/mobile/controls/NewAddress");
		} else {
			prepareDojoType(results, "mui/form/Address");
		}
		prepareDojoProperties(results, acquireEditMappingDojoProps());
		prepareStyle(results);
		prepareOtherAttributes(results);
		results.append("></div>");
	}

	/**
	 * Options for view mode: current names and ids plus the link flag, with no multi-select or
	 * split-string entries.
	 */
	private JSONObject acquireViewMappingDojoProps() throws JspException {
		JSONObject props = new JSONObject();
		props.accumulate("curNames", this.acquireValue(address.getPropertyName(),
				address.getNameValue()));
		props.accumulate("curIds", this.acquireValue(address.getPropertyId(), address
				.getIdValue()));
		if (StringUtil.isNotNull(address.getOrgType())) {
			props.accumulate("type", address.getOrgType());
		}
		if (StringUtil.isNotNull(address.getPropertyId())) {
			props.accumulate("idField", address.getPropertyId());
		}
		if (StringUtil.isNotNull(address.getPropertyName())) {
			props.accumulate("nameField", address.getPropertyName());
		}
		if (StringUtil.isNotNull(address.getDeptLimit())) {
			props.accumulate("deptLimit", address.getDeptLimit());
		}
		// isExternal is tri-state: null leaves it out, otherwise it is sent as the text "true" or
		// "false".
		if (address.getIsExternal() != null) {
			props.accumulate("isExternal", String.valueOf(address.getIsExternal()));
		}
		props.accumulate("showLink", address.isShowLink());
		this.prepareAdditionDojoProps(props);
		return props;
	}

	/**
	 * Options for edit and read-only modes; isMul is added only when multi-selection is on, and
	 * splitStr passes the tag's split characters to the widget.
	 */
	private JSONObject acquireEditMappingDojoProps() throws JspException {
		JSONObject props = new JSONObject();
		if (address.isMulSelect()) {
			props.accumulate("isMul", true);
		}
		if (StringUtil.isNotNull(address.getOrgType())) {
			props.accumulate("type", address.getOrgType());
		}
		if (StringUtil.isNotNull(address.getPropertyId())) {
			props.accumulate("idField", address.getPropertyId());
		}
		if (StringUtil.isNotNull(address.getPropertyName())) {
			props.accumulate("nameField", address.getPropertyName());
		}
		if (address.getIsExternal() != null) {
			props.accumulate("isExternal", String.valueOf(address.getIsExternal()));
		}
		props.accumulate("curNames", this.acquireValue(address.getPropertyName(), address.getNameValue()));
		props.accumulate("curIds", this.acquireValue(address.getPropertyId(), address.getIdValue()));
		if (StringUtil.isNotNull(address.getDeptLimit())) {
			props.accumulate("deptLimit", address.getDeptLimit());
		}
		if (StringUtil.isNotNull(address.getSplitChar())) {
			props.accumulate("splitStr", address.getSplitChar());
		}
		this.prepareAdditionDojoProps(props);
		return props;
	}

	@Override
	protected List<String> doValueOnSeparator(String valueStr) {
		// Each character of the split string becomes a separator in a regex character class, with
		// surrounding whitespace absorbed: split characters ";," turn "a ; b,c" into [a, b, c].
		// The list from Arrays.asList is fixed-size.
		String[] values = valueStr.split("\\s*["+address.getSplitChar()+"]\\s*");
		return Arrays.asList(values);
	}
}
