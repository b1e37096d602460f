/*
 * Turns a designer table of type detailsTable into JSP for printing. The table tag gets a
 * TABLE_DL_ id and is written out, then TagNodeUtils.loopDoParse walks its rows with a
 * DetailsTableLoopAction that recognises title, template and statistic rows by their type
 * attribute. Title and statistic rows are copied cell by cell, and other controls may claim each
 * cell first. The template row is written twice: once as a hidden reference row that keeps its
 * placeholders, and once inside a c:forEach that repeats it for each data row. All steps read from
 * one shared lexer, so a node that one handler consumes or skips is never seen by the next.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintDetailsTableContorl implements ISysPrintControl {
	
	/**
	 * Claims only tag nodes whose type is detailsTable; every other node gets false and is left
	 * untouched.
	 */
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("detailsTable", tagNode)){
				doParse(tagNode, lexer, jsp, controls);
				return true;
			}
		}
		return false;
	}
	
	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		final String tagName = tagNode.getTagName();
		// The id is read before start rewrites the attribute with the TABLE_DL_ prefix, so the
		// loop action gets the bare id, e.g. fd_1 rather than TABLE_DL_fd_1, and that bare id goes
		// into the formData expression of the c:forEach.
		final String id = tagNode.getAttribute("id");  
		final String name = tagNode.getAttribute("name");
		// Only the exact value false hides the index column, so a missing or different value shows
		// it; showStatisticRow likewise stays true unless it is exactly false.
		final boolean hidden = "false".equals(tagNode.getAttribute("showIndex"));
		final boolean showStatisticRow = !"false".equals(tagNode.getAttribute("showStatisticRow"));
		start(tagNode, jsp);
		Node node = lexer.nextNode();
		// Whatever node the loop returns is handed to end and written after the rows.
		node = TagNodeUtils.loopDoParse(tagName, node, lexer, jsp, new DetailsTableLoopAction(id, name, hidden, showStatisticRow) ,controls);
		end(node, jsp);
	}
	
	private final Node start(TagNode node, StringBuilder jsp) throws ParserException {
		String id = node.getAttribute("id");
		// A table without an id gets a generated one, so the emitted table always carries a
		// TABLE_DL_ id that is registered through DocList_Info.
		if(StringUtil.isNull(id)) {
			id = "TABLE_DL_" + IDGenerator.generateID();
		} else {
			id = "TABLE_DL_" + node.getAttribute("id");
		}
		// The prefixed id is set on the node before toHtml, so the written table tag carries the
		// same id that was pushed to DocList_Info.
		node.setAttribute("id", id);
		jsp.append("\r\n").append("<script>Com_IncludeFile('doclist.js');</script>");
		jsp.append("<script>DocList_Info.push('").append(id).append("');</script>");
		jsp.append("\r\n");
		jsp.append("\r\n").append(node.toHtml());
		return node;
	}
	
	private final void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append( node.toHtml());
		jsp.append("\r\n");
	}
	
	/**
	 * A missing attribute gives false, because name.equals(null) is false; text and other non-tag
	 * nodes also give false.
	 */
	private boolean isAttType(String attName, String name, Node node) {
		if(node instanceof TagNode) { 
			TagNode tagNode = (TagNode)node;
			return name.equals(tagNode.getAttribute(attName));
		} else { 
			return false;
		}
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
	
	private boolean isNoTitle(Node node) {
		return isTypeCol("noTitle", node);
	}
	
	private boolean isZeroColumn(Node node) {
		return isTypeCol("noTemplate", node);
	}
	
	private boolean isStatisticRow(Node node) {
		return isTypeRow("statisticRow", node);
	}
	
	/**
	 * Consumes lexer nodes up to and including the first one whose upper-cased HTML starts with </
	 * plus the tag name, e.g. </TD for a td cell, without counting nested tags of the same name.
	 * The cell content is dropped either way; when add is given, only that closing tag is written,
	 * in upper case. If no match is found the lexer is read to its end.
	 */
	private void skipTag(TagNode aTagNode, Lexer lexer, StringBuilder add) throws Exception {
		Node n = null;
		String h;
		String m = aTagNode.getTagName().toUpperCase();
		m = "</" + m;
		while( (n=lexer.nextNode())!=null ) {
			h = n.toHtml().toUpperCase();
			if(!h.startsWith(m)) continue;
			if(add!=null) {
				add.append(h);
			}
			break;
		}
	}

	/**
	 * Called for each node inside the table; title, template and statistic rows are recognised in
	 * that order and consumed whole, and any other node returns false.
	 */
	class DetailsTableLoopAction implements LoopAction {
		
		public DetailsTableLoopAction(String tableId, String tableName, boolean hidden, boolean showStatisticRow) {
			this.tableId = tableId;
			this.tableName = tableName;
			this.hiddenNoColumn = hidden;
			this.showStatisticRow = showStatisticRow;
		}
		
		private String tableId = null;
		
		private String tableName = null;
		
		private boolean hiddenNoColumn = false;
		
		private boolean showStatisticRow = true;
		
		@Override
		public boolean action(Node tagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
			if(parseTitleRow(tagNode, lexer, jsp, controls)) {
				return true;
			}
			if(parseTemplateRow(tagNode, lexer, jsp, controls)) {
				return true;
			}
			if(parseStatisticRow(tagNode, lexer, jsp, controls)) {
				return true;
			}
			return false;
		}
		
		/**
		 * Writes the row tag and then walks its cells; every control except the default one gets
		 * each cell first.
		 */
		private boolean parseTitleRow(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
			if(isTitleRow(node)) { // 是标题行
				TagNode tagNode = (TagNode)node;
				jsp.append("\r\n").append(tagNode.toHtml());
				TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), 
						lexer, jsp, new LoopAction(){
							@Override
							public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
								for(ISysPrintControl control : controls) { 
									if(control instanceof SysPrintDefaultControl) continue;
									if(control.parse(aTagNode, lexer, jsp, controls)) {
										return true;
									}
								}
								// A noTitle cell is dropped whole when the index column is hidden;
								// otherwise its opening tag is written with a serial-number
								// message instead of its content.
								if(isNoTitle(aTagNode)) { // 跳过无标题列
									if(hiddenNoColumn) {
										skipTag((TagNode)aTagNode, lexer, null);
										return true;
									}
									jsp.append(aTagNode.toHtml()).append("<kmss:message key=\"page.serial\" />");
									skipTag((TagNode)aTagNode, lexer, jsp);
									return true;
								}  
								// A cell that nobody claims is written as is, and the action
								// returns false.
								jsp.append(aTagNode.toHtml());
								return false;
							}
						}, controls);
				return true;
			}
			return false;
		}
		
		private boolean parseTemplateRow(Node node, Lexer lexer, 
				final StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
			if(isTemplateRow(node)) { // 是模板行 
				TagNode tagNode = (TagNode)node;
				// The row is collected in templateJsp rather than jsp because it is emitted twice
				// below; contentJsp holds the copy whose placeholders have been replaced.
				final StringBuilder templateJsp = new StringBuilder();
				StringBuilder contentJsp = new StringBuilder(); 
				templateJsp.append("\r\n").append(tagNode.toHtml());
				// 解析模板行中的各列，输出到templateJsp
				TagNodeUtils.loopDoParse(
						tagNode.getTagName(), 
						lexer.nextNode(), 
						lexer, 
						jsp, 
						new LoopAction(){
							@Override
							public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
								// Here only controls that implement ISysPrintDetailsTableSupport
								// get the cells, and they write into templateJsp with the bare
								// table id, so their output reaches both rendered rows.
								for(ISysPrintControl control : controls) {
									if(control instanceof ISysPrintDetailsTableSupport 
											&& !(control instanceof SysPrintDefaultControl)) {
										ISysPrintDetailsTableSupport c = (ISysPrintDetailsTableSupport)control;
										if(c.parseDetailsTable(aTagNode, lexer, 
												templateJsp, DetailsTableLoopAction.this.tableId, controls)) {
											return true;
										}
									}
								}
								// 编号列处理
								if(isZeroColumn(aTagNode)) {
									// The index cell is marked with KMSS_IsRowIndex and its
									// content is replaced by the {1} placeholder, which later
									// becomes the 1-based row number; when the column is hidden
									// the whole cell is dropped instead.
									TagNode zeroCol = (TagNode)aTagNode;
									if(hiddenNoColumn) {
										skipTag(zeroCol, lexer, null);
										return true;
									}
									zeroCol.setAttribute("KMSS_IsRowIndex", "1");
									templateJsp.append(aTagNode.toHtml());
									templateJsp.append("{1}");
									skipTag(zeroCol, lexer, templateJsp);
									return true;
								}
								templateJsp.append(aTagNode.toHtml());
								return false;
							}
						},
						controls
						);
				String forEachBegin = null;
				// Without a table name the loop reads formData.<tableId>. With a name, a scriptlet
				// checks whether mainModelForm has that property and uses it if so, else the
				// formData entry; either value lands in _<tableName>, e.g. _fdDetail, which the
				// c:forEach iterates.
				if(StringUtil.isNull(tableName)) {
					forEachBegin = "<c:forEach items=\"${mainModelForm.extendDataFormInfo.formData." + tableId + "}\" var=\"_xformEachBean\" varStatus=\"vstatus\">";
				} else {
					forEachBegin = "<%if(org.apache.commons.beanutils.PropertyUtils.isReadable(request.getAttribute(\"mainModelForm\"),\"" + tableName + "\")){%>";  
					//本文档明细表
					forEachBegin += "<c:set var='_" + tableName + "' value='${mainModelForm." + tableName + "}' />";
					forEachBegin += "<%}else{%>";//引用文档明细表
					forEachBegin += "<c:set var='_" + tableName + "' value='${mainModelForm.extendDataFormInfo.formData." + tableId + "}' />";
					forEachBegin += "<%}%>";
					forEachBegin += "<c:forEach items=\"${_" + tableName + "}\" var=\"_xformEachBean\" varStatus=\"vstatus\">";
				}
				String forEachEnd = "</c:forEach>";
				StringBuilder hiddenId = new StringBuilder();
				hiddenId.append("\r\n").append(TagNodeUtils.getElementTab()).append("<%-- 明细表行ID --%>").append("\r\n").append(TagNodeUtils.getElementTab());
				// The string copy is taken before the reference-row attributes are inserted, so
				// content rows never carry KMSS_IsReferRow or display:none.
				String templateJspStr = templateJsp.toString();
				if(StringUtil.isNull(tableName)) {
					hiddenId.append("<xform:text showStatus=\"noShow\" ");
					TagNodeUtils.setAttribute(hiddenId,
							"property",
							TagNodeUtils.getFieldName(tableId + ".${vstatus.index}.fdId"));
					hiddenId.append(" />").append("\r\n");
					// The $ and braces are escaped because Matcher.replaceAll treats $ as a group
					// reference. !{index} becomes the 0-based ${vstatus.index} and {1} becomes
					// ${vstatus.index + 1}, so the third data row shows 3.
					templateJspStr = indexNamePattern.matcher(templateJspStr).replaceAll("\\$\\{vstatus.index\\}");
					templateJspStr = noNamePattern.matcher(templateJspStr).replaceAll("\\$\\{vstatus.index + 1\\}");
				} else {
					hiddenId.append("<xform:text showStatus=\"noShow\" ");
					TagNodeUtils.setAttribute(hiddenId, 
							"property",
							TagNodeUtils.getFieldName(tableName + ".fdId"));
					hiddenId.append(" />").append("\r\n");
					// With a named table only .!{index} is replaced, turning
					// fdDetail.!{index}.fdName into fdDetail[${vstatus.index}].fdName; a bare
					// !{index} stays as it is.
					templateJspStr = indexNamePattern2.matcher(templateJspStr).replaceAll("[\\$\\{vstatus.index\\}]");
					templateJspStr = noNamePattern.matcher(templateJspStr).replaceAll("\\$\\{vstatus.index + 1\\}");
				}
				// 基本行
				templateJsp.insert(5, " KMSS_IsReferRow=\"1\" style=\"display:none\" ");
				jsp.append("\r\n").append("<%-- 基准行 --%>").append(templateJsp.toString());
				// 内容行
				contentJsp.append(templateJspStr);
				// The replaced copy starts the same way, so the same offset applies; this row is
				// repeated once for each bean by the c:forEach.
				contentJsp.insert(5, " KMSS_IsContentRow=\"1\" ");
				jsp.append("\r\n").append("<%-- 内容行 --%>");
				jsp.append("\r\n").append(forEachBegin);
				jsp.append(contentJsp.toString());
				jsp.append("\r\n").append(forEachEnd);
				return true;
			}
			return false;
		}
		
		private boolean parseStatisticRow(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
			if(isStatisticRow(node)){ // 是求和行
				// When statistic rows are turned off, the node is claimed without writing anything
				// and without reading further from the lexer here.
				if (!showStatisticRow) {
					return true;
				}
				TagNode tagNode = (TagNode)node;
				jsp.append("\r\n").append(tagNode.toHtml());
				TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), 
						lexer, jsp, new LoopAction(){
							@Override
							public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
								for(ISysPrintControl control : controls) {
									if(control instanceof SysPrintDefaultControl) continue;
									if(control.parse(aTagNode, lexer, jsp, controls)) {
										return true;
									}
								}
								// This drops the same column that the title and template rows
								// drop, so the statistic row keeps the same cells as those rows.
								if(hiddenNoColumn && isTypeCol("noFoot", aTagNode)) { // 隐藏编号列时跳过其求和单元格
									skipTag((TagNode)aTagNode, lexer, null);
									return true;
								}
								jsp.append(aTagNode.toHtml());
								return false;
							}
						}, controls);
				return true;
			}
			return false;
		} 
		
	}
	
	/**
	 * !{index} is the row-index placeholder, matched with or without a leading dot, and {1} is the
	 * placeholder written into the index cell.
	 */
	private static final Pattern indexNamePattern = Pattern.compile("\\!\\{index\\}");
	private static final Pattern indexNamePattern2 = Pattern.compile("\\.\\!\\{index\\}");
	private static final Pattern noNamePattern = Pattern.compile("\\{1\\}");

	
}
