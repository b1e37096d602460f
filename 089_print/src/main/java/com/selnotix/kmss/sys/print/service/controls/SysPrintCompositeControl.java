/*
 * Handles a "composite" print-template tag. It writes a wrapper, skips ahead to the first
 * print-design node inside the tag, and gives each inner node to the other registered controls
 * until the composite closes. doParse runs the steps in a fixed order: wrapper begin,
 * parseCompositeCfg, TagNodeUtils.loopDoParse, wrapper end. The isDetail flag decides whether
 * inner nodes go to parse or to parseDetailsTable.
 */
package com.selnotix.kmss.sys.print.service.controls;

import java.util.List;
import java.util.Map;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 复合控件解析：输出包裹层，并交给其他控件解析其内部节点
 */

public class SysPrintCompositeControl implements ISysPrintControl, ISysPrintDetailsTableSupport {

	private static final Logger log = LoggerFactory.getLogger(SysPrintCompositeControl.class);

	private Map propertyMap;

	public SysPrintCompositeControl() {
	}

	public SysPrintCompositeControl(Map propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("composite", tagNode)) {
				doParse(tagNode, lexer, jsp, controls, false);
				return true;
			}
		}
		return false;
	}

	/**
	 * The node returned by parseCompositeCfg is the starting point for loopDoParse. If the lexer
	 * has already run out, that node is null.
	 */
	private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls, boolean isDetail) throws Exception {

		String tagName = tagNode.getTagName();
		start(tagNode, jsp);
		// 定位到第一个打印设计节点
		Node node = this.parseCompositeCfg(tagNode, lexer, jsp);
		endStart(jsp);
		node = TagNodeUtils.loopDoParse(tagName, node, lexer, jsp, new LoopAction() {
			@Override
			public boolean action(Node tagNode, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls)
					throws Exception {
				// Controls are tried in list order, and the first one that claims the node wins.
				// SysPrintDefaultControl is skipped in both modes, so a node that only it would
				// accept makes action return false. In detail mode only controls that support
				// detail tables are tried, and they receive a null idPrefix.
				for (ISysPrintControl control : controls) {
					if (isDetail) {
						if (!(control instanceof SysPrintDefaultControl)
								&& control instanceof ISysPrintDetailsTableSupport) {
							ISysPrintDetailsTableSupport c = (ISysPrintDetailsTableSupport) control;
							if (c.parseDetailsTable(tagNode, lexer, jsp, null, controls)) {
								return true;
							}
						}
					} else {
						if (!(control instanceof SysPrintDefaultControl) && control.parse(tagNode, lexer, jsp, controls)) {
							return true;
						}
					}
				}
				return false;
			}
		}, controls);
		// Writes the wrapper close. end does not use the node returned by loopDoParse.
		end(node, jsp);

	}


	/**
	 * 返回遇到的第一个打印设计节点；
	 * 没有则返回与起始标签对应的结束标签节点
	 */
	private final Node parseCompositeCfg(TagNode tagNode, Lexer lexer,
			StringBuilder jsp) throws ParserException {
		// htmlparser reports tag names in upper case and toHtml is upper-cased below, so the
		// prefix checks ignore case. For a composite DIV holding an inner div, the inner open tag
		// raises depth to 2, the inner close lowers it to 1, and the outer close reaches 0 and
		// stops the loop.
		Node node = tagNode;
		
		// 起始标签已计入一层
		int index = 1;
		
		String tagName = tagNode.getTagName(); 
		String start = new StringBuilder("<").append(tagName).toString();
		String end = new StringBuilder("</").append(tagName).toString();
		while ((node = lexer.nextNode()) != null) {
			if (node instanceof TagNode) {
				TagNode tNode = (TagNode) node;
				if (TagNodeUtils.isPrintDesign(tNode)) {
					return node;
				}
			}
			
			// Prefix matching means any tag whose name starts with the composite's tag name also
			// changes the depth.
			String html = node.toHtml().toUpperCase();
			
			if ( html.startsWith(start) ) {
				index++;
			} else if ( html.startsWith(end) ) {
				index--;
			}
			
			if( index == 0 ) {
				break;
			}
		}

		// Returns one of three things: a print-design node, the tag that brought the depth to 0,
		// or null if input ended first.
		return node;

	}


	private final void start(Node node, StringBuilder jsp)
			throws ParserException {
		if (node instanceof TagNode) {
			String id = ((TagNode) node).getAttribute("id");
			jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append(
					TagNodeUtils.buildControlWrapHTMLBegin(id,"composite","composite"));
		}
	}

	private final void end(Node node, StringBuilder jsp)
			throws ParserException {
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	private final void endStart(StringBuilder jsp) {
	}

	/**
	 * Runs setDetailsTableId before doParse, and inner nodes are then dispatched through
	 * parseDetailsTable.
	 */
	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer,
			StringBuilder templateJsp, String idPrefix,
			List<ISysPrintControl> controls) throws Exception {
		
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("composite", tagNode)) {
				TagNodeUtils.setDetailsTableId(tagNode);
				doParse(tagNode, lexer, templateJsp, controls, true);
				return true;
			}
		}
		
		return false;
	}

}
