/*
 * Renders a detailsTable design element into mobile JSP. It fills a context map from the table's
 * attributes, lets DetailsTableParseHelper consume the title, template and statistic rows into
 * that map, and expands one of three templates with it. parse picks the layout: a two-column
 * layout uses the mobile template, and any other layout uses a standard one. The output is wrapped
 * in modeling:mright when the /sys/modeling module exists.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.mobile.MobileGenerateUtil;
import com.selnotix.kmss.sys.xform.mobile.controls.dt.DetailsTableParseHelper;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.TableContext;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;

@ParseAnnotation(acceptType = "detailsTable")
public class MobileDetailsTableControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context) throws Exception {
        // A two-column layout means the non-standard (mobile) template; every other layout is
        // rendered as standard.
        if (MobileGenerateUtil.isUse2colLayout(elem)) {
            buildMobileTable(elem, context, false);
        } else {
            buildMobileTable(elem, context, true);
        }
        return true;
    }

    /**
     * 生成表格
     */
    protected void buildMobileTable(ParseElement elem, ParseContext context, boolean isStandard) throws Exception {
        StringBuilder jsp = context.getJsp();
        TagNode tagNode = elem.getTagNode();
        // The id is read before fillIdInfo rewrites the node's id attribute, so the modeling
        // wrapper's refId keeps the designer id rather than the TABLE_DL_ form.
        String id = tagNode.getAttribute("id");

        boolean required = MobileGenerateUtil.isTrue(tagNode, "required", false);
        // The index column is hidden only when showIndex is literally "false"; a missing attribute
        // leaves it shown.
        boolean hidden = "false".equals(tagNode.getAttribute("showIndex"));

        boolean showStatisticRow = MobileGenerateUtil.isTrue(tagNode, "showStatisticRow", true);
        // Multiple header rows are on unless data-multihead is exactly "false".
        boolean isMultihead = !"false".equals(tagNode.getAttribute("data-multihead"));
        boolean isSingleRowMode = "singleRow".equals(tagNode.getAttribute("dataEntryMode"));
        // Single-row entry changes the template only in the standard layout, where it selects the
        // auto-adaption variant.
        boolean isStandAndSingleRow = isStandard && isSingleRowMode;

        // 其他配置选项
        Map<String, Object> detailContext = new HashMap<>();
        this.fillIdInfo(tagNode, detailContext);
        // required and isStandard go into the map as the strings "true"/"false", while the other
        // flags are stored as Booleans, which is the form the templates receive.
        detailContext.put("required", required + "");
        detailContext.put("showIndex", !hidden);
        detailContext.put("showStatisticRow", showStatisticRow);
        detailContext.put("isMultihead", isMultihead);
        detailContext.put("isSingleRowMode", isSingleRowMode);
        detailContext.put("isStandard", isStandard ? "true" : "false");
        String detailTitle = tagNode.getAttribute("label");
        detailContext.put("label", detailTitle);

        // One TableContext is passed to both title and template parsing and is then stored under
        // "titles", so both kinds of row work on shared header state.
        TableContext titleTc = new TableContext();
        ParseIterator iter = elem.newParseIterator();
        while (iter.hasNext()) {
            ParseElement e = iter.nextNode();
            Node node = e.getNode();
            // Rows are told apart by their type attribute; nodes matching none of the cases are
            // skipped, and statistic rows are skipped whenever showStatisticRow is false.
            if (isTitleRow(node)) {
                DetailsTableParseHelper.parseTitle(detailContext, e, context, isMultihead, titleTc);
            } else if (isTemplateRow(node)) {
                DetailsTableParseHelper.parseTemplate(detailContext, e, context, isMultihead, titleTc);
            } else if (showStatisticRow && isStatisticRow(node)) {
                DetailsTableParseHelper.parseStatistic(detailContext, e, context);
            }
        }
        detailContext.put("titles", titleTc);
        // The same module check guards the opening and the closing tag, so the two always match.
        if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
            jsp.append("<modeling:mright refId='" + id + "'>");
        }
        // Template choice: non-standard gives mobileDetailsTable.tmpl, standard with singleRow
        // gives standardDetailsTableAutoAdaption.tmpl, and any other standard table gives
        // standardDetailsTable.tmpl.
        jsp.append(DetailsTableParseHelper.build(detailContext, "sys/xform/mobile/controls/dt/" + (isStandard ? (isStandAndSingleRow ? "standardDetailsTableAutoAdaption.tmpl" : "standardDetailsTable.tmpl") : "mobileDetailsTable.tmpl")));

        if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
            jsp.append("</modeling:mright>");
        }
    }

    /**
     * Flattens nested header cells depth-first, adding only leaf cells (those with no members) to
     * titleCells, in order.
     */
    private void addAllElement(List<TableContext.Cell> cells, List<TableContext.Cell> titleCells) {
        Iterator<TableContext.Cell> ite = cells.iterator();
        while (ite.hasNext()) {
            TableContext.Cell cell = ite.next();
            List<TableContext.Cell> members = cell.getMember();
            if (members.isEmpty()) {
                titleCells.add(cell);
                continue;
            }
            addAllElement(members, titleCells);
        }
    }

    /**
     * Prefixes the table id and records both forms, e.g. id "fd_1" becomes tableId "TABLE_DL_fd_1"
     * with objId "fd_1"; an empty id gets a generated one, objId keeps the empty value, and a
     * missing showRow becomes "0".
     */
    private void fillIdInfo(TagNode node, Map<String, Object> ctx) {
        String id = node.getAttribute("id");
        String oldId = id;
        if (StringUtil.isNull(id)) {
            id = "TABLE_DL_" + IDGenerator.generateID();
        } else {
            id = "TABLE_DL_" + node.getAttribute("id");
        }
        node.setAttribute("id", id);
        String size = node.getAttribute("showRow");
        if (size == null || size.length() == 0) {
            size = "0";
        }
        ctx.put("tableId", id);
        ctx.put("objId", oldId);
        ctx.put("showRow", size);
    }

    /**
     * Non-tag nodes such as text never match, so whitespace between rows is ignored.
     */
    private boolean isAttType(String attName, String name, Node node) {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            return name.equals(tagNode.getAttribute(attName));
        } else
            return false;
    }

    private boolean isTypeRow(String name, Node node) {
        return isAttType("type", name, node);
    }

    private boolean isTitleRow(Node node) {
        return isTypeRow("titleRow", node);
    }

    private boolean isTemplateRow(Node node) {
        return isTypeRow("templateRow", node);
    }

    private boolean isStatisticRow(Node node) {
        return isTypeRow("statisticRow", node);
    }
}
