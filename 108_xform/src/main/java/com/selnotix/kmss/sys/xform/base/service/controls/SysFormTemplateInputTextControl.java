/*
 * Converts an inputText designer control into an xform:xtext tag, or an xform:number tag for money
 * values, inside the control wrap markup. In a main form, parse hands the tag to filterNode with
 * this object as the filter: start writes the outer markup, filter turns the inner input into the
 * xform tag through doParse, and end writes the closing markup. In a details table,
 * parseDetailsTable loops over the inner nodes instead and copies the outer class and style onto
 * each input as parent_class and parent_style before calling doParse.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateInputTextControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("inputText", tagNode)){
				// Design-time attributes are stripped before any markup is written, so they never
				// reach the output.
				TagNodeUtils.removeDesignAttrs(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes one xform tag for a single input, in this order: tag name, pattern or displayFormat,
	 * shared properties and style, required, class, validators, placeholder, title, change
	 * handler, then the wrap end and mark HTML.
	 */
	private void doParse(InputTag tagNode, StringBuilder jsp)  {
		//父表格传递的样式
		String parentStyle =tagNode.getAttribute("parent_style"); 
		
		String width = tagNode.getAttribute("inputwidth");
		if(StringUtil.isNotNull(width)){
			// parent_style is set only by the details-table loop; a null one counts as empty, so
			// inputwidth 120px alone gives the style width:120px;.
			parentStyle = (parentStyle == null ? "" : parentStyle) + "width:"+width+";";
		}
		tagNode.setAttribute("style",parentStyle);
		
		String dataType = tagNode.getAttribute("_dataType");
		
		jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"), "xform_text","text"));
		
		if (StringUtil.isNotNull(dataType)&&dataType.equalsIgnoreCase("BigDecimal_Money")) {
			jsp.append("<xform:number");
			String templateDecimal = "#################################";
			String scale = tagNode.getAttribute("scale");
			// scale is the number of decimal places and must parse as an int no larger than the
			// 33-character run of #; scale 2 gives the pattern ##,###.##, while scale 0 or none
			// leaves the pattern unset.
			if (StringUtil.isNotNull(scale)&&Integer.parseInt(scale)>0) {
				templateDecimal = "##,###." + templateDecimal.substring(0, Integer.parseInt(scale));
				TagNodeUtils.setAttribute(jsp, "pattern", templateDecimal);
			}
			TagNodeUtils.setAttribute(jsp, "format","money");
			TagNodeUtils.setAttribute(jsp, "showChinese","false");
		}else{
			jsp.append("<xform:xtext");
			String displayFormat = tagNode.getAttribute("displayFormat");
			if(StringUtil.isNotNull(displayFormat) && displayFormat.indexOf("false") == -1)
				TagNodeUtils.setAttribute(jsp, "displayFormat", displayFormat);
		}
		TagNodeUtils.setProperty(jsp, tagNode);
		TagNodeUtils.setStyle(jsp, tagNode);
		TagNodeUtils.setAttribute(jsp, "required", tagNode);
		// 控件只读
		String readOnly = tagNode.getAttribute("_readOnly");
		String parentClass = tagNode.getAttribute("parent_class");
		if (parentClass == null) {
			parentClass = "";
		}
		// With parent_class foo the class is inputsgl foo, or inputread_normal foo for a read-only
		// input.
		String className="inputsgl "+parentClass;
		if(StringUtil.isNotNull(readOnly) && readOnly.equalsIgnoreCase("true")) {
			className = "inputread_normal "+parentClass;
		}
		TagNodeUtils.setAttribute(jsp, "className", className);
		
		// 校验规则
		String validators = "";
		String validateType = tagNode.getAttribute("dataType");
		// Number inputs get their read-only flag inside the htmlElementProperties written by the
		// number branch below, so each input gets at most one such attribute.
		if(!"number".equals(validateType)){
			if(StringUtil.isNotNull(readOnly)&& readOnly.equalsIgnoreCase("true")){
				jsp.append(" htmlElementProperties=\"dataReadOnly='true'\" ");
			}
		}
		
		// 字符串类型
		if("string".equals(validateType)){
			String maxlength = tagNode.getAttribute("maxlength");
			if(StringUtil.isNotNull(maxlength))
				validators += " maxLength("+maxlength+")";
			TagNodeUtils.setAttribute(jsp, "dataType", "String");
		}
		// 数字类型   
		else if("number".equals(validateType)) {
			// The quoted attribute stays open here and is closed by one of the two appends below,
			// with dataReadOnly inside it for read-only inputs.
			jsp.append(" htmlElementProperties=\"thousandShow='"+tagNode.getAttribute("thousandShow")+"' dataType='number' ");
			if(StringUtil.isNotNull(readOnly) && readOnly.equalsIgnoreCase("true")) {
				jsp.append("dataReadOnly='true'\" ");
			}else {
				jsp.append("\" ");
			}
			validators += " number";
			String begin = tagNode.getAttribute("beginNum");
			String end = tagNode.getAttribute("endNum");
			String scale = tagNode.getAttribute("scale");
			// beginNum 1, endNum 10 and scale 2 give the validators number range(1,10)
			// scaleLength(2); a single bound uses min or max instead of range.
			if(StringUtil.isNotNull(begin) && StringUtil.isNotNull(end)) {
				validators += " range("+begin+","+end+")";
			}else if(StringUtil.isNotNull(begin)) {
				validators += " min("+begin+")";
			}else if(StringUtil.isNotNull(end)) {
				validators += " max("+end+")";
			}
			if(StringUtil.isNotNull(scale)) {
				validators += " scaleLength("+scale+")";
			}
			//默认类型
			if ("BigDecimal".equals(tagNode.getAttribute("_dataType"))) {
				TagNodeUtils.setAttribute(jsp, "dataType", "BigDecimal");
			}else if ("Double".equals(tagNode.getAttribute("_dataType"))) {
				TagNodeUtils.setAttribute(jsp, "dataType", "Double");
			}
		}
		// 邮箱类型
		else if("email".equals(validateType)) {
			validators += " email";
			TagNodeUtils.setAttribute(jsp, "dataType", "String");
		}else if("phoneNumber".equals(validateType)) {
			validators += "phoneNumber";
			TagNodeUtils.setAttribute(jsp, "dataType", "String");
		}else if("idCard".equals(validateType)) {
			validators += "idCard";
			TagNodeUtils.setAttribute(jsp, "dataType", "String");
		}
		
		//设计器提示
		String tipInfo = tagNode.getAttribute("tipInfo");
		if(StringUtil.isNotNull(tipInfo)) {
			// Only the presence of tipInfo matters; the placeholder becomes an EL lookup by
			// control id, not the raw text.
			tipInfo = "${xform:subject('"+ tagNode.getAttribute("id")+"','tipInfo')}";
			TagNodeUtils.setAttribute(jsp, "placeholder", tipInfo);
		}
		
		String canShow = tagNode.getAttribute("canShow");
		//控制隐藏不生成子控件
		if ("false".equals(canShow)) {
			TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
		}
		
		// 设置标题
		String labelShow = "${xform:subject('"+tagNode.getAttribute("id")+"','label')}";
		TagNodeUtils.setTitleAndSubject(jsp,labelShow);
		
		TagNodeUtils.setAttribute(jsp, "validators", validators);
		TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
		
		jsp.append(" />");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		
		jsp.append(TagNodeUtils.buildControlIsMarkHtml(tagNode));
		
	}
	
	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof InputTag) {
			doParse((InputTag) node, jsp);
		}
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}
	
	
	/**
	 * Hiding has to happen before toHtml, because the wrapper's markup is copied into the JSP as
	 * it stands at that moment.
	 */
	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		TagNode tagNode = (TagNode)node;
		//控制隐藏显示
		String canShow = tagNode.getAttribute("canShow");
		if("false".equals(canShow)) {
			tagNode.setAttribute("style", "display:none;");
		}
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(node.toHtml());
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysFormTemplateControl> controls)
			throws Exception {
		//判断当前标签是否为单行文本控件
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("inputText", tagNode)){
				//控制隐藏显示
				if("false".equals(tagNode.getAttribute("canShow"))) {
					tagNode.setAttribute("style", "display:none;");
				}
				
				//父表格传递的样式
				final String parent_class =tagNode.getAttribute("class"); 
				final String parent_style =tagNode.getAttribute("style");
				
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp, idPrefix, controls, new LoopAction(){
					
					@Override
					public boolean action(Node node, Lexer lexer,
							StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
						if(node instanceof InputTag){
							InputTag inputTag = (InputTag)node;
							inputTag.setAttribute("parent_style", parent_style);
							inputTag.setAttribute("parent_class", parent_class);
							//设置明细表控件id
							TagNodeUtils.setDetailsTableId(idPrefix,inputTag);
							doParse(inputTag, jsp);
							return true;
						}
						return false;
					}
				});
				return true;
			}
		}
		return false;
	}

}
