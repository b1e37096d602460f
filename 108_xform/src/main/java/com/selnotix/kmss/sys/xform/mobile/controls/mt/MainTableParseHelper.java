/*
 * Turns a parsed main-form table into mobile markup by walking every element under the table,
 * collecting each td's HTML and control output into a TableContext.Cell, and handing finished
 * cells to TableContext at each tr end so they are grouped into mobile rows. Form controls inside
 * a cell are run through a ParseExecutor whose context is built over the per-cell buffer, while
 * plain table tags are dropped and other markup is copied as HTML. Once iteration ends, build
 * renders the filled TableContext through a template and appends the result to the caller's jsp.
 * The designer variant follows the same loop but also writes the table's own start tag, records
 * column and row attributes, and closes the table.
 */
package com.selnotix.kmss.sys.xform.mobile.controls.mt;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.mobile.Templates;
import com.selnotix.kmss.sys.xform.mobile.designer.MobileDesignerUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringWriter;
import java.util.Map;

import org.htmlparser.nodes.TagNode;

public class MainTableParseHelper {

	/**
	 * True only for an opening td tag; text, other tags and the closing td give false.
	 */
	private static boolean isTdBeginTag(ParseElement e) {
		if (e.isTagNode() && "td".equalsIgnoreCase(e.getTagNode().getTagName())
				&& !e.getTagNode().isEndTag()) {
			return true;
		}
		return false;
	}

	private static boolean isTdEndTag(ParseElement e) {
		if (e.isTagNode() && "td".equalsIgnoreCase(e.getTagNode().getTagName())
				&& e.getTagNode().isEndTag()) {
			return true;
		}
		return false;
	}

	private static boolean isTrEndTag(ParseElement e) {
		if (e.isTagNode() && "tr".equalsIgnoreCase(e.getTagNode().getTagName())
				&& e.getTagNode().isEndTag()) {
			return true;
		}
		return false;
	}

	private static boolean isTableBeginTag(ParseElement e) {
		if (e.isTagNode() && "table".equalsIgnoreCase(e.getTagNode().getTagName())
				&& !e.getTagNode().isEndTag()) {
			return true;
		}

		return false;
	}

