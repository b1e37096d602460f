/*
 * Renders a mass-data control on mobile as an xform:xformControlCommon tag with the MassData
 * dojoType. parse skips begin and end elements and passes the rest to doParse, which acts only on
 * InputTag nodes. doParse writes the wrapper and a massdata.css include. It then packs the input's
 * attributes into a JSON object whose outer braces are stripped and whose text is XML-escaped into
 * dojoProps.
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

import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "massData", removeDesignAttrs = true)
public class MobileMassDataControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			// The wrapper is built around the input in doParse, so begin and end elements add
			// nothing.
			if (e.isBegin() || e.isEnd()) {
				continue;
			}
			doParse(e.getNode(), jsp);
		}
		return true;
	}

	private void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (node instanceof InputTag) {
			InputTag tagNode = (InputTag) node;
			jsp.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
			jsp.html("<script>Com_IncludeFile('massdata.css',Com_Parameter.ContextPath + 'sys/xform/mobile/controls/massdata/template/css/','css',true);</script>");
			jsp.beginTag("xform:xformControlCommon").property(tagNode);
            jsp.attr("dojoType", "sys/xform/mobile/controls/massdata/MassData"); 
            jsp.attr("mobile", "true");
            JSONObject props = new JSONObject();
			String id = tagNode.getAttribute("id");
			String inputParams = tagNode.getAttribute("inputParams");
			String outputParams = tagNode.getAttribute("outputParams");
			String excelcolumns = tagNode.getAttribute("excelcolumns");
			String source = tagNode.getAttribute("source");
			String funKey = tagNode.getAttribute("funKey");
			// The subject is an EL lookup keyed by the input's id, not a literal label.
			props.accumulate("subject", "${xform:subject('"
					+ tagNode.getAttribute("id") + "','label')}");
			props.accumulate("controlId", id);
			props.accumulate("name", ParseUtils.getFieldName(id));
			props.accumulate("inputParams", inputParams);
			props.accumulate("outputParams", outputParams);
			props.accumulate("_source", source);
			props.accumulate("_key", funKey);
			props.accumulate("excelcolumns", excelcolumns);
			// Strips the outer braces; for example {"controlId":"fd_1"} becomes
			// "controlId":"fd_1".
			String jsonStr = props.toString();
			if (StringUtil.isNotNull(jsonStr)) {
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
			}
			// An object with no keys prints as {}, which strips to the empty string, so no
			// dojoProps attribute is written.
			if (StringUtil.isNotNull(jsonStr)) {
				// XMLEscape lets the JSON's double quotes sit inside the double-quoted attribute.
				jsp.html(" dojoProps=\""
						+ StringUtil.XMLEscape(jsonStr) + "\"");
			}
			// The start tag is closed by hand because dojoProps was added as raw html after the
			// attributes.
			jsp.html(">");
			jsp.endTag("xform:xformControlCommon");
			jsp.html(ParseUtils.buildControlWrapHTMLEnd());
		}
	}

}
