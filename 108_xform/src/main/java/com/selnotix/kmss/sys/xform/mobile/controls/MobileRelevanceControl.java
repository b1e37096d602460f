/*
 * Renders a "relevance" control as an xform:xformControlCommon tag for the mobile Relevance
 * widget, inside the standard control wrapper. parse handles only begin elements, so each
 * control's opening tag node yields one widget. doParse builds dojoProps from the control id, two
 * request parameters, the required flag and the optional btnName, isUseNew and inputParams
 * settings.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType="relevance", removeDesignAttrs=false)
public class MobileRelevanceControl implements ParseHandler {

	@Override
	@SuppressWarnings({ "unchecked" })
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			// Only the begin element is rendered; child and end elements produce no output.
			if (e.isBegin()) {
				Node node = e.getNode();
				doParse(node, jsp);
			}
			
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void doParse(Node node, JSPBuilder jsp) throws ParserException {
		// A node that is not a tag node writes nothing, not even the wrapper.
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
			jsp.beginTag("xform:xformControlCommon").property(tagNode);
			jsp.attr("dojoType", "sys/xform/mobile/controls/Relevance");
			jsp.attr("mobile", "true");
			JSONObject props = new JSONObject();
			String fdControlId = tagNode.getAttribute("id");
			props.accumulate("subject", "${xform:subject('" + tagNode.getAttribute("id")+ "','label')}");
			props.accumulate("fdControlId", fdControlId);
			props.accumulate("onValueChange", "__xformDispatch");
			// fdId and fdMainModelName are EL expressions over request parameters, resolved when
			// the generated JSP runs.
			props.accumulate("fdId", "${param.fdId}");
			props.accumulate("fdMainModelName", "${param.mainModelName}");
			
			// An _required attribute, if present, overrides required; only the exact value "true"
			// counts.
			Attribute req = tagNode.getAttributeEx("_required");
			if(req!=null) {
				props.accumulate("required", "true".equals(req.getValue()));
			} else {
				props.accumulate("required", "true".equals(
						tagNode.getAttribute("required")));
			}
			if(props.getBoolean("required")) {
				props.accumulate("validate", "required");
			}
			
			// 按钮名称定制
			String btnName = tagNode.getAttribute("btnName");
			// btnName works as a flag. When it is "true", the button text comes from the control's
			// btnName subject expression; otherwise the key is omitted.
			if ("true".equals(btnName)) {
				props.accumulate("btnName", "${xform:subject('" + fdControlId + "','btnName')}");
			}
			String isUseNew = tagNode.getAttribute("isUseNew");
			if("true".equals(isUseNew)){
				props.accumulate("isUseNew", "true");
			}
			String inputParams = tagNode.getAttribute("inputParams");
			// inputParams is passed through unchanged, and only when it is non-empty.
			if(StringUtil.isNotNull(inputParams)){
				props.accumulate("inputParams", inputParams);
			}
			String jsonStr = props.toString();
			if(StringUtil.isNotNull(jsonStr)) {
				// Strips the outer braces so that only the key/value pairs go into dojoProps.
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
			}
			if(StringUtil.isNotNull(jsonStr)) {
				jsp.html(" dojoProps=" + "\"" 
						+ StringUtil.XMLEscape(jsonStr)
						+ "\"");
			}
			jsp.html(">");
			jsp.endTag("xform:xformControlCommon");
			jsp.html(ParseUtils.buildControlWrapHTMLEnd());
		}
	}

}
