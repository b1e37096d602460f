/*
 * Turns a relation-event control into a hidden div whose attributes carry the control's settings
 * for client scripts, followed by includes of relation_run.js and relation_event_run.js. parse
 * claims relationEvent tags and passes them to TagNodeUtils.filterNode with this as the
 * FilterAction. start, filter and end all delegate to doParse, which ignores everything but input
 * tags. parseDetailsTable does the same inside details tables and applies the id prefix first.
 * Unlike the choose control, no class is recorded and no wrapper is built.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

/**
 * inputEvent关联选择框
 * 
 */
public class SysFormTemplateRelationEventControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			// Returning false when the type doesn't match lets other controls handle the node.
			if (TagNodeUtils.isType("relationEvent", tagNode)) {
				TagNodeUtils.fixRequired(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call on an input tag appends the div and both script includes, so the includes are
	 * written once per doParse call.
	 */
	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		if(!(node instanceof InputTag)){
			return;
		}
		TagNode tagNode = (TagNode) node;
		String id = tagNode.getAttribute("id");
		String inputParams = tagNode.getAttribute("inputParams");
		String outputParams = tagNode.getAttribute("outputParams");
		String outerSearchParams = tagNode.getAttribute("outerSearchParams");
		String bindDom = tagNode.getAttribute("bindDom");
		// Unlike the choose control, the bind event comes from the tag.
		String bindEvent = tagNode.getAttribute("bindEvent");
		String source = tagNode.getAttribute("source");
		String funKey = tagNode.getAttribute("funKey");
		String listRule = tagNode.getAttribute("listRule");
		String fillType = tagNode.getAttribute("fillType");
		if ("null".equals(fillType) || fillType==null) {
			fillType = "";
		}
		String fillTypeOne = tagNode.getAttribute("fillTypeOne");
		if ("null".equals(fillTypeOne) || fillTypeOne==null) {
			fillTypeOne = "";
		}
		String dialogWidth = tagNode.getAttribute("dialogWidth");
		// A missing or literal null size falls back to 600 by 400. fillType and fillTypeOne fall
		// back to empty strings, and oneRowSearchNum falls back to 2.
		if ("null".equals(dialogWidth) || dialogWidth==null  ) {
			dialogWidth = "600";
		}
		String dialogHeight = tagNode.getAttribute("dialogHeight");
		if ("null".equals(dialogHeight) || dialogHeight==null) {
			dialogHeight = "400";
		}
		String oneRowSearchNum = tagNode.getAttribute("oneRowSearchNum");
		if ("null".equals(oneRowSearchNum) || oneRowSearchNum==null) {
			oneRowSearchNum = "2";
		}
		String params = "{'_source':'"+source+"','_key':'" + funKey + "','_dom':'" + bindDom+ "','_event':'" + bindEvent+ "','listRule':'"+listRule+"','fillTypeOne':'"+fillTypeOne+"','fillType':'"+fillType+"'}";
		// Single quotes become quot; so params fits inside the single-quoted attribute written
		// below.
		params = params.replaceAll("'", "quot;");
		// The div is hidden and its attributes are the only carrier of the settings. The raw
		// inputParams, outputParams and outerSearchParams are copied in unchanged.
		jsp.append("\r\n").append(TagNodeUtils.getElementTab()).append("<div style='display:none'  bindDom='" + bindDom + "' bindEvent='" + bindEvent + "' dialogWidth='" + dialogWidth + "' dialogHeight='" + dialogHeight + "' oneRowSearchNum='" + oneRowSearchNum + "'");
		jsp.append("mytype='relation_event' myid='" + id+ "' inputParams='" + inputParams+"' "+" outputParams='" + outputParams+"' "+" outerSearchParams='" + outerSearchParams+"' params='" + params+ "'");

		jsp.append(" >" + "</div>");
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		jsp.append("\r\n").append("<script>Com_IncludeFile('relation_run.js','../sys/xform/designer/relation/');</script>");
		jsp.append("\r\n").append("<script>Com_IncludeFile('relation_event_run.js','../sys/xform/designer/relation_event/');</script>");
	}


	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
		doParse(node, jsp);
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, final StringBuilder templateJsp, final String idPrefix, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationEvent", tagNode)) {
				// Each tag gets its details-table id before doParse reads its attributes.
				// Non-input tags return false, while the method itself still returns true.
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp, idPrefix, controls, new LoopAction() {
					@Override
					public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
							throws Exception {
						if(aTagNode instanceof TagNode) {
							TagNode tagNode = (TagNode) aTagNode;
							TagNodeUtils.setDetailsTableId(idPrefix, tagNode);
							if (!(tagNode instanceof InputTag)) {
								return false;
							}
							doParse(tagNode, jsp);
							return true;
						}
						return false;
					}
				});
				return true;
			}
		}
		return false;
	}
}
