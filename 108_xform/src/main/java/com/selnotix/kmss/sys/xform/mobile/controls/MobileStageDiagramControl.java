/*
 * Renders a stage diagram control as an empty div whose data-dojo-type names the StageDiagram
 * widget. parse calls doParse for each begin element. doParse parses the tag's fd_values JSON into
 * a field, copies its id, startEndNode, approvalTime and stage entries into a props object, and
 * writes that object into data-dojo-props.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType = "stageDiagram", removeDesignAttrs = false)
public class MobileStageDiagramControl implements ParseHandler {
	/**
	 * Each doParse call overwrites this field, so it holds the JSON of the last element parsed.
	 */
	private JSONObject fd_values = new JSONObject();
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder jsp = context.newJSPBuilder(); 
		for (ParseElement e:elem) {
			if (e.isBegin()) {
				Node node = e.getNode();
				doParse(node, jsp);
	        } 
		}
		return true;
	}


	public void doParse(Node node,JSPBuilder jsp) throws ParserException{
		if (node instanceof TagNode) {
			// Emits a CRLF line break ahead of the div.
			jsp.html(getIncludeFileConditionStr());
			TagNode tagNode = (TagNode)node;
			// The element must carry fd_values, because a missing attribute throws a
			// NullPointerException here. Only CRLF pairs are turned into <br>; a bare &#10; is
			// not.
			String tem_value = tagNode.getAttribute("fd_values").replaceAll("&#13;&#10;",HtmlUtils.htmlEscape("<br>"));
			// Turns the escaped break from the previous step back into a literal <br>, along with
			// any other HTML entities, before the JSON is parsed.
			String fdValue = StringEscapeUtils.unescapeHtml(tem_value);
			fd_values = JSONObject.fromObject(fdValue);
			jsp.beginTag("div");
			jsp.attr("data-dojo-type", "sys/xform/mobile/controls/stageDiagram/StageDiagram");
			JSONObject props = new JSONObject();
			String fdId = fd_values.optString("id","");
			props.accumulate("fdId", fdId);
			props.accumulate("startEndNode", fd_values.get("startEndNode"));
			props.accumulate("approvalTime", fd_values.get("approvalTime"));
			props.accumulate("stage",fd_values.get("stage"));
			String jsonStr = props.toString();
			if (StringUtil.isNotNull(jsonStr)) {
				// Strips the outer braces, so {"fdId":"s1","stage":[]} becomes
				// "fdId":"s1","stage":[]. That text is then XML-escaped so its double quotes
				// survive inside the single-quoted attribute.
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
				jsp.html(
						new StringBuilder(" data-dojo-props='").append(StringUtil.XMLEscape(jsonStr)).append("'").toString());
			}
			jsp.html(">");
			jsp.html("</div>");
		}
	}
	
	private String getIncludeFileConditionStr(){
		return "\r\n";
	}
}
