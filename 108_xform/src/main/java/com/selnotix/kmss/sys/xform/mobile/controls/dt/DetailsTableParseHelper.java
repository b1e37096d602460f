/*
 * Walks the parsed HTML of a details-table design cell by cell. It renders the form-design
 * elements inside each td into JSP text through a ParseExecutor whose output is a per-call
 * StringBuilder, and stores the results in the shared map ctx under "controls", "tcontrols",
 * "statistics" and "statisticPos", and in a TableContext. parseMobileRow sends each td to
 * parseTitle or parseTemplate, parseStatistic handles the footer row, and build renders a template
 * from the assembled map. Each walker skips elements that carry a colType attribute. Lists already
 * present in ctx are reused, so repeated calls append to them rather than replacing them.
 */
package com.selnotix.kmss.sys.xform.mobile.controls.dt;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.mobile.Templates;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.TableContext;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.TableContext.Cell;
import com.selnotix.kmss.sys.xform.mobile.designer.MobileDesignerUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.htmlparser.nodes.TagNode;

/**
 * 明细表解析辅助
 * 
 */
public class DetailsTableParseHelper {

	/**
	 * Captures the field path inside extendDataFormInfo.value(...) up to the first closing
	 * parenthesis; contentFieldName and templateFieldName reuse this capture as $1.
	 */
	public final static Pattern namePattern = Pattern
			.compile("extendDataFormInfo.value\\(([\\w\\.][^)]+)\\)");

	public final static Pattern valuePattern = Pattern
			.compile("_xformForm.extendDataFormInfo.formData.([\\w\\.][^)]+)");

	/**
	 * %s takes the table id and $1 the captured path; the escaped \$ keeps a literal
	 * ${vstatus.index} in the replacement instead of a group reference, e.g. table dt1 and path
	 * fd_a give extendDataFormInfo.value(dt1.${vstatus.index}.fd_a).
	 */
	public final static String contentFieldName = "extendDataFormInfo.value(%s.\\${vstatus.index}.$1)";

	public final static String contentValueName = "_xformEachBean.$1";

	/**
	 * Same shape as contentFieldName but keeps the literal !{index} placeholder, e.g.
	 * extendDataFormInfo.value(dt1.!{index}.fd_a).
	 */
	public final static String templateFieldName = "extendDataFormInfo.value(%s.\\!{index}.$1)";

	public final static Pattern indexNamePattern = Pattern
			.compile("\\!\\{index\\}");

	/**
	 * Matches refId="word"; both format strings below prefix the captured id with the table id, so
	 * refId="r1" becomes refId="dt1.r1".
	 */
	public final static Pattern modelRightRefIdPattern = Pattern
			.compile("refId=\"(\\w+)\"");

	public final static String modelRightContentRefId = "refId=\"%s.$1\"";

	public final static String modelRightTemplateRefId = "refId=\"%s.$1\"";

	/**
	 * 判断明细表列设计的元素
	 * 
	 * @param e
	 * @return
	 */
	public static boolean isColTypeCell(ParseElement e) {
		// Any tag with a colType attribute counts, whatever the attribute's value.
		if (e.isTagNode() && e.getTagNode().getAttribute("colType") != null)
			return true;
		return false;
	}

	/**
	 * 判断td开始标签
	 * 
	 * @param e
	 * @return
	 */
	public static boolean isTdBeginTag(ParseElement e) {
		if (e.isTagNode()
				&& "TD".equalsIgnoreCase(e.getTagNode().getTagName())
				&& !e.getTagNode().isEndTag())
			return true;
		return false;
	}

	/**
	 * 判断td结束标签
	 * 
	 * @param e
	 * @return
	 */
	public static boolean isTdEndTag(ParseElement e) {
		if (e.isTagNode()
				&& "TD".equalsIgnoreCase(e.getTagNode().getTagName())
				&& e.getTagNode().isEndTag())
			return true;
		return false;
	}

