/*
 * Turns a designer select element into an xform:select JSP tag, either as a standalone control
 * through parse or inside a details table through parseDetailsTable. Both entry points store the
 * element's fd_values in a field and hand the node to TagNodeUtils, which calls back start, filter
 * or end. Each of those callbacks routes to doParse, which does work only for a SelectTag. There
 * it decodes fd_values into JSON for the data type, makes the width automatic and the height
 * follow the font size, and writes the wrapper, the xform:select tag with its language data
 * source, and the closing markup.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

public class SysFormTemplateSelectControl implements ISysFormTemplateControl,
        FilterAction, ISysFormTemplateDetailsTableControl {

    /**
     * This holds the raw fd_values of the select being parsed. It is set in parse and
     * parseDetailsTable and read by the filter callbacks, so one instance serves one select at a
     * time.
     */
    private String fdValues = "";

    /**
     * Returns true only for a tag node of type select, telling the caller the node was consumed;
     * fixRequired runs on the node before filterNode triggers the callbacks that read its
     * attributes.
     */
    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
            List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("select", tagNode)) {
                fdValues = tagNode.getAttribute("fd_values");
                TagNodeUtils.fixRequired(tagNode);
                TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                return true;
            }
        }
        return false;
    }

    private void doParse(Node node, StringBuilder jsp) throws ParserException {
        if (node instanceof SelectTag) {
            SelectTag select = (SelectTag) node;
            JSONObject fd_values = new JSONObject();
            if (StringUtil.isNotNull(fdValues)) {
                // Both entity forms of a line break are first turned into an escaped <br>, so the
                // unescape that follows yields a literal <br> in the JSON text instead of a raw
                // newline. '&#13;&#10;' is replaced before '&#10;' so a CRLF pair becomes one <br>
                // rather than a stray '&#13;' plus one.
                String tem_value = fdValues
                        .replaceAll("&#13;&#10;", HtmlUtils.htmlEscape("<br>"))
                        .replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
                tem_value = HtmlUtils.htmlUnescape(tem_value);
                fd_values = JSONObject.fromObject(tem_value);
            }
            // With no fd_values the JSON object stays empty and dataType falls back to 'string'.
            String dataType = fd_values.optString("dataType", "string");
            // The style is taken from parent_style, which parseDetailsTable copies onto each
            // select from the outer tag before doParse runs.
            select.setAttribute("style", select.getAttribute("parent_style"));
            jsp.append("\r\n")
                    .append(TagNodeUtils.getElementTab())
                            .append(
                                    TagNodeUtils.buildControlWrapHTMLBegin(
                                            select.getAttribute("id"),
                                            "xform_select", "select"));
            jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append("<xform:select ");
            TagNodeUtils.setProperty(jsp, select);
            String style = select.getAttribute("style");
            //--宽度自适应
            Pattern p = Pattern
                    .compile("\\w*(?i)width\\s*:(\\s*\\d+px)\\s*(;)?\\w*");
            Matcher m = p.matcher(style);
            if (m.find() && m.groupCount() >= 1) {
                style = style.replace(m.group(1), "auto");
            }
            //高度自适应
            Pattern fontSizePattern = Pattern
                    .compile("\\w*((?i)font-size\\s*:\\s*(\\d+)px\\s*(;)?)\\w*");
            Matcher fontSizeMatch = fontSizePattern.matcher(style);
            if (fontSizeMatch.find() && fontSizeMatch.groupCount() >= 2) {
                String fontSizeStr = fontSizeMatch.group(2);
                if (StringUtil.isNotNull(fontSizeStr)) {
                    fontSizeStr = fontSizeStr.replace("px", "");
                    String height = String.valueOf(Integer.valueOf(fontSizeStr) + 8);
                    style += "height: " + height + "px;line-height: " + height + "px;";
                }
            }

            TagNodeUtils.setStyle(jsp, style);
            TagNodeUtils.setAttribute(jsp, "className",
                    select.getAttribute("parent_class"));
            // Title and subject are an EL expression built from the select's id and evaluated when
            // the JSP runs, not a fixed string.
            TagNodeUtils.setTitleAndSubject(jsp,
                    new StringBuilder("${xform:subject('").append(
                            select.getAttribute("id")).append("','label')}").toString());
            TagNodeUtils.setAttribute(jsp, "required", select);
            TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "true");
            TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
            // dataType and isUseXForm sit inside one double-quoted htmlElementProperties value, so
            // the inner values use single quotes.
            jsp.append(" htmlElementProperties=\"");
            jsp.append(new StringBuilder(" dataType='")
                    .append(dataType).append("'").toString());
            jsp.append(" isUseXForm='true'\"");
            jsp.append(">");
            jsp.append("\r\n").append("<xform:langDataSource>");
            jsp.append(new StringBuilder(
                    "<xform:lang id='").append(
                            select.getAttribute("id")).append("' option='items'/>").toString());
            jsp.append("</xform:langDataSource>");
            jsp.append("\r\n");
            jsp.append(TagNodeUtils.getElementTab()).append("</xform:select>")
                    .append("\r\n");
            jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
            jsp.append(TagNodeUtils.buildControlIsMarkHtml(select));
        }
    }

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {
        // The node's own HTML is copied first; doParse then adds output only if this node is a
        // SelectTag.
        jsp.append(node.toHtml()).append("\r\n");
        doParse(node, jsp);
    }

    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {
        doParse(node, jsp);
    }

    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        if (node instanceof TagNode) {
            TagNodeUtils.removeDesignAttrs((TagNode) node);
        }
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append(node.toHtml());
        doParse(node, jsp);
    }

    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer,
            StringBuilder templateJsp, String idPrefix,
            final List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("select", tagNode)) {
                // Style and class are read once from the outer tag, before the loop, and set on
                // each select as parent_style and parent_class, which doParse turns into the style
                // and className attributes.
                final String parent_style = tagNode.getAttribute("style");
                final String parent_class = tagNode.getAttribute("class");
                fdValues = tagNode.getAttribute("fd_values");
                TagNodeUtils.loopForDetailsTable(this, tagNode, lexer,
                        templateJsp, idPrefix, controls, new LoopAction() {
                            @Override
                            public boolean action(Node aTagNode, Lexer lexer,
                                    StringBuilder jsp,
                                    List<ISysFormTemplateControl> controls)
                                    throws Exception {
                                if (aTagNode instanceof SelectTag) {
                                    SelectTag select = (SelectTag) aTagNode;
                                    select.setAttribute("parent_style",
                                            parent_style);
                                    select.setAttribute("parent_class",
                                            parent_class);
                                    // The id gets the details-table prefix before doParse, so the
                                    // wrapper, subject and language entries built from it all use
                                    // the prefixed id.
                                    TagNodeUtils.setDetailsTableId(idPrefix,
                                            select);
                                    doParse(aTagNode, jsp);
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
