/*
 * Renders a details-table element for the mobile designer. Flags read from the tag's attributes go
 * into a context map, and the table's opening markup is written. Each child row is then sorted by
 * its "type" attribute into title, template or statistic rows, which DetailsTableParseHelper
 * parses into the map and a shared title TableContext. The map is rendered through a template file
 * and the table is closed. The two-column layout uses mobileDetailsTable.tmpl; any other layout
 * uses standardDetailsTable.tmpl and gets the extra muiNormal class.
 */
package com.selnotix.kmss.sys.xform.mobile.designer.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.mobile.MobileGenerateUtil;
import com.selnotix.kmss.sys.xform.mobile.controls.dt.DetailsTableParseHelper;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.TableContext;

import java.util.HashMap;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;

/**
 * 明细表
 */
@ParseAnnotation(acceptType = "detailsTable", removeDesignAttrs = false)
public class MobileDetailTableHtmlControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		if (MobileGenerateUtil.isUse2colLayout(elem)) {
			buildMobileTable(elem, context, false);
		} else {
			buildMobileTable(elem, context, true);
		}
		return true;
	}
	
	protected void buildMobileTable(ParseElement elem, ParseContext context, boolean isStandard) throws Exception {
		StringBuilder jsp = context.getJsp();
		TagNode tagNode = elem.getTagNode();
		tagNode.setAttribute("mobile", "true");
		boolean required = MobileGenerateUtil.isTrue(tagNode, "required", false);
		// The index is hidden only when showIndex is exactly "false". Likewise multihead stays on
		// unless data-multihead is exactly "false", so a missing attribute gives true.
		boolean hidden = "false".equals(tagNode.getAttribute("showIndex"));
		boolean showStatisticRow = MobileGenerateUtil.isTrue(tagNode, "showStatisticRow", true);
		boolean isMultihead = !("false".equals(tagNode.getAttribute("data-multihead")));
		boolean isSingleRowMode = "singleRow".equals(tagNode
				.getAttribute("dataEntryMode")) ? true : false;
		boolean isStandAndSingleRow = isStandard && isSingleRowMode;
		Map<String, Object> detailContext = new HashMap<String, Object>();
		fillIdInfo(tagNode, detailContext);
		// required and isStandard are stored as the strings "true"/"false", while the other flags
		// are stored as Boolean values.
		detailContext.put("required", required + "");
		detailContext.put("showIndex", !hidden);
		detailContext.put("showStatisticRow", showStatisticRow);
		detailContext.put("isMultihead", isMultihead);
		detailContext.put("isSingleRowMode", isSingleRowMode);
		detailContext.put("isStandard", isStandard + "");
		String detailTitle = tagNode.getAttribute("label");
		String clazz = "muiTable detailsTable";
		if (isStandard) {
			clazz += " muiNormal";
		}
		// Replaces any existing class; a standard table gets "muiTable detailsTable muiNormal".
		tagNode.setAttribute("class", clazz);
		detailContext.put("label", detailTitle);
		TableContext titleTc = new TableContext();
		// Written after the attribute edits above so that mobile, class and the other changes
		// appear in the output.
		jsp.append(elem.getTagNode().toHtml());
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			Node node = e.getNode();
			if (isTitleRow(node)) {
				DetailsTableParseHelper.parseTitle(detailContext, e, context, isMultihead, titleTc);
			} else if (isTemplateRow(node)) {
				DetailsTableParseHelper.parseTemplate(detailContext, e, context, isMultihead, titleTc);
			}else{
				// Rows of any other type are skipped, and statistic rows are skipped too when
				// showStatisticRow is false.
				if(showStatisticRow && isStatisticRow(node)) {
					DetailsTableParseHelper.parseStatistic(detailContext, e, context);
				}
			}
		}
		// Stored only after the loop, once the title rows have filled titleTc.
		detailContext.put("titles", titleTc);
		String filePath = "sys/xform/mobile/designer/controls/";
		jsp.append(DetailsTableParseHelper.build(detailContext, filePath
				+ (isStandard ? "standardDetailsTable.tmpl" : "mobileDetailsTable.tmpl")));
		jsp.append("</table>");
	}
	
	/**
	 * Both tableId and objId get the tag's id, and a missing or empty showRow becomes "0".
	 */
	private void fillIdInfo(TagNode node, Map<String, Object> ctx) {

		String id = node.getAttribute("id");
		String oldId = id;
		String size = node.getAttribute("showRow");
		if (size == null || size.length() == 0) {
			size = "0";
		}
		ctx.put("tableId", id);
		ctx.put("objId", oldId);
		ctx.put("showRow", size);
	}
	
	/**
	 * Case-sensitive exact match on the attribute; text and other non-tag nodes never match.
	 */
	private boolean isAttType(String attName, String name, Node node) {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			return name.equals(tagNode.getAttribute(attName));
		}
		return false;
	}

	private boolean isTypeRow(String name, Node node) {
		return this.isAttType("type", name, node);
	}

	private boolean isTitleRow(Node node) {
		return this.isTypeRow("titleRow", node);
	}
	
	private boolean isTemplateRow(Node node) {
		return this.isTypeRow("templateRow", node);
	}
	
	private boolean isStatisticRow(Node node) {
		return this.isTypeRow("statisticRow", node);
	}
}
