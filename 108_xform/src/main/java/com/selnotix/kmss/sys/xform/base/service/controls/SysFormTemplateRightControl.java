/*
 * Turns a "right" designer tag into an xformflag/xform:right block whose attributes come from
 * configuration cells inside the tag, and whose body is the remaining content rendered by the
 * other controls. doParse first writes the opening text. parseRightConfig then reads ahead with
 * the lexer, turning readerCell, modeCell and defaultCell tags into readerIds, mode_ and def_
 * attributes. It stops at a form-design tag or at the matching close tag. After the opening tag is
 * closed, TagNodeUtils.loopDoParse offers each following node to the control list, using
 * parseDetailsTable when inside a detail table. It also echoes table-structure tags that no
 * control claimed. Attributes can only be appended between start and endStart.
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

public class SysFormTemplateRightControl
        implements ISysFormTemplateControl, ISysFormTemplateDetailsTableControl {
    /**
     * Used only for debug messages at the start and end of the block and for each copied
     * attribute.
     */
    private static final Log log = LogFactory
            .getLog(SysFormTemplateRightControl.class);

    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
                         List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("right", tagNode)) {
                doParse(tagNode, lexer, jsp, controls, false, null);
                return true;
            }
        }
        return false;
    }

    /**
     * isDetail picks which control entry point handles inner nodes. tableId is the detail-table id
     * prefix passed on to them and is null outside a table.
     */
    private void doParse(TagNode tagNode, Lexer lexer, final StringBuilder jsp,
                         final List<ISysFormTemplateControl> controls, final boolean isDetail,
                         final String tableId) throws Exception {
        String tagName = tagNode.getTagName();// right标签名称
        // 开始标签
        start(tagNode, jsp);
        // 提取readerCell、modeCell、defaultCell的配置并转换为属性
        Node node = parseRightConfig(tagNode, lexer, jsp);
        // 结束start标签
        endStart(jsp);
        // Resumes from the node where the lookahead stopped. It returns the node where the loop
        // ended, which end receives.
        node = TagNodeUtils.loopDoParse(tagName, node, lexer, jsp,
                new LoopAction() {
                    @Override
                    public boolean action(Node tagNode, Lexer lexer,
                                          StringBuilder jsp, List<ISysFormTemplateControl> controls)
                            throws Exception {
                        // Controls are tried in list order, and the first one that returns true
                        // claims the node.
                        for (ISysFormTemplateControl control : controls) {
                            if (isDetail) {
                                if (control instanceof ISysFormTemplateDetailsTableControl) {
                                    ISysFormTemplateDetailsTableControl c = (ISysFormTemplateDetailsTableControl) control;
                                    if (c.parseDetailsTable(tagNode, lexer, jsp,
                                            tableId, controls)) {
                                        return true;
                                    }
                                }
                            } else {
                                if (control.parse(tagNode, lexer, jsp, controls)) {
                                    return true;
                                }

                            }
                        }
                        // An unclaimed tag whose name is one of these table elements is written as
                        // its own HTML, so the table layout survives inside the block. Other
                        // unclaimed nodes are not written here, and false is returned either way.
                        String tableFeatures = "table;caption;col;colgroup;thead;tbody;tfoot;th;tr;td";
                        if (tagNode instanceof TagNode) {
                            TagNode node = (TagNode) tagNode;
                            String tagName = node.getTagName();
                            // Wrapping both sides in semicolons matches whole names only: "TD"
                            // finds ";td;", but "t" finds nothing.
                            if ((";" + tableFeatures + ";")
                                    .indexOf(";" + tagName.toLowerCase() + ";") > -1) {
                                jsp.append(node.toHtml());
                            }
                        }
                        return false;
                    }

                }, controls);
        // 结束end标签
        end(node, jsp);
    }

    /**
     * Closes both xform:right and the xformflag wrapper opened by start; the node is not read.
     */
    private final void end(Node node, StringBuilder jsp)
            throws ParserException {
        if (log.isDebugEnabled()) {
            log.debug("权限标签结束！");
        }
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append("</xform:right></xformflag>").append("\r\n");
    }

    private final void start(Node node, StringBuilder jsp)
            throws ParserException {
        if (log.isDebugEnabled()) {
            log.debug("权限标签开始...");
        }
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append("<xformflag flagtype='xform_right'><xform:right ");
    }

    private final void endStart(StringBuilder jsp) {
        jsp.append(">");
    }

    /**
     * Chooses by exact class. readerIds is copied only when non-empty, a modeCell contributes
     * mode_ attributes, a defaultCell contributes def_ attributes, and other classes add nothing.
     */
    private final void doParseRightConfig(TagNode node, StringBuilder jsp)
            throws ParserException {
        String className = node.getAttribute("class");
        if ("readerCell".equals(className)) {
            String readerIds = node.getAttribute("readerIds");
            if (StringUtil.isNotNull(readerIds)) {
                jsp.append(" readerIds=\"").append(readerIds).append("\" ");
            }
        } else if ("modeCell".equals(className)) {
            appendAttrs("mode_", node.getAttributesEx(), jsp);
        } else if ("defaultCell".equals(className)) {
            appendAttrs("def_", node.getAttributesEx(), jsp);
        }
    }

    /**
     * A lowercase n right after mode_ or def_ is upper-cased, e.g. "mode_nodeX" becomes
     * "mode_NodeX". An attribute is copied only when its value is non-empty and its name starts
     * with the prefix in its given, upper or lower case. A def_ attribute on a modeCell is renamed
     * but then fails the prefix check, so it is not copied.
     */
    private final void appendAttrs(String prefix, List<?> attrs,
                                   StringBuilder jsp) {
        String prefixLo = prefix.toLowerCase();
        String prefixUp = prefix.toUpperCase();
        for (Iterator<?> it = attrs.iterator(); it.hasNext(); ) {
            Attribute attr = (Attribute) it.next();
            String name = attr.getName();
            if (StringUtil.isNotNull(name) && name.startsWith("mode_n")) {
                name = name.replace("mode_n", "mode_N");
            } else if (StringUtil.isNotNull(name) && name.startsWith("def_n")) {
                name = name.replace("def_n", "def_N");
            }
            String value = attr.getValue();
            if (StringUtil.isNotNull(value) && (name.startsWith(prefix)
                    || name.startsWith(prefixUp) || name.startsWith(prefixLo))) {
                TagNodeUtils.setAttribute(jsp, name, value);
                if (log.isDebugEnabled()) {
                    log.debug(
                            "设置属性 " + name + " = " + value);
                }
            }
        }
    }

    /**
     * index is the nesting depth of the right tag's name, starting at 1 for the tag itself.
     * htmlparser's getTagName returns upper case, so each node's HTML is upper-cased before the
     * comparison. For tag DIV, "<div>" raises the depth to 2, "</div>" lowers it to 1, and a
     * second "</div>" reaches 0 and stops. Returns null if the lexer runs out first.
     */
    private final Node parseRightConfig(TagNode tagNode, Lexer lexer,
                                        StringBuilder jsp) throws ParserException {
        Node node = tagNode;
        int index = 1;
        String tagName = tagNode.getTagName();
        String start = "<" + tagName;
        String end = "</" + tagName;
        while ((node = lexer.nextNode()) != null) {
            if (node instanceof TagNode) {
                TagNode tNode = (TagNode) node;
                // A form-design tag ends the lookahead before its config is read; that node is
                // returned so the loop renders it.
                if (TagNodeUtils.isFormDesign(tNode)) {
                    break;
                }
                doParseRightConfig(tNode, jsp);
            }
            String html = node.toHtml().toUpperCase();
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

    /**
     * idPrefix becomes tableId, so every inner control is parsed through its detail-table entry
     * point.
     */
    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer,
                                     StringBuilder templateJsp, String idPrefix,
                                     List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("right", tagNode)) {
                doParse(tagNode, lexer, templateJsp, controls, true, idPrefix);
                return true;
            }
        }
        return false;
    }

}
