/*
 * Turns a formula_calculation tag from a form template into JSP markup, either at top level
 * through parse or inside a details table through parseDetailsTable. Both hand the tag to
 * TagNodeUtils.filterNode with this object as the FilterAction, and start then writes the whole
 * control. start picks the markup by the returnType attribute: a select list, a radio/checkbox
 * container, an address picker built by processAddress with its dialog call from getDialogJs, or a
 * text input. The select, radio/checkbox and text forms store the computed value under the field
 * id and its display text under id_text, while the address picker uses id.id and id.name.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.formulaCalculation;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.FilterAction;
import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

/**
 * 公式计算控件
 */
public class SysFormTemplateFormulaCalculationControl implements
		ISysFormTemplateControl, FilterAction,
		ISysFormTemplateDetailsTableControl {
	/**
	 * Bean name placed at the front of both address dialog query strings built by getDialogJs.
	 */
	private static final String SQL_QUERY_BEAN = "newAddressDataBean";
	/**
	 * 解析明细表中的控件
	 * 
	 * @param node
	 * @param lexer
	 * @param templateJsp
	 * @param idPrefix
	 * @param controls
	 * @throws Exception
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
			String idPrefix, List<ISysFormTemplateControl> controls) throws Exception{
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("formula_calculation", tagNode)) {
				// Prefixes the tag id with idPrefix so the control's field is bound inside the
				// details-table row; parse does not do this.
				TagNodeUtils.setDetailsTableId(idPrefix,tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, templateJsp, this);
				// true tells the caller this control consumed the node.
				return true;
			}
		}
		return false;
	}

	/**
	 * 开始标签过滤
	 * 
	 * @param node
	 * @param jsp
	 * @throws ParserException
	 * @see {@link FilterAction#start(Node, StringBuilder)}
	 */
	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		TagNode tagNode = (TagNode) node;
		// 获取公式入参
		String formula = tagNode.getAttribute("formula");
		if (formula == null) {
			formula = "";
		}
		
		// 去除可能存在的&amp
		formula = formula.replaceAll("&amp;", "&");
		// 获取带来的json传参
		String fdValues = tagNode.getAttribute("fd_values");
		// 换行符替换为<br>
		String tem_value = fdValues.replaceAll("&#13;&#10;",
				HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;",
				HtmlUtils.htmlEscape("<br>"));
		// Line-break entities were first turned into escaped <br>, so after this unescape each
		// newline in fd_values reads as a literal <br> in the JSON text rather than a raw newline,
		// while entities such as quotes become real characters for the parser.
		tem_value = HtmlUtils.htmlUnescape(tem_value);
		JSONObject values = JSONObject.fromObject(tem_value);
		// 返回值类型
		String returnType = tagNode.getAttribute("returnType");
		// 行内公式or列计算
		String mode = tagNode.getAttribute("expression_mode");
		// 必填
		String required = tagNode.getAttribute("required");
		//加载方式
		String loadType = tagNode.getAttribute("loadType");
		//参数控件ID
		String controlsId = tagNode.getAttribute("controlIds");
		// 宽度：优先取_width属性，否则取fd_values中的width
		String width = tagNode.getAttribute("_width")!=null?tagNode
				.getAttribute("_width"):values.getString("width");
		// 标题
		String subject = tagNode.getAttribute("label");
		//样式 提供给用户调样式
		String className = tagNode.getAttribute("class");
		// 是否是行内公式
		boolean isRow = "isRow".equals(mode);
		String id = tagNode.getAttribute("id");

		// htmlStr collects the custom properties passed through htmlElementProperties and also
		// closes the tag with "\" />", so it must be the last thing appended to the select or text
		// tag it ends.
		StringBuilder htmlStr = new StringBuilder();
		// 放入一些自定义属性
		htmlStr.append(" htmlElementProperties=\"");
		htmlStr.append(" formula_calculation='true'");
		htmlStr.append(" isRow='").append(isRow).append("'");
		htmlStr.append(" returnType='").append(returnType).append("'");
		htmlStr.append(" loadType='").append(loadType).append("'");
		htmlStr.append(" controlsId='").append(controlsId).append("'");
		htmlStr.append(" fdId='").append(id).append("'");
		// Left as a JSP expression, evaluated when the generated page renders.
		htmlStr.append(" right='${_xformRight}'");
		// Text results get readOnly, so the user cannot type into the calculated field.
		if("text".equalsIgnoreCase(returnType)) {
			htmlStr.append(" readOnly='readOnly'");
		}
		htmlStr.append("\" />");
		jsp.append("\r\n").append("<div ");
				
		String style = tagNode.getAttribute("style");
		String divStyleBytext = "";
		String divWidth = width;
		// Only text and select widen the outer div, by the margin from getDivWidth; other return
		// types keep the raw width.
		if(returnType.equalsIgnoreCase("text") || returnType.equalsIgnoreCase("select")) {
			divWidth = getDivWidth(width,returnType);
		}
		if(StringUtil.isNotNull(style)) {
			// A percent width already carries its unit, otherwise px is appended. Example: style
			// "color:red;" with width 200 for a select gives the div "color:red;width: 220px;" and
			// the control "color:red;width: 200px;".
			if(width.contains("%")) {
				divStyleBytext+=style + "width: "+divWidth;
				style+="width: "+width;
			}else {
				divStyleBytext+=style + "width: "+divWidth+"px;";
				style+= "width: "+width+"px;";
			}
		}else {
			// Without a style attribute the div and the control both get only the raw width plus
			// display:inline-block.
			divStyleBytext =  " style=\"width:"+width+";display:inline-block;\"";
			style =  " style=\"width:"+width+";display:inline-block;\"";
		}
		TagNodeUtils.setAttribute(jsp, "style", divStyleBytext);
		TagNodeUtils.setAttribute(jsp, "class", className);
		jsp.append(" >");
		// The address picker's wrapper points at the id.id field and uses the address control
		// type; the other return types use the formula control type with the plain id.
		if(!returnType.equalsIgnoreCase("address")){
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(
							id, id,
							"formula_calculation",
							"formulaCalculation"));
		}else{
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(
							id, id + ".id",
							"xform_new_address",
							"address"));
		}
		jsp.append(this.getIncludeFileConditionStr());

		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		if (returnType.equalsIgnoreCase("select")) {
			//公式计算显示为下拉列表
			jsp.append("<xform:editShow>");
			jsp.append("<xform:xselect");
			TagNodeUtils.setProperty(jsp, tagNode);
			jsp.append(" isLoadDataDict=\"false\"");
			jsp.append(" required='"+ required + "'");
			jsp.append(" onValueChange=\"selectValueChange\"");
			// Group 2 captures the digits of a px font size, e.g. "font-size: 14px;" gives 14, so
			// the select's height and line-height become 22px, 8px above the font size.
			Pattern fontSizePattern = Pattern.compile("\\w*((?i)font-size\\s*:\\s*(\\d+)px\\s*(;)?)\\w*");
			Matcher fontSizeMatch = fontSizePattern.matcher(style);
	        if (fontSizeMatch.find()) {
	           // 获取字号数值所在的捕获组
	        	if (fontSizeMatch.groupCount() >= 2) {
	        		String fontSizeStr = fontSizeMatch.group(2);
	                 if (StringUtil.isNotNull(fontSizeStr)) {
	                 	// 将字号转换为高度，添加到style
	                 	fontSizeStr = fontSizeStr.replace("px","");
	                 	String height = String.valueOf(Integer.valueOf(fontSizeStr) + 8);
	                 	style+= "height: "+height+"px;"+"line-height: "+height+"px;";
	                 }
	        	}
	        }
			TagNodeUtils.setAttribute(jsp, "style", style);
			TagNodeUtils.setReadOnly(jsp, tagNode);
			TagNodeUtils.setAttribute(jsp, "className", "inputsgl "+className);
			TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "false");
			// 是否默认获取text值提交 
			// true text;false value;
			TagNodeUtils.setAttribute(jsp, "textShow", "true");
			// 公式计算取text 将提交表达为id_text
			TagNodeUtils.setAttribute(jsp, "textProperty", TagNodeUtils.getFieldName(id+"_text"));
			// 设置控件标题描述
			TagNodeUtils.setTitleAndSubject(jsp,
					"${xform:subject('" + id + "','label')}");
			// Ends the xselect tag together with the custom properties.
			jsp.append(htmlStr);
			jsp.append("</xform:editShow>");

			//查看视图显示
			jsp.append("<xform:viewShow>");
			// In view mode only the stored display text is shown.
			jsp.append("<xform:text ");
			
			// 定义字段存储值 _text是其文本属性
			jsp.append(" property=\"extendDataFormInfo.value(" + id + "_text)\"");
			
			jsp.append(" />");
			jsp.append("</xform:viewShow>");
		} else if (returnType.equalsIgnoreCase("radio") || returnType.equalsIgnoreCase("checkbox")) {
			//公式计算显示为单选框、多选框
			width = width.indexOf("%") !=-1? width :width +"px";
			jsp.append("<xform:editShow>");
			//首先做个外框对应写法用div
			jsp.append("<div");
			// The div is left empty and named after the value field; it carries the same custom
			// attributes as htmlStr, but as plain attributes instead of inside
			// htmlElementProperties.
			jsp.append(" name=\"extendDataFormInfo.value("+id+")\"");
			TagNodeUtils.setAttribute(jsp, "class", className);
			TagNodeUtils.setAttribute(jsp, "style", style);
			jsp.append(" required='"+ required + "'");
			jsp.append(" formula_calculation='true'");
			jsp.append(" isRow='").append(isRow).append("'");
			jsp.append(" loadType='").append(loadType).append("'");
			jsp.append(" controlsId='").append(controlsId).append("'");
			jsp.append(" returnType='").append(returnType).append("'");
			jsp.append(" subject='").append(subject).append("'");
			jsp.append(" fdId='").append(id).append("'");
			jsp.append(" right=${_xformRight}");
			jsp.append(">");
			jsp.append("</div>");
			jsp.append("</xform:editShow>");

			// 编辑显示
			jsp.append("<xform:editShow>");
			// Hidden noShow fields bound to id and id_text, so in edit mode both values have form
			// fields next to the div.
			jsp.append("<xform:text ");
			// 定义字段存储值
			jsp.append(" property=\"extendDataFormInfo.value(" + id + ")\"");
			jsp.append(" showStatus=\"noShow\"");
			jsp.append(" />");
			jsp.append("<xform:text");
			jsp.append(" property=\"extendDataFormInfo.value(" + id + "_text)\"");
			jsp.append(" showStatus=\"noShow\"");
			jsp.append(" />");
			jsp.append("</xform:editShow>");
			// 查看显示
			jsp.append("<xform:viewShow>");
			jsp.append("<xform:text ");
			
			// 定义字段存储值 _text是其文本属性
			jsp.append(" property=\"extendDataFormInfo.value(" + id + "_text)\"");
			jsp.append(" />");
			jsp.append("</xform:viewShow>");


		} else if (returnType.equalsIgnoreCase("address")) {
			processAddress(jsp, tagNode);

		} else {
			//公式计算为是文本
			jsp.append("<xform:editShow>");
			// The computed value goes into a hidden field under id, while the visible xtext below
			// is bound to id_text.
			jsp.append("<xform:text ");
			
			// 定义字段存储值
			jsp.append(" property=\"extendDataFormInfo.value(" + id + ")\"");
			jsp.append(" htmlElementProperties=\""
					+ "loadType='"
					+ loadType + "'"
					+ "\"");
			jsp.append(" showStatus=\"noShow\">");
			jsp.append(" </xform:text>");
			jsp.append("</xform:editShow>");
			jsp.append("<xform:xtext");
			jsp.append(" property=\"extendDataFormInfo.value(" + id + "_text)\"");
			jsp.append(" required='"+ required + "'");
			TagNodeUtils.setAttribute(jsp, "className", "inputsgl "+className);
			TagNodeUtils.setAttribute(jsp, "style", style);
			jsp.append(" isLoadDataDict=\"false\"");
			TagNodeUtils.setTitleAndSubject(jsp,
					"${xform:subject('" + id + "','label')}");
			// Closes the xtext tag; for returnType text this also adds readOnly.
			jsp.append(htmlStr);
		}
		// Each branch ends with the same wrapper close and outer div close, matching the opening
		// markup written before the branch.
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		jsp.append("\r\n").append("</div>");
	}
	//根据返回类型增加宽度 防止挤掉
	private String getDivWidth(String widthStr,String returnType) {
		int percentageNumber = 1;
		int pxNumber = 10;
		String resultStr = widthStr;
		// Select gets a larger pixel margin (20) than text (10).
		if (StringUtils.isNotBlank(returnType) && returnType.equalsIgnoreCase("select")) {
			pxNumber=20;
		}
		// Only strings made purely of digits are widened: "200" becomes "220" for select and "210"
		// for text; blank values and values such as "50%" or "200px" come back unchanged.
		if(StringUtils.isNotBlank(widthStr) && isNumeric(widthStr)) {
			if(widthStr.contains("%")) {
				widthStr = widthStr.replace("%", "");
				resultStr = String.valueOf(Integer.parseInt(widthStr)+percentageNumber)+"%";
	        } else {
	        	resultStr = String.valueOf(Integer.parseInt(widthStr)+pxNumber);
	        }
		}
		return resultStr;
	}

	private boolean isNumeric(String str) {
		// The whole string must be digits; an empty string also matches, so getDivWidth rules out
		// blank input before calling this.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds nothing; start already writes the complete control, including its closing markup.
	 */
	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {

	}

	/**
	 * Nothing to close here, for the same reason as filter.
	 */
	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception{
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;

			if (TagNodeUtils.isType("formula_calculation", tagNode)) {

				// 标签过滤
				TagNodeUtils.fixRequired(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	private String getIncludeFileConditionStr() {
		// Wrapped in editShow so the formula script is included only when the form is being
		// edited, not in view mode.
		String condition = "\r\n	" +
				"\r\n			" +
				"<xform:editShow><script>Com_IncludeFile('formula_calculation_script.js','../sys/xform/designer/formula_calculation/');</script></xform:editShow>\r\n";
		return condition;
	}
	
	private void processAddress(StringBuilder jsp, TagNode tagNode) {
		
		String id = tagNode.getAttribute("id");
		// The address picker keeps ids and names in separate fields, id.id and id.name, instead of
		// id and id_text.
		String idField = "extendDataFormInfo.value(" + id + ".id" + ")";
		String nameField = "extendDataFormInfo.value(" + id + ".name" + ")";
		String controlsId = tagNode.getAttribute("controlIds");
		String required = tagNode.getAttribute("required");
		String loadType = tagNode.getAttribute("loadType");
		jsp.append("<xform:editShow>");
		jsp.append("<script>Com_IncludeFile('dialog.js');</script>");
		jsp.append("<div class='inputselectsgl' ");
		jsp.append("returnType='" + tagNode.getAttribute("returnType")
				+ "' ");
		jsp.append("controlsid='" + controlsId
				+ "' ");
		jsp.append(" loadType='"
				+ loadType + "'");
		// A click first builds params from the controls listed in controlIds, then opens the
		// address dialog; the string from getDialogJs relies on that params variable being in
		// scope.
		jsp.append("onclick=\"var params = set_new_address_setParams(this,'"
				+ controlsId + "');"
				+ this.getDialogJs(true, "ORG_TYPE_ALL",
						idField, nameField, id, "44", "formula")
				+ "\"");
		TagNodeUtils.setAttribute(jsp, "style", tagNode);
		jsp.append(">");
		jsp.append("<xform:text");
		TagNodeUtils.setAttribute(jsp, "property", idField);
		TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
		jsp.append("/>");
		jsp.append("<div class=\"input\">");
		jsp.append("<xform:editShow>");
		jsp.append("<xform:text");
		TagNodeUtils.setAttribute(jsp, "property", nameField);
		TagNodeUtils.setAttribute(jsp, "className", "new_address");
		TagNodeUtils.setTitleAndSubject(jsp,
				"${xform:subject('" + id + "','label')}");
		TagNodeUtils.setAttribute(jsp, "htmlElementProperties",
				"_edit='true' readOnly='readOnly'");
		TagNodeUtils.setAttribute(jsp, "required", tagNode);
		jsp.append("/>");
		jsp.append("</xform:editShow>");
		jsp.append("</div><div ");
		jsp.append("class='orgelement'");
		jsp.append(" ></div>");
		jsp.append("</div>");
		// The asterisk is shown only when required is exactly "true".
		if (StringUtil.isNotNull(required) && required.equals("true")) {
			jsp.append("<span class=\"txtstrong\">*</span>");
		}
		jsp.append("</xform:editShow>");
		// View mode shows only the selected names.
		jsp.append("<xform:viewShow>");
		jsp.append("<xform:text");
		TagNodeUtils.setAttribute(jsp, "property", nameField);
		jsp.append("/>");
		jsp.append("</xform:viewShow>");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		jsp.append("<xform:editShow>");
		jsp.append("\r\n")
				.append("<script>Com_IncludeFile('new_address_run.js','../sys/xform/designer/address/');</script>");
		jsp.append("</xform:editShow>");
	}
	
	private String getDialogJs(boolean multi, String orgType, String idField,
			String nameField, String id, String scope, String scopeType) {
		// The quote breaks make encodeURIComponent run in the browser: with the arguments from
		// processAddress this reads
		// newAddressDataBean&orgType='+encodeURIComponent('ORG_TYPE_ALL')+'&scope=44&scopeType=formula
		// inside a JS string literal.
		String defaultBean = SQL_QUERY_BEAN + "&orgType='+encodeURIComponent('" + orgType
				+ "')+'&scope=" + scope + "&scopeType=" + scopeType;
		// The search query is the default query plus a keyword=!{keyword} term.
		String searchBean = defaultBean + "&keyword=!{keyword}";
		StringBuffer sb = new StringBuffer();
		// Builds Dialog_AddressList(multi,'idField','nameField',';', default query + '&' + params,
		// callback, search query + '&' + params), with ';' as the fourth argument.
		sb.append("Dialog_AddressList").append("(")
				.append(multi).append(",'")
				.append(idField).append("','")
				.append(nameField).append("','").append(";")
				.append("','").append(defaultBean)
				.append("&'+params,");
		// After a choice the callback passes the first two entries of the dialog's fieldList to
		// __CallXFormAddressOnValueChange, then dispatches the change and fires
		// relation_event_setvalue with this control's id.
		sb.append("function(){__CallXFormAddressOnValueChange(this.fieldList[0],this.fieldList[1],function(value, domElement){__xformDispatch.call(this,value,domElement);$(document).trigger($.Event('relation_event_setvalue'),'"+ id + "');})}")
				.append(",'")
				.append(searchBean);
		sb.append("&'+params);");
		return sb.toString();
	}
}