	/**
	 * The list and the tag name are both wrapped in semicolons so only whole names match: "td"
	 * becomes ";td;" and is found, while "t" or "tab" is not; the name is lowercased, so "TD"
	 * matches too.
	 */
	private static boolean isTableFeatureTag(ParseElement e) {
		String tableFeatures = "table;caption;col;colgroup;thead;tbody;tfoot;th;tr;td";
		if (e.isTagNode()) {
			String tagName = e.getTagNode().getTagName();
			if ((";" + tableFeatures + ";").indexOf(";" + tagName.toLowerCase() + ";") > -1) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 
	 * 构造标准的移动表单的表格实现
	 * 
	 * @param templPath
	 */
	public static void buildStandarMobileTable(ParseElement elem, ParseContext context,
			String templPath) throws Exception {
		// Cell markup goes into cellJsp, not the caller's jsp; the caller's buffer only receives
		// the rendered template after the loop.
		StringBuilder jsp = context.getJsp();
		StringBuilder cellJsp = new StringBuilder();
		// cellContext is constructed with cellJsp, so controls executed below write into the
		// current cell's buffer.
		ParseContext cellContext = new ParseContext(context.getLexer(),
				cellJsp, context.getHandlers());

		Map<String, Object> params = context.getParams();
		String dtableId = null;
		String tbClassName = null;
		if (params != null) {
			dtableId = (String) params.get("dtableId");
			tbClassName = (String) params.get("tbClassName");

		}
		ParseExecutor executor = new ParseExecutor(cellContext);
		// dtableId is passed on to the cell context only when it is non-empty.
		if (StringUtil.isNotNull(dtableId)) {
			cellContext.addParam("dtableId", dtableId);
		}

		TableContext tc = new TableContext();
		if (StringUtil.isNotNull(tbClassName)) {
			tc.setTbClassName(tbClassName);
		} else {
			// Without a tbClassName parameter the class prefix falls back to "muiSimple".
			tc.setTbClassName("muiSimple");
		}

		TableContext.Cell cell = new TableContext.Cell();
		int countControls = 0; // 记录当前单元格中控件的数量

		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			// A td start resets the control count and copies its spans; a missing span leaves the
			// Cell default of 1, and a non-numeric value makes Integer.parseInt throw
			// NumberFormatException.
			if (isTdBeginTag(e)) {
				countControls = 0;
				TagNode tagNode = e.getTagNode();

				String rowSpan = tagNode.getAttribute("rowspan");
				String colSpan = tagNode.getAttribute("colspan");
				if (StringUtil.isNotNull(rowSpan)) {
					cell.setRowSpan(Integer.parseInt(rowSpan));
				}
				if (StringUtil.isNotNull(colSpan)) {
					cell.setCollSpan(Integer.parseInt(colSpan));
				}
			}
			if (isTdEndTag(e)) { // 输出单元格
				// A cell is marked multi-control only when it holds two or more visible controls;
				// controls hidden in the main model are not counted.
				if (countControls > 1) { // 单元格中存在多个控件
					cell.setMultiControl(true);
				}
				cell.setHtml(cellJsp.toString());
				tc.getCells().add(cell);

				// A fresh Cell and an emptied buffer are needed here, otherwise the next td would
				// inherit this cell's spans and HTML.
				cell = new TableContext.Cell();
				cellJsp.setLength(0);
			}
			if (isTrEndTag(e)) {
				// Hands the cells gathered for this row to TableContext, which groups them and
				// clears its pending list.
				tc.trEnd();
			}

			if (e.isFormDesign()) {
				if (!e.isHideInMainModel()) {
					countControls++;
				}

				// Only the control's own subtree is executed, so its output lands in cellJsp
				// through cellContext.
				executor.execute(e.newParseIterator());
			} else {
				// td, tr and the other table tags also reach this branch after the checks above
				// and are dropped, so only cell contents are kept.
				if (isTableFeatureTag(e)) {
					continue;
				}
				cellJsp.append(e.toHTML());
			}

		}
		jsp.append(build(tc, templPath));
	}

	/**
	 * 构造标准的移动表单的表格实现.该方法在设计器构造表格控件
	 * 
	 * @param templPath
	 */
	public static void buildStandarMobileDesignerTable(ParseElement elem,
			ParseContext context, String templPath) throws Exception {
		// Same cell-collecting loop as buildStandarMobileTable, but the table's own start tag and
		// end tag stay in the output around the rendered rows.
		StringBuilder jsp = context.getJsp();
		StringBuilder cellJsp = new StringBuilder();
		ParseContext cellContext = new ParseContext(context.getLexer(),
				cellJsp, context.getHandlers());

		Map<String, Object> params = context.getParams();
		String dtableId = null;
		if (params != null) {
			dtableId = (String) params.get("dtableId");
		}
		ParseExecutor executor = new ParseExecutor(cellContext);
		if (StringUtil.isNotNull(dtableId)) {
			cellContext.addParam("dtableId", dtableId);
		}

		TableContext tc = new TableContext();
		String currentTableId = elem.getTagNode().getAttribute("id");
		TableContext.Cell cell = new TableContext.Cell();
		int countControls = 0; // 记录当前单元格中控件的数量

		String className = elem.getTagNode().getAttribute("class");
		if (StringUtil.isNotNull(className)) {
			// " muiTable" is appended only when a class attribute already exists.
			className += " muiTable";
		}
		elem.getTagNode().setAttribute("class", className);
		// The start tag is written to jsp before any cell, and the matching "</table>" is appended
		// after the template output.
		jsp.append(elem.getTagNode().toHtml());

		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();

			if (isTableBeginTag(e)) { // 跳过当前表格自身的开始标签
				// Only the start tag whose id equals this table's id is skipped; nested tables
				// with other ids continue through the checks below.
				String controlId = e.getTagNode().getAttribute("id");
				if (StringUtil.isNotNull(controlId)
						&& controlId.equals(currentTableId)) {
					continue;
				}
			}
			if (isTdBeginTag(e)) {
				countControls = 0;
				TagNode tagNode = e.getTagNode();

				String rowSpan = tagNode.getAttribute("rowspan");
				String colSpan = tagNode.getAttribute("colspan");
				if (StringUtil.isNotNull(rowSpan)) {
					cell.setRowSpan(Integer.parseInt(rowSpan));
				}
				if (StringUtil.isNotNull(colSpan)) {
					cell.setCollSpan(Integer.parseInt(colSpan));
				}

				// Column and row positions are taken from the td's own "column" and "row"
				// attributes.
				MobileDesignerUtil.setColumn(cell, tagNode);
				MobileDesignerUtil.setRow(cell, tagNode);
			}
			if (isTdEndTag(e)) { // 输出单元格
				if (countControls > 1) { // 单元格中存在多个控件
					cell.setMultiControl(true);
				}
				cell.setHtml(cellJsp.toString());
				tc.getCells().add(cell);

				cell = new TableContext.Cell();
				cellJsp.setLength(0);
			}
			if (isTrEndTag(e)) {
				tc.trEnd();
			}

			if (e.isFormDesign()) {
				if (!e.isHideInMainModel()) {
					countControls++;
				}

				executor.execute(e.newParseIterator());
			} else {
				if (isTableFeatureTag(e)) {
					continue;
				}
				cellJsp.append(e.toHTML());
			}

		}
		jsp.append(build(tc, templPath));
		jsp.append("</table>");
	}

	/**
	 * 用模板渲染表格上下文
	 */
	public static String build(TableContext tc, String tmplFilePath) throws Exception {
		// Loads the template at tmplFilePath and processes it with tc as its data model, returning
		// everything written to the StringWriter.
		StringWriter out = new StringWriter();
		Templates.getTemaplate(tmplFilePath).process(tc, out);
		return out.toString();
	}
}
