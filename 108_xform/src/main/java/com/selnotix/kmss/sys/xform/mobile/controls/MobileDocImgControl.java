/*
 * Renders a docimg picture-attachment control as a JSP c:import of the mobile attachment page,
 * passing the field's settings as c:param tags. parse reads the alignment once from the element,
 * applies it to each begin div and then calls doParse on it. Whether the control sits in a detail
 * table comes from the dtableId entry in the context params, and this changes the key and adds row
 * parameters.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

import org.htmlparser.tags.Div;

@ParseAnnotation(acceptType="docimg")
public class MobileDocImgControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		Map<String,Object> argus = context.getParams();
		// The alignment is read once from the whole element and then applied to each begin div
		// before it is rendered.
		String align = ParseUtils.getAlign(elem);
		for(ParseElement e: elem){
			if(e.isBegin() && e.getNode() instanceof Div){
				ParseUtils.setAlign(e, align);
				doParse((Div)e.getNode(),builder,argus);
			}
		}
		return true;
	}

	private void doParse(Div divNode, JSPBuilder builder,Map<String,Object> argus) {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(divNode, getClass()));
		String dTableId = (String)argus.get("dtableId");
		// A non-empty dtableId marks a detail-table control, e.g. dtableId "dt1" with id "img1"
		// gives fdKey "dt1.img1" and sets fdFiledName; outside a table fdFiledName stays empty and
		// its param is left out.
		boolean isInDetail = StringUtil.isNotNull(dTableId);
		String fdFiledName = "";
		String fdKey = divNode.getAttribute("id");
		if(isInDetail){
			fdKey = dTableId+"."+fdKey;
			fdFiledName = ParseUtils.getFieldName(divNode);
		}
		builder.beginTag("c:import");
		// Chooses the page in EL: with no _xformRight, an add or edit method gives edit.jsp and
		// anything else view.jsp; with _xformRight, only the value 'edit' gives edit.jsp.
		String jspViewInfo = "${empty _xformRight ? "
				+ "((_xformMainForm.method_GET == 'add' || _xformMainForm.method_GET == 'edit') ? 'edit' : 'view') "
				+ ": "
				+ "(_xformRight == 'edit' ? 'edit' : 'view')}";
		builder.attr("url", "/sys/attachment/mobile/import/" + jspViewInfo + ".jsp");
		// closeTag ends the opening c:import tag, so the c:param tags that follow nest inside it.
		builder.attr("charEncoding", "UTF-8").closeTag();
		builder.beginTag("c:param").attr("name", "formName").attr("value", "_xformMainForm").endTag();
		builder.beginTag("c:param").attr("name", "fdKey").attr("value", fdKey).endTag();
		builder.beginTag("c:param").attr("name", "fdName").attr("value", ParseUtils.getFieldName(divNode)).endTag();
		builder.beginTag("c:param").attr("name", "fdRequired").attr("value", divNode.getAttribute("required")).endTag();
		String align = divNode.getAttribute("mobileAlign");
		if(StringUtil.isNotNull(align)){
			builder.beginTag("c:param").attr("name", "align").attr("value", align).endTag();
		}
		
		// fdInDetail is always sent, as the string "true" or "false".
		builder.beginTag("c:param").attr("name", "fdInDetail").attr("value", isInDetail ? "true":"false").endTag();
		if(StringUtil.isNotNull(fdFiledName)){
			builder.beginTag("c:param").attr("name", "fdFiledName").attr("value", fdFiledName).endTag();
		}
		builder.beginTag("c:param").attr("name", "fdViewType").attr("value", "simple").endTag();
		builder.beginTag("c:param").attr("name", "fdMulti").attr("value", divNode.getAttribute("fdMulti")).endTag();
		builder.beginTag("c:param").attr("name", "fdAttType").attr("value", "pic").endTag();
		builder.beginTag("c:param").attr("name", "label").attr("value", divNode.getAttribute("label")).endTag();
		/**
		 * 移动端是否展示缩略图
		 */
		builder.beginTag("c:param").attr("name", "mobilePicDisplaythumb").attr("value", divNode.getAttribute("mobilePicDisplaythumb")).endTag();
		/**
		 * 如果在明细表中，增加行索引参数
		 */
		if(isInDetail){
			builder.beginTag("c:param").attr("name", "idx").attr("value", "!{index}").endTag();
		}
		builder.endTag("c:import");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
	}

}
