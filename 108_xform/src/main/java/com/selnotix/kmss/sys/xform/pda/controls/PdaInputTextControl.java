/*
 * Turns an inputText element into an xform:xtext JSP tag. Wrapper begin and end tags pass through
 * a JSPBuilder, and each input tag inside them is converted. Validators come from the designer's
 * dataType and limit attributes, and visibility from canShow and _readOnly.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;

@ParseAnnotation(acceptType = "inputText")
public class PdaInputTextControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder builder = context.newJSPBuilder();
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			if (e.isBegin()) {
				TagNode tagNode = e.getTagNode();
				// canShow为false时隐藏输入框
				if("false".equals(tagNode.getAttribute("canShow"))){
					tagNode.setAttribute("style", "display:none;");
				}
				builder.begin(tagNode);
			} else if (e.isEnd()) {
				builder.end(e);
			} else if (e.getNode() instanceof InputTag) {
				doParse((InputTag) e.getNode(), builder);
			}
		}
		return true;
	}

	private void doParse(InputTag tagNode, JSPBuilder builder) {
		builder.beginTag("xform:xtext").property(tagNode).style(tagNode)
				.required(tagNode);
		// Validators form a space-separated list in which every entry begins with a space. For
		// example, number with beginNum 1, endNum 10 and scale 2 gives " number range(1,10)
		// scaleLength(2)". Any other dataType adds no validators and no dataType attribute.
		String validators = "";
		String validateType = tagNode.getAttribute("dataType");
		String dataType = tagNode.getAttribute("_dataType");
		if ("string".equals(validateType)) {
			String maxlength = tagNode.getAttribute("maxlength");
			if (StringUtil.isNotNull(maxlength)) {
				validators += " maxLength(" + maxlength + ")";
			}
			builder.attr("dataType", "String");
		} else if ("number".equals(validateType)) {
			builder.attr("htmlElementProperties",
					"thousandShow='"+tagNode.getAttribute("thousandShow")+"'" );
			validators += " number";
			String begin = tagNode.getAttribute("beginNum");
			String end = tagNode.getAttribute("endNum");
			String scale = tagNode.getAttribute("scale");
			if (StringUtil.isNotNull(begin) && StringUtil.isNotNull(end)) {
				validators += " range(" + begin + "," + end
						+ ")";
			} else if (StringUtil.isNotNull(begin)) {
				validators += " min(" + begin + ")";
			} else if (StringUtil.isNotNull(end)) {
				validators += " max(" + end + ")";
			}
			if (StringUtil.isNotNull(scale)) {
				validators += " scaleLength(" + scale + ")";
			}
			// The number type defaults to Double unless _dataType names another type.
			builder.attr("dataType", StringUtil.isNull(dataType) ? "Double"
					: dataType);
		} else if ("email".equals(validateType)) {
			validators += " email";
			builder.attr("dataType", "String");
		}
		String canShow = tagNode.getAttribute("canShow");
		boolean readOnly = "true".equals(tagNode.getAttribute("_readOnly"));
		// canShow "false" takes precedence over _readOnly. A read-only field takes its show status
		// from the SysForm.showStatus request attribute.
		if ("false".equals(canShow)) {
			builder.showStatus("noShow");
		} else if (readOnly) {
			builder.showStatus("${requestScope['SysForm.showStatus']}");
		}
		builder.subject(tagNode.getAttribute("label"));
		builder.validators(validators).onValueChange(
				"__xformDispatch");
		builder.endTag();
	}

}
