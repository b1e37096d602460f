/*
 * Turns a rich-text control element into JSP markup for mobile forms. parse hands the element's
 * tag to doParse, which writes the control wrapper and then a c:choose on optType. Both branches
 * of the c:choose emit the same pair of blocks: an xform:viewShow block built by view and an
 * xform:editShow block built by edit. edit decides by whether the form already holds data for the
 * control's id. Stored data is shown read-only with a hidden field that carries the value, and
 * missing data yields an editable xform:rtf.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.nodes.TagNode;

@ParseAnnotation(acceptType = "rtf")
public class MobileRtfControl implements ParseHandler {
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		doParse(elem.getTagNode(), builder);
		return true;
	}

	private void doParse(TagNode tagNode, JSPBuilder builder) {
		builder.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));
		builder.beginTag("c:choose").closeTag();
		builder.beginTag("c:when");
		builder.attr("test", "${param.optType=='view'}");
		builder.closeTag();
		builder.beginTag("xform:viewShow").closeTag();
		view(tagNode, builder, false);
		builder.endTag("xform:viewShow");
		builder.beginTag("xform:editShow").closeTag();
		edit(tagNode, builder);
		builder.endTag("xform:editShow");
		builder.endTag("c:when");

		builder.beginTag("c:otherwise").closeTag();
		builder.beginTag("xform:viewShow").closeTag();
		view(tagNode, builder, false);
		builder.endTag("xform:viewShow");
		builder.beginTag("xform:editShow").closeTag();
		edit(tagNode, builder);
		builder.endTag("xform:editShow");
		builder.endTag("c:otherwise");
		builder.endTag("c:choose");
		builder.html(ParseUtils.buildControlWrapHTMLEnd());
		
	}
	
	private void edit(TagNode tagNode, JSPBuilder builder){
		builder.beginTag("c:if");
		// The test reads formData.<id> from the main form, so for id "fd_a" it becomes ${not empty
		// _xformMainForm.extendDataFormInfo.formData.fd_a}. The second c:if tests the empty case,
		// so only one of the two blocks passes at run time.
		builder.attr("test", new StringBuilder("${not empty _xformMainForm.extendDataFormInfo.formData.")
				.append(tagNode.getAttribute("id"))
				.append("}").toString());
		builder.closeTag();
		// Passing true keeps the required flag on the read-only rich text, and the html:hidden
		// after it submits the stored value under the same property.
		view(tagNode, builder, true);
		builder.beginTag("html:hidden");
		builder.property(tagNode);
		builder.endTag();
		builder.endTag("c:if");

		builder.beginTag("c:if");
		builder.attr("test", new StringBuilder("${ empty _xformMainForm.extendDataFormInfo.formData.")
				.append(tagNode.getAttribute("id"))
				.append("}").toString());
		builder.closeTag();
		builder.beginTag("xform:rtf").property(tagNode);
		// Unlike view, the editable tag also takes readOnly from the element.
		builder.required(tagNode).readOnly((tagNode));
		builder.attr("mobile","true");
		builder.attr("subject",new StringBuilder("${xform:subject('")
		.append(tagNode.getAttribute("id")).append("','label')}")
		.toString())
		.closeTag().endTag("xform:rtf");
		builder.endTag("c:if");
		
	}
	private void view(TagNode tagNode, JSPBuilder builder,boolean buildRequired) {
		builder.beginTag("xform:rtf");
		builder.property(tagNode);
		if(buildRequired){
			builder.required(tagNode);
		}
		String height = tagNode.getAttribute("pHeight");
		String width = tagNode.getAttribute("pWidth");
		// pHeight wins when it passes StringUtil.isNotNull. For example, pHeight "" with height
		// "300" gives height="300", while pHeight "200" gives height="200". Width follows the same
		// rule.
		builder.attr("height", StringUtil.isNotNull(height) ? height : tagNode.getAttribute("height"));
		builder.attr("width", StringUtil.isNotNull(width) ? width : tagNode.getAttribute("width"));
		builder.attr("subject",new StringBuilder("${xform:subject('")
		.append(tagNode.getAttribute("id")).append("','label')}")
		.toString())
		.attr("mobile","true").endTag();
	}

}
