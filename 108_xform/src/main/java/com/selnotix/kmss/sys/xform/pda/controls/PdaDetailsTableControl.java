/*
 * Converts a designer's details-table markup into JSP, picking one of two outputs. In the
 * two-column mobile layout, the helper fills a map and the map is rendered through a template.
 * Otherwise the PC-style table is written out piece by piece. In that path, the table tag is
 * rewritten with a "TABLE_DL_" id and preceded by row-management script, and each child row is
 * routed by its "type" attribute. Template rows are written twice: once as a hidden reference row
 * and once as a c:forEach content row. Special cells are closed by reading raw tokens from the
 * lexer that the ParseContext shares, so those reads move the same parse position.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;
import com.selnotix.kmss.sys.xform.mobile.MobileGenerateUtil;
import com.selnotix.kmss.sys.xform.mobile.controls.dt.DetailsTableParseHelper;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.TableContext;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "detailsTable")
public class PdaDetailsTableControl implements ParseHandler {

	/**
	 * Begin and end tags go through start and end, and rows go by their "type" attribute. A child
	 * that is not a begin or end tag and has no known row type writes nothing. The designer id is
	 * read here, before start rewrites it, so parseTemplateRow gets the unprefixed id.
	 */
	protected void buildStandardPcTable(ParseElement elem, ParseContext context) throws Exception {
		StringBuilder jsp = context.getJsp();
		TagNode tagNode = elem.getTagNode();
		// An index column is hidden only when showIndex is exactly "false", so a missing attribute
		// shows it. The statistic row likewise shows unless showStatisticRow is "false".
		boolean hidden = "false".equals(tagNode.getAttribute("showIndex"));
		boolean showStatisticRow = !"false".equals(tagNode.getAttribute("showStatisticRow"));
		String id = tagNode.getAttribute("id");
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			if (e.isBegin()) {
				start(e.getTagNode(), jsp);
			} else if (e.isEnd()) {
				end(e.getNode(), jsp);
			} else {
				Node node = e.getNode();
				if (isTitleRow(node)) {
					parseTitleRow(hidden, e, context);
				} else if (isTemplateRow(node)) {
					parseTemplateRow(id, hidden, e, context);
				} else if (isStatisticRow(node)) {
					if (!showStatisticRow) { // 不显示统计行，跳过本节点
						e.newParseIterator().moveToEnd();
					} else {
						parseStatisticRow(hidden, e, context);
					}
				}
			}
		}
	}

	/**
	 * The flags, ids and label go into detailContext, and the helper parses each row type into
	 * that same map. The map is rendered through PdaDetailsTableControl.tmpl and appended once,
	 * after all rows have been seen.
	 */
	protected void buildStandardMobileTable(ParseElement elem, ParseContext context) throws Exception {
		StringBuilder jsp = context.getJsp();
		TagNode tagNode = elem.getTagNode();
		boolean hidden = "false".equals(tagNode.getAttribute("showIndex"));
		boolean showStatisticRow = !"false".equals(tagNode.getAttribute("showStatisticRow"));
		Map<String, Object> detailContext = new HashMap<String, Object>();
		// Besides filling the map, fillIdInfo rewrites the tag's own id attribute.
		fillIdInfo(tagNode, detailContext);
		detailContext.put("showIndex", !hidden);
		detailContext.put("showStatisticRow", showStatisticRow);
		String detailTitle = tagNode.getAttribute("label");
		detailContext.put("label", detailTitle);
		// The same TableContext instance is passed to both title and template parsing.
		TableContext titleTc = new TableContext();
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			Node node = e.getNode();
			if (isTitleRow(node)) {
				DetailsTableParseHelper.parseTitle(detailContext, e, context, false, titleTc);
			} else if (isTemplateRow(node)) {
				DetailsTableParseHelper.parseTemplate(detailContext, e, context, false, titleTc);
			} else if (isStatisticRow(node)) {
				DetailsTableParseHelper.parseStatistic(detailContext, e, context);
			}
		}
		jsp.append(DetailsTableParseHelper.build(detailContext, "sys/xform/pda/controls/dt/PdaDetailsTableControl.tmpl"));
	}
	/**
	 * 填充id信息
	 * 
	 * @param node
	 */
	private void fillIdInfo(TagNode node, Map<String, Object> ctx) {
		// The id becomes "TABLE_DL_" plus the designer id, so "dt1" becomes "TABLE_DL_dt1", or
		// plus a generated id when the designer id is empty. The unprefixed original, which may be
		// null, is kept as objId.
		String id = node.getAttribute("id");
		String oldId = id;
		if (StringUtil.isNull(id)) {
			id = new StringBuilder("TABLE_DL_").append(IDGenerator.generateID()).toString();
		} else {
			id = new StringBuilder("TABLE_DL_").append(node.getAttribute("id")).toString();
		}
		node.setAttribute("id", id);
		String size = node.getAttribute("showRow");
		// A missing or empty showRow becomes the string "0". The value is stored as text and never
		// parsed.
		if (size == null || size.length() == 0) {
			size = "0";
		}
		ctx.put("tableId", id);
		ctx.put("objId", oldId);
		ctx.put("showRow", size);
	}

	@Override
	public boolean parse(ParseElement elem, ParseContext context) throws Exception {
		// The layout check alone picks the output, and the element is reported as handled in both
		// cases.
		if (MobileGenerateUtil.isUse2colLayout(elem)) {
			buildStandardMobileTable(elem, context);
		} else {
			buildStandardPcTable(elem, context);
		}
		return true;
	}

	private final Node start(TagNode node, StringBuilder jsp) throws ParserException {
		// This repeats the id rewrite from fillIdInfo. The prefixed id is used by the DOM scripts,
		// and the original id names the form-data entry tested by the c:if below.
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
		// Design-only attributes are stripped before node.toHtml runs at the end of this method,
		// so they do not reach the page.
		TagNodeUtils.removeDesignAttrs(node);
		jsp.append("\r\n");
		jsp.append("<xform:editShow>");
		jsp.append("<script>Com_IncludeFile('doclist.js');");
		jsp.append("\r\n");
		// 初始化明细表中的日期控件
		jsp.append("function fireControls(){");
		// fireControls finds the table by its new id and, only when Kalendae is loaded, creates a
		// Kalendae.Input for each ".auto-kal" element inside it.
		jsp.append("\r\n").append(
				new StringBuilder("var tableVar = document.getElementById('").append(id).append("');").toString());
		jsp.append("\r\n").append("var dateObj = tableVar.querySelectorAll('.auto-kal');");
		jsp.append("\r\n").append("if(window.Kalendae)if(dateObj!=null && dateObj.length>0){");
		jsp.append("\r\n").append("\tfor(var i=0;i<dateObj.length;i++) {");
		jsp.append("\r\n").append("\t\tnew Kalendae.Input(dateObj[i].getAttribute('id'));}");
		jsp.append("\r\n").append("\t}").append("\r\n");
		jsp.append("\r\n").append("}").append("\r\n");
		jsp.append("</script>");
		// This registers the table id with the DocList script so the row add and delete calls can
		// find it.
		jsp.append("<script>DocList_Info.push('").append(id).append("');</script>");
		jsp.append("\r\n");
		// The auto-add script is written only when the form data under the original id is empty.
		// It runs 500 ms after window load, so with showRow "3" a new document gets three rows and
		// then fireControls.
		jsp.append("<c:if test=\"${empty _xformForm.extendDataFormInfo.formData.");
		jsp.append(oldId).append("}\">");
		// 无明细数据时自动增加多行记录
		jsp.append("<script>Com_AddEventListener(window, 'load', ")
				.append("function(){ setTimeout(function() {")
				.append("for (var i = 0; i < ").append(size)
				.append("; i ++) {DocList_AddRow(document.getElementById('")
				.append(id).append("'))};fireControls();}, 500);}); </script>");
		jsp.append("</c:if></xform:editShow>");
		// The table tag itself comes after the editShow block, so its scripts precede the table in
		// the output.
		jsp.append("\r\n").append(node.toHtml());
		return node;
	}

	private final void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append("\r\n").append(TagNodeUtils.getElementTab())
				.append(node.toHtml())
				.append("\r\n");
	}

	/**
	 * False for any non-tag node, so a true result means the node is a TagNode, which callers rely
	 * on when they cast.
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

	private boolean isTypeCol(String name, Node node) {
		return isAttType("colType", name, node);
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

	private boolean isNoTitle(Node node) {
		return isTypeCol("noTitle", node);
	}

	private boolean isAddTitle(Node node) {
		return isTypeCol("addTitle", node);
	}

	private boolean isNoFoot(Node node) {
		return isTypeCol("noFoot", node);
	}

	private boolean isZeroColumn(Node node) {
		return isTypeCol("noTemplate", node);
	}

	private boolean isTemplateDelCol(Node node) {
		return isTypeCol("delCol", node);
	}

	private boolean isEmptyCell(Node node) {
		return isTypeCol("emptyCell", node);
	}

	/**
	 * Nested form-design controls run through an executor on the same context, so they write
	 * straight into the page JSP. In a noTitle cell, the serial-number label is written only when
	 * the index is shown; otherwise the whole cell is consumed. The addTitle cell is forced to
	 * 48px wide and given a plus icon that adds a row, wrapped in editShow.
	 */
	private void parseTitleRow(boolean hiddenNoColumn, ParseElement elem, ParseContext context) throws Exception {
		StringBuilder jsp = context.getJsp();
		ParseExecutor executor = new ParseExecutor(context);
		jsp.append("\r\n");
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			Node aNode = e.getNode();
			if (e.isFormDesign()) {
				executor.execute(e.newParseIterator());
			} else if (isNoTitle(aNode)) {
				if (!hiddenNoColumn) {
					jsp.append(aNode.toHtml()).append("<kmss:message key=\"page.serial\" />");  //如果不隐藏，则在序号需要显示内容
					skipTag((TagNode) aNode, context.getLexer(), jsp);
				} else
					skipTag((TagNode) aNode, context.getLexer(), null);
			} else if (isAddTitle(aNode)) {
				jsp.append("\r\n").append(getToEditIfStringBegin());
				((TagNode)aNode).setAttribute("style", "width:48px;");
				jsp.append(aNode.toHtml());
				jsp.append("<img style='cursor:pointer' class=optStyle src='<c:url value='/third/pda/resource/images/ico_plus.png'/>' onclick='DocList_AddRow();XFom_RestValidationElements();fireControls();'>");
				skipTag((TagNode) aNode, context.getLexer(), jsp);
				jsp.append("\r\n").append(getToEditIfStringEnd());
			} else {
				jsp.append(aNode.toHtml());
			}
		}
	}

	private String getToEditIfStringBegin() {
		return "<xform:editShow>";
	}

	private String getToEditIfStringEnd() {
		return "</xform:editShow>";
	}

	/**
	 * Reads raw lexer tokens until one whose upper-cased HTML starts with "</" plus the tag name,
	 * such as "</TD". Everything before it is discarded. The closing tag is appended in upper case
	 * only when add is non-null. If no match is found, the lexer is read to the end.
	 */
	private void skipTag(TagNode aTagNode, Lexer lexer, StringBuilder add) throws Exception {
		Node n = null;
		String m = aTagNode.getTagName().toUpperCase();
		m = new StringBuilder("</").append(m).toString();
		while ((n = lexer.nextNode()) != null) {
			String h = n.toHtml().toUpperCase();
			if (!h.startsWith(m)) {
				continue;
			}
			if (add != null) {
				add.append(h);
			}
			break;
		}
	}

	/**
	 * Captures the field name inside extendDataFormInfo.value(...) as group 1, which is reused as
	 * $1 in the replacement.
	 */
	private final Pattern namePattern = Pattern.compile("extendDataFormInfo.value\\(([\\w\\.][^)]+)\\)");

	private static final Pattern noNamePattern = Pattern.compile("\\{1\\}"); // 输出序号

	/**
	 * %s takes the table id and $1 the field name. The escaped "$" stays literal through
	 * replaceAll. With table "dt1", value(fd_a) becomes value(dt1.${vstatus.index}.fd_a) here and
	 * value(dt1.!{index}.fd_a) in the reference-row form.
	 */
	private final String newFileName = "extendDataFormInfo.value(%s.\\${vstatus.index}.$1)";
	private final String indexNewFileName = "extendDataFormInfo.value(%s.\\!{index}.$1)";

	/**
	 * Row content is rendered into a private buffer through a second ParseContext that shares the
	 * lexer and handlers. That way nested controls write into the template rather than the page,
	 * and the buffer can then be written out twice.
	 */
	private void parseTemplateRow(String tableId, boolean hiddenNoColumn, ParseElement elem, ParseContext context) throws Exception {
		StringBuilder templateJsp = new StringBuilder();
		StringBuilder contentJsp = new StringBuilder();
		templateJsp.append("\r\n");
		ParseContext templateContext = new ParseContext(context.getLexer(), templateJsp, context.getHandlers());
		ParseExecutor executor = new ParseExecutor(templateContext);
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			if (e.isFormDesign()) {
				executor.execute(e.newParseIterator());
			} else {
				Node aTagNode = e.getNode();
				if (isZeroColumn(aTagNode)) {
					TagNode zeroCol = (TagNode) aTagNode;
					if (!hiddenNoColumn) {
						// The index cell gets a "{1}" placeholder, which later becomes the row
						// number in the content row.
						zeroCol.setAttribute("KMSS_IsRowIndex", "1"); // 标志序列列
						// 输出序号
						templateJsp.append(aTagNode.toHtml());
						templateJsp.append("{1}");
						skipTag(zeroCol, context.getLexer(), templateJsp);
					} else
						skipTag(zeroCol, context.getLexer(), null);
				} else if (isTemplateDelCol(aTagNode)) {
					// The delete cell is centred, holds a minus icon that deletes a row, and is
					// shown only in edit mode.
					templateJsp.append("\r\n").append(getToEditIfStringBegin()).append("\r\n");
					// 删除列
					TagNode delCol = (TagNode) aTagNode;
					delCol.setAttribute("align", "center");
					templateJsp.append(aTagNode.toHtml());
					templateJsp.append("<nobr><img style='cursor:pointer' class=optStyle src='<c:url value='/third/pda/resource/images/ico_minus.png'/>' onclick='DocList_DeleteRow_ClearLast();XFom_RestValidationElements();'>");
					skipTag(delCol, context.getLexer(), templateJsp);
					templateJsp.append("\r\n").append(getToEditIfStringEnd()).append("\r\n"); 
				} else {
					templateJsp.append(aTagNode.toHtml());
				}
			}
		}
		// 放置明细表行id
		StringBuilder hiddenId = new StringBuilder();
		hiddenId.append("\r\n").append(TagNodeUtils.getElementTab()).append("<%-- 明细表行ID --%>").append("\r\n").append(TagNodeUtils.getElementTab());
		hiddenId.append("<xform:text showStatus=\"noShow\" ");
		TagNodeUtils.setAttribute(hiddenId, "property", TagNodeUtils.getFieldName("fdId"));
		hiddenId.append(" />").append("\r\n");
		String hiddenIdStr = hiddenId.toString();
		// The hidden fdId field goes before the first closing cell tag. Upper case is tried first
		// because skipTag writes closing tags in upper case. If neither form is present, the index
		// is -1 and insert throws.
		int index = templateJsp.indexOf("</TD>");
		if (index < 0)
			index = templateJsp.indexOf("</td>");
		templateJsp.insert(index, hiddenIdStr);
		// 基准行
		String templateJspStr = templateJsp.toString();
		// The reference row uses "!{index}" names and is hidden. Its attributes are spliced in
		// after the fifth character, which expects the buffer to begin with "\r\n" followed by a
		// three-character row tag such as "<tr".
		String newName = String.format(indexNewFileName, tableId);
		templateJspStr = namePattern.matcher(templateJspStr).replaceAll(newName);
		templateJspStr = new StringBuilder(templateJspStr.substring(0, 5)).append(" KMSS_IsReferRow=\"1\" style=\"display:none\" ").append(templateJspStr.substring(5)).toString();
		StringBuilder jsp = context.getJsp();
		jsp.append("\r\n").append("<%-- 基准行 --%>").append(templateJspStr);
		// 内容行
		templateJspStr = templateJsp.toString();
		newName = String.format(newFileName, tableId);
		templateJspStr = namePattern.matcher(templateJspStr).replaceAll(newName);
		templateJspStr = noNamePattern.matcher(templateJspStr)
				.replaceAll("\\$\\{vstatus.index + 1\\}");
		contentJsp.append(templateJspStr);
		contentJsp.insert(5, " KMSS_IsContentRow=\"1\" ");
		// One content row is output for each entry stored under the unprefixed table id in the
		// form data.
		String forEachBegin = new StringBuilder(
				"<c:forEach items=\"${_xformForm.extendDataFormInfo.formData.")
				.append(tableId)
				.append("}\" var=\"_xformEachBean\" varStatus=\"vstatus\">").toString();
		String forEachEnd = "</c:forEach>";
		jsp.append("\r\n").append("<%-- 内容行 --%>");
		jsp.append("\r\n").append(forEachBegin);
		jsp.append(contentJsp.toString());
		jsp.append("\r\n").append(forEachEnd);
	}

	/**
	 * Nested controls write straight into the page. A noFoot cell gets "&nbsp;" only when the
	 * index column is shown; otherwise it is consumed. An emptyCell gets "&nbsp;" and appears only
	 * in edit mode.
	 */
	private void parseStatisticRow(boolean hiddenNoColumn, ParseElement elem, ParseContext context) throws Exception {
		StringBuilder jsp = context.getJsp();
		ParseExecutor executor = new ParseExecutor(context);
		jsp.append("\r\n");
		ParseIterator iter = elem.newParseIterator();
		while (iter.hasNext()) {
			ParseElement e = iter.nextNode();
			Node aTagNode = e.getNode();
			if (e.isFormDesign()) {
				executor.execute(e.newParseIterator());
			} else if (isNoFoot(aTagNode)) {
				if (!hiddenNoColumn) {
					jsp.append(aTagNode.toHtml()).append("&nbsp;");
					skipTag((TagNode) aTagNode, context.getLexer(), jsp);
				} else
					skipTag((TagNode) aTagNode, context.getLexer(), null);
			} else if (isEmptyCell(aTagNode)) {
				jsp.append("\r\n").append(getToEditIfStringBegin());
				jsp.append(aTagNode.toHtml()).append("&nbsp;");
				skipTag((TagNode) aTagNode, context.getLexer(), jsp);
				jsp.append("\r\n").append(getToEditIfStringEnd());
			} else {
				jsp.append(aTagNode.toHtml());
			}
		}
	}
}
