/*
 * Converts a standard form table into PDA markup. The table loses its id and style and gets width
 * 100%. It is then either handed to a template-based two-column builder or copied node by node
 * through ADD_HTML_HANDLER, which writes nothing for nested form designs. The deprecated builder
 * folds wider rows into two columns itself: it tracks the current output row with a RowCellInfo
 * and edits the already written buffer through addRowClass, addCellColspan and deleteLastRow,
 * which all work from the last "<tr" or "<td" in it.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.mobile.MobileGenerateUtil;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.MainTableParseHelper;

import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.TableTag;

/**
 * 表格转换为PDA table控件
 */
@ParseAnnotation(acceptType = "standardTable")
public class PdaMainTableControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		// The element's node must be a TableTag, or the cast fails.
		TableTag mainTable = (TableTag) elem.getNode();
		mainTable.removeAttribute("id");

		mainTable.removeAttribute("style");
		mainTable.setAttribute("style", "width:100%;");

		context.addHtml("\r\n");

		if (MobileGenerateUtil.isUse2colLayout(elem)) {
			// 2列展示
			MainTableParseHelper.buildStandarMobileTable(elem, context,
					"sys/xform/pda/controls/mt/PdaMainTableControl.tmpl");
		} else {
			buildStandardPcTable(elem, context);
		}

		return true;
	}

	protected void buildStandardPcTable(ParseElement elem, ParseContext context)
			throws Exception {
		ParseExecutor executor = new ParseExecutor(context, ADD_HTML_HANDLER);
		executor.execute(elem.newParseIterator());
	}

	/**
	 * Null or empty means no span, and so does "1"; any other text, e.g. "2", counts as a span.
	 */
	protected boolean hasSpanValue(String value) {
		if (value == null || value.length() <= 0) {
			return false;
		}
		if (!"1".equals(value)) {
			return true;
		}
		return false;
	}

	@Deprecated
	protected void buildStandardMobileTable(ParseElement elem,
			ParseContext context) throws Exception {
		ParseExecutor executor = new ParseExecutor(context);
		RowCellInfo info = new RowCellInfo();
		for (ParseIterator iter = elem.newParseIterator(); iter
				.hasNext();) {
			ParseElement e = iter.nextNode();
			if (e.isFormDesign()) {
				info.hasFormDesign = true;
				executor.execute(e.newParseIterator());
				continue;
			}
			if (e.isTagNode()) {
				String currTagName = e.getTagNode().getTagName();
				if ("TABLE".equalsIgnoreCase(currTagName)) {
					context.getJsp().append("\r\n");
				} else if ("TBODY".equalsIgnoreCase(currTagName)) {
					context.getJsp().append(
							"\r\n\t <col width=\"28%\"><col width=\"*\">\r\n \t");
				} else if (!e.getTagNode().isEndTag()) {
					if ("TR".equalsIgnoreCase(currTagName)) {
						info.clear();
					} else if ("TD".equalsIgnoreCase(currTagName)) {
						TagNode tagNode = e.getTagNode();

						// Two cells already in the output row start a new one, so four cells
						// label, field, label, field become two rows with cellIndex 1, 2, 1, 2. A
						// finished row without form design content is cut from the buffer instead
						// of closed.
						if (info.isNewRow()) {
							if (info.hasFormDesign) {
								context.getJsp().append(
										"\r\n\t</tr><tr>\r\n\t");
							} else {
								deleteLastRow(context.getJsp());
								context.getJsp().append("\r\n\t<tr>\r\n\t");
							}
							info.clear();
						}
						info.add();

						if (info.cellIndex == 1) {
							tagNode.setAttribute("class", "td_title");
						} else {
							tagNode.setAttribute("class", "td_common");
						}

						tagNode.removeAttribute("width");
						tagNode.removeAttribute("style");
						// A rowspan cell becomes a full-width cell in a row marked tr_extendTitle.
						// As the first cell it also bumps cellIndex to 2, so the next cell opens a
						// new row.
						if (hasSpanValue(tagNode.getAttribute("rowspan"))) {
							if (info.cellIndex == 1) {
								addRowClass(context.getJsp(), "tr_extendTitle");
								info.add();
							} else if (info.hasFormDesign) {
								context.getJsp().append(
										"\r\n\t<td class='td_common'></td></tr>"
												+ "<tr class='tr_extendTitle'>\r\n\t");
							} else {
								deleteLastRow(context.getJsp());
								context.getJsp().append(
										"\r\n\t<tr class='tr_extendTitle'>\r\n\t");
							}

							tagNode.setAttribute("colspan", "2");
							tagNode.setAttribute("class", "td_common");
							tagNode.removeAttribute("rowspan");
						} else if (hasSpanValue(tagNode
								.getAttribute("colspan"))) {
							// A first cell with colspan takes both columns and fills the row; a
							// later one drops its colspan to stay in the second column.
							if (info.cellIndex == 1) {
								tagNode.setAttribute("colspan", "2");
								tagNode.setAttribute("class", "td_common");
								info.add();
							} else {
								tagNode.removeAttribute("colspan");
							}
						}
					}
				} else if (e.getTagNode().isEndTag()
						&& "TR".equalsIgnoreCase(currTagName)) {
					// When a row closes with no form design content, or with no cells, the row is
					// cut from the buffer and its end tag is not written. With one cell, that cell
					// gets colspan 2.
					if (!info.hasFormDesign) {
						deleteLastRow(context.getJsp());
						continue;
					} else if (info.cellIndex == 0) {
						deleteLastRow(context.getJsp());
						continue;
					} else if (info.cellIndex == 1) {
						addCellColspan(context.getJsp());
					}
				}
			}
			context.getJsp().append(e.getNode().toHtml());
		}
	}

	private static void addRowClass(StringBuilder jsp, String className) {
		// Takes whichever of lowercase or uppercase "<tr" occurs later and inserts after its three
		// characters, so "<tr>" becomes "<tr class="x">".
		int index1 = jsp.lastIndexOf("<tr");
		int index2 = jsp.lastIndexOf("<TR");
		int index = Math.max(index1, index2);
		jsp.insert(index + 3, new StringBuilder(" class=\"").append(className)
				.append("\"").toString());
	}

	private static void addCellColspan(StringBuilder jsp) {
		int index1 = jsp.lastIndexOf("<td");
		int index2 = jsp.lastIndexOf("<TD");
		int index = Math.max(index1, index2);
		jsp.insert(index + 3, " colspan=\"2\"");
	}

	private static void deleteLastRow(StringBuilder jsp) {
		int index1 = jsp.lastIndexOf("<tr");
		int index2 = jsp.lastIndexOf("<TR");
		int index = Math.max(index1, index2);
		jsp.delete(index, jsp.length());
	}

	public static final ParseHandler ADD_HTML_HANDLER = new ParseHandler() {

		@Override
		public boolean parse(ParseElement elem, ParseContext context)
				throws Exception {
			// Nothing is written for a form design element; its contents are passed over by moving
			// an iterator on it to the end.
			if (elem.isFormDesign()) {
				elem.newParseIterator().moveToEnd();
				return true;
			}
			if (elem.isTagNode()) {
				String currTagName = elem.getTagNode().getTagName();
				if ("TABLE".equalsIgnoreCase(currTagName)) {
					context.getJsp().append("\r\n");
				} else if ("TBODY".equalsIgnoreCase(currTagName)) {
					context.getJsp().append("\r\n\t");
				}
			}
			context.getJsp().append(elem.getNode().toHtml());
			return true;
		}

	};

	/**
	 * Holds the state of the row being written: cellIndex counts its cells, and hasFormDesign
	 * records whether any form design content appeared since the last clear.
	 */
	static class RowCellInfo {

		private int cellIndex = 0;

		private boolean hasFormDesign = false;

		void clear() {
			cellIndex = 0;
			hasFormDesign = false;
		}

		void add() {
			cellIndex++;
		}

		boolean isNewRow() {
			if (cellIndex >= 2) {
				return true;
			}
			return false;
		}

	}

}
