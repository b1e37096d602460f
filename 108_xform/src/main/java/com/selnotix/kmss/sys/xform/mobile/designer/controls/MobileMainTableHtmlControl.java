/*
 * Renders a standard main-table element for the mobile designer. In two-column layout the work
 * goes to MainTableParseHelper with the designer template. Otherwise the table gets full width,
 * zero padding and spacing, and a mobile class. Its contents are then walked with
 * ADD_HTML_HANDLER, which writes each node's HTML after the same title-class swaps
 * MobileAddHtmlControl makes.
 */
package com.selnotix.kmss.sys.xform.mobile.designer.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.mobile.MobileGenerateUtil;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.MainTableParseHelper;
import com.selnotix.kmss.sys.xform.mobile.designer.MobileDesignerUtil;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.Node;
import org.htmlparser.tags.TableTag;

/**
 * 主表单
 */

@ParseAnnotation(acceptType = "standardTable", removeDesignAttrs = false)
public class MobileMainTableHtmlControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {

		if (MobileGenerateUtil.isUse2colLayout(elem)) {
			MainTableParseHelper.buildStandarMobileDesignerTable(elem, context,
					"sys/xform/mobile/designer/controls/mobileMainTableDesigner.tmpl");
		} else {
			TableTag mainTable = (TableTag) elem.getNode();

			mainTable.setAttribute("style", "width:100%;");
			mainTable.setAttribute("cellpadding", "0");
			mainTable.setAttribute("cellspacing", "0");

			String tableStyle = mainTable.getAttribute("tableStyle");
			// Without tableStyle the class becomes just "muiNormal". With it, " muiStandard" is
			// appended, e.g. "tb_normal" becomes "tb_normal muiStandard".
			String className = "muiNormal";

			if (StringUtil.isNotNull(tableStyle)) {
				String oldClass = mainTable.getAttribute("class");
				className = StringUtil.isNotNull(oldClass) ? oldClass + " muiStandard" : "muiStandard";
			}

			mainTable.setAttribute("class", className);

			buildStandardPcTable(elem, context);
		}
		return true;
	}

	protected void buildStandardPcTable(ParseElement elem, ParseContext context)
			throws Exception {
		ParseExecutor executor = new ParseExecutor(context, ADD_HTML_HANDLER);
		TableTag table = (TableTag) elem.getNode();
		// The formDesign value is moved to __formDesign, so the table itself no longer carries the
		// formDesign attribute when its nodes are walked.
		String formDesign = table.getAttribute("formDesign");
		if (StringUtil.isNotNull(formDesign)) {
			table.removeAttribute("formDesign");
			table.setAttribute("__formDesign", formDesign);
		}
		executor.execute(elem.newParseIterator());
	}

	/**
	 * Skips a form-design element and everything in it by moving its iterator to the end. For
	 * every other node it writes the node's HTML after the tag edits and returns true, leaving
	 * width attributes in place.
	 */
	public static final ParseHandler ADD_HTML_HANDLER = new ParseHandler() {

		@Override
		public boolean parse(ParseElement elem, ParseContext context)
				throws Exception {
			if (elem.isFormDesign()) {
				elem.newParseIterator().moveToEnd();
				return true;
			}

			Node node = elem.getNode();

			if (elem.isTagNode()) {
				String currTagName = elem.getTagNode().getTagName();

				if ("TABLE".equalsIgnoreCase(currTagName)) {
					context.getJsp().append("\r\n");
				} else if ("TBODY".equalsIgnoreCase(currTagName)) {
					context.getJsp().append("\r\n\t");
				} else if ("TR".equalsIgnoreCase(currTagName)) {
					MobileDesignerUtil.replaceClassName(node,
							"tr_normal_title", "muiTrTitle");
				} else if ("TD".equalsIgnoreCase(currTagName)) {
					MobileDesignerUtil.replaceClassName(node,
							"td_normal_title", "muiTitle");
				}
			}

			context.getJsp().append(node.toHtml());

			return true;
		}
	};
}
