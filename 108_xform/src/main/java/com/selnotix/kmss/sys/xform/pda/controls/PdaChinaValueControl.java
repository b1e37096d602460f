/*
 * Replaces a chinaValue element's opening tag with an include of the chinaValue designer script
 * and a read-only xform:xtext tag, and copies the closing tag through unchanged. parse feeds the
 * begin node to start, which hands tag nodes to doParse, and the end node to end. Nodes between
 * them are dropped.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "chinaValue")
public class PdaChinaValueControl implements ParseHandler {
	public boolean parse(ParseElement elem,
			ParseContext context) throws Exception {
		StringBuilder jsp = context.getJsp();
		for (ParseElement e : elem) {
			Node node = e.getNode();
			if (e.isBegin()) {
				start(node, jsp);
			} else if (e.isEnd()) {
				end(node, jsp);
			}
		}
		// Returns false after the walk, where the checkbox and datetime handlers return true.
		return false;
	}
	
	private void doParse(Node node,StringBuilder jsp) throws ParserException{
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			jsp.append("\r\n").append("<script>Com_IncludeFile('chinaValue_script.js','../sys/xform/designer/chinaValue/');</script>")
			.append("\r\n");

			jsp.append("<xform:xtext");
			TagNodeUtils.setAttribute(jsp, "editReadOnlyStyle", "inputsgl");
			String dataType = tagNode.getAttribute("dataType");
			// The dataType attribute defaults to String when it is absent or empty.
			TagNodeUtils.setAttribute(jsp, "dataType", StringUtil.isNull(dataType) ? "String" : dataType);
			// htmlElementProperties is written by hand as one double-quoted attribute holding
			// relatedid and isrow in single quotes; isrow is true only when chinavalue_mode is
			// exactly "isRow".
			jsp.append(" htmlElementProperties=\"");
			jsp.append(new StringBuilder(" relatedid='")
					.append(tagNode.getAttribute("relatedid")).append("'")
					.toString());
			String mode = tagNode.getAttribute("chinavalue_mode");
			boolean isRow = "isRow".equals(mode);
			jsp.append(new StringBuilder(" isrow='").append(isRow).append("'")
					.toString());
			jsp.append(" \"");
			// The field is always rendered read-only, whatever the source element says.
			jsp.append(" showStatus='readOnly' ");
			TagNodeUtils.setProperty(jsp, tagNode);
			TagNodeUtils.setStyle(jsp, tagNode);

			TagNodeUtils.setTitleAndSubject(jsp, tagNode.getAttribute("label"));
			TagNodeUtils.setAttribute(jsp, "onValueChange","__xformDispatch");
			jsp.append(" />");
		}	
	}

	public void end(Node node, StringBuilder jsp) throws ParserException {
		jsp.append(node.toHtml()).append("\r\n");
	}

	public void start(Node node, StringBuilder jsp) throws ParserException {
		if (node instanceof TagNode) {
			doParse((TagNode) node, jsp);
		}
	}

}
