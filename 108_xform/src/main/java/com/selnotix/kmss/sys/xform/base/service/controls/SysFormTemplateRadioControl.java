/*
 * Converts a designer radio-group tag of type inputRadio into an xform:radio JSP tag, for the main
 * form and for details tables. parse and parseDetailsTable first store the tag's raw fd_values
 * string in a field, then walk the tag's content. parse walks it through TagNodeUtils.filterNode
 * with this as the FilterAction; parseDetailsTable uses loopForDetailsTable with an inner
 * LoopAction. Radio inputs found in the walk go to doParse, which decodes the stored fd_values and
 * writes the wrapped xform:radio markup. start and end rewrite a table element as a div and echo
 * other nodes.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.ParserException;
import org.springframework.web.util.HtmlUtils;

public class SysFormTemplateRadioControl implements ISysFormTemplateControl,
        FilterAction, ISysFormTemplateDetailsTableControl {

    /**
     * Raw fd_values of the tag being parsed, set before the walk so doParse, reached later from
     * the callbacks, can decode it; null or empty means no JSON settings.
     */
    private String fdValues = "";

    /**
     * Matches an input whose type is radio in any letter case and whose items attribute is
     * non-empty; everything else returns false.
     */
    private boolean isRadio(Node node) {
        if (node instanceof InputTag) {
            InputTag radio = (InputTag) node;
            if (("radio").equalsIgnoreCase(radio.getAttribute("type"))) {
                if (StringUtil.isNotNull(radio.getAttribute("items"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
            List<ISysFormTemplateControl> controls) throws Exception {

        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (!(TagNodeUtils.isType("inputRadio", tagNode))) {
                return false;
            }
            fdValues = tagNode.getAttribute("fd_values");
            // 去除设计上的样式等属性
            TagNodeUtils.removeDesignAttrs(tagNode);
            TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
            return true;
        }
        return false;
    }

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {
        // Pairs with start: a closing table tag becomes the closing div for the div written in
        // place of the table, and any other end node is echoed unchanged. The extra line break is
        // written in both cases.
        if (node.toHtml().trim().toLowerCase().equals("</table>")) {
            jsp.append("</div>").append("\r\n");

        } else {
            jsp.append(node.toHtml()).append("\r\n");
        }
        jsp.append("\r\n");
    }

    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {
        // Only radio inputs with items are converted; other nodes reaching filter produce no
        // output here.
        if (isRadio(node)) {
            doParse(node, jsp);
        }
    }

    private void doParse(Node node, StringBuilder jsp) throws ParserException {

        InputTag radio = (InputTag) node;
        // Starts empty so that dataType falls back to string when fd_values is missing.
        JSONObject fd_values = new JSONObject();
        if (StringUtil.isNotNull(fdValues)) {
            // Same decoding as the QR-code control: encoded line breaks end up as a literal <br>,
            // so a value a&#10;b turns into a<br>b inside the JSON.
            String tem_value = fdValues.replaceAll("&#13;&#10;",
                    HtmlUtils.htmlEscape("<br>")).replaceAll("&#10;", HtmlUtils.htmlEscape("<br>"));
            tem_value = HtmlUtils.htmlUnescape(tem_value);
            fd_values = JSONObject.fromObject(tem_value);
        }
        // Example: with no dataType key, or no fd_values at all, dataType is string.
        String dataType = fd_values.optString("dataType", "string");
        String items = radio.getAttribute("items");
        items = StringEscapeUtils.unescapeHtml(items);
        String itemValues = radio.getAttribute("itemValues");
        itemValues = StringEscapeUtils.unescapeHtml(itemValues);
        String width = radio.getAttribute("pWidth");
        if (StringUtil.isNotNull(width) && width.indexOf("%") == -1) {
            width = width + "px";
        }
        // 绘制开始标识
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append(TagNodeUtils.buildControlWrapHTMLBegin(
                        radio.getAttribute("id"), "xform_radio", "radio"));

        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append("<xform:radio ");
        // These calls add attributes to the still-open xform:radio start tag; onValueChange is
        // always __xformDispatch.
        TagNodeUtils.setProperty(jsp, radio);
        TagNodeUtils.setAttribute(jsp, "alignment", radio);
        TagNodeUtils.setAttribute(jsp, "required", radio);
        TagNodeUtils.setTitleAndSubject(jsp,
                "${xform:subject('" + radio.getAttribute("id") + "','label')}");
        TagNodeUtils.setAttribute(jsp, "onValueChange",
                "__xformDispatch");
        // dataType travels inside htmlElementProperties as a single-quoted value; for the default
        // this writes htmlElementProperties=" dataType='string'".
        jsp.append(" htmlElementProperties=\"");
        jsp.append(" dataType='" + dataType + "'\"");

        jsp.append(">");

        // The option texts are supplied by a lang data source keyed by the control id with option
        // items.
        jsp.append("\r\n").append("<xform:langDataSource>");
        jsp.append("<xform:lang id='" + radio.getAttribute("id") + "' option='items'/>");
        jsp.append("</xform:langDataSource>");

        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append("</xform:radio>");
        // 绘制结束符
        jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
        // 用于判断是否设置了非空为是为绘制必填标识
        jsp.append(TagNodeUtils.buildControlIsMarkHtml(radio));
    }

    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        // A table is replaced by an opening div carrying only its class, style and fd_type, which
        // end later closes. An absent attribute is concatenated as the text null.
        if (node instanceof TableTag) {
            String html = "";
            TableTag tableNode = (TableTag) node;
            html += "<div ";
            html += " class=\"" + tableNode.getAttribute("class") + "\"";
            html += " style=\"" + tableNode.getAttribute("style") + "\"";
            html += " fd_type=\"" + tableNode.getAttribute("fd_type") + "\"";
            html += ">";
            jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append(html);
        } else {
            // Any other start node is echoed unchanged.
            jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append(node.toHtml());
        }
    }

    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer,
            StringBuilder templateJsp, String idPrefix,
            List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (!(TagNodeUtils.isType("inputRadio", tagNode))) {
                return false;
            }
            // Stored before the loop so the inner action's doParse sees this tag's settings.
            fdValues = tagNode.getAttribute("fd_values");
            TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp,
                    idPrefix, controls, new LoopAction() {
                        @Override
                        public boolean action(Node aTagNode, Lexer lexer,
                                StringBuilder jsp,
                                List<ISysFormTemplateControl> controls)
                                throws Exception {
                            if (isRadio(aTagNode)) {
                                InputTag radio = (InputTag) aTagNode;
                                // setDetailsTableId runs on the radio, with the table's prefix,
                                // before doParse reads its id.
                                TagNodeUtils.setDetailsTableId(idPrefix, radio);
                                doParse(aTagNode, jsp);
                            }
                            // Returns false whether or not a radio was handled.
                            return false;
                        }
                    });
            return true;
        }
        return false;
    }

}
