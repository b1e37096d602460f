/*
 * Turns form-designer tags of type accountMoney into JSP markup. Each visible input becomes an
 * xformflag wrapper holding a required, read-only xform:text bound to
 * extendDataFormInfo.value(id), followed by a script block. Plain forms reach doParse through
 * TagNodeUtils.filterNode, which receives this object as its FilterAction. Details tables reach it
 * through loopForDetailsTable, with an anonymous LoopAction that passes the table's id prefix. All
 * three FilterAction callbacks use an empty prefix, so ids outside a details table are the bare
 * props id.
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

public class FsscFeeAccountMoneyControl
        implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
            throws Exception {
        // Claims the node only when it is a tag of type accountMoney; returning false lets the
        // caller offer the node to other controls.
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("accountMoney", tagNode)) {
                TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the markup for one input into jsp, and writes nothing for other node types or for
     * hidden inputs. The input needs a props attribute whose JSON holds an id key once its single
     * quotes become double quotes.
     */
    private void doParse(Node node, StringBuilder jsp, String idPrefix) throws ParserException {
        if (node instanceof InputTag) {
            InputTag input = (InputTag) node;
            String type = input.getAttribute("type");
            if ("hidden".equals(type)) {
                return;
            }
            // 复制属性到xform:text标签上

            if (StringUtil.isNotNull(idPrefix)) {
                // Gives row-relative ids: prefix fd_list and props id fd_money give
                // fd_list.!{index}.fd_money, while an empty prefix leaves the id as fd_money.
                idPrefix = idPrefix + ".!{index}.";
            }
            JSONObject props = JSONObject
                    .fromObject(input.getAttribute("props").replaceAll("'", "\""));
            String id = idPrefix + props.getString("id");
            // 定义id
            jsp.append("\r\n").append(new StringBuilder(
                    "<xformflag flagtype='accountMoney' _xform_type='accountMoney' flagid='")
                            .append(id).append(
                                    "' property='extendDataFormInfo.value(")
                            .append(id)
                            .append(")' id='_xform_extendDataFormInfo.value(")
                            .append(id).append(")'>").toString());
            jsp.append("\r\n").append(TagNodeUtils.getElementTab());
            jsp.append("<xform:text property=\"extendDataFormInfo.value(");
            jsp.append(id).append(")\" ");
            // Required and read-only are fixed here, whatever props says.
            jsp.append("required=\"true\" ");
            jsp.append("showStatus=\"readOnly\" ");
            // Width comes from props when the key is present, so width 120px gives
            // style="width:120px"; otherwise the field is 85% wide.
            if (props.containsKey("width")) {
                jsp.append("style=\"width:").append(props.get("width")).append("\" ");
            } else {
                jsp.append("style=\"width:85%\" ");
            }
            jsp.append("/>");
            jsp.append("<script>");
            // The guard keeps only the first rendered control's props in the window global. The
            // raw props text is embedded in a JS string, and its single quotes are turned into
            // double quotes before JSON.parse.
            jsp.append("\r\n").append(
                    "if(!window.Designer_Control_AccountMoney_Props)window.Designer_Control_AccountMoney_Props=JSON.parse(\""
                            + input.getAttribute("props")
                            + "\".replace(/'/g,'\"'));")
                    .append("\r\n");
            jsp.append("Com_IncludeFile(\"Number.js\", \"${LUI_ContextPath}/fssc/common/resource/js/\", 'js', true);").append("\r\n");
            jsp.append(
                    "Com_IncludeFile(\"event.js\",Com_Parameter.ContextPath+\"fssc/fee/fssc_fee_xform/extendJs/\",\"js\",true);")
                    .append("\r\n");
            jsp.append("</script></xformflag>").append("\r\n");
        }
    }

    @Override
    public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
            String idPrefix, List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("accountMoney", tagNode)) {
                TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp,
                        idPrefix, controls,
                        new LoopAction() {
                            @Override
                            public boolean action(Node aTagNode, Lexer lexer,
                                    StringBuilder jsp, List<ISysFormTemplateControl> controls)
                                    throws Exception {
                                // Only input tags are rendered; returning false leaves any other
                                // node to loopForDetailsTable.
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
        // start, filter and end all emit the same markup, so every node the filter hands over is
        // treated alike.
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
