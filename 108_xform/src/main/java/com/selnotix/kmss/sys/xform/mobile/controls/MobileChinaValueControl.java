/*
 * Renders a chinaValue control for mobile as a div bound to the Dojo widget
 * sys/xform/mobile/controls/ChinaValue. parse calls doParse for each begin element, and a begin
 * node that is not a TagNode produces nothing. doParse writes the wrapper start, the div with its
 * attributes and a data-dojo-props attribute built from a JSONObject, then relatedid and isrow,
 * and finally closes the div and the wrapper.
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
 * 移动端 chinaValue 控件解析
 *
 */
@ParseAnnotation(acceptType = "chinaValue")
public class MobileChinaValueControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		JSPBuilder jsp = context.newJSPBuilder();
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin()) {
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
			jsp.attr("data-dojo-type", "sys/xform/mobile/controls/ChinaValue");
			JSONObject props = new JSONObject();
			String dataType = tagNode.getAttribute("dataType");
			String canShow = tagNode.getAttribute("canShow");
			// Only the literal "false", in any letter case, hides the div. A missing attribute or
			// any other value leaves it visible.
			if (StringUtil.isNotNull(canShow)
					&& canShow.equalsIgnoreCase("false")) {
				jsp.attr("style", "display:none;");
			}
			// When the dataType attribute is empty, dataType falls back to "String".
			props.accumulate("dataType", StringUtil.isNull(dataType) ? "String" : dataType);
			String filedName = ParseUtils.getFieldName(tagNode);
			String id = tagNode.getAttribute("id");
			props.accumulate("name",filedName);
			props.accumulate("subject",parseSubject(new StringBuilder("${xform:subject('")
					.append(tagNode.getAttribute("id"))
					.append("','label')}").toString()));
			filedName = filedName.replace("extendDataFormInfo.value", "");
			// The value EL reads the form data by control id and yields an empty string when the
			// entry is null. For example, id "fd_a" gives
			// ${(_xformForm.extendDataFormInfo.formData.fd_a==null)?'':(_xformForm.extendDataFormInfo.formData.fd_a)}.
			String elStr = new StringBuilder("_xformForm.extendDataFormInfo.formData.")
			.append(id).toString();
			props.accumulate("value",new StringBuilder("${(")
			.append(elStr)
			.append("==null)?'':(")
			.append(elStr)
			.append(")}").toString());
			props.accumulate("onValueChange","__xformDispatch");
			//只读还是编辑显示
			props.accumulate("showStatus","${_xformRight!=null?_xformRight:param['optType']}");
            // The outer braces of the JSON text are stripped, so {"a":1} becomes "a":1 inside the
            // single-quoted attribute. An empty object {} becomes an empty string, and the
            // attribute is then skipped.
            String jsonStr = props.toString();
            if (StringUtil.isNotNull(jsonStr))
                jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
            if (StringUtil.isNotNull(jsonStr)) {
            	jsp.html(new StringBuilder(" data-dojo-props='")
				.append(jsonStr)
				.append("'")
				.toString());
            }
            
            jsp.attr("relatedid", tagNode.getAttribute("relatedid"));
			
			String mode = tagNode.getAttribute("chinavalue_mode");
			// isrow is "true" only when chinavalue_mode is exactly "isRow", with case significant.
			// It is "false" otherwise, including when the attribute is missing.
			boolean isRow = "isRow".equals(mode);
			jsp.attr("isrow", isRow + "");
            jsp.html("></div>");
			jsp.html(ParseUtils.buildControlWrapHTMLEnd());
		}
	}
	
	/**
	 * replaceAll treats its pattern as a regex, but these patterns contain no special characters,
	 * so the encoded CR and LF are removed literally. For example, "a&#13;&#10;b" becomes "ab".
	 */
	private String parseSubject(String originalStr){
		String subject = originalStr.replaceAll("&#13;","");
		subject = subject.replaceAll("&#10;", "");
		return subject;
	}
}
