/*
 * Turns a print-design "right" tag and what it contains into an xform:right JSP element. parse and
 * parseDetailsTable detect the tag, and doParse writes the opening tag text. parseRightConfig then
 * reads ahead on the shared lexer and turns readerCell, modeCell and defaultCell children into
 * attributes of that opening tag, stopping at the matching close tag or at the first print-design
 * tag. The remaining body goes to TagNodeUtils.loopDoParse, which offers each node to the other
 * registered controls and keeps table-structure tags verbatim. The closing tag is appended last.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPrintRightControl implements ISysPrintControl, ISysPrintDetailsTableSupport {

	private static final Logger log = LoggerFactory.getLogger(SysPrintRightControl.class);

	private Map propertyMap;

	public SysPrintRightControl() {

	}

	public SysPrintRightControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls)
			throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("right", tagNode)) {
				doParse(tagNode, lexer, jsp, controls, false);
				return true;
			}
		}
		return false;
	}

	/**
	 * isDetail decides how nested nodes are offered to the other controls: parseDetailsTable for
	 * detail-table content, parse otherwise.
	 */
	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls,
			boolean isDetail)
			throws Exception {
		String tagName = tagNode.getTagName();
		start(tagNode, jsp);
		// The returned node is the print-design tag that stopped the config scan, the closing tag,
		// or null if the lexer ran out, and it becomes the starting point for loopDoParse.
		Node node = parseRightConfig(tagNode, lexer, jsp);
		// The opening tag may only be closed here, after parseRightConfig has appended every
		// config attribute; closing it earlier would put those attributes into the element body.
		endStart(jsp);
		node = TagNodeUtils.loopDoParse(tagName, node, lexer, jsp, new LoopAction() {
			
			@Override
			public boolean action(Node tagNode, Lexer lexer, StringBuilder jsp,List<ISysPrintControl> controls) throws Exception {
				// Controls are tried in list order, and the first one that claims the node ends
				// the search with true.
				for(ISysPrintControl control : controls){
					if(isDetail) {
						if(!(control instanceof SysPrintDefaultControl) && control instanceof ISysPrintDetailsTableSupport){//跳过默认控件
							ISysPrintDetailsTableSupport c = (ISysPrintDetailsTableSupport)control;
							// The detail path passes a null idPrefix to the nested controls.
							if(c.parseDetailsTable(tagNode, lexer, jsp, null, controls)) {
								return true;
							}
						}
						
					}else {
						if(!(control instanceof SysPrintDefaultControl)
							&& control.parse(tagNode, lexer, jsp, controls)){//跳过默认控件
							return true;
						}
					}
				}
					//如果是table相关标签保留下来
				String tableFeatures="table;caption;col;colgroup;thead;tbody;tfoot;th;tr;td";
				if(tagNode instanceof TagNode){
					TagNode node=(TagNode)tagNode;
					String tagName=node.getTagName();
					// Wrapping both sides in semicolons forces whole-name matching: "th" finds
					// ";th;", while a tag named "t" or "tbodyx" finds nothing.
					if((";"+tableFeatures+";").indexOf(";"+tagName.toLowerCase()+";")>-1){
						jsp.append(node.toHtml());
					}
				}
				// false means no control claimed the node, even when its HTML was copied just
				// above.
				return false;
			}
		},controls);
		end(node, jsp);
	}

	private final void start(Node node, StringBuilder jsp)
			throws ParserException {
		log.debug("权限标签开始...");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				"<xform:right ");
	}

	private final void end(Node node, StringBuilder jsp)
			throws ParserException {
		log.debug("权限标签结束！");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
				"</xform:right>").append("\r\n");
	}

	private final void endStart(StringBuilder jsp) {
		jsp.append(">");
	}

	/**
	 * 解析权限标签的配置
	 * 
	 * @param tagNode
	 * @param lexer
	 * @param jsp
	 * @return
	 * @throws ParserException
	 */
	private final Node parseRightConfig(TagNode tagNode, Lexer lexer,
			StringBuilder jsp) throws ParserException {
		// index tracks the nesting depth of tags with the same name and starts at 1 for the tag
		// already open. For example, <div><div></div></div> goes 1, 2, 1, 0 and stops at the outer
		// close.
		Node node = tagNode;
		int index = 1;
		String tagName = tagNode.getTagName();
		String start = new StringBuilder("<").append(tagName).toString();
		String end = new StringBuilder("</").append(tagName).toString();
		while ((node = lexer.nextNode()) != null) {
			if (node instanceof TagNode) {
				TagNode tNode = (TagNode) node;
				// A print-design tag ends the scan at once and is returned unprocessed, with the
				// depth count left as it was.
				if (TagNodeUtils.isPrintDesign(tNode)) {
					return node;
				}
				doParseRightConfig(tNode, jsp);
			}
			String html = node.toHtml().toUpperCase();
			if (html.startsWith(start)) {
				index++;
			} else if (html.startsWith(end)) {
				index--;
			}
			if (index == 0) {
				break;
			}
		}
		return node;
	}

	private final void doParseRightConfig(TagNode node, StringBuilder jsp)
			throws ParserException {
		// Only these three class values add anything; any other child tag is only counted for
		// nesting.
		String className = node.getAttribute("class");
		/* 1：可阅读者字段 */
		if ("readerCell".equals(className)) {
			String readerIds = node.getAttribute("readerIds");
			if (StringUtil.isNotNull(readerIds)) {
				jsp.append(" readerIds=\"").append(readerIds).append("\" ");
			}
		} else if ("modeCell".equals(className)) {/* 2：查看模式设置 */
			appendAttrs("mode_", node.getAttributesEx(), jsp);
		} else if ("defaultCell".equals(className)) {/* 3：默认模式设置 */
			appendAttrs("def_", node.getAttributesEx(), jsp);
		}
	}

	/**
	 * Copies the attributes whose names start with the prefix in its given, upper or lower case
	 * and that have a non-empty value. Before the test, a leading "mode_n" or "def_n" becomes
	 * "mode_N" or "def_N", so mode_nview="1" is written as mode_Nview="1".
	 */
	private final void appendAttrs(String prefix, List<?> attrs,
			StringBuilder jsp) {
		String prefixLo = prefix.toLowerCase();
		String prefixUp = prefix.toUpperCase();
		for (Iterator<?> it = attrs.iterator(); it.hasNext();) {
			Attribute attr = (Attribute) it.next();
			String name = attr.getName();
			if (StringUtil.isNotNull(name) && name.startsWith("mode_n")) {// xform有特殊处理查看、编辑等模式属性
				name = name.replace("mode_n", "mode_N");
			}else if (StringUtil.isNotNull(name) && name.startsWith("def_n")) {// xform有特殊处理默认模式属性
				name = name.replace("def_n", "def_N");
			}
			String value = attr.getValue();
			if (StringUtil.isNotNull(value)
					&& (name.startsWith(prefix) || name.startsWith(prefixUp) || name
							.startsWith(prefixLo))) {
				TagNodeUtils.setAttribute(jsp, name, value);
			}
		}
	}

	
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
			String idPrefix, List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("right", tagNode)) {
				// The tag's id goes through setDetailsTableId before generation, and then the
				// shared doParse runs in detail mode.
				TagNodeUtils.setDetailsTableId(tagNode);
				doParse(tagNode, lexer, templateJsp, controls,true);
				return true;
			}
		}
		return false;
	}

}
