/*
 * Renders a composite designer element as a control wrapper whose children are converted by the
 * other registered controls. doParse opens the wrapper and uses parseCompositeCfg to move the
 * lexer past the composite's own configuration markup. It then lets TagNodeUtils.loopDoParse feed
 * each following node to a LoopAction, which offers it to the controls in list order until one
 * accepts, and finally closes the wrapper. parse runs this in normal mode. parseDetailsTable
 * applies the details-table id prefix and runs it in detail mode, where only details-table
 * controls are asked and the prefix is passed on to them.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * 表单组件：组合控件
 *
 */
public class SysFormTemplateCompositeControl implements ISysFormTemplateControl,
        ISysFormTemplateDetailsTableControl {

    private static final Log log = LogFactory
            .getLog(SysFormTemplateDivControl.class);

    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
                         List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("composite", tagNode)) {
                // false and null select normal mode, in which children go through plain parse with
                // no table id.
                doParse(tagNode, lexer, jsp, controls, false, null);
                return true;
            }
        }
        return false;
    }

    private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp,
            final List<ISysFormTemplateControl> controls,
            final boolean isDetail, final String tableId) throws Exception {
        TagNode aTagNode = tagNode;

        String tagName = aTagNode.getTagName();
        start(aTagNode, jsp);

        // 解析组合控件配置标签
        Node node = parseCompositeCfg(aTagNode, lexer, jsp);

        // endStart writes nothing, so the child output follows directly after the wrapper opening
        // written by start.
        endStart(jsp);

        // 逐个交给子控件解析，明细表内使用明细表解析方式
        node = TagNodeUtils.loopDoParse(tagName, node, lexer, jsp,
                new LoopAction() {
                    @Override
                    public boolean action(Node aTagNode, Lexer lexer,
                            StringBuilder jsp,
                            List<ISysFormTemplateControl> controls)
                            throws Exception {
                        // Controls are tried in list order and the first one that returns true
                        // wins; if none accepts the node, false is returned.
                        for (ISysFormTemplateControl control : controls) {
                            if (isDetail) {
                                // In detail mode, controls that do not implement the details-table
                                // interface are never asked.
                                if (control instanceof ISysFormTemplateDetailsTableControl) {
                                    ISysFormTemplateDetailsTableControl c = (ISysFormTemplateDetailsTableControl) control;
                                    if (c.parseDetailsTable(
                                            aTagNode, lexer, jsp, tableId,
                                            controls)) {
                                        return true;
                                    }
                                }
                            } else {
                                if (control.parse(
                                        aTagNode, lexer, jsp, controls)) {
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                }, controls);

        end(node, jsp);
    }

    private final void end(Node node, StringBuilder jsp) throws ParserException {
        // Closes the wrapper that start opened; the node argument is not read.
        jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
    }

    private final void start(Node node, StringBuilder jsp)
            throws ParserException {
        // Only a tag node opens a wrapper; its id attribute is passed along, with composite given
        // for both remaining arguments.
        if (node instanceof TagNode) {
            String id = ((TagNode) node).getAttribute("id");
            jsp.append("\r\n")
                    .append(TagNodeUtils.getElementTab())
                    .append(TagNodeUtils.buildControlWrapHTMLBegin(id,
                            "composite", "composite"));
        }
    }

    private final void endStart(StringBuilder jsp) {

    }

    private final void appendAttrs(String prefix, List<?> attrs, StringBuilder jsp) {
        // 定义前缀
        String prefixLo = prefix.toLowerCase();
        String prefixUp = prefix.toUpperCase();

        Iterator<?> it = attrs.iterator();
        while (it.hasNext()) {
            Attribute attr = (Attribute) it.next();
            String name = attr.getName();
            String value = attr.getValue();
            if (StringUtil.isNotNull(value)
                    && (name.startsWith(prefix) || name.startsWith(prefixUp)
                            || name.startsWith(prefixLo))) {
                TagNodeUtils.setAttribute(jsp, name, value);
            }
        }
    }

    private final Node parseCompositeCfg(TagNode tagNode, Lexer lexer,
            StringBuilder jsp) throws ParserException {
        Node node = tagNode;
        // index counts the open composite tags, starting at 1 for the tag already read. Example
        // with tag name DIV: reading <div>, </div>, </div> moves it to 2, 1 and then 0, and the
        // last closing node is returned.
        int index = 1;
        String tagName = tagNode.getTagName();
        String start = "<" + tagName;
        String end = "</" + tagName;
        while ((node = lexer.nextNode()) != null) {
            // 遇到表单设计组件则返回
            if (node instanceof TagNode) {
                TagNode tNode = (TagNode) node;
                // A form-design tag ends the configuration section at once, before nesting is
                // checked, and becomes the first node handed to the children.
                if (TagNodeUtils.isFormDesign(tNode)) {
                    return node;
                }
            }
            String html = node.toHtml().toUpperCase();
            // html与组件名称相同，则表示嵌套标签，index加1
            if (html.startsWith(start)) {
                index++;
            } else if (html.startsWith(end)) {
                index--;
            }
            if (index == 0) {
                break;
            }

        }
        return node;
    }

    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer,
            StringBuilder templateJsp, String idPrefix,
            List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("composite", tagNode)) {
                // The prefix is applied to the composite tag before doParse, so start reads the id
                // after setDetailsTableId has run.
                TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
                doParse(tagNode, lexer, templateJsp, controls, true, idPrefix);
                return true;
            }
        }
        return false;
    }

}
