/*
 * Turns a select element into an xform:select JSP tag for the PDA form, with one
 * xform:simpleDataSource child per option. parse walks the element's nodes and sends begin, end
 * and other nodes alike through doParse. doParse writes output only for a SelectTag and ignores
 * every other node. Option texts and values come from the tag's semicolon-separated items and
 * itemValues attributes and are paired by position. Output goes into the context's shared JSP
 * buffer.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlparser.Node;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;

/**
 * 选择控件
 * 
 */
@ParseAnnotation(acceptType = "select")
public class PdaSelectControl implements ParseHandler {
    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
        // Output is appended straight to the context's shared buffer, so the order of the appends
        // is the order of the generated JSP.
        StringBuilder jsp = context.getJsp();
        for (ParseElement e : elem) {
            Node node = e.getNode();
            if (e.isBegin()) {
                start(node, jsp);
            } else if (e.isEnd()) {
                end(node, jsp);
            } else {
                filter(node, jsp);
            }
        }
        return true;
    }

    private void doParse(Node node, StringBuilder jsp)
            throws ParserException {
        // Only a SelectTag produces output. Because start, end and filter all land here, a select
        // is rendered wherever it appears in the element.
        if (node instanceof SelectTag) {
            SelectTag select = (SelectTag) node;
            jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append("<xform:select ");
            TagNodeUtils.setProperty(jsp, select);
            TagNodeUtils.setTitleAndSubject(jsp, select.getAttribute("label"));
            TagNodeUtils.setAttribute(jsp, "required", select);
            // Every select gets a please-select entry and sends value changes to __xformDispatch,
            // whatever the source tag says.
            TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "true");
            TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
            jsp.append(">");
            String items = select.getAttribute("items");// 显示值
            // Unescape before splitting: an entity such as "&amp;" holds a semicolon and would
            // otherwise be cut into two options.
            items = StringEscapeUtils.unescapeHtml(items);// 解决显示值转义
            String itemValues = select.getAttribute("itemValues");// 实际值
            itemValues = StringEscapeUtils.unescapeHtml(itemValues);// 解决实际值转义
            String[] texts = items.split(";");// 使用分号分隔
            // An absent or empty itemValues yields no values, so every option falls back to its
            // display text below.
            String[] values = itemValues == null || itemValues.length() == 0 ? new String[0] : itemValues.split(";");// 使用分号分隔
            for (int i = 0; i < texts.length; i++) {
                // Values pair with texts by index. With items Red;Green;Blue and itemValues r;g,
                // the options are r/Red, g/Green and Blue/Blue. Values beyond the number of texts
                // are ignored.
                String value = i < values.length ? values[i] : texts[i];// 可能不存在实际值,则使用显示值
                jsp.append("\r\n").append(TagNodeUtils.getElementTab());
                jsp.append("<xform:simpleDataSource ");
                TagNodeUtils.setAttribute(jsp, "value", value);
                // 设置显示值
                jsp.append(">").append(StringUtil.XMLEscape(texts[i]));
                jsp.append("</xform:simpleDataSource>");
            }
            jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append("</xform:select>").append("\r\n");
        }
    }

    public void end(Node node, StringBuilder jsp) throws ParserException {
        doParse(node, jsp);
    }

    public void filter(Node node, StringBuilder jsp) throws ParserException {
        doParse(node, jsp);
    }

    public void start(Node node, StringBuilder jsp) throws ParserException {
        doParse(node, jsp);
    }
}
