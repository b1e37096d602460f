/*
 * Renders a designer details table into mobile JSP by gathering its settings and rows into a
 * template context and handing that to DetailsTableParseHelper. parse picks the standard or
 * non-standard path from the two-column layout check. buildMobileTable reads the table's
 * attributes, rewrites its id through fillIdInfo, then walks the child nodes once. Title,
 * template, mobile data and statistic rows each go to the matching helper method, and these calls
 * share one TableContext. The built template output is appended to the context's JSP, wrapped in a
 * modeling:mright tag when the /sys/modeling module exists.
 */
package com.selnotix.kmss.sys.xform.mobile.designer.parser;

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
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;

@ParseAnnotation(acceptType = "detailsTable", mobileParse=true)
public class MobileDetailsTableControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {

        // Two-column layout selects the non-standard path; every other form uses the standard
        // templates.
        if (MobileGenerateUtil.isUse2colLayout(elem)) {
            buildMobileTable(elem, context, false);
        }else {
            buildMobileTable(elem, context, true);
        }
        return true;
    }

    protected void buildMobileTable(ParseElement elem, ParseContext context,
            boolean isStandard) throws Exception {
        StringBuilder jsp = context.getJsp();
        TagNode tagNode = elem.getTagNode();
        String id = tagNode.getAttribute("id");
        boolean required = MobileGenerateUtil.isTrue(tagNode, "required", false);
        // Only an exact "false" hides the index column; a missing showIndex attribute leaves it
        // shown.
        boolean hidden = "false".equals(tagNode.getAttribute("showIndex"));
        boolean showStatisticRow = MobileGenerateUtil.isTrue(tagNode, "showStatisticRow", true);

        boolean mobile = "true".equalsIgnoreCase(elem.getTagNode().getAttribute("mobile"));

        // Multi-head stays on unless data-multihead is exactly "false", so a missing attribute
        // counts as true.
        boolean isMultihead = !"false".equals(tagNode.getAttribute("data-multihead"));
        // 标准表单且当前明细表的录入样式为单行录入，执行自适应布局逻辑。
        boolean isSingleRowMode = "singleRow".equals(tagNode.getAttribute("dataEntryMode"));
        boolean isStandAndSingleRow = isStandard && isSingleRowMode;

        // Values passed to the template mix types: required, isStandard and mobile go in as
        // strings, the other flags as Booleans.
        Map<String, Object> detailContext = new HashMap<String, Object>();
        fillIdInfo(tagNode, detailContext);
        detailContext.put("required", required + "");
        detailContext.put("showIndex", !hidden);
        detailContext.put("showStatisticRow", showStatisticRow);
        detailContext.put("isMultihead", isMultihead);
        detailContext.put("isStandard", isStandard + "");
        detailContext.put("isSingleRowMode", isSingleRowMode);
        detailContext.put("mobile", mobile + "");

        String detailTitle = tagNode.getAttribute("label");
        detailContext.put("label", detailTitle);

        // One TableContext is shared by every title, template and mobile-row call in the loop and
        // is put into the template context only after the loop ends.
        TableContext titleTc = new TableContext();
        ParseIterator iter = elem.newParseIterator();
        while (iter.hasNext()) {
            ParseElement e = iter.nextNode();
            Node node = e.getNode();
            // Mobile-only layout on a non-standard form: title rows are skipped without parsing,
            // and only data rows are handed to the helper.
            if (mobile && !isStandard) {// 移动端明细表模版
                if (isCellTrTitle(node) || isStaticCellTrTitle(node)) {
                    // Moves the row's iterator to its end before continuing, so no helper parses
                    // the title row.
                    e.newParseIterator().moveToEnd();
                    continue;
                } else if (isDataCellTr(node)) {
                    DetailsTableParseHelper.parseMobileRow(detailContext, e, context, isMultihead, titleTc);
                }
            } else {
                // On the other paths, rows are told apart by their type attribute, titleRow or
                // templateRow.
                if (isTitleRow(node)) {
                    DetailsTableParseHelper.parseTitle(detailContext, e, context, isMultihead, titleTc);
                } else if (isTemplateRow(node)) {
                    DetailsTableParseHelper.parseTemplate(detailContext, e, context, isMultihead, titleTc);
                }
            }
            // Statistic rows are checked on both paths and are ignored when showStatisticRow is
            // false.
            if (showStatisticRow && isStatisticRow(node)) {
                DetailsTableParseHelper.parseStatistic(detailContext, e, context);
            }
        }
        detailContext.put("titles", titleTc);
        // 存在建模模块时，用 modeling:mright 标签包裹明细表
        if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
            jsp.append(new StringBuilder("<modeling:mright refId='")
                        .append(id).append("'>"));
        }
        // For example, a standard form with dataEntryMode singleRow uses
        // standardDetailsTableAutoAdaption.tmpl, other standard forms use
        // standardDetailsTable.tmpl, and two-column layouts use mobileDetailsTable.tmpl.
        jsp.append(DetailsTableParseHelper.build(detailContext,
                new StringBuilder("sys/xform/mobile/controls/dt/").append(isStandard
                ? isStandAndSingleRow ? "standardDetailsTableAutoAdaption.tmpl" : "standardDetailsTable.tmpl"
                        : "mobileDetailsTable.tmpl").toString()));

        // Closes the wrapper under the same module check, so the tag pair stays balanced.
        if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
            jsp.append("</modeling:mright>");
        }
    }

    /**
     * Rewrites the node's id to TABLE_DL_ plus the designed id, or plus a generated ID when none
     * is set. It records the new id as tableId, the designed id (possibly null) as objId, and
     * showRow, which defaults to "0" when missing or empty.
     */
    private void fillIdInfo(TagNode node, Map<String, Object> ctx) {
        String id = node.getAttribute("id");
        String oldId = id;
        if (StringUtil.isNull(id)) {
            id = new StringBuilder("TABLE_DL_").append(IDGenerator.generateID()).toString();
        } else {
            id = new StringBuilder("TABLE_DL_").append(node.getAttribute("id")).toString();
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
     * Matches only tag nodes whose attribute equals name exactly; non-tag nodes and a missing
     * attribute give false.
     */
    private boolean isAttType(String attName, String name, Node node) {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            return name.equals(tagNode.getAttribute(attName));
        }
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

    /**
     * This check and the two celltr checks below need the attribute to be exactly "true"; any
     * other value or a non-tag node gives false.
     */
    private boolean isCellTrTitle(Node node) {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            return "true".equals(tagNode.getAttribute("celltr-title"));
        }
        return false;
    }

    private boolean isDataCellTr(Node node) {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            return "true".equals(tagNode.getAttribute("data-celltr"));
        }
        return false;
    }

    private boolean isStaticCellTrTitle(Node node) {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            return "true".equals(tagNode.getAttribute("statistic-celltr-title"));
        }
        return false;
    }

 }
