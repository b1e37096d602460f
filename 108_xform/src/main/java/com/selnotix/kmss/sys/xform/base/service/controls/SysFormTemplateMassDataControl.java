/*
 * Replaces a massData control with a JSP import of the shared massdata page, wrapped in the
 * control wrap markup. filter reads the input's id and parameter attributes and passes each one as
 * a c:param. start and end write nothing, so the designer markup around the input is dropped.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

public class SysFormTemplateMassDataControl implements ISysFormTemplateControl, FilterAction {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if(node instanceof TagNode){
			TagNode tagNode = (TagNode)node;
			if(TagNodeUtils.isType("massData", tagNode)){
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void start(Node node, StringBuilder jsp) throws ParserException {
	}
	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		// Non-input nodes inside the control produce no output.
		if(!(node instanceof InputTag)){
			return ;
		}
		InputTag tagNode = (InputTag)node;
		// Attribute values go into the params unchanged; an absent attribute becomes the text null
		// through string concatenation.
		String id = tagNode.getAttribute("id");
		String inputParams=tagNode.getAttribute("inputParams");
		String outputParams=tagNode.getAttribute("outputParams");
		String excelcolumns=tagNode.getAttribute("excelcolumns");
		String source=tagNode.getAttribute("source");
		String funKey=tagNode.getAttribute("funKey");
		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLBegin(id,"massdata","text"));
		
		jsp.append("\r\n").append("<c:import url=\"/sys/xform/designer/massdata/massdata.jsp\"  charEncoding=\"UTF-8\" >");
		// The right param carries the EL text from getRightElHtml, and name is derived from id by
		// getFieldName.
		jsp.append("\r\n").append("\t").append("<c:param name=\"right\" value=\"" + TagNodeUtils.getRightElHtml() + "\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"controlId\" value=\""+id+"\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"name\" value=\""+TagNodeUtils.getFieldName(id)+"\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"inputParams\" value=\""+inputParams+"\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"outputParams\" value=\""+outputParams+"\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"_source\" value=\""+source+"\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"_key\" value=\""+funKey+"\" />");
		jsp.append("\r\n").append("\t").append("<c:param name=\"excelcolumns\" value=\""+excelcolumns+"\" />");
		// subject is an EL lookup of the control's label by id, resolved when the generated page
		// runs.
		jsp.append("\r\n").append("\t").append("<c:param name=\"subject\" value=\"${xform:subject('"+id+"','label')}\" />");
		jsp.append("\r\n").append("</c:import>");
		jsp.append("\r\n");

		jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {
	}

}
