/*
 * Renders an auditShow tag as a div holding an xform:showAuditNote element whose attributes are
 * copied or derived from the tag. parse claims auditShow tags and passes them to
 * TagNodeUtils.filterNode with this object as the FilterAction, and only start writes output.
 * start maps the numeric mould code to an exhibitionDataClass and copies the display attributes.
 * It then rewrites the value attribute: entries of the form nodeId##workflowId are split, with
 * node ids going into value and workflow ids into an info JSON object. When no entry has both
 * parts, the raw value is written instead.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintAuditShowControl implements ISysPrintControl,
        FilterAction {

    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
            List<ISysPrintControl> controls) throws Exception {
        if (node instanceof TagNode) { //是否为标签节点
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("auditShow", tagNode)) { //判断标签节点类型是否为auditshow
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
        // Nodes that are not tags produce no output at all.
        if(!(node instanceof TagNode)){
            return;
        }
        TagNode tagNode = (TagNode)node;
        jsp.append("<div ");
        TagNodeUtils.setAttribute(jsp, "class", "xform_auditshow");
        jsp.append(">");
        jsp.append("<xform:showAuditNote ");

        //主流程签批意见的展示模式
        String mould = tagNode.getAttribute("mould");
        // An unknown or missing mould leaves this empty, and it is still passed to setAttribute
        // below.
        String exhibitionDataClass = "";
        //根据流程事项进行展示
        if("11".equals(mould)){
            exhibitionDataClass = "auditNoteDataShowByHandler";
        }
        //根据流程事项展示（与公式配合使用）
        else if("12".equals(mould)){
            exhibitionDataClass = "auditNoteDataShowByHandlerFormula";
        }
        //根据流程节点进行展示
        else if("21".equals(mould)){
            exhibitionDataClass = "auditNoteDataShowByNode";
        }
        //根据流程节点表格展示
        else if("22".equals(mould)){
            exhibitionDataClass = "auditNoteDataShowByNodeTable";
        }
        //基于事项与意见图文展示
        else if("31".equals(mould)){
            exhibitionDataClass = "auditNoteDataShowByHandlerAndNote";
        }
        //分类展示
        else if("91".equals(mould)){
            // For mould 91 the class name is taken straight from the tag's attr_name rather than
            // being a fixed name.
            exhibitionDataClass = tagNode.getAttribute("attr_name");
        }
        //根据流程分发展示
        else if("41".equals(mould)){
            exhibitionDataClass = "auditNoteDataShowByDistribution";
        }
        //根据流程回收展示
        else if("42".equals(mould)){
            exhibitionDataClass = "auditNoteDataShowByRecycling";
        }

        //签批意见控件id
        TagNodeUtils.setAttribute(jsp, "id", tagNode.getAttribute("id"));
        //名称
        TagNodeUtils.setAttribute(jsp, "label", tagNode.getAttribute("label"));
        //过滤规则
        TagNodeUtils.setAttribute(jsp, "filterNote", tagNode.getAttribute("filterNote"));
        //是否正序
        TagNodeUtils.setAttribute(jsp, "sortNote", tagNode.getAttribute("sortNote"));
        //宽度
        TagNodeUtils.setAttribute(jsp, "width", tagNode.getAttribute("width"));
        //数据展示类型
        TagNodeUtils.setAttribute(jsp, "exhibitionDataClass", exhibitionDataClass);
        //各事项意见间展示样式
        TagNodeUtils.setAttribute(jsp, "exhibitionStyleClass", tagNode.getAttribute("exhibitionStyleClass"));
        //分组展示
        TagNodeUtils.setAttribute(jsp, "groupNote", tagNode.getAttribute("groupNote"));

        //组装值
        Boolean isSet = false;
        // Both accumulators gather entries with a trailing semicolon, which is trimmed once the
        // loop ends.
        String wfIds = "";
        String newNodeIdStr = "";
        String handlerStr = "";
        JSONObject infoJson = new JSONObject();
        String nodeIdStr = tagNode.getAttribute("value");
        //值形如 节点id##流程id;...，拆分出节点id与流程id
        if (StringUtil.isNotNull(nodeIdStr)) {
            // Mode 31, and mode 91 with the signature attr_name, carry handler data after a tilde.
            // For "n1##w1;n2##w2~h1", nodeIdStr becomes "n1##w1;n2##w2" and handlerStr becomes
            // "h1". Without a tilde, handlerStr stays "".
            if ("31".equals(mould)
                    || ("91".equals(mould)
                            && "auditNoteDataByHandlerAndNoteSignature".equals(tagNode
                                    .getAttribute("attr_name")))) {
                String[] valueParts = nodeIdStr.split("~", -1);
                handlerStr = valueParts.length > 1 ? valueParts[1] : "";
                nodeIdStr = valueParts[0];
            }
            // Entries lacking ## are skipped. "n1##w1;n2##w2" gives newNodeIdStr "n1;n2;" and
            // wfIds "w1;w2;".
            for (String nodeId : nodeIdStr.split(";")) {
                if (nodeId.contains("##")) {
                    newNodeIdStr += nodeId.split("##")[0] + ";";
                    wfIds += nodeId.split("##")[1] + ";";
                }
            }
            // Each matching entry appends to both strings, so they are either both empty or both
            // filled.
            if (StringUtil.isNotNull(wfIds)
                    && StringUtil.isNotNull(newNodeIdStr)) {
                if("31".equals(mould)
                        ||
                        ("91".equals(mould)
                                && "auditNoteDataByHandlerAndNoteSignature".equals(tagNode
                                        .getAttribute("attr_name")))){
                    // The trailing semicolon is dropped and the handler part reattached: "n1;n2;"
                    // with "h1" becomes "n1;n2~h1", and with an empty handler it becomes "n1;n2~".
                    nodeIdStr = newNodeIdStr.substring(0,newNodeIdStr.length()-1)+"~"+handlerStr;
                }else{
                    nodeIdStr = newNodeIdStr.substring(0,
                            newNodeIdStr.length()-1);
                }
                // "w1;w2;" becomes "w1;w2", and the info attribute becomes {"wfIds":"w1;w2"}.
                wfIds = wfIds.substring(0, wfIds.length()-1);
                infoJson.put("wfIds", wfIds);
                TagNodeUtils.setAttribute(jsp, "info", infoJson.toString());
                TagNodeUtils.setAttribute(jsp, "value", nodeIdStr);
                isSet = true;
            }
        }
        // This is reached when value is empty or no entry contained ##; the original value is
        // written unchanged and no info attribute is added.
        if (!isSet) {
            // 真实值
            TagNodeUtils.setAttribute(jsp, "value", tagNode.getAttribute("value"));
        }

        jsp.append(" />");
        jsp.append("</div>");
    }
}
