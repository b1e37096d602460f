/*
 * Turns a relation-radio control, stored as a div, into JSP. The output is a wrapper and a styled
 * div around an xform:relationCommon tag, whose htmlElementProperties carry the bind fields,
 * default value and relation parameters, followed by includes of relation_run.js and
 * relation_radio_run.js. parse claims relationRadio tags and hands them to TagNodeUtils.filterNode
 * with this as the FilterAction. start only records the tag's class in parentClass; filter and end
 * pass nodes to doParse, which acts on Div nodes only. parseDetailsTable applies the details-table
 * id to each Div before doParse.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.Div;
import org.htmlparser.util.ParserException;

/**
 * inputRadio关联选择框
 * 
 */
public class SysFormTemplateRelationRadioControl implements ISysFormTemplateControl, FilterAction, ISysFormTemplateDetailsTableControl {

	/**
	 * Class recorded by the last start call; doParse uses it when the div has no parent_class.
	 */
	private String parentClass;
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("relationRadio", tagNode)) {
				TagNodeUtils.fixRequired(tagNode);
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	private void doParse(Node node, StringBuilder jsp) throws ParserException {
		// Only Div nodes produce output, and all settings are read from the div's attributes.
		if (node instanceof Div) {
			Div div = (Div) node;
			String inputParams = div.getAttribute("inputParams");
			String outputParams = div.getAttribute("outputParams");
			String id = div.getAttribute("id");
			String source = div.getAttribute("source");
			String funKey = div.getAttribute("funKey");
			// Only source and funKey go into params here, and the single quotes are then turned
			// into quot; for embedding in an attribute.
			String params = "{'_source':'"+source+"','_key':'" + funKey  + "'}";
			params = params.replaceAll("'", "quot;");
			String alignment = div.getAttribute("alignment");
			// bindDom is derived from the field ids in inputParams rather than read from an
			// attribute.
			String bindDom = getInputDomId(inputParams);
			jsp.append("\r\n").append(TagNodeUtils.getElementTab())
					.append(TagNodeUtils.buildControlWrapHTMLBegin(id, "xform_relation_radio", "radio"));
			jsp.append("\r\n" + TagNodeUtils.getElementTab() + "<div ");
			String canApplyClass = div.getAttribute("parent_class");
			if (StringUtil.isNull(canApplyClass)) {
				canApplyClass = parentClass;
			}
			TagNodeUtils.setAttribute(jsp, "class", canApplyClass);
			TagNodeUtils.setStyle(jsp, "min-width:120px;");
			jsp.append(">");
			jsp.append("\r\n"+ TagNodeUtils.getElementTab() + "<xform:relationCommon ");
			// The field property and the companion text property (the id plus _text) are both
			// derived from the id through TagNodeUtils.getFieldName.
			TagNodeUtils.setAttribute(jsp, "property", TagNodeUtils.getFieldName(id));
			TagNodeUtils.setStyle(jsp, "display:none;text-align:left;");
			TagNodeUtils.setTitleAndSubject(jsp, "${xform:subject('"+id+"','label')}");
			TagNodeUtils.setAttribute(jsp, "required", div);
			TagNodeUtils.setAttribute(jsp, "alignment", alignment);
			TagNodeUtils.setAttribute(jsp, "textShow", "true");
			String textName = TagNodeUtils.getFieldName(id+"_text");
			TagNodeUtils.setAttribute(jsp, "textProperty", textName);
			TagNodeUtils.setAttribute(jsp, "clickEvent", "relation_radio_setTextValue(event,this);");
			// The relation settings are packed into one double-quoted htmlElementProperties value
			// with single-quoted inner attributes, which is why params needs its quotes encoded.
			jsp.append(" htmlElementProperties=\" bindDom='" + bindDom + "' mytype='relation_radio' myid='" + TagNodeUtils.getFieldName(div) + "' defValue='" + div.getAttribute("defValue") + "' inputParams='" + inputParams+"' outputParams='" + outputParams+"' params='" + params+"' \" ");
			jsp.append(" >");

			jsp.append("\r\n" + TagNodeUtils.getElementTab() + "</xform:relationCommon>");

			jsp.append("\r\n").append("<script>Com_IncludeFile('relation_run.js','../sys/xform/designer/relation/');</script>");
			jsp.append("\r\n").append("<script>Com_IncludeFile('relation_radio_run.js','../sys/xform/designer/relation_radio/');</script>");
			jsp.append("\r\n" + TagNodeUtils.getElementTab() + "</div>");
			jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
		}
	}

	/**
	 * Returns the trimmed fieldIdForm of each inputParams entry, each followed by a semicolon. For
	 * example {quot;aquot;:{quot;fieldIdFormquot;:quot; f1 quot;}} gives f1;. An empty string
	 * comes back when StringUtil.isNotNull rejects the input.
	 */
	private String getInputDomId(String inputParams) {
		StringBuffer inputDomId = new StringBuffer();
		if(StringUtil.isNotNull(inputParams)) {
			// quot; is restored as a single quote before parsing, whereas the choose control
			// restores double quotes.
			inputParams = inputParams.replaceAll("quot;", "'");
			JSONObject inputJOSN = JSONObject.fromObject(inputParams);
			Iterator it = inputJOSN.keys();
			while(it.hasNext()){
				String key = (String) it.next();
				// Every entry is read as a nested object, and entries lacking fieldIdForm add
				// nothing.
				JSONObject subInputJson = inputJOSN.getJSONObject(key);
				if(subInputJson.containsKey("fieldIdForm") ){
					inputDomId.append(subInputJson.getString("fieldIdForm").trim() + ";");
				}
			}
		}
		return inputDomId.toString();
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
		// Records the class only and emits no markup, so all output comes from filter and end.
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			parentClass = tagNode.getAttribute("class");
		}
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, final StringBuilder templateJsp, final String idPrefix, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if(TagNodeUtils.isType("relationRadio", tagNode)) {
				TagNodeUtils.loopForDetailsTable(this, tagNode, lexer, templateJsp, idPrefix, controls, new LoopAction() {
					@Override
					public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
							throws Exception {
						// Only Div nodes are handled. The id prefix is applied before doParse
						// reads the id.
						if(aTagNode instanceof Div) {
							Div div = (Div) aTagNode;
							TagNodeUtils.setDetailsTableId(idPrefix, div);
							doParse(aTagNode,jsp);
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
