/*
 * Turns a seniorDetailsTable tag from a form template into print JSP markup. parse claims the tag,
 * and doParse records its id and its showIndex and showStatisticRow settings in a JSON config.
 * start then writes a script include, the LUI view opening with its data source and config, a
 * detailsTable wrapper and the table tag. TagNodeUtils.loopDoParse feeds the nodes that follow to
 * DetailsTableLoopAction. That action writes the title and statistic rows straight to the output
 * and turns the template row into a c:forEach body that repeats once per detail record. end writes
 * the closing node and then closes the wrapper and the view, in reverse order of start.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysPrintAdvancedDetailsTableControl implements ISysPrintControl {
	@Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		// Any other node returns false, so the caller can offer it to the next control in its
		// list.
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("seniorDetailsTable", tagNode)){
				doParse(tagNode, lexer, jsp, controls);
				return true;
			} 
		}
		return false;
	}

	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp,
			List<ISysPrintControl> controls) throws Exception {
		String tagName = tagNode.getTagName();
		String id = tagNode.getAttribute("id");
		String name = tagNode.getAttribute("name");
		// hidden is true only when showIndex is exactly "false", so an absent attribute keeps the
		// index column; showStatisticRow is likewise true unless the attribute reads "false".
		boolean hidden = "false".equals(tagNode
				.getAttribute("showIndex"));
		boolean showStatisticRow = !"false".equals(tagNode
				.getAttribute("showStatisticRow"));
		JSONObject config = new JSONObject();
		// The config records the raw id, read before start rewrites the tag's id with the
		// TABLE_DL_ prefix.
		config.accumulate("id", id);
		config.accumulate("showIndex", !hidden);
		config.accumulate("showStatisticRow", showStatisticRow);
		// start must run before the loop so the wrapper markup comes before the rows that the loop
		// action writes.
		start(tagNode, jsp, config);
		Node node = lexer.nextNode();
		node = TagNodeUtils.loopDoParse(tagName, node, lexer,
				jsp, new DetailsTableLoopAction(id, name, hidden, showStatisticRow), controls);
		// The node returned by loopDoParse is the one end writes as the closing markup.
		end(node, jsp);
	}

	private final Node start(TagNode node, StringBuilder jsp, JSONObject config) throws ParserException {
		String id = node.getAttribute("id");
		// Example: id "fd_abc" becomes "TABLE_DL_fd_abc", while a missing or empty id gets a
		// generated ID after the same prefix.
		if (StringUtil.isNull(id)) {
			id = new StringBuilder("TABLE_DL_").append(IDGenerator.generateID())
					.toString();
		} else {
			id = new StringBuilder("TABLE_DL_").append(node.getAttribute("id")).toString();
		}
		String originId = node.getAttribute("originId");
		config.accumulate("originId", originId);
		// The id is set before node.toHtml() below, so the emitted table tag carries the prefixed
		// id.
		node.setAttribute("id", id);
		jsp.append("\r\n").append(
				"<script>Com_IncludeFile('doclist.js');</script>");
		jsp.append("\r\n");
		jsp.append("\r\n").append(getLUIDetailsTableDataViewStart(config));
		buildDetailsTableFlag(node, jsp);
		// This EL expression is evaluated when the JSP renders and yields an empty string when no
		// pageInfo exists.
		node.setAttribute("pageInfo",
				"${empty pageInfo ? \"\" : pageInfo}");
		jsp.append("\r\n").append(node.toHtml());
		return node;
	}
	
	private void buildDetailsTableFlag(TagNode node, StringBuilder jsp) {
		String originId = node.getAttribute("originId");
		// An absent originId is appended as the text null, because StringBuilder renders a null
		// String that way.
		jsp.append("\r\n").append(new StringBuilder("<detailsTable originId='").append(originId).append("'>").toString());
	}

	private String buildConfig(JSONObject config) {
		// These two entries go into the caller's JSONObject itself; a second call would make
		// accumulate turn each existing key into an array, so the config is built once per table.
		config.accumulate("right",com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.getRightElHtml());
		config.accumulate("xformRight",com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.getXformRightElHtml());
		StringBuilder configBuilder = new StringBuilder();
		configBuilder.append("\r\n").append(
				"<script type='text/config'>");
		configBuilder.append("\r\n").append(config);
		configBuilder.append("\r\n").append("</script>");
		return configBuilder.toString();
	}

	private final void end(Node node, StringBuilder jsp) throws ParserException {
		// Closing order mirrors start: first the table's closing node, then the detailsTable
		// wrapper, then the LUI view div.
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(node.toHtml()).append("\r\n");
		jsp.append("</detailsTable>").append(
				"\r\n");
		jsp.append("\r\n").append(getLUIDetailsTableDataViewEnd()).append("\r\n");
	}

	private boolean isAttType(String attName, String name, Node node) {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			return name.equals(tagNode
					.getAttribute(attName));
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
	private boolean isNoTitle(Node node) {
		return isTypeCol("noTitle", node);
	}
	private boolean isZeroColumn(Node node) {
		return isTypeCol("noTemplate", node);
	}
	private boolean isStatisticRow(Node node) {
		return isTypeRow("statisticRow", node);
	}
	
	private void skipTag(TagNode aTagNode, 
			Lexer lexer, StringBuilder add) throws Exception {
		Node n = null;
		// Example: for a td tag, m is "</TD", so both "</td>" and "</TD>" end the loop, and the
		// uppercased closing text is what gets appended to add. If the lexer runs out first,
		// nothing is appended.
		String m = aTagNode.getTagName().toUpperCase();
		m =new StringBuilder("</").append(m).toString();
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

    private String getLUIDetailsTableDataViewStart(JSONObject config) {
		StringBuilder luiDetailsTable = new StringBuilder();
		luiDetailsTable
				.append("<div data-lui-type='sys/xform/designer/seniorDetailsTable/seniorDetailsTableView!SeniorDetailsTable'>");
		luiDetailsTable.append("\r\n").append(buildSource());
		luiDetailsTable.append("\r\n").append(buildConfig(config));
		return luiDetailsTable.toString();
	}
	
	private String buildSource() {
		StringBuilder sourceBuilder = new StringBuilder();
		sourceBuilder.append("<ui:source type='AjaxText'>");
		// The !{...} placeholders stay literal in the JSP for the LUI source to fill in when it
		// requests data.
		sourceBuilder.append(" { url : '" + "/sys/xform/detailsTable/sysFormDetailsTableData.do?method=data&formId=!{formId}&fdOriginControlId=!{fdOriginControlId}&modelId=!{modelId}&controlId=!{controlId}&pageno=!{pageno}&rowsize=!{rowsize}&docStatus=!{docStatus}&modelName=!{mainModelName}" + "'}");
		sourceBuilder.append("</ui:source>");
		return sourceBuilder.toString();
	}

	private String getLUIDetailsTableDataViewEnd() {
		StringBuilder luiDetailsTable = new StringBuilder();
		luiDetailsTable.append("</div>");
		return luiDetailsTable.toString();
	}
	
	/**
	 * Handles the rows of one table, holding the raw id and name from doParse so the template row
	 * can bind its c:forEach to the right data.
	 */
	class DetailsTableLoopAction implements LoopAction{
		private String tableId = null;
		private String tableName = null;
		private boolean hiddenNoColumn = false;
		
		private boolean showStatisticRow = true;
		public DetailsTableLoopAction(String tableId, String tableName,
				boolean hidden, boolean showStatisticRow) {
			this.tableId = tableId;
			this.tableName = tableName;
			this.hiddenNoColumn = hidden;
			this.showStatisticRow = showStatisticRow;
		}
		@Override
        public boolean action(Node tagNode, Lexer lexer, StringBuilder jsp,
				List<ISysPrintControl> controls) throws Exception {
			// A row is tried as a title row, then a template row, then a statistic row; a row
			// matching none of them returns false and is left to loopDoParse.
			if (parseTitleRow(tagNode, lexer, jsp, controls)) {
				return true;
			}
			if (parseTemplateRow(tagNode, lexer, jsp, controls)) {
				return true;
			}
			if (parseStatisticRow(tagNode, lexer, jsp, controls)) {
				return true;
			}
			return false;
		}

		private boolean parseTitleRow(Node node, Lexer lexer,
				StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
			if (isTitleRow(node)) {
				TagNode tagNode = (TagNode)node;
				jsp.append("\r\n").append(tagNode.toHtml());
				TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer, jsp, new LoopAction() {
					@Override
                    public boolean action(Node aTagNode,
							Lexer lexer, StringBuilder jsp,
							List<ISysPrintControl> controls) throws Exception {
						// Every control except SysPrintDefaultControl gets the cell first, so a
						// control placed in a title cell is rendered through its own parse.
						for (ISysPrintControl control : controls) {
							if (control instanceof SysPrintDefaultControl) {
								continue;
							}
							if (control.parse(aTagNode, lexer, jsp, controls)) {
								return true;
							}
						}
						// A noTitle header cell shows the page.serial message in place of its
						// content; skipTag consumes that content and writes the closing tag.
						if (isNoTitle(aTagNode)) {
							jsp.append(aTagNode.toHtml())
							.append("<kmss:message key=\"page.serial\" />");
							skipTag((TagNode)aTagNode, lexer, jsp);
							return true;
						}
						jsp.append(aTagNode.toHtml());
						return false;
					} }, controls);
					return true;
			}
			return false;
		}

		private boolean parseTemplateRow(Node node, final Lexer lexer,
                StringBuilder jsp, List<ISysPrintControl> controls)
				throws Exception {
			if (isTemplateRow(node)) {
				TagNode tagNode = (TagNode)node;
				// The row is collected in templateJsp rather than jsp, so the index placeholders
				// can be rewritten before the row is emitted; contentJsp receives the rewritten
				// text.
				final StringBuilder templateJsp = new StringBuilder();
				final StringBuilder contentJsp = new StringBuilder();
				templateJsp.append("\r\n").append(tagNode.toHtml());
				TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer,
						jsp, new LoopAction() {
					@Override
                    public boolean action(Node aTagNode,
							Lexer lexer, StringBuilder jsp,
							List<ISysPrintControl> controls) throws Exception {
						for (ISysPrintControl control : controls) {
							// Only controls implementing ISysPrintDetailsTableSupport are asked
							// here, and they write into templateJsp with tableId instead of using
							// their plain parse.
							if (control instanceof ISysPrintDetailsTableSupport) {
								if (control instanceof SysPrintDefaultControl) {
									continue;
								}
								ISysPrintDetailsTableSupport c = (ISysPrintDetailsTableSupport) control;
						 		if(c.parseDetailsTable(aTagNode, lexer, templateJsp, tableId, controls)) {
						 			return true;
						 		}
							}
						}
						if (isZeroColumn(aTagNode)) {
							TagNode zeroCol = (TagNode) aTagNode;
							// The index cell gets a {1} placeholder that noNamePattern later turns
							// into ${vstatus.index + 1}, so the first record prints 1.
							zeroCol.setAttribute("KMSS_IsRowIndex", "1");
							templateJsp.append(aTagNode.toHtml());
							templateJsp.append("{1}");
							skipTag(zeroCol, lexer, templateJsp);
							return true;
						}
						templateJsp.append(aTagNode.toHtml());
						return false;
					} }, controls);
				String forEachBegin = null;
				// Without a name the loop reads the table from the extended form data keyed by
				// tableId; with a name it reads the property of that name on mainModelForm and
				// uses the name as the loop variable.
				if (StringUtil.isNull(tableName)) {
					forEachBegin = new StringBuilder(
							"<c:forEach items=\"${mainModelForm.extendDataFormInfo.formData.")
							.append(tableId)
							.append("}\" var=\"")
							.append("_xformEachBean")
							.append("\" varStatus=\"vstatus\">").toString();
				} else {
					forEachBegin = new StringBuilder(
							"<c:forEach items=\"${mainModelForm.").append(tableName)
							.append("}\" var=\"").append(tableName)
							.append("\" varStatus=\"vstatus\">").toString();
				}
				String forEachEnd = "</c:forEach>";
		         StringBuilder hiddenId = new StringBuilder();
		         hiddenId.append("\r\n").append(
		         TagNodeUtils.getElementTab()).append("<%-- 明细表行ID --%>")
		         .append("\r\n").append(TagNodeUtils.getElementTab());
		         String templateJspStr = templateJsp.toString();
		         if (StringUtil.isNull(tableName)) {
						hiddenId.append("<xform:text showStatus=\"noShow\" ");
		            TagNodeUtils.setAttribute(hiddenId, "property",
		          TagNodeUtils.getFieldName(new StringBuilder().append(tableId)
		            .append(".${vstatus.index}.fdId").toString()));
		        hiddenId.append(" />").append("\r\n");
		      // Example: "fd_t.!{index}.fd_a" becomes "fd_t.${vstatus.index}.fd_a".
		      templateJspStr = indexNamePattern.matcher(templateJspStr)
		        .replaceAll("\\$\\{vstatus.index\\}");
		      templateJspStr = noNamePattern.matcher(templateJspStr)
		        .replaceAll("\\$\\{vstatus.index + 1\\}");
		         } else {
						hiddenId.append("<xform:text showStatus=\"noShow\" ");
		            	TagNodeUtils.setAttribute(hiddenId, "property", TagNodeUtils.getFieldName(new StringBuilder().append(tableName).append(".fdId").toString()));
		            	hiddenId.append(" />").append("\r\n");
		            	// Example: "rows.!{index}.fd_a" becomes "rows[${vstatus.index}].fd_a";
		            	// only a !{index} preceded by a dot is replaced in this branch.
		            	templateJspStr = indexNamePattern2.matcher(templateJspStr).replaceAll("[\\$\\{vstatus.index\\}]");
		            	templateJspStr = noNamePattern.matcher(templateJspStr).replaceAll("\\$\\{vstatus.index + 1\\}");
		         }	
		        contentJsp.append(templateJspStr);
		        // Offset 5 assumes the text starts with "\r\n<tr", so "\r\n<tr class=..." becomes
		        // "\r\n<tr KMSS_IsContentRow="1"  class=...".
		        contentJsp.insert(5, " KMSS_IsContentRow=\"1\" ");
		        
				// Only the forEach wrapped content row reaches jsp; the template row markup is
				// never written out unrepeated.
				jsp.append("\r\n").append("<%-- 内容行 --%>");
				jsp.append("\r\n").append(forEachBegin);
				jsp.append(contentJsp.toString());
				jsp.append("\r\n").append(forEachEnd);
				return true;
			}
			return false;
		}
		
		private boolean parseStatisticRow(Node node, Lexer lexer,
				StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
			if (isStatisticRow(node)) {
				// A hidden statistic row is consumed up to its closing tag and nothing of it is
				// written.
				if(!showStatisticRow){
					skipTag((TagNode)node, lexer, null);
					return true;
				}
				TagNode tagNode = (TagNode)node;
				jsp.append("\r\n").append(tagNode.toHtml());
				TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer, jsp, new LoopAction() {
					@Override
                    public boolean action(Node aTagNode,
							Lexer lexer, StringBuilder jsp,
							List<ISysPrintControl> controls) throws Exception {
						for (ISysPrintControl control : controls) {
							if (control instanceof SysPrintDefaultControl) {
								continue;
							}
							if (control.parse(aTagNode, lexer, jsp, controls)) {
								return true;
							}
						}
						jsp.append(aTagNode.toHtml());
						return false;
					} }, controls);
					return true;
			}
			return false;
		}
	}

	/**
	 * indexNamePattern matches the literal "!{index}", indexNamePattern2 matches ".!{index}" and
	 * noNamePattern matches the literal "{1}" placed in index cells.
	 */
	private static final Pattern indexNamePattern = Pattern
			.compile("\\!\\{index\\}");
	private static final Pattern indexNamePattern2 = Pattern
			.compile("\\.\\!\\{index\\}");
	private static final Pattern noNamePattern = Pattern.compile("\\{1\\}");
}
