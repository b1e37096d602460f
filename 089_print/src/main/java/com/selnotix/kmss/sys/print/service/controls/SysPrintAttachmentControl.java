/*
 * Turns an attachment-type tag from the print template into JSP that imports the attachment viewer
 * page inside the standard control wrapper. parse claims the tag and hands it to
 * TagNodeUtils.filterNode, passing this object as the FilterAction. Of its hooks, only start
 * writes output; end and filter are empty. parseDetailsTable prepares a tag found inside a details
 * table and then reuses parse. It copies the id to prop_id, applies setDetailsTableId, marks the
 * tag dtable and records the prefix, so start later emits the row-aware variant.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintAttachmentControl implements ISysPrintControl,
        FilterAction, ISysPrintDetailsTableSupport {

    /**
     * Returns true only for a tag of type attachment, meaning the node was consumed; any other
     * node returns false so another control can try it.
     */
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
            List<ISysPrintControl> controls) throws Exception {
        if (node instanceof TagNode) { //是否为标签节点
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("attachment", tagNode)) { //判断标签节点类型是否为attachment
                TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                return true;
            }
        }
        return false;
    }

    public void end(Node node, StringBuilder jsp) throws Exception {

    }

    public void filter(Node node, StringBuilder jsp) throws Exception {

    }

    public void start(Node node, StringBuilder jsp) throws Exception {
        if(node instanceof TagNode){
            TagNode tagNode = (TagNode)node;
            // Only the exact string "true" turns on details-table mode; a missing attribute yields
            // false.
            boolean isDt = "true".equals(tagNode.getAttribute("dtable"));
            // 明细表中取原始id（prop_id）
            String id = isDt ? tagNode.getAttribute("prop_id")
                    : tagNode.getAttribute("id");
            // parseDetailsTable copies id into prop_id before calling setDetailsTableId, so in a
            // table fdKey holds the id as it was before that call.
            String fdKey = id;
            // A new ID is generated on every call, so two renderings of the same tag get different
            // fdUID values.
            String fdUID = IDGenerator.generateID();
            String slideDown = tagNode.getAttribute("slideDown");
            // When StringUtil.isNull reports the attribute absent, the viewer is told to slide
            // down by default.
            if (StringUtil.isNull(slideDown)) {
                slideDown = "true";
            }
            // The wrapper uses the id attribute, not prop_id, so in a table it carries whatever
            // setDetailsTableId left there, while fdKey keeps the earlier value.
            jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append(TagNodeUtils.buildControlWrapHTMLBegin(
                            tagNode.getAttribute("id"),
                            "xform_relation_attachment",
                            "attachment"));
            // The dtable query flag is appended to the import URL only in details-table mode.
            jsp.append(new StringBuilder()
                    .append("<c:import url=\"/sys/attachment/sys_att_main/sysAttMain_view.jsp")
                    .append(isDt ? "?dtable=true" : "")
                    .append("\" charEncoding=\"UTF-8\">").toString());
            jsp.append("\r\n<c:param name=\"fdAttType\" value=\"byte\" />");
            jsp.append("\r\n<c:param name=\"fdMulti\" value=\"true\" />");
            jsp.append("\r\n<c:param name=\"fdShowMsg\" value=\"true\" />");
            jsp.append("\r\n<c:param name=\"fdImgHtmlProperty\" />");
            jsp.append(new StringBuilder()
                    .append("\r\n<c:param name=\"fdKey\" value=\"")
                    .append(fdKey)
                    .append("\" />").toString());
            // These ${...} expressions are written literally and read the mainModelForm bean when
            // the generated JSP runs.
            jsp.append("\r\n<c:param name=\"fdModelId\" value=\"${mainModelForm.fdId}\" />");
            jsp.append(new StringBuilder()
                    .append("\r\n<c:param name=\"slideDown\" value=\"")
                    .append(slideDown)
                    .append("\" />").toString());
            jsp.append("\r\n<c:param name=\"fdModelName\" value=\"${mainModelForm.modelClass.name}\" />");
            jsp.append("\r\n<c:param name=\"formBeanName\" value=\"mainModelForm\" />");
            jsp.append(new StringBuilder()
                    .append("\r\n<c:param name=\"fdUID\" value=\"").append(fdUID)
                    .append("\" />").toString());
            // Rows in a details table also get the _xformForm form name and the literal "!{index}"
            // placeholder as idx.
            if (isDt) {
                jsp.append("\r\n<c:param name=\"formName\" value=\"_xformForm\" />");
                jsp.append("\r\n<c:param name=\"idx\" value=\"!{index}\" />");
            }
            jsp.append("\r\n</c:import>");
            jsp.append("\r\n");

            // The closing wrapper comes after the import so it pairs with
            // buildControlWrapHTMLBegin above.
            jsp.append("\r\n")
                    .append(TagNodeUtils.buildControlWrapHTMLEnd());
        }
    }

    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix,
            List<ISysPrintControl> controls) throws Exception {
        if(node instanceof TagNode){
            TagNode tagNode = (TagNode)node;
            if(TagNodeUtils.isType("attachment", tagNode)){
                // prop_id must be set before setDetailsTableId runs, because start reads the saved
                // id from it.
                tagNode.setAttribute("prop_id",tagNode.getAttribute("id"));
                TagNodeUtils.setDetailsTableId(tagNode);
                // dtable and idPrefix are set before parse, so start sees them when it builds the
                // import.
                tagNode.setAttribute("dtable","true");
                tagNode.setAttribute("idPrefix",idPrefix);
                parse(tagNode,lexer,templateJsp,controls);
                return true;
            }
        }
        return false;
    }
}
