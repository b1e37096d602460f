/*
 * Turns each div inside a relationCheckbox element into an xform:relationCommon tag driven by a
 * mobile check box widget. doParse gathers the relation settings from the div's attributes and
 * derives the bound input field ids with getInputDomId. It works out the required state and writes
 * everything as htmlElementProperties inside the control wrapper. Only inner nodes reach doParse,
 * since the element's own begin and end markers are skipped, and non-div nodes are ignored.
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

@ParseAnnotation(acceptType = "relationCheckbox")
public class MobileRelationCheckBoxControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if(e.isBegin() || e.isEnd()){
				continue;
			}
			this.doParse(node, jsp);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if(!(node instanceof Div)){
			return;
		}
		Div div = (Div) node;
		jsp.html(ParseUtils.buildControlWrapHTMLBegin(div, this.getClass()));
		String id = div.getAttribute("id");
		String inputParams = div.getAttribute("inputParams");
		String outputParams = div.getAttribute("outputParams");
		
		String source = div.getAttribute("source");
		String funKey = div.getAttribute("funKey");
		String bindDom = this.getInputDomId(inputParams);
		jsp.beginTag("xform:relationCommon").property(div)
				.required(div);
		jsp.attr("dojoType", "sys/xform/mobile/controls/RelationCheckBox");
		// 保存label（传递到后台）
		jsp.attr("textProperty", TagNodeUtils.getFieldName(id + "_text"));
		// 标识moblie
		jsp.attr("mobile", "true");
		JSONObject props = new JSONObject();
		props.accumulate("renderType", div.getAttribute("mobileRenderType"));
		props.accumulate("alignment", div.getAttribute("alignment"));
		props.accumulate("bindDom", bindDom);
		props.accumulate("inputParams", inputParams);
		props.accumulate("outputParams", outputParams);
		props.accumulate("source", source);
	    props.accumulate("funKey", funKey);
	    // 添加label
	    props.accumulate("subject", "${xform:subject('"+div.getAttribute("id")+"','label')}");
	    props.accumulate("onValueChange", "__xformDispatch");
	    // fixRequired is called before _required is read, so any change it makes to the div's
	    // attributes is reflected below.
	    TagNodeUtils.fixRequired(div);
    	Attribute req = div.getAttributeEx("_required");
		// A _required attribute takes precedence over required. In both cases only the exact
		// string "true" counts, so "TRUE" or a missing attribute gives false.
		if (req != null) {
			props.accumulate("required", "true".equals(req
					.getValue()));
		} else {
			props.accumulate("required", "true".equals(div
					.getAttribute("required")));
		}
		// getBoolean reads back the flag stored just above. When it is true, the validator name
		// "required" is added as well.
		if (props.getBoolean("required")) {
			props.accumulate("validate", "required");
		}
		// Removing the outer braces leaves the bare pairs the tag expects. The attribute is
		// omitted only if nothing remains.
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}
		if (StringUtil.isNotNull(jsonStr)) {
			jsp.html(" htmlElementProperties=\"" + StringUtil.XMLEscape(jsonStr) + "\"");
		}
		jsp.html(">");
		jsp.endTag("xform:relationCommon");
		jsp.html(ParseUtils.buildControlWrapHTMLEnd());
	}
	
	/**
	 * Collects the fieldIdForm of every entry in inputParams, trimmed and joined by ";". Each
	 * top-level value must be a JSON object. For example, {"a":{"fieldIdForm":" f1
	 * "},"b":{"fieldIdForm":"f2"}} gives "f1;f2;", then "f1;f2" once the trailing separator is
	 * cut. Null or empty input yields "".
	 */
	private String getInputDomId(String inputParams) {
		StringBuffer inputDomId = new StringBuffer();
		if(StringUtil.isNotNull(inputParams)) {
			inputParams = inputParams.replaceAll("quot;", "'");
			JSONObject inputJOSN = JSONObject.fromObject(inputParams);
			for(Iterator it = inputJOSN.keys();it.hasNext();) {
				String key = (String) it.next();
				JSONObject subInputJson = inputJOSN.getJSONObject(key);
				if(subInputJson.containsKey("fieldIdForm")) {
					inputDomId.append(subInputJson.getString("fieldIdForm").trim()+";");
				}
			}
		}
		if(inputDomId.length()>0) {
			return inputDomId.substring(0, inputDomId.length() - 1);
		}
		return inputDomId.toString();
	}


}
