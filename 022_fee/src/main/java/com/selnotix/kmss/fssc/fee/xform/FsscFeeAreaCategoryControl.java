/*
 * Turns form-designer tags of type areaCategory into JSP markup. Each visible input becomes an
 * xformflag holding an xform:dialog whose id and display-name properties live in
 * extendDataFormInfo. Scripts follow that load the dialog and event helpers and register the
 * control with its company. The dialog calls Designer_SelectArea with the configured companyId and
 * field id, and Designer_Control_AreaCategory_Load is queued on that company's event list. Plain
 * forms enter through filterNode with this object as the FilterAction; details tables enter
 * through loopForDetailsTable, whose LoopAction passes the row prefix to doParse.
 */
package com.selnotix.kmss.fssc.fee.xform;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.FilterAction;
import com.selnotix.kmss.sys.xform.base.service.controls.LoopAction;
import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class FsscFeeAreaCategoryControl
        implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
            List<ISysFormTemplateControl> controls)
            throws Exception {
        // Same claim rule as the other controls: only tags of type areaCategory are handled, and
        // anything else returns false.
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("areaCategory", tagNode)) {
                TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one control's markup in tempJsp and then writes it to jsp; non-input nodes and hidden
     * inputs produce nothing. Once its single quotes are swapped for double quotes, props must
     * contain the id, subject and companyId keys.
     */
    private void doParse(Node node, StringBuilder jsp, String idPrefix) throws ParserException {
        if (node instanceof InputTag) {
            InputTag input = (InputTag) node;
            String type = input.getAttribute("type");
            if ("hidden".equals(type)) {
                return;
            }
            // 添加前缀
            if (StringUtil.isNotNull(idPrefix)) {
                // Inside a details table, prefix fd_list turns id fd_area into
                // fd_list.!{index}.fd_area and the name property into
                // fd_list.!{index}.fd_area_name.
                idPrefix = idPrefix + ".!{index}.";
            }
            JSONObject props = JSONObject.fromObject(input.getAttribute("props").replaceAll("'", "\""));
            String id = idPrefix + props.getString("id");
            // The display text is stored beside the value, under the id plus _name.
            String name = idPrefix + props.getString("id") + "_name";
            StringBuilder tempJsp = new StringBuilder();
            tempJsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append(new StringBuilder("<xformflag flagtype=\"area\" flagid='").append(id).append("' _xform_type='area' property='extendDataFormInfo.value(")
                            .append(id).append(")' id='_xform_extendDataFormInfo.value(")
                            .append(id).append(")'>").toString());
            tempJsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
                    "<xform:dialog propertyId=\"extendDataFormInfo.value(");
            tempJsp.append(id).append(")\" ").append("propertyName=\"extendDataFormInfo.value(");
            tempJsp.append(name).append(")\" ");
            // Only the presence of the required or readOnly key is checked, so any value, even
            // false, switches the attribute on.
            if (props.containsKey("required")) {
                tempJsp.append("required=\"true\" ");
            }
            if (props.containsKey("width")) {
                tempJsp.append("style=\"width:").append(props.get("width")).append("\" ");
            } else {
                tempJsp.append("style=\"width:85%\" ");
            }
            if (props.containsKey("readOnly")) {
                tempJsp.append("showStatus=\"readOnly\" ");
            }
            TagNodeUtils.setTitleAndSubject(tempJsp, props.getString("subject"));
            // The dialog call uses the bare props id, without the details-table prefix, together
            // with companyId.
            TagNodeUtils.setAttribute(tempJsp, "dialogJs", new StringBuilder("Designer_SelectArea('").append(props.getString("companyId")).append("','").append(props.getString("id")).append("');").toString());
            tempJsp.append(">");
            tempJsp.append("\r\n").append(TagNodeUtils.getElementTab())
                    .append(TagNodeUtils.getElementTab());
            tempJsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("</xform:dialog>")
                    .append("\r\n");
            tempJsp.append(
                    "<script>Com_IncludeFile(\"dialog.js\",Com_Parameter.ContextPath+\"fssc/fee/fssc_fee_xform/extendJs/\",\"js\",true);</script>");
            tempJsp.append(
                    "<script>Com_IncludeFile(\"event.js\",Com_Parameter.ContextPath+\"fssc/fee/fssc_fee_xform/extendJs/\",\"js\",true);</script>")
                    .append("\r\n");
            tempJsp.append("<script>").append("\r\n").append(
                    "window.Designer_Control_AreaCategory_List=window.Designer_Control_AreaCategory_List||[];")
                    .append("\r\n");
            tempJsp.append(new StringBuilder("window.Designer_Control_AreaCategory_List.push('").append(id).append("')").toString()).append("\r\n");
            // Registers the load function under the company's key. This line expects
            // Designer_Control_Company_Event_List, and an array for that companyId, to exist
            // already on the page, since neither is created here.
            tempJsp.append(new StringBuilder("window.Designer_Control_Company_Event_List['").append(props.getString("companyId")).append("'].push(Designer_Control_AreaCategory_Load);").toString()).append("\r\n")
                    .append("</script>");

            // The full fragment is also echoed to standard output before it is copied into jsp.
            System.out.println(new StringBuilder("HTML:").append(tempJsp.toString()).toString());
            jsp.append(tempJsp.toString());

            // The replace script and the closing xformflag are written straight to jsp after the
            // fragment, so every emitted control ends with Designer_Control_ReplaceTag for its
            // prefixed id.
            jsp.append(new StringBuilder("<script>Designer_Control_ReplaceTag('").append(id).append("')</script></xformflag>").toString());

        }
    }

    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
            String idPrefix, List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("areaCategory", tagNode)) {
                TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp,
                        idPrefix, controls,
                        new LoopAction() {
                            @Override
                            public boolean action(Node aTagNode, Lexer lexer,
                                    StringBuilder jsp, List<ISysFormTemplateControl> controls)
                                    throws Exception {
                                // Only input tags are rendered, using the table's prefix;
                                // returning false leaves other nodes to loopForDetailsTable.
                                if (aTagNode instanceof InputTag) {
                                    doParse(aTagNode, jsp, idPrefix);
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

    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        doParse(node, jsp, "");
    }

    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {
        String idPrefix = "";
        doParse(node, jsp, idPrefix);
    }

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {
        doParse(node, jsp, "");
    }

}
