/*
 * Offers static helpers shared by the mobile designer: swapping a tag's class, recognising table
 * structure tags, copying column and row positions from a td onto a TableContext.Cell, and
 * ordering the handler list. setColumn and setRow feed the designer table builder, and sort is
 * applied to the merged handler list before parsing.
 */
package com.selnotix.kmss.sys.xform.mobile.designer;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.TableContext;
import com.selnotix.kmss.sys.xform.mobile.designer.controls.MobileAddHtmlControl;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.CompositeTag;

public class MobileDesignerUtil {

	public static void replaceClassName(Node domTag, String oldClass,
			String newClass) {
		// Only non-end CompositeTag nodes are changed; other nodes are left as they are.
		if (domTag instanceof CompositeTag) {
			CompositeTag tmpTag = (CompositeTag) domTag;
			if (!tmpTag.isEndTag()) {
				String className = tmpTag.getAttribute("class");
				// The whole class value must equal oldClass, ignoring case; a tag with several
				// classes or no class attribute is not changed.
				if (oldClass.equalsIgnoreCase(className)) {
					tmpTag.removeAttribute("class");
					tmpTag.setAttribute("class", newClass);
				}
			}
		}
	}
	
	/**
	 * Matches whole tag names only, by wrapping both list and lowercased name in semicolons.
	 */
	public static boolean isTableFeatureTag(ParseElement e) {
		String tableFeatures = "table;caption;col;colgroup;thead;tbody;tfoot;th;tr;td";
		if (e.isTagNode()) {
			String tagName = e.getTagNode().getTagName();
			if ((";" + tableFeatures + ";").indexOf(";" + tagName.toLowerCase() + ";") > -1) {
				return true;
			}
		}
		return false;
 
	}
	
	public static void setColumn(TableContext.Cell cell,TagNode tagNode){
		String column = tagNode.getAttribute("column");
		if (StringUtil.isNotNull(column)) {

			// Each comma-separated column number is reduced modulo 2, so "3,4" becomes "1,0";
			// values must be plain integers, as "3, 4" makes Integer.valueOf throw
			// NumberFormatException.
			if (column.indexOf(",") >= 0) {
				String[] cols = column.split(",");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < cols.length; i++) {
					sb.append(String.valueOf(Integer.valueOf(cols[i]) % 2));
					if (i != cols.length - 1) {
						sb.append(",");
					}
				}
				column = sb.toString();
			} else {
				// A single value is reduced the same way: "5" gives "1" and "-3" gives "-1".
				column = String.valueOf(Integer.valueOf(column) % 2);
			}

			cell.setColumns(column);
		}
	}
	
	public static void setRow(TableContext.Cell cell,TagNode tagNode){
		String row = tagNode.getAttribute("row");
		
		if (StringUtil.isNotNull(row)) {

			// The row attribute is stored as written, with no parsing.
			cell.setRows(row);
		}
		
	}
	
	// 排序，MobileAddHtmlControl排在末尾
	public static void sort(List<ParseHandler> allHandlers) {
		if(ArrayUtil.isEmpty(allHandlers)) {
			return;
		}
		ParseHandler addHtmlControl = null;
		// Only the first MobileAddHtmlControl found is moved; any further instances keep their
		// places.
		for(ParseHandler handler : allHandlers) {
			if(handler instanceof MobileAddHtmlControl) {
				addHtmlControl = handler;
				break;
			}
		}
		if (addHtmlControl != null) {
			// Removing and re-adding puts the handler last while the others keep their relative
			// order; the list must accept changes.
			allHandlers.remove(addHtmlControl);
			allHandlers.add(addHtmlControl);
		}
	}
}
