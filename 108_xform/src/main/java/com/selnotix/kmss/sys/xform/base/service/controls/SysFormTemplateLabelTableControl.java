/*
 * Expands a labeltable into page markup. It writes the labelfunc.js include, then walks the table
 * with a ParseExecutor whose context shares the output buffer and the full control list. Nested
 * controls are therefore parsed by the same set of handlers.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseIterator;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.tags.TableTag;

/**
 * 标签式表单
 * 
 */
public class SysFormTemplateLabelTableControl implements ISysFormTemplateControl, ISysFormTemplateDetailsTableControl {

	@Override
	public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
		if(TagNodeUtils.isType("labeltable", node)){
			
			// A node typed labeltable must be a TableTag, or this cast throws.
			TableTag mainTable = (TableTag)node;
			
			TagNodeUtils.removeDesignAttrs(mainTable);
			String includeStr = "<script>" ;
			includeStr = includeStr + "Com_IncludeFile(\"labelfunc.js\", \"../sys/xform/designer/\");";
			includeStr = includeStr + "</script>";
			jsp.append(includeStr);
			ParseContext context = new ParseContext(lexer, jsp, new SysFormTemplateControlList(controls));
			ParseExecutor executor = new ParseExecutor(context, ParseExecutor.ADD_HTML_HANDLER);
			executor.execute(new ParseIterator(mainTable, lexer));
			return true;
		}
		return false;
	}

	@Override
	public boolean parseDetailsTable(Node node, Lexer lexer, StringBuilder templateJsp, String idPrefix, List<ISysFormTemplateControl> controls)
			throws Exception {
		
		// Returns false for every node, so inside a details table this control claims nothing.
		if(node instanceof TableTag){
		}
		return false;
	}

}
