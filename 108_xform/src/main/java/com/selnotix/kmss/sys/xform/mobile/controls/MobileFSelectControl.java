/*
 * Turns a fSelect select element into an xform:fSelect JSP tag for mobile, with options supplied
 * by an xform:lang data source keyed by the control's id. Begin and end markers are skipped, and
 * only a SelectTag reached in between is rendered.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "fSelect")
public class MobileFSelectControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		for(ParseElement e: elem){
			// The select tag arrives as an element that is neither begin nor end, so both markers
			// are passed over.
			if(e.isBegin() || e.isEnd()){
				//NOP
			}else if(e.getNode() instanceof SelectTag){
				doParse((SelectTag)e.getNode(), builder);
			}
		}
		return true;
	}

	private void doParse(SelectTag select, JSPBuilder builder)
			throws ParserException {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(select, getClass()));
		
		builder.beginTag("xform:fSelect");
		builder.property(select)
		.subject("${xform:subject('" + select.getAttribute("id") + "','label')}");
		// A please-select entry is always shown, whatever the design settings are.
		builder.required(select)
		.attr("showPleaseSelect", "true");
		builder.attr("mobile", "true");
		//添加（最少选择几项）属性
		String leastNItem = select.getAttribute("leastNItem");
		builder.attr("leastNItem", leastNItem);
		// Value changes are reported to __xformDispatch; closeTag ends the opening tag so the
		// language data source nests inside it.
		builder.onValueChange("__xformDispatch").closeTag();
		String items = select.getAttribute("items");
		items = StringEscapeUtils.unescapeHtml(items);
		String itemValues = select.getAttribute("itemValues");
		itemValues = StringEscapeUtils.unescapeHtml(itemValues);
		builder.beginTag("xform:langDataSource").closeTag();
		// The options come from the 'items' language entry of this control's id.
		builder.html("<xform:lang id='" + select.getAttribute("id") + "' option='items'/>");
		builder.endTag("xform:langDataSource");
		builder.endTag("xform:fSelect");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
