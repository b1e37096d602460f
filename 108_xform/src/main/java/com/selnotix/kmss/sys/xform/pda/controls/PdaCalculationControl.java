/*
 * Renders a calculation control from the designer HTML as an xform:xtext tag whose
 * htmlElementProperties carry the expression and the calculation settings. Only begin elements are
 * handled. Each begin element first writes a scriptlet that includes calculation_script.js in
 * read-only status. For tag nodes it then writes the xtext tag and a link, wrapped in
 * xform:editShow, that calls XForm_CalculationDoAction.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 计算公式控件解析器
 *
 */
@ParseAnnotation(acceptType = "calculation")
public class PdaCalculationControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context) throws Exception {
        StringBuilder jsp = context.getJsp();

        // End and other elements write nothing.
        for (ParseElement e : elem) {
            if (e.isBegin()) {
                Node node = e.getNode();
                this.start(node, jsp);
            }
        }
        return true;
    }

    public void start(Node node, StringBuilder jsp) throws ParserException {
        // 只读状态下引入计算公式脚本
        jsp.append(this.getIncludeFileConditionStr());
        // The include string is appended before this check, so it is written even when the node is
        // not a TagNode and no xtext follows.
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            String expression = tagNode.getAttribute("expression_id");
            // A missing expression_id becomes empty, so the replace below never runs on null.
            if (expression == null) {
                expression = "";
            }
            // Undoes HTML escaping of ampersands, so a&amp;&amp;b becomes a&&b before it is placed
            // inside single quotes.
            expression = expression.replaceAll("&amp;", "&");
            String mode = tagNode.getAttribute("expression_mode");
            // Only the exact mode isRow sets this flag; any other or missing mode writes
            // isRow='false'.
            boolean isRow = "isRow".equals(mode);
            // Defaults to true: only an attribute of exactly false turns automatic calculation
            // off.
            boolean autoCalculate = !"false".equals(tagNode
                    .getAttribute("autoCalculate"));
            String scale = tagNode.getAttribute("scale");
            jsp.append("<xform:xtext");
            // 设置字段名属性
            TagNodeUtils.setProperty(jsp, tagNode);
            // 设置样式参数
            TagNodeUtils.setStyle(jsp, tagNode);
            // 设置只读
            TagNodeUtils.setReadOnly(jsp, tagNode);
            // 编辑状态下的只读样式
            TagNodeUtils.setAttribute(jsp, "editReadOnlyStyle", "inputsgl");
            // 指定数值控件默认Double型
            String dataType = tagNode.getAttribute("dataType");
            // When StringUtil.isNull reports dataType as unset, Double is written; otherwise the
            // attribute is passed through.
            TagNodeUtils.setAttribute(
                    jsp,
                    "dataType",
                    StringUtil.isNull(dataType) ? "Double" : dataType);
            // 标题
            TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
            jsp.append(" isLoadDataDict=\"false\"");
            // The pairs below use single quotes because they sit inside this double-quoted value,
            // which closes with the quote written just before />.
            jsp.append(" htmlElementProperties=\"");
            jsp.append(" calculation='true'");
            jsp.append(" isRow='").append(isRow).append("'");
            jsp.append(" expression='").append(expression).append("'");
            jsp.append(" autoCalculate='").append(autoCalculate)
                    .append("'");
            // The attribute is appended as returned, and StringBuilder writes an absent value as
            // the text null.
            jsp.append(" thousandShow='").append(tagNode.getAttribute("thousandShow"))
                    .append("'");
            // scale is optional and is written only when set, unlike thousandShow.
            if(StringUtil.isNotNull(scale)){
                jsp.append(" scale='").append(scale).append("'");
            }
            jsp.append("\" />");
            jsp.append(this.getShowBtnConditionStr());
        }
    }

    /**
     * 获取<script>条件串
     *
     * @return
     */
    private String getIncludeFileConditionStr() {
        // The scriptlet checks the request attribute SysForm.base.showStatus at render time and
        // includes the script only when it equals readOnly; the script path is relative to the
        // page.
        String condition = "\r\n"
                + "\t<%if (\"readOnly\".equals(request.getAttribute(\"SysForm.base.showStatus\"))) {%>\r\n"
                + "\t\t\t<script>Com_IncludeFile('calculation_script.js','../sys/xform/designer/calculation/');</script>\r\n"
                + "\t<%}%>\r\n";
        return condition;
    }

    /**
     * 获取<a>条件串
     *
     * @return
     */
    private String getShowBtnConditionStr() {
        // The link text comes from the message key
        // sys-xform:SysFormTemplateCalculationControl.calculation, and a click passes the anchor
        // itself to XForm_CalculationDoAction.
        String condition = "<xform:editShow>"
                + "<a href=\"javascript:void(0);\" "
                + "onclick=\"XForm_CalculationDoAction(this);\">"
                + "<kmss:message key=\"sys-xform:SysFormTemplateCalculationControl.calculation\" />" + "</a>"
                + "</xform:editShow>";
        return condition;
    }
}
