/*
 * Replaces an attachment control from the designer HTML with an import of the PDA attachment view
 * page. Every element of the control goes through the same doParse, whether it is a begin, end or
 * other element. Only Div nodes produce output, each becoming a c:import wrapped in
 * xform:viewShow.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import org.htmlparser.Node;
import org.htmlparser.tags.Div;
import org.htmlparser.util.ParserException;

/**
 * 附件控件解析器
 *
 * @see ParseHandler
 */
@ParseAnnotation(acceptType = "attachment")
public class PdaAttachmentControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
        StringBuilder jsp = context.getJsp();

        // A begin, end or other element is passed to doParse in the same way.
        for (ParseElement e : elem) {
            Node node = e.getNode();
            if (e.isBegin()) {
                this.doParse(node, jsp);
            } else if (e.isEnd()) {
                this.doParse(node, jsp);
            } else {
                this.doParse(node, jsp);
            }
        }
        return true;
    }

    /**
     * 处理公共逻辑
     * @param node
     * @param jsp
     * @throws ParserException
     */
    private void doParse(Node node, StringBuilder jsp) throws ParserException {
        // Non-Div nodes, such as text between tags, are left out of the output.
        if (node instanceof Div) {
            Div divNode = (Div) node;
            jsp.append("\r\n");
            jsp.append("<xform:viewShow>");
            jsp.append("\r\n");
            // The div's id becomes the fdKey parameter, so a div with id fd_att writes fdKey value
            // fd_att; formBeanName is fixed to _xformMainForm.
            jsp.append("<c:import url=\"/sys/attachment/pda/sysAttMain_view.jsp\" charEncoding=\"UTF-8\">").append("\r\n")
                    .append("\t").append("<c:param name=\"fdKey\" value=\"").append(divNode.getAttribute("id")).append("\" />").append("\r\n")
                    .append("\t").append("<c:param name=\"formBeanName\" value=\"_xformMainForm\"/>").append("\r\n")
                    .append("</c:import>").append("\r\n");
            jsp.append("</xform:viewShow>");
        }
    }
}
