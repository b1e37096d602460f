/*
 * Renders each opening qrCode tag as a mobile QR widget inside the control wrapper. The fd_values
 * attribute is decoded into JSON. Its id, mold, valType and optional content are combined with the
 * field name and two JSP EL expressions into data-dojo-props. parse passes every begin node to
 * doParse, which replaces the fd_values field each time.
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
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType = "qrCode", removeDesignAttrs = false)
public class MobileQRCodeControl implements ParseHandler {

	private JSONObject fd_values = new JSONObject();

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			if (e.isBegin()) {
				Node node = e.getNode();
				this.doParse(node, jsp);
			}
		}
		return true;
	}

	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (!(node instanceof TagNode)) {
			return;
		}

		TagNode tagNode = (TagNode) node;

		// Line-break entities become an escaped <br> before unescaping, so they end up as <br>
		// markup inside the JSON string values rather than as raw line breaks.
		String tem_value = tagNode.getAttribute("fd_values").replaceAll(
				"&#13;&#10;", HtmlUtils.htmlEscape("<br>"));
		String fdValue = HtmlUtils.htmlUnescape(tem_value);
		this.fd_values = JSONObject.fromObject(fdValue);

		// The wrapper begin here and the wrapper end after the closing div must stay paired, so
		// the widget sits inside exactly one wrapper.
		jsp.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));

		jsp.beginTag("div");
		jsp.attr("data-dojo-type", "sys/xform/mobile/controls/QrCode");

		JSONObject props = new JSONObject();

		String filedName = ParseUtils.getFieldName(tagNode);
		String fdId = this.fd_values.optString("id", "");

		props.accumulate("subject", "${xform:subject('"
				+ tagNode.getAttribute("id") + "','label')}");
		// Evaluated at render time: it uses _xformRight when that is set, otherwise the optType
		// request parameter.
		props.accumulate("showStatus",
				"${_xformRight!=null?_xformRight:param['optType']}");
		props.accumulate("fdId", fdId);
		props.accumulate("name", filedName);
		props.accumulate("mold", fd_values.optString("mold", ""));
		props.accumulate("valType", fd_values.optString("valType", ""));

		// content is passed on only when non-empty, so the widget never receives an empty content
		// key.
		String content = fd_values.optString("content", "");
		if (StringUtil.isNotNull(content)) {
			props.accumulate("content", content);
		}

		// Removing the outer braces leaves bare key-value pairs for data-dojo-props. An empty
		// result would skip the attribute.
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr))
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		if (StringUtil.isNotNull(jsonStr)) {
			jsp.html(" data-dojo-props=\"" + StringUtil.XMLEscape(jsonStr) + "\"");
		}

		jsp.html(">");

		jsp.html("</div>");

		jsp.html(ParseUtils.buildControlWrapHTMLEnd());
	}
}
