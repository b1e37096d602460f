/*
 * Turns a fragment-set element in a form template into JSP markup. parse recognises the
 * fragmentSet tag, stores the lexer and control list in fields, writes the wrapper start, then
 * hands the node to TagNodeUtils.filterNode with itself as the FilterAction, and closes the
 * wrapper. filter reacts to a span whose flagtype is fragmentSet by running a ParseExecutor over
 * its content with the stored controls, so nested controls render inside the wrapper. Because
 * filter reads fields that parse sets, parse must run first, and each call to parse overwrites
 * that state. parseDetailsTable always declines, and start and end do nothing.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.fragmentSet;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.FilterAction;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateControlList;
import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

public class SysFormTemplateFragmentSetControl implements ISysFormTemplateControl,
		FilterAction,ISysFormTemplateDetailsTableControl {

    private List<ISysFormTemplateControl> controls;

    private Lexer lexer;

    @Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp,
            String idPrefix, List<ISysFormTemplateControl> controls)
            throws Exception {
        return false;
    }
    
    @Override
	public void start(Node node, StringBuilder jsp) throws ParserException {

    }

	@Override
	public void filter(Node node, StringBuilder jsp) throws ParserException {
		// Non-tag nodes are ignored, and both the tag name and flagtype are compared
		// case-insensitively.
		if (node instanceof TagNode) {
			TagNode fragmentSet = (TagNode)node;
			String tagName = fragmentSet.getTagName();
			String flagType = fragmentSet.getAttribute("flagtype");
			if ("span".equalsIgnoreCase(tagName)
					&& "fragmentSet".equalsIgnoreCase(flagType)) {

				// The control list from the last parse call is wrapped so nested content is parsed
				// with the same set of controls and written into the same buffer.
				ParseContext context = new ParseContext(
					lexer, jsp, new SysFormTemplateControlList(controls));
				

				ParseExecutor executor = new ParseExecutor(context,
						ParseExecutor.ADD_HTML_HANDLER);
				// Any failure from the nested parse is wrapped in a ParserException, the only
				// checked exception filter may throw.
				try {
					executor.execute(new ParseIterator(fragmentSet, lexer));
				} catch (Exception e) {
					throw new ParserException("Failed to parse fragment set content", e);
				}
			}

		} 	
	}

	@Override
	public void end(Node node, StringBuilder jsp) throws ParserException {

	}


    @Override
	public boolean parse(Node node, Lexer lexer,  StringBuilder jsp,
            List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("fragmentSet", tagNode)) {
            	// These fields must be set before filterNode runs, since its callbacks into filter
            	// read them.
            	this.lexer = lexer;
            	this.controls = controls;
            	jsp.append(TagNodeUtils.buildControlWrapHTMLBegin(tagNode.getAttribute("id"),
						"xform_fragmentSet", "fragmentSet"));	

				TagNodeUtils.filterNode(tagNode, lexer, jsp, this);	
				// The wrapper is closed only after the nested content has been written, so child
				// output sits between the begin and end markup.
				jsp.append("\r\n").append(TagNodeUtils.buildControlWrapHTMLEnd());    
				return true;
            }
        }
        // Returning false reports that this node was not handled as a fragment set.
        return false;
    }


}
