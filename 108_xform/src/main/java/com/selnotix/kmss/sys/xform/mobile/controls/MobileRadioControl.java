/*
 * Emits an xform:radio JSP tag for each radio input with an items attribute inside an inputRadio
 * element. parse first copies the outer tag's raw fd_values into the fdValues field. It then
 * passes the matching inner inputs to doParse. doParse decodes that shared string to read the
 * dataType, then writes the tag with its label, required flag, change callback and a
 * language-resolved item list.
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
import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

@ParseAnnotation(acceptType = "inputRadio", removeDesignAttrs = false)
public class MobileRadioControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		TagNode tagNode = elem.getTagNode();
		// This must be set before the loop, because doParse reads the field for every radio it
		// renders.
		fdValues = tagNode.getAttribute("fd_values");
		for (ParseElement e : elem) {
			// The element's own begin and end markers are skipped, so only inner radio inputs
			// reach doParse.
			if(e.isBegin()||e.isEnd()||!this.isRadio(e.getNode())) {
				continue;
			}
			this.doParse((InputTag)e.getNode(), builder);
		}
		return true;
	}
	
	private boolean isRadio(Node node) {
		if(node instanceof InputTag) {
			InputTag radio = (InputTag)node;
			if("radio".equalsIgnoreCase(radio.getAttribute("type"))) {
				if(StringUtil.isNotNull(radio.getAttribute("items"))){
					return true;
				}
			}
		}
		return false;
	}

	private String fdValues = "";
	
	private void doParse(InputTag radio,JSPBuilder builder) throws ParserException {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(radio, this.getClass()));
		String items = radio.getAttribute("items");
		items = StringEscapeUtils.unescapeHtml(items);
		String itemValues = radio.getAttribute("itemValues");
		itemValues = StringEscapeUtils.unescapeHtml(itemValues);
		JSONObject fd_values = new JSONObject();
		if(StringUtil.isNotNull(fdValues)){
	    // Both CR+LF and bare LF entities become an escaped <br>, which the unescape below turns
	    // into <br> markup inside the JSON text.
	    String tem_value = fdValues.replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
			tem_value = HtmlUtils.htmlUnescape(tem_value);
			fd_values = JSONObject.fromObject(tem_value);
		}
		// dataType defaults to "string" when fd_values is empty or lacks the key.
		String dataType = fd_values.optString("dataType","string");
		builder.beginTag("xform:radio");
		builder.property(radio);
		builder.attr("mobileRenderType", radio.getAttribute("mobileRenderType"));
		builder.attr("alignment", radio.getAttribute("alignment"));
		builder.attr("mobile", "true");
		builder.required(radio).subject("${xform:subject('"+radio.getAttribute("id")+"','label')}").onValueChange("__xformDispatch");
		// The value is passed as a raw attribute fragment, for example " dataType='string'".
		String valueStr = " dataType='"+dataType+"'";
		builder.attr(" htmlElementProperties" , valueStr);
		builder.closeTag();
		// The radio options are supplied by the language tag nested inside xform:langDataSource.
		builder.beginTag("xform:langDataSource");
		builder.closeTag();
		builder.html("<xform:lang id='" + radio.getAttribute("id") + "' option='items'/>");
		builder.endTag("xform:langDataSource");
		builder.endTag("xform:radio");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}
	
}
