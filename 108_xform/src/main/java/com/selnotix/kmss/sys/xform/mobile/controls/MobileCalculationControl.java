/*
 * Turns a calculation control into a mobile Calculation widget div. Its data-dojo-props carry the
 * name, subject, value EL, status and validators, and its plain attributes carry the expression
 * and its flags. parse stores each opening element's style in a field just before calling doParse,
 * which reads it back. That field is the only state the two methods share.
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

@ParseAnnotation(acceptType = "calculation")
public class MobileCalculationControl implements ParseHandler {
	/**
	 * Set by parse for each opening element and read by doParse; it holds the style of the element
	 * most recently seen.
	 */
	private String style;
	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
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

	public void doParse(Node node, JSPBuilder jsp) throws ParserException {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.html(ParseUtils.buildControlWrapHTMLBegin(tagNode, getClass()));

			String expression = tagNode.getAttribute("expression_id");
			if (expression == null) {
				expression = "";
			}
			// The escaped "&amp;" is turned back into "&" so the expression keeps its raw
			// operators.
			expression = expression.replaceAll("&amp;", "&");
			String mode = tagNode.getAttribute("expression_mode");
			boolean isRow = "isRow".equals(mode);
			// Any autoCalculate value other than exactly "false", a missing one included, makes
			// the control read-only.
			boolean isReadOnly = !"false".equals(tagNode.getAttribute("autoCalculate"));
			//小数点千分符
			boolean isThousandShow = "true".equals(tagNode.getAttribute("thousandShow"));
			//控件初始化
			boolean isParamDefault = "true".equals(tagNode.getAttribute("paramDefault"));
			// 小数保留位数
			String scale = tagNode.getAttribute("scale");
			jsp.beginTag("div");
			jsp.attr("data-dojo-type", "sys/xform/mobile/controls/Calculation");
			JSONObject props = new JSONObject();
			String dataType = tagNode.getAttribute("dataType");
			if (StringUtil.isNotNull(dataType)) { 
				// BigDecimal_Money values always show thousands separators, whatever thousandShow
				// says.
				if(dataType.equalsIgnoreCase("BigDecimal_Money")){ 
					isThousandShow = true;
					}	
				} 
			props.accumulate("dataType",
					StringUtil.isNull(dataType)?"Double":dataType);
			String filedName = ParseUtils.getFieldName(tagNode);

			String id = tagNode.getAttribute("id");
			props.accumulate("name", filedName);
			props.accumulate("subject", parseSubject(new StringBuilder("${xform:subject('")
					.append(tagNode.getAttribute("id")).append("','label')}").toString()));
			filedName = filedName.replace("extendDataFormInfo.value", "");
			String elStr = new StringBuilder("_xformForm.extendDataFormInfo.formData.").append(id).toString();
			// The EL yields an empty string when the form data is null; for id fd_a it reads
			// ${(_xformForm.extendDataFormInfo.formData.fd_a==null)?'':(_xformForm.extendDataFormInfo.formData.fd_a)}.
			props.accumulate("value",
					new StringBuilder("${(").append(elStr).append("==null)?'':(").append(elStr).append(")}").toString());
			props.accumulate("onValueChange", "__xformDispatch");
			props.accumulate("showStatus", "${_xformRight!=null?_xformRight:param['optType']}");
			if (StringUtil.isNotNull(style)) {
				String xformStyle = ParseUtils.buildMobileStyle(style);
				// xformStyle is added only when the converted style is not empty and mobile style
				// display is enabled.
				if(StringUtil.isNotNull(xformStyle) && ParseUtils.isEnableShowMobileStyle()){
					props.accumulate("xformStyle", xformStyle);
				}
			}
			if (!isReadOnly) {
				// Editable controls validate as numbers, with scaleLength when a scale is set;
				// scale 2 gives "number scaleLength(2) xform_calculatioFuns". Read-only controls
				// get only xform_calculatioFuns.
				String validators = "number";
				if (StringUtil.isNotNull(scale)) {
					validators += " scaleLength(" + scale + ")";
				}
				validators += " xform_calculatioFuns";
				props.accumulate("validate", validators);
			} else {
				String validators = "xform_calculatioFuns";
				props.accumulate("validate", validators);
			}
			String jsonStr = props.toString();
			if (StringUtil.isNotNull(jsonStr)) {
				// Cutting the braces leaves the bare pairs, which fill the data-dojo-props
				// attribute.
				jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
			}
			if (StringUtil.isNotNull(jsonStr)) {
				// Single quotes delimit this attribute because the JSON pairs contain double
				// quotes.
				jsp.html(new StringBuilder(" data-dojo-props='")
						.append(jsonStr).append("'")
						.toString());
			}
			jsp.attr("calculation", "true");
			jsp.attr("isRow", isRow + "");
			jsp.attr("expression", expression);
			// autoCalculate is always written as true; the source attribute only decides
			// isReadOnly.
			jsp.attr("autoCalculate", "true");
			jsp.attr("isReadOnly", isReadOnly + "");
			jsp.attr("thousandShow", isThousandShow + "");
			jsp.attr("paramDefault", isParamDefault + "");
			if (StringUtil.isNotNull(scale)) {
				jsp.attr("scale", scale);
			}
			jsp.html("></div>");
			jsp.html(ParseUtils.buildControlWrapHTMLEnd());

		}
	}
	
	private String parseSubject(String originalStr){
		// Strips encoded carriage returns and line feeds from the subject EL.
		String subject = originalStr.replaceAll("&#13;","")
				.replaceAll("&#10;","");//回车
		return subject;
	}
}
