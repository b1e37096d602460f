/*
 * Turns a designer "auditShow" tag into a div that wraps a self-closing xform:showAuditNote JSP
 * tag. parse claims the TagNode and passes it to TagNodeUtils.filterNode, with this object as the
 * FilterAction. Of the three callbacks, only start writes output. start maps the mould code to an
 * exhibitionDataClass and splits "node##wf" entries in the value into node ids and workflow ids.
 * It also merges two filter attributes into one.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysFormTemplateAuditShowControl implements
		ISysFormTemplateControl,FilterAction {

	private static Log logger = LogFactory
			.getLog(SysFormTemplateAuditShowControl.class);
	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp,
			List<ISysFormTemplateControl> controls) throws Exception {
		if (node instanceof TagNode) {
			TagNode tagNode = (TagNode) node;
			if (TagNodeUtils.isType("auditShow", tagNode)) {
			    TagNodeUtils.filterNode(tagNode, lexer, jsp, this);
				return true;
			}
		}
		return false;
	}

    @Override
    public void end(Node node, StringBuilder jsp) throws ParserException {
    }

    @Override
    public void filter(Node node, StringBuilder jsp) throws ParserException {
    }

    @Override
    public void start(Node node, StringBuilder jsp) throws ParserException {
        if (!(node instanceof TagNode)) {
            return;
        }
        TagNode tagNode = (TagNode) node;
        jsp.append("<div ");
        TagNodeUtils.setAttribute(jsp, "class", tagNode.getAttribute("class"));
        jsp.append(">");
        jsp.append("<xform:showAuditNote ");

        // Moulds 11, 12, 21, 22 and 31 map to fixed class names. Mould 91 uses the tag's
        // attr_name. Any other mould leaves the class empty.
        String mould = tagNode.getAttribute("mould");
		String exhibitionDataClass = "";
		if ("11".equals(mould)) {
			exhibitionDataClass = "auditNoteDataShowByHandler";
		} else if ("12".equals(mould)) {
			exhibitionDataClass = "auditNoteDataShowByHandlerFormula";
		} else if ("21".equals(mould)) {
			exhibitionDataClass = "auditNoteDataShowByNode";
		}else if ("22".equals(mould)) {
			exhibitionDataClass = "auditNoteDataShowByNodeTable";
		}else if ("31".equals(mould)){
			exhibitionDataClass = "auditNoteDataShowByHandlerAndNote";
		}else if ("91".equals(mould)) {
			exhibitionDataClass = tagNode.getAttribute("attr_name");
		}
        TagNodeUtils.setAttribute(jsp, "id", tagNode.getAttribute("id"));
        String nodeIdStr = tagNode.getAttribute("value");
        String handlerStr = "";
        String wfIds = "";
        String attrName = tagNode.getAttribute("attr_name");
        // Because && binds tighter than ||, the list is split when the value is non-null and one
        // of these holds: the mould is 21, 22 or 31; the mould is 91 and attr_name is one of the
        // two node signature names; or attr_name is auditNoteDataByHandlerAndNoteSignature,
        // whatever the mould.
        if (("21".equals(tagNode.getAttribute("mould")) || "22".equals(tagNode.getAttribute("mould")) 
        		|| "31".equals(tagNode.getAttribute("mould")) || "91".equals(tagNode.getAttribute("mould")) && ("auditNoteDataByNodeSignature".equals(attrName) || "auditNoteDataByNodeTableSignature".equals(attrName))
        		|| "auditNoteDataByHandlerAndNoteSignature".equals(attrName))
        		 && StringUtil.isNotNull(nodeIdStr)) {
			String oNodeIdStr = nodeIdStr;
			// In the handler-and-note case the value has a handler part after "~". For example,
			// "a##w1;b##w2~h1" splits into handlerStr "h1" and node list "a##w1;b##w2".
			if("31".equals(tagNode.getAttribute("mould")) 
					|| "91".equals(tagNode.getAttribute("mould")) && "auditNoteDataByHandlerAndNoteSignature".equals(attrName)){
				String[] valueParts = nodeIdStr.split("~", -1);
				handlerStr += valueParts.length > 1 ? valueParts[1] : "";
				nodeIdStr = valueParts[0];
			}
			// Each entry containing "##" adds its node part to nodeIdStr and its wf part to wfIds.
			// Entries without "##" are dropped.
			String[] nodeIds = nodeIdStr.split(";");
			nodeIdStr = "";
			for (String nodeId : nodeIds) {
				if (nodeId.contains("##")) {
					nodeIdStr += nodeId.split("##")[0] + ";";
					wfIds += nodeId.split("##")[1] + ";";
				}
			}
			// With no "##" entries, the whole original value, including any "~handler" suffix, is
			// kept. Otherwise the trailing ";" is cut and the handler is re-attached. The example
			// above becomes "a;b~h1", with wfIds "w1;w2".
			if (StringUtil.isNull(nodeIdStr)) {
				nodeIdStr = oNodeIdStr;
			} else {
				if("31".equals(tagNode.getAttribute("mould")) 
						|| "91".equals(tagNode.getAttribute("mould")) && "auditNoteDataByHandlerAndNoteSignature".equals(attrName)){
					nodeIdStr = nodeIdStr.substring(0, nodeIdStr.length() - 1); 
					nodeIdStr +="~"+handlerStr;
				}else{
					nodeIdStr = nodeIdStr.substring(0, nodeIdStr.length() - 1);
				}
			}
			if (StringUtil.isNotNull(wfIds)) {
				wfIds = wfIds.substring(0, wfIds.length() - 1);
			}
		}
    	JSONObject infoJson = new JSONObject();
		if (StringUtil.isNotNull(wfIds)) {
			infoJson.put("wfIds", wfIds);
		}
    	// The info JSON attribute is written only when workflow ids were found.
    	if(!infoJson.isEmpty()){
    		TagNodeUtils.setAttribute(jsp, "info", infoJson.toString());
    	}
    	TagNodeUtils.setAttribute(jsp, "value", nodeIdStr);
        TagNodeUtils.setAttribute(jsp, "label", tagNode.getAttribute("label"));
		String filterNote = tagNode.getAttribute("filterNote");
		String noteFilter = tagNode.getAttribute("noteFilter");
		// noteFilter is appended to filterNote with a comma. For example, "x" and "y" give "x,y".
		// With filterNote empty, noteFilter alone is used.
		if (StringUtil.isNotNull(noteFilter)) {
			if (StringUtil.isNotNull(filterNote)) {
				filterNote += ',' + noteFilter;
			} else {
				filterNote = noteFilter;
			}
		}
		TagNodeUtils.setAttribute(jsp, "filterNote", filterNote);
        TagNodeUtils.setAttribute(jsp, "sortNote", tagNode.getAttribute("sortNote"));
        TagNodeUtils.setAttribute(jsp, "width", tagNode.getAttribute("width"));
        TagNodeUtils.setAttribute(jsp, "exhibitionDataClass", exhibitionDataClass);
        TagNodeUtils.setAttribute(jsp, "exhibitionStyleClass", tagNode.getAttribute("exhibitionStyleClass"));
        // The inner tag is closed in place, so the div holds no other content.
        jsp.append(" />");
        jsp.append("</div>"); 
    }

}
