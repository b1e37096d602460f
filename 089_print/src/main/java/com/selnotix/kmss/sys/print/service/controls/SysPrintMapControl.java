/*
 * Replaces a "map" tag with a map:location tag from the attend map tag library. Only start writes
 * output; filter and end do nothing, so the tag's children and closing tag never appear. The
 * field-name and attribute helpers come from the xform base TagNodeUtils, not the print package
 * class of the same name.
 */
package com.selnotix.kmss.sys.print.service.controls;

import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;

public class SysPrintMapControl implements ISysPrintControl, FilterAction {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysPrintControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("map", tagNode)) {
				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws Exception {

	}

	@Override
	public void filter(Node node, StringBuilder jsp) throws Exception {
		
	}

	@Override
	public void start(Node node, StringBuilder jsp) throws Exception {
		doParse((TagNode) node, jsp);
	}
	
	private void doParse(TagNode tagNode, StringBuilder jsp) {
		jsp.append("\r\n").append(TagNodeUtils.getElementTab());
		// The taglib directive is written again for each map control.
		jsp.append("<%@ taglib uri=\"/WEB-INF/KmssConfig/sys/attend/map.tld\" prefix=\"map\" %>");
		jsp.append("\r\n").append("<map:location ");
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setAttribute(jsp, "propertyName",
				com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.getFieldName(tagNode));
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setAttribute(jsp, "propertyCoordinate", 
				com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.getFieldName(tagNode.getAttribute("id")+"Coordinate"));

		// _width is copied as written, e.g. "300px" gives style='width:300px;'.
		jsp.append(" style='width:").append(tagNode.getAttribute("_width")).append(";'");
		String readOnly = tagNode.getAttribute("_readOnly");
		// Only "true", in any letter case, adds read-only status; any other value leaves the map
		// editable.
		if(StringUtil.isNotNull(readOnly) && "true".equalsIgnoreCase(readOnly)){
			jsp.append(" showStatus='readOnly' ");
		}
		com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils.setAttribute(jsp, "subject",
				tagNode.getAttribute("label"));
		jsp.append("></map:location>");
	}

}
