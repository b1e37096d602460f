/*
 * Renders a "relationRadio" div as an xform:relationCommon tag that drives the mobile
 * RelationRadio widget, wrapped in the standard control wrapper HTML. parse skips begin and end
 * elements and sends every other node to doParse, which ignores any node that is not a div.
 * doParse copies the relation attributes into a JSON object, derives bindDom from inputParams
 * through getInputDomId, and resolves the required flag. It then writes the JSON without its
 * braces as htmlElementProperties before closing the tag and the wrapper.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;

import net.sf.json.JSONObject;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.tags.Div;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "relationRadio")
public class MobileRelationRadioControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin() || e.isEnd()) {
				continue;
			}
			doParse(node, jsp);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (!(node instanceof Div)) {
			return;
		}
		Div div = (Div) node;
		// lable
		jsp.html(ParseUtils.buildControlWrapHTMLBegin(div, getClass()));

		String id = div.getAttribute("id");
		String inputParams = div.getAttribute("inputParams");
		String outputParams = div.getAttribute("outputParams");
		String source = div.getAttribute("source");
		String funKey = div.getAttribute("funKey");
		// bindDom is the ";"-separated list of form field ids, taken from inputParams, that feed
		// this relation.
		String bindDom = getInputDomId(inputParams);
		// <xform:relationCommon>
		// </xform:relationCommon>
		jsp.beginTag("xform:relationCommon").property(div).required(div);
		jsp.attr("dojoType", "sys/xform/mobile/controls/RelationRadio");
		// textProperty names the companion field built from the control id plus "_text".
		jsp.attr("textProperty", TagNodeUtils.getFieldName(id + "_text"));
		jsp.attr("mobile", "true");
		// props
		JSONObject props = new JSONObject();
		props.accumulate("renderType", div.getAttribute("mobileRenderType"));
		props.accumulate("alignment", div.getAttribute("alignment"));
		props.accumulate("bindDom", bindDom);
		props.accumulate("inputParams", inputParams);
		props.accumulate("outputParams", outputParams);
		props.accumulate("source", source);
		props.accumulate("funKey", funKey);
		// subject is an EL expression that is evaluated when the generated JSP runs, and it yields
		// the control's label.
		props.accumulate("subject", "${xform:subject('" + div.getAttribute("id")
				+ "','label')}");
		props.accumulate("onValueChange", "__xformDispatch");

		TagNodeUtils.fixRequired(div);
		// When an _required attribute is present it takes precedence over required; either one
		// counts only when its value is exactly "true".
		Attribute req = div.getAttributeEx("_required");
		if (req != null) {
			props.accumulate("required", "true".equals(req.getValue()));
		} else {
			props.accumulate("required", "true".equals(div
					.getAttribute("required")));
		}
		// validate=required is added only when the resolved flag is true.
		if (props.getBoolean("required")) {
			props.accumulate("validate", "required");
		}

		String jsonStr = props.toString();
		// 去"{}"
		if (StringUtil.isNotNull(jsonStr)) {
			// Strips the outer braces, so only the key/value pairs go into htmlElementProperties.
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			jsp.html(" htmlElementProperties="
					+ "\""
					+ StringUtil.XMLEscape(jsonStr) + "\"");
		}
		// Closes the start tag after the optional attribute; the relationCommon tag is given no
		// body.
		jsp.html(">");
		jsp.endTag("xform:relationCommon");

		// 关掉
		jsp.html(ParseUtils.buildControlWrapHTMLEnd());

	}

	/**
	 * 获取当前表单的控件的id
	 * 
	 * @param inputParams
	 *            获取来源控件的参数
	 * @return
	 */
	private String getInputDomId(String inputParams) {
		StringBuffer inputDomId = new StringBuffer();
		if (StringUtil.isNotNull(inputParams)) {
			inputParams = inputParams.replaceAll("quot;", "'");
			JSONObject inputJOSN = JSONObject.fromObject(inputParams);
			Iterator it = inputJOSN.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Each value under a top-level key is read with getJSONObject, so it must be a
				// JSON object; keys whose object lacks fieldIdForm add nothing.
				JSONObject subInputJson = inputJOSN.getJSONObject(key);
				if (subInputJson.containsKey("fieldIdForm")) {
					// Each id is trimmed and followed by ";". For example, fields " f1" and "f2"
					// give "f1;f2;".
					inputDomId.append(subInputJson.getString("fieldIdForm").trim() + ";");
				}
			}
		}
		if (inputDomId.length() > 0) {
			// Drops the trailing separator, so "f1;f2;" returns "f1;f2". With no ids, or with
			// empty inputParams, the result is an empty string.
			return inputDomId.substring(0, inputDomId.length() - 1);
		} else {
			return inputDomId.toString();
		}

	}
}
