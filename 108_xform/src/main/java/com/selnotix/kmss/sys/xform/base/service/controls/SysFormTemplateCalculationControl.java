/*
 * Turns a designer "calculation" tag into JSP for a formula field. parse handles the main form and
 * parseDetailsTable handles detail tables; both send the node through TagNodeUtils.filterNode with
 * this object as the FilterAction. start first emits a scriptlet that includes one script in
 * read-only view and another script otherwise. It then writes a wrapper div and either
 * xform:number for money values or xform:xtext for other types. Formula settings go into
 * htmlElementProperties. When automatic calculation is off, the field becomes editable, gets
 * number validators and gets a manual calculate button.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysFormTemplateCalculationControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("calculation", tagNode)) {
				// fixRequired runs only on the main-form path. parseDetailsTable sets the row id
				// instead.
				TagNodeUtils.fixRequired(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {
        // nothing
    }

    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {
        // nothing
    }

    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        // The include scriptlet is appended before the TagNode check, so even a non-tag node still
        // emits it.
        jsp.append(getIncludeFileConditionStr());
        if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			String expression = tagNode.getAttribute("expression_id");
			if (expression == null) {
				expression = "";
			}
			// Encoded ampersands in the expression are decoded. For example, "a &amp;&amp; b"
			// becomes "a && b".
			expression = expression.replaceAll("&amp;", "&");
			String mode = tagNode.getAttribute("expression_mode");
			boolean isRow = "isRow".equals(mode);
			// Automatic calculation is on unless the attribute is exactly "false". A missing
			// attribute therefore means automatic.
			boolean autoCalculate = !"false".equals(tagNode
					.getAttribute("autoCalculate"));
			String divClass = tagNode.getAttribute("class");
			if (autoCalculate) {
				divClass += " xform_calculation_readonly";
			}
			String scale = tagNode.getAttribute("scale");
			String dataType = tagNode.getAttribute("dataType");
			String divStyle = tagNode.getAttribute("style");
			// A non-empty style is carried on the inner div as an attrDivStyle attribute. The
			// div's own style stays display:inline-block.
			if(!"".equals(divStyle)&& divStyle != null){
				String attrDivStyle = "attrDivStyle = '"+divStyle+"'";
				jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"),"xform_calculate", "text"))
					.append("<div class = '"+ divClass +"' style='display:inline-block;'"+attrDivStyle+">");
			}else{
				jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"),"xform_calculate", "text"))
					.append("<div class = '"+ divClass +"' style='display:inline-block;'>");
			}
			//货币类型按金额格式显示
			if(StringUtil.isNotNull(dataType)&&dataType.equalsIgnoreCase("BigDecimal_Money")){
				jsp.append("<xform:number");
				TagNodeUtils.setAttribute(jsp, "format", "money");
				TagNodeUtils.setAttribute(jsp, "showChinese", "false");
				String templateDecimal = "#################################";
				
				// The scale sets how many "#" decimals are kept. For example, scale "2" gives the
				// pattern "##,###.##". A scale of 0 or none writes no pattern.
				if (StringUtil.isNotNull(scale) && Integer.parseInt(scale) > 0) {
					templateDecimal = templateDecimal.substring(0,Integer.parseInt(scale));
					templateDecimal = "##,###." + templateDecimal;
					TagNodeUtils.setAttribute(jsp, "pattern", templateDecimal);
				}
			}else{
				jsp.append("<xform:xtext");
				// A missing dataType defaults to Double.
				TagNodeUtils.setAttribute(jsp,"dataType", StringUtil.isNull(dataType) ? "Double": dataType);
				jsp.append(" isLoadDataDict=\"false\"");
				TagNodeUtils.setAttribute(jsp, "editReadOnlyStyle","inputsgl "+tagNode.getAttribute("class"));
			}
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setStyle(jsp, tagNode);
			TagNodeUtils.setReadOnly(jsp, tagNode);
			TagNodeUtils.setAttribute(jsp, "className","inputsgl "+tagNode.getAttribute("class"));
			// Manual fields dispatch value changes and get a "number" validator. When a scale is
			// set they also get scaleLength(scale); for example, scale 2 gives " number
			// scaleLength(2)".
			if (!autoCalculate) {
				TagNodeUtils.setAttribute(jsp, "onValueChange","__xformDispatch");
			}
			//计算公式控件动态绑定英文名和中文名
			TagNodeUtils.setTitleAndSubject(jsp, "${xform:subject('"+tagNode.getAttribute("id")+"','label')}");
			//添加校验:可以输入数字且长度限制
			if (!autoCalculate) {
				String validators = " number";
				if (StringUtil.isNotNull(scale)) {
					validators += " scaleLength(" + scale + ")";
				}
				TagNodeUtils.setAttribute(jsp, "validators", validators);
			}
			//以下均为业务逻辑属性
			jsp.append(" htmlElementProperties=\"");
			jsp.append(" calculation='true'");
			if (autoCalculate) {
				jsp.append(" readonly ");
			}
			jsp.append(" isRow='").append(isRow).append("'");
			jsp.append(" expression='").append(expression).append("'");
			jsp.append(" autoCalculate='").append(autoCalculate).append("'");
			jsp.append(" thousandShow='").append(
					tagNode.getAttribute("thousandShow")).append("'");
			jsp.append(" paramDefault='").append(
					tagNode.getAttribute("paramDefault")).append("'");
			if (StringUtil.isNotNull(scale)) {
				jsp.append(" scale='").append(scale).append("'");
			}
			jsp.append("\" />");
			/**
			 * 手动计算时，添加编辑态的按钮
			 */
			if("false".equals(tagNode.getAttribute("autoCalculate"))){
				jsp.append(getShowBtnConditionStr());
			}
			jsp.append("\r\n").append("</div>");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
			jsp.append(TagNodeUtils.buildControlIsMarkHtml(tagNode));
        }
    }

	/**
	 * 返回引入计算公式JS文件的逻辑代码
	 * 
	 * @return
	 */
	private String getIncludeFileConditionStr() {
		// The two scriptlet branches test the same request attribute with opposite results, so
		// exactly one include runs per request.
		String condition = "\r\n\t<%if (\"readOnly\".equals(request.getAttribute(\"SysForm.base.showStatus\"))) {%>\r\n" +
				"\t\t\t<script>Com_IncludeFile('calculation_script.js','../sys/xform/designer/calculation/');</script>\r\n" +
				"\t<%}%>\r\n" + 
				"<%if (!\"readOnly\".equals(request.getAttribute(\"SysForm.base.showStatus\"))) {%>\r\n" +
				"\t<script>Com_IncludeFile('calculation_view_style.js','../sys/xform/designer/calculation/');</script><%}%>\t\r\n";
		return condition;
	}
	
	/**
	 * 返回计算公式控件编辑态的按钮逻辑代码
	 * @return
	 */
  private String getShowBtnConditionStr(){
		// The link is wrapped in xform:editShow and calls XForm_CalculationDoAction with the link
		// element. Its label comes from a message key.
		String condition = "<xform:editShow><a href=\"javascript:void(0);\" "
				+ "onclick=\"XForm_CalculationDoAction(this);\"><kmss:message key=\"sys-xform:SysFormTemplateCalculationControl.calculation\" />"
				+ "</a></xform:editShow>";
		return condition;
	}

    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("calculation", tagNode)) {
                // The id is rewritten with idPrefix before the shared start logic builds the
                // markup.
                TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
                TagNodeUtils.filterNode(tagNode, lexer, templateJsp, this);
                return true;
            }
        }
        return false;
    }
}
