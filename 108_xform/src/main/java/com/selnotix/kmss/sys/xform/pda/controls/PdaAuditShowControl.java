/*
 * Turns an audit-note display control from the designer HTML into an xform:showAuditNote tag. Only
 * begin elements are handled. start copies the control's id, value, label, filterNote, sortNote,
 * width and exhibitionStyleClass attributes. It chooses the exhibitionDataClass bean name from the
 * mould attribute.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType="auditShow")
public class PdaAuditShowControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		StringBuilder jsp = context.getJsp();

		// End and other elements write nothing.
		for (ParseElement e : elem) {
			Node node = e.getNode();

			if (e.isBegin()) {
				this.start(node, jsp);
			}
		}

		return true;
	}

	private void start(Node node, StringBuilder jsp) throws ParserException {

		// Non-tag nodes produce no output at all, not even the opening of the tag.
		if (!(node instanceof TagNode)) {
			return;
		}
		TagNode tagNode = (TagNode) node;

		jsp.append("<xform:showAuditNote ") ;

		String mould=tagNode.getAttribute("mould");
		// Mould picks the bean name. 11 gives auditNoteDataShowByHandler, 12 gives
		// auditNoteDataShowByHandlerFormula, 21 gives auditNoteDataShowByNode and 22 gives
		// auditNoteDataShowByNodeTable. 91 takes the name from the attr_name attribute. Any other
		// or missing mould leaves the name empty.
		String exhibitionDataClass="";
		if("11".equals(mould)){
			 exhibitionDataClass="auditNoteDataShowByHandler";
		}else if("12".equals(mould)){
			exhibitionDataClass="auditNoteDataShowByHandlerFormula";
		}else if("21".equals(mould)){
			exhibitionDataClass="auditNoteDataShowByNode";
		}else if("22".equals(mould)){
			exhibitionDataClass="auditNoteDataShowByNodeTable";
		}else if("91".equals(mould)){
			exhibitionDataClass=tagNode.getAttribute("attr_name");
		}
		SpringBeanUtil.getBean(exhibitionDataClass);

		TagNodeUtils.setAttribute(jsp, "id", tagNode.getAttribute("id"));
		TagNodeUtils.setAttribute(jsp, "value", tagNode.getAttribute("value"));
		TagNodeUtils.setAttribute(jsp, "label", tagNode.getAttribute("label"));
		TagNodeUtils.setAttribute(jsp, "filterNote", tagNode.getAttribute("filterNote"));
		TagNodeUtils.setAttribute(jsp, "sortNote", tagNode.getAttribute("sortNote"));
		TagNodeUtils.setAttribute(jsp, "width", tagNode.getAttribute("width"));

		TagNodeUtils.setAttribute(jsp, "exhibitionDataClass", exhibitionDataClass);

		// exhibitionStyleClass is copied from the node as it is, unlike exhibitionDataClass, which
		// is chosen above.
		TagNodeUtils.setAttribute(jsp, "exhibitionStyleClass", tagNode.getAttribute("exhibitionStyleClass"));

		jsp.append(" />");

	}

}
