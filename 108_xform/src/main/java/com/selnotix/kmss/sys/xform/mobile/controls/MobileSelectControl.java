/*
 * Turns a select control element into a mobile xform:select tag. parse stores the element's
 * fd_values attribute in a field and copies the control's alignment onto each inner SelectTag,
 * then calls doParse for it. doParse reads the data type from that stored JSON and writes the
 * select, with a language data source for its options. The field carries state from parse to
 * doParse, so parse has to set it before the loop.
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

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType = "select", removeDesignAttrs = false)
public class MobileSelectControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		TagNode tagNode= elem.getTagNode();
		fdValues = tagNode.getAttribute("fd_values");
		String align = ParseUtils.getAlign(elem);
		// Begin and end markers are skipped, so output comes only from inner nodes, and among
		// those only from SelectTag nodes.
		for (ParseElement e : elem) {
			if (e.isBegin() || e.isEnd())
				continue;
			if (!(e.getNode() instanceof SelectTag))
				continue;
			ParseUtils.setAlign(e, align);
			doParse((SelectTag) e.getNode(),builder);
		}
		return true;
	}

	/**
	 * Holds the fd_values text of the element being parsed. It stays "" until parse runs and is
	 * overwritten on each parse call.
	 */
	private String fdValues = "";
	private void doParse(SelectTag select, JSPBuilder builder) throws ParserException {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(select, getClass()));
		JSONObject fd_values = new JSONObject();
		if (StringUtil.isNotNull(fdValues)) {
			// Encoded line breaks become an escaped <br> before unescaping, so the JSON parse
			// never sees raw newlines. CRLF is replaced first so the lone-LF pass leaves no stray
			// &#13;.
			String tem_value = this.fdValues.replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;",
					HtmlUtils.htmlEscape("<br>"));
			// Unescaping also turns the inserted escaped break into a literal one. For example,
			// "a&#10;b" becomes "a&lt;br&gt;b" and then "a<br>b".
			tem_value = HtmlUtils.htmlUnescape(tem_value);
			fd_values = JSONObject.fromObject(tem_value);
		}
		// When fd_values is empty, or the JSON has no dataType key, the type defaults to "string".
		// That value is then written into htmlElementProperties.
		String dataType = fd_values.optString("dataType", "string");
		builder.beginTag("xform:select");
		builder.property(select).subject(new StringBuilder("${xform:subject('").append(select.getAttribute("id"))
				.append("','label')}").toString());
		builder.required(select).attr("showPleaseSelect", "true");//手机控件增加请选择
		builder.attr("mobile", "true");
		// 对齐方式
		String align = select.getAttribute("mobileAlign");
		builder.align(align);
		builder.attr(" htmlElementProperties",
				new StringBuilder(" dataType='").append(dataType).append("' isUseXForm='true'").toString());
		builder.onValueChange("__xformDispatch").closeTag();
		String items = select.getAttribute("items");
		items = StringEscapeUtils.unescapeHtml(items);
		String itemValues = select.getAttribute("itemValues");
		itemValues = StringEscapeUtils.unescapeHtml(itemValues);
		builder.beginTag("xform:langDataSource");
		builder.closeTag();
		// Options come from the language entry keyed by the select's id with option 'items'. For
		// example, id "fd_x" gives <xform:lang id='fd_x' option='items'/>.
		builder.html(new StringBuilder("<xform:lang id='").append(select.getAttribute("id")).append("' option='items'/>")
				.toString());
		builder.endTag("xform:langDataSource");
		builder.endTag("xform:select");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
