/*
 * Renders a dateFormat control for mobile as a div bound to sys/xform/mobile/controls/DateFormat.
 * The div carries name, subject, label, change callback and show-status EL in data-dojo-props,
 * plus relatedid, dateFormatType and isrow attributes. parse records the style of each begin
 * element in the style field, then calls doParse for it. doParse writes the wrapper start, the div
 * and the wrapper end to the shared builder.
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
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 日期格式转化
 *
 */
@ParseAnnotation(acceptType = "dateFormat")
public class MobileDateFormatControl implements ParseHandler {

	/**
	 * Overwritten with ParseUtils.getStyle for each begin element. As instance state, it is shared
	 * by every call made on the same handler instance.
	 */
	private String style;

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {

		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			if (e.isBegin()) {
				style = ParseUtils.getStyle(e);
				Node node = e.getNode();
				doParse(node, jsp);
			}
		}

		return true;
	}

	private void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;

			jsp.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
			jsp.beginTag("div");
			jsp.attr("data-dojo-type", "sys/xform/mobile/controls/DateFormat");
			JSONObject props = new JSONObject();
			@SuppressWarnings("unused")
			String dataType = tagNode.getAttribute("dataType");
			String canShow = tagNode.getAttribute("canShow");
			// Only the literal "false", in any letter case, hides the div. A missing attribute or
			// any other value leaves it visible.
			if (StringUtil.isNotNull(canShow)
					&& canShow.equalsIgnoreCase("false")) {
				jsp.attr("style", "display:none;");
			}
			String fieldName = ParseUtils.getFieldName(tagNode);
			@SuppressWarnings("unused")
			String id = tagNode.getAttribute("id");
			String label= tagNode.getAttribute("label");
			props.accumulate("name", fieldName);
			// The subject is EL resolved from the control id at render time, with encoded CR and
			// LF removed by parseSubject.
			props.accumulate("subject",parseSubject(new StringBuilder("${xform:subject('")
					.append(tagNode.getAttribute("id"))
					.append("','label')}").toString()));
			props.accumulate("label",label);
			props.accumulate("onValueChange","__xformDispatch");
			// At render time, the showStatus EL takes _xformRight when it is set and otherwise the
			// request parameter optType.
			props.accumulate("showStatus","${_xformRight!=null?_xformRight:param['optType']}");
            // The braces are removed, so {"name":"x"} becomes "name":"x". An empty object yields
            // an empty string, and then no props attribute is written.
            String jsonStr = props.toString();
            if (StringUtil.isNotNull(jsonStr))
                jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
            if (StringUtil.isNotNull(jsonStr)) {
            	jsp.html(new StringBuilder("data-dojo-props='")
				.append(jsonStr)
				.append("'")
				.toString());
            }

            jsp.attr("relatedid", tagNode.getAttribute("relatedid"));
            
            jsp.attr("dateFormatType",tagNode.getAttribute("dateFormatType"));
            
			// isrow is "true" only when dateformat_mode is exactly "isRow", with case significant.
			// It is "false" otherwise.
			String mode = tagNode.getAttribute("dateformat_mode");
			boolean isRow = "isRow".equals(mode);
			jsp.attr("isrow", isRow + "");
            jsp.html("></div>");
			jsp.html(ParseUtils.buildControlWrapHTMLEnd());
		}
	}

	/**
	 * Removes encoded CR and LF literally, e.g. "a&#13;&#10;b" becomes "ab".
	 */
	private String parseSubject(String originalStr){
		String subject = originalStr.replace("&#13;","");
		subject = subject.replace("&#10;", "");
		return subject;
	}
}