	/**
	 * Only td begin tags start parsing: a celltd_title value of "true" (case-insensitive) sends
	 * the td to parseTitle, and any other value or no attribute sends it to parseTemplate.
	 */
	public static void parseMobileRow(Map<String, Object> ctx,
			ParseElement elem, ParseContext context, boolean isMultihead,
			TableContext tc) throws Exception {
		ParseElement e = null;
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			e = iter.nextNode();
			if (isColTypeCell(e)) {
				// The col-type element is passed over via moveToEnd and not rendered.
				e.newParseIterator().moveToEnd();
				continue;
			}
			if (isTdBeginTag(e)) {
				if ("true".equalsIgnoreCase(e.getTagNode().getAttribute(
						"celltd_title"))) {
					parseTitle(ctx, e, context, isMultihead, tc);
				} else {
					parseTemplate(ctx, e, context, isMultihead, tc);
				}
			}
		}
	}


	/**
	 * 解析表头区域
	 * 
	 * @param ctx
	 * @param elem
	 * @param context
	 * @param isMultihead
	 * @param tc
	 */
	public static void parseTitle(Map<String, Object> ctx, ParseElement elem,
			ParseContext context, boolean isMultihead, TableContext tc)
			throws Exception {
		// titleJsp is the output buffer of templateContext, so whatever the executor renders lands
		// here; it is cleared at each td begin and read at each td end.
		StringBuilder titleJsp = new StringBuilder();
		ParseContext templateContext = new ParseContext(context.getLexer(),
				titleJsp, context.getHandlers());
		ParseExecutor executor = new ParseExecutor(templateContext);
		// 列信息
		Cell cell = new Cell();
		// 行信息
		List<Cell> row = new ArrayList<Cell>();
		boolean isMobile = "true".equals((String)ctx.get("mobile"));
		boolean isStandard = "true".equals((String)ctx.get("isStandard"));
		// A new row is appended when there are no rows yet or in standard mode; otherwise every
		// title cell goes into the first existing row.
		if (ArrayUtil.isEmpty(tc.getRows())) {
			tc.getRows().add(row);
		} else if(isStandard){
			tc.getRows().add(row);
		} else {
			row = tc.getRows().get(0);
		}
		ParseElement e = null;
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			e = iter.nextNode();
			if (isColTypeCell(e)) {
				e.newParseIterator().moveToEnd();
				continue;
			}
			if (isTdBeginTag(e)) {
				titleJsp.setLength(0);
				// Column, row and span attributes are always read; the mobile non-standard and
				// non-mobile standard branches then add layout data from the tag.
				buildTiltleInfo(e, cell);
				TagNode tagNode = e.getTagNode();
				if (isMobile) {
					if(!isStandard){
						MobileDesignerUtil.setColumn(cell, tagNode);
						MobileDesignerUtil.setRow(cell, tagNode);
					}
				} else {
					if (isStandard) {
						String column = tagNode.getAttribute("column");
						if (StringUtil.isNotNull(column)) {
							cell.setColumns(column);
						}
					}
				}
			}
			if (e.isFormDesign())
				executor.execute(e.newParseIterator());
			// The first existing cell whose row and column lists contain all of this cell's
			// (mobile), or whose column list alone does (otherwise), takes it as a member. For
			// example, an existing column list [1,2] absorbs a new cell with [2]. Without a match
			// the cell becomes a top-level entry. In both cases it is also added to the current
			// row.
			if (isTdEndTag(e)) {
				cell.setHtml(titleJsp.toString());
				// 单元格赋值
				List<Cell> cells = tc.getCells();
				boolean hasPut = false;
				for (int i = 0; i < cells.size(); i++) {
					Cell c = cells.get(i);
					if(isMobile){
						if (c.getRow()
								.containsAll(cell.getRow())
								&& c.getColumn().containsAll(
										cell.getColumn())) {
							c.getMember().add(cell);
							hasPut = true;
							break;
						}
					} else {
						if (c.getColumn().containsAll(
								cell.getColumn())) {
							c.getMember().add(cell);
							hasPut = true;
							break;
						}
					}
				}
				if (!hasPut) {
					cells.add(cell);
				}
				row.add(cell);
				// 下一次解析需要清空
				cell = new Cell();
			}
		}

	}

	/**
	 * Comma-separated column and row attributes become lists; rowspan and colspan go through
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text. The same cell
	 * instance is returned.
	 */
	private static Cell buildTiltleInfo(ParseElement e, Cell cell) {
		TagNode node = e.getTagNode();
		String column = node.getAttribute("column");
		String row = node.getAttribute("row");
		String colSpan = node.getAttribute("colspan");
		String rowSpan = node.getAttribute("rowspan");
		if (StringUtil.isNotNull(column))
			cell.setColumn(ArrayUtil.convertArrayToList(column.split(",")));
		if (StringUtil.isNotNull(row)) {
			cell.setRow(ArrayUtil.convertArrayToList(row.split(",")));
		}
		if (StringUtil.isNotNull(rowSpan))
			cell.setRowSpan(Integer.parseInt(rowSpan));
		if (StringUtil.isNotNull(colSpan)) {
			cell.setCollSpan(Integer.parseInt(colSpan));
		}
		return cell;
	}

	/**
	 * 解析明细表template
	 * 
	 * @param ctx
	 * @param elem
	 * @param context
	 * @param isMultihead
	 * @param tc
	 */
	public static void parseTemplate(Map<String, Object> ctx,
			ParseElement elem, ParseContext context, boolean isMultihead,
			TableContext tc) throws Exception {
		// Cleared at each td begin and after each td end, so it holds one cell's rendered output
		// at a time.
		StringBuilder templateJsp = new StringBuilder();
		List<String> templateControls = new ArrayList<String>();
		// Reusing the lists stored in ctx makes output from earlier calls accumulate with this
		// one.
		if (ctx.get("tcontrols") != null) {
			templateControls = (List<String>) ctx.get("tcontrols");
		}
		List<String> contentControls = new ArrayList<String>();
		if (ctx.get("controls") != null) {
			contentControls = (List<String>) ctx.get("controls");
		}
		String tableId = (String) ctx.get("objId");
		String newContentName = String.format(contentFieldName, tableId);
		String newTemplateName = String.format(templateFieldName, tableId);
		String newModelRightContentRefIdName = String.format(
				modelRightContentRefId, tableId);
		String newModelRightTemplateRefIdName = String.format(
				modelRightTemplateRefId, tableId);
		ParseContext templateContext = new ParseContext(context.getLexer(),
				templateJsp, context.getHandlers());
		// 把 id 传入 context，模板控件解析时需要用到
		templateContext.addParam("dtableId", tableId);
		ParseExecutor executor = new ParseExecutor(templateContext);
		boolean isMobile = "true".equals((String)ctx.get("mobile"));
		boolean isStandard = "true".equals((String)ctx.get("isStandard"));
		// tdStack collects multihead td begin tags and is never popped, while tdEndNum counts td
		// ends. For example, with one pushed td the first end gives 1, which is not above 1, so
		// output is kept; the second gives 2, so that end is skipped and the counter resets.
		LinkedList<ParseElement> tdStack = new LinkedList<ParseElement>();
		int tdEndNum = 0;
		ParseElement e = null;
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			e = iter.nextNode();
			if (isColTypeCell(e)) {
				e.newParseIterator().moveToEnd();
				continue;
			}
			if (isTdBeginTag(e)) {
				templateJsp.setLength(0);

				// 移动端非标准模式下处理表头及多表头单元格
				if (isMobile && !isStandard) {
					if ("true".equalsIgnoreCase(e.getTagNode().getAttribute("celltd_title"))) {
						parseTitle(ctx, e, context, isMultihead, tc);
					}
					if (isMultihead && "true".equalsIgnoreCase(e.getTagNode().getAttribute("celltd_multihead"))) {
						tdStack.push(e);
					}
				}
			}
			if (e.isFormDesign())
				executor.execute(e.newParseIterator());
			if (isTdEndTag(e)) {
				if (isMobile && !isStandard) {
					if (isMultihead) {
						tdEndNum++;
						if (tdStack.size() > 0
								&& tdEndNum > tdStack.size()) {
							tdEndNum = 0;
							continue;
						}
					}
				}
				// Each td end yields two strings from the same rendered cell, one entry per td
				// even when it rendered nothing. The content form indexes field names with
				// ${vstatus.index}, rewrites formData references to _xformEachBean paths, replaces
				// !{index} and prefixes refIds. The template form only rewrites names to the
				// !{index} form and prefixes refIds, so value(fd_a) becomes
				// value(dt1.!{index}.fd_a).
				String controlStr = templateJsp.toString();
				String contentControlStr = namePattern.matcher(controlStr)
						.replaceAll(newContentName);
				contentControlStr = valuePattern.matcher(contentControlStr)
						.replaceAll(contentValueName);
				contentControlStr = indexNamePattern.matcher(contentControlStr)
						.replaceAll("\\$\\{vstatus.index\\}");
				contentControlStr = modelRightRefIdPattern.matcher(
						contentControlStr).replaceAll(
								newModelRightContentRefIdName);
				contentControls.add(contentControlStr);
				String templateControlStr = namePattern.matcher(controlStr)
						.replaceAll(newTemplateName);
				templateControlStr = modelRightRefIdPattern.matcher(
						templateControlStr).replaceAll(
								newModelRightTemplateRefIdName);
				templateControls.add(templateControlStr);
				templateJsp.setLength(0);
			}
		}
		// Writing the lists back matters when they were created above rather than taken from ctx.
		ctx.put("controls", contentControls);
		ctx.put("tcontrols", templateControls);
	}

	/**
	 * 解析明细表底部统计表样式
	 * 
	 * @param ctx
	 * @param elem
	 * @param context
	 */
	public static void parseStatistic(Map<String, Object> ctx,
			ParseElement elem, ParseContext context) throws Exception {
		// Output, cell handling and position tracking follow the same td begin/end cycle as
		// parseTemplate, but only cells that rendered something are kept.
		StringBuilder statisticJsp = new StringBuilder();
		List<Cell> statistics = ctx.get("statistics") != null ? (List<Cell>) ctx
				.get("statistics") : new ArrayList<Cell>();
				List<Integer> statisticPos = ctx.get("statisticPos") != null ? (List<Integer>) ctx
						.get("statisticPos") : new ArrayList<Integer>();
						ParseContext templateContext = new ParseContext(context.getLexer(),
								statisticJsp, context.getHandlers());
						ParseExecutor executor = new ParseExecutor(templateContext);
						TableContext.Cell cell = new TableContext.Cell();
						// i counts every td end, empty cells included, so statisticPos records
						// each kept cell's zero-based td position. With tds empty, value, empty,
						// value, the positions are 1 and 3.
						int i = 0, countControls = 0;
						boolean isMobile = "true".equals(ctx.get("mobile"));
						boolean isStandard = "true".equals((String)ctx.get("isStandard"));
						ParseElement e = null;
						ParseIterator iter = elem.newParseIterator();
						while (iter.hasNext()) {
							e = iter.nextNode();
							if (isColTypeCell(e)) {
								e.newParseIterator().moveToEnd();
								continue;
							}
							if (isTdBeginTag(e)) {
								countControls = 0;
								statisticJsp.setLength(0);
								if (isMobile && !isStandard) {
									TagNode tagNode = e.getTagNode();
									MobileDesignerUtil.setColumn(cell, tagNode);
									MobileDesignerUtil.setRow(cell, tagNode);
								}
							}
							// Only form-design elements not hidden in the main model are counted;
							// more than one in a td marks the cell as multi-control.
							if (e.isFormDesign()) {
								if (!e.isHideInMainModel()) {
									countControls++;
								}
								executor.execute(e.newParseIterator());
							}
							if (isTdEndTag(e) && statisticJsp.length() > 0) {
								if (countControls > 1) {
									cell.setMultiControl(true);
								}
								statisticPos.add(Integer.valueOf(i));
								cell.setHtml(statisticJsp.toString());
								statistics.add(cell);
								cell = new TableContext.Cell();
							}
							// i is incremented after the position is recorded, so the stored value
							// is the index of the current td.
							if (isTdEndTag(e)) {
								i++;
							}
						}
						ctx.put("statisticPos", statisticPos);
						ctx.put("statistics", statistics);
	}

	/**
	 * Renders the template found at tmplPath with model as its data into a string; any lookup or
	 * rendering exception is passed to the caller.
	 */
	public static String build(Map<String, Object> model, String tmplPath)
			throws Exception {
		StringWriter out = new StringWriter();
		Templates.getTemaplate(tmplPath).process(model, out);
		return out.toString();
	}
}
