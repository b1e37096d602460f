/*
 * Converts a relation select into an xform:xselect tag followed by script includes for the
 * relation runtime. The tag's htmlElementProperties carry the select's id, its input and output
 * parameters, and a source/key pair. Begin, end and inner elements all go to doParse, which writes
 * output only for SelectTag nodes, so any other node in the element is dropped.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import org.htmlparser.Node;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.util.ParserException;

/**
 * 关联下拉框转换为PDA xselect控件
 */
@ParseAnnotation(acceptType = "relationSelect")
public class PdaRelationSelectControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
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

    /**
     * Every SelectTag seen produces a full xselect block and both script includes.
     */
    private void doParse(Node node, StringBuilder jsp) throws ParserException {
        if (node instanceof SelectTag) {
            SelectTag select = (SelectTag) node;
            String id = select.getAttribute("id");
            String inputParams = select.getAttribute("inputParams");
            String outputParams = select.getAttribute("outputParams");
            String source = select.getAttribute("source");
            String funKey = select.getAttribute("funKey");

            // Source and funKey go into a JSON-like string; e.g. source "a" and funKey "k" give
            // {'_source':'a','_key':'k'}. Each single quote is then replaced with the text quot;
            // before the string is placed in the single-quoted params attribute.
            String params = new StringBuilder("{'_source':'").append(source)
                    .append("','_key':'")
                    .append(funKey).append("'}").toString();
            params = params.replaceAll("'", "quot;");
            jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append("<xform:xselect ");
            TagNodeUtils.setProperty(jsp, select);
            TagNodeUtils.setTitleAndSubject(jsp, select.getAttribute("label"));
            TagNodeUtils.setAttribute(jsp, "required", select);
            TagNodeUtils.setAttribute(jsp, "showPleaseSelect", "true");
            TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
            TagNodeUtils.setAttribute(jsp, "textShow", "true");
            // The text field name is built from the id plus "_text", e.g. "fd_1" gives the field
            // name for "fd_1_text". A null id gives "null_text".
            TagNodeUtils.setAttribute(jsp, "textProperty",
                    TagNodeUtils.getFieldName(new StringBuilder(String.valueOf(id))
                            .append("_text").toString()));

            // This is appended by hand, so the attribute values are written as read, inside single
            // quotes.
            jsp.append(new StringBuilder(
                    " htmlElementProperties=\" mytype='relation_select'"
                            + " myid='").append(id).append("'")
                    .append(" inputParams='")
                    .append(inputParams).append("' ").append(" outputParams='")
                    .append(outputParams).append("'").append(" params='")
                    .append(params).append("' \" ")
                    .toString());

            jsp.append(" >");
            jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append("</xform:xselect>");
            // The includes are written after each select, not once per page.
            jsp.append("\r\n").append(
                    "<script>Com_IncludeFile('relation_run.js',"
                            + "'../sys/xform/designer/relation/');</script>");
            jsp.append("\r\n").append(
                    "<script>Com_IncludeFile('relation_select_run.js',"
                            + "'../sys/xform/designer/relation_select/');"
                            + "</script>");
        }
    }

    /**
     * start, end and filter all delegate to doParse, so the output does not depend on where the
     * select node falls in the element.
     */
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
