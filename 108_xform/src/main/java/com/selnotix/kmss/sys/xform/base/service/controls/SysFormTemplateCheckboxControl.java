/*
 * Turns a designer checkbox input (type checkbox with an items attribute) into an xform:checkbox
 * JSP tag inside a control wrapper. In a normal form, parse matches an inputCheckbox element,
 * strips its design attributes and hands it to TagNodeUtils.filterNode with this object as the
 * FilterAction. The start, filter and end callbacks all write to the same StringBuilder. Inside a
 * details table, parseDetailsTable runs the element through a LoopAction instead, which applies
 * the details-table id prefix before the same doParse.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

/**
 * 表单组件：复选框控件
 *
 */
public class SysFormTemplateCheckboxControl implements ISysFormTemplateControl,
        FilterAction, ISysFormTemplateDetailsTableControl {
    /**
     * 是否是复选框
     * @param node
     * @return
     */
    private boolean isCheckbox(Node node) {
        // A node qualifies only if it is an input whose type is checkbox, in any letter case, and
        // whose items attribute is not null; other nodes return false, including checkbox inputs
        // without items.
        if (node instanceof InputTag) {
            InputTag checkbox = (InputTag) node;
            if ("checkbox".equalsIgnoreCase(checkbox.getAttribute("type"))
                    && StringUtil.isNotNull(checkbox.getAttribute("items"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
                         List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            // Returning true tells the caller that this control consumed the element; false lets
            // the caller offer it to the next control.
            if (TagNodeUtils.isType("inputCheckbox", tagNode)) {
                TagNodeUtils.removeDesignAttrs(tagNode);
                TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                return true;
            }
        }
        return false;
    }

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {
        // Echoes the closing node's HTML followed by two line breaks, with no element tab before
        // it.
        jsp.append(node.toHtml()).append("\r\n");
        jsp.append("\r\n");
    }

    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {
        // Nodes that are not checkbox inputs with items are not written here at all.
        if (isCheckbox(node)) {
            doParse(node, jsp);
        }
    }

    private void doParse(Node node, StringBuilder jsp) throws ParserException {
        InputTag checkbox = (InputTag) node;
        // 复选框内容
        String items = checkbox.getAttribute("items");
        // items and itemValues are stored HTML-escaped in the designer markup and are unescaped
        // here, so "a&amp;b" becomes "a&b".
        items = StringEscapeUtils.unescapeHtml(items);
        // 复选框选项值
        String itemValues = checkbox.getAttribute("itemValues");
        itemValues = StringEscapeUtils.unescapeHtml(itemValues);

        items.split(";");

        // 复选框宽度，未带百分号时补上px
        String width = checkbox.getAttribute("pWidth");
        if (StringUtil.isNotNull(width) && width.indexOf("%") == -1) {
            width += "px";
        }
        jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
                TagNodeUtils.buildControlWrapHTMLBegin(checkbox.getAttribute("id"),
                        "xform_checkbox", "checkbox"));

        jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
                "<xform:checkbox ");

        // The source tag's properties are copied first, then dataType is written as String
        // whatever the source says, and change events are routed to __xformDispatch.
        TagNodeUtils.setProperty(jsp, checkbox);
        // 插入默认属性
        TagNodeUtils.setAttribute(jsp, "dataType", "String");
        TagNodeUtils.setAttribute(jsp, "alignment", checkbox);
        TagNodeUtils.setAttribute(jsp, "required", checkbox);
        // The title is an EL expression resolved at render time; for the id fd_1 it reads
        // ${xform:subject('fd_1','label')}.
        TagNodeUtils.setTitleAndSubject(jsp, "${xform:subject('"
                + checkbox.getAttribute("id") + "','label')}");
        TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
        jsp.append(">");
        // The option labels are not inlined; the langDataSource points at the items option of this
        // control's id.
        jsp.append("\r\n").append("<xform:langDataSource>");
        jsp.append("<xform:lang id='" + checkbox.getAttribute("id")
                + "' option='items'/>");
        jsp.append("</xform:langDataSource>");
        jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
                "</xform:checkbox>");
        jsp.append("\r\n").append(
                TagNodeUtils.buildControlWrapHTMLEnd());
        // 创建标记对象
        jsp.append(TagNodeUtils.buildControlIsMarkHtml(checkbox));
    }

    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        // Writes the opening node, indented by the element tab, before filter handles the inner
        // nodes.
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append(node.toHtml());
    }

    @Override
    public boolean parseDetailsTable(Node node, final Lexer lexer,
                                     final StringBuilder templateJsp, final String idPrefix,
                                     final List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            final TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("inputCheckbox", tagNode)) {
                TagNodeUtils.loopForDetailsTable(
                        this, tagNode, lexer, templateJsp, idPrefix,
                        controls, new LoopAction() {
                            @Override
                            public boolean action(Node aTagNode, Lexer lexer,
                                                  StringBuilder jsp, List<ISysFormTemplateControl> controls)
                                    throws Exception {

                                // Nodes that are not checkboxes are skipped, and the action
                                // returns false whether or not it converted the node.
                                if (isCheckbox(aTagNode)) {
                                    InputTag checkbox = (InputTag) aTagNode;
                                    // This runs before doParse, so any change it makes to the
                                    // tag's attributes is what doParse reads.
                                    TagNodeUtils.setDetailsTableId(
                                            idPrefix, checkbox);
                                    doParse(aTagNode, jsp);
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
