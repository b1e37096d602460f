/*
 * Turns a standardTable element into JSP markup for mobile forms, and takes one of two paths. When
 * MobileGenerateUtil reports the two-column layout, it reads optional table and base-info style
 * JSON from the table's attributes. It writes a CSS include and window variables into the JSP,
 * then hands the table to MainTableParseHelper with a template path. Otherwise it rewrites the
 * table's own attributes and class, and wraps the table in two scroll container divs. It then
 * walks the table's nodes with ADD_HTML_HANDLER, which copies each node's HTML and swaps the title
 * class names.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.mobile.MobileGenerateUtil;
import com.selnotix.kmss.sys.xform.mobile.controls.mt.MainTableParseHelper;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

import net.sf.json.JSONObject;

import org.htmlparser.Node;
import org.htmlparser.tags.CompositeTag;
import org.htmlparser.tags.TableTag;

/**
 * Bound to elements of type standardTable. parse returns true on both paths.
 */
@ParseAnnotation(acceptType = "standardTable")
public class MobileMainTableControl implements ParseHandler {

	@Override
	public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
		// The line break is written through addHtml before either path runs, so it comes first
		// whichever branch is taken.
		context.addHtml("\r\n");
		// Picks the layout. The template-based mobile table is built only in the two-column case;
		// every other element is copied node by node in the else branch.
		if (MobileGenerateUtil.isUse2colLayout(elem)) {
			TableTag mainTable = (TableTag) elem.getNode();
			// 标准表格样式
			String tableStyle = mainTable.getAttribute("tableStyle");
			// 基本信息表格样式
			String baseInfoTableStyle = mainTable
					.getAttribute("baseInfoTableStyle");
			String isSetTableStyle = mainTable.getAttribute("setTableStyle");
			String isSetBaseInfoTableStyle = mainTable
					.getAttribute("setBaseInfoTableStyle");
			// The table style is used only when the attribute is non-empty and setTableStyle is
			// exactly "true". "TRUE" or a missing flag skips the block.
			if (StringUtil.isNotNull(tableStyle)
					&& "true".equals(isSetTableStyle)) {
				// Each "quot;" run in the attribute becomes a double quote, so the text can be
				// read as JSON.
				tableStyle = tableStyle.replaceAll("quot;", "\"");
				JSONObject jsonObj = JSONObject.fromObject(tableStyle);
				JSONObject mapping = JSONObject.fromObject(jsonObj);
				Map<String, Object> params = context.getParams();

				String tbClassName = (String) mapping.get("tbClassName");
				// The muiSimple prefix is added only when tbClassName is set; for example "blue"
				// is stored in the context's params as "muiSimple blue". The CSS include below is
				// written either way, using the JSON's pathProfix.
				if (StringUtil.isNotNull(tbClassName)) {
					params.put("tbClassName", "muiSimple " + tbClassName);
				}
				// 此类情况为移动端多栏布局，加载对应的移动端样式
				context.getJsp()
						.append("<script>Com_IncludeFile('standardtablemobile.css','<%=request.getContextPath() %>/"
								+ (String) mapping.get("pathProfix")
								+ "/','css',true);</script>");
			}

			// Same gate as the table style: the attribute must be non-empty and
			// setBaseInfoTableStyle must be exactly "true".
			if (StringUtil.isNotNull(baseInfoTableStyle)
					&& "true".equals(isSetBaseInfoTableStyle)) {
				baseInfoTableStyle = baseInfoTableStyle.replaceAll("quot;",
						"\"");
				JSONObject baseInfoTableStyleJson = JSONObject
						.fromObject(baseInfoTableStyle);
				JSONObject baseInfoTableStyleMapping = JSONObject
						.fromObject(baseInfoTableStyleJson);

				String baseInfoTbClassname = (String) baseInfoTableStyleMapping
						.get("tbClassName");
				// "tb_normal" is kept as is, while any other name gets the prefix; for example
				// "grey" becomes "muiSimple grey".
				if (StringUtil.isNotNull(baseInfoTbClassname)
						&& !"tb_normal".equals(baseInfoTbClassname)) {
					baseInfoTbClassname = "muiSimple " + baseInfoTbClassname;
				}
				// A missing class name becomes the empty string, so the window variable below
				// holds '' rather than null text.
				baseInfoTbClassname = baseInfoTbClassname == null ? ""
						: baseInfoTbClassname;
				// Unlike the get call used for the table style, getString throws a JSONException
				// when pathProfix is absent from the JSON.
				String baseInfoTbStylePath = "<%=request.getContextPath() %>/"
						+ baseInfoTableStyleMapping.getString("pathProfix")
						+ "/";
				String baseInfoTbStyleFileName = "standardtablemobile.css";
				// This block only publishes the class name, path and file name as three window
				// globals. No CSS include is written here for the base-info style.
				context.getJsp().append("<script>");
				context.getJsp()
						.append("window.baseInfoTbClassname = '"
								+ baseInfoTbClassname + "';");
				context.getJsp().append(
						"window.baseInfoTbStylePath = '" + baseInfoTbStylePath
								+ "';");
				context.getJsp().append(
						"window.baseInfoTbStyleFileName = '"
								+ baseInfoTbStyleFileName + "';");
				context.getJsp().append("</script>");
			}
			// Both style blocks are optional. The template-based table is built whether or not
			// either one ran.
			MainTableParseHelper.buildStandarMobileTable(elem, context,
					"sys/xform/mobile/controls/mt/mobileMainTable.tmpl");

		} else {
			TableTag mainTable = (TableTag) elem.getNode();
			// Drops the designer's id and inline style, then forces full width and zero cell
			// padding and spacing before the table's HTML is copied.
			mainTable.removeAttribute("id");
			mainTable.removeAttribute("style");
			mainTable.setAttribute("style", "width:100%;");
			mainTable.setAttribute("cellpadding", "0");
			mainTable.setAttribute("cellspacing", "0");
			// Used only when the table has no tableStyle attribute; otherwise the table's existing
			// class replaces it.
			String className = "muiNormal";

			context.getJsp()
					.append("<div data-dojo-type=\"mui/table/ScrollableHContainer\">"
							+ "<div data-dojo-type=\"mui/table/ScrollableHView\" class=\"muiFormContent\">");
			String tableStyle = mainTable.getAttribute("tableStyle");

			if (StringUtil.isNotNull(tableStyle)) {
				// With a table style present, the table's own class is kept instead of muiNormal.
				className = mainTable.getAttribute("class");
				tableStyle = tableStyle.replaceAll("quot;", "\"");
				JSONObject jsonObj = JSONObject.fromObject(tableStyle);
				JSONObject mapping = JSONObject.fromObject(jsonObj);
				context.getJsp()
						.append("<script>Com_IncludeFile('standardtable.css','<%=request.getContextPath() %>/"
								+ mapping.get("pathProfix")
								+ "/','css',true);</script>");
			}

			// The standard class is always appended; for example "muiNormal" becomes "muiNormal
			// muiXFormStandard".
			className += " muiXFormStandard";
			mainTable.removeAttribute("class");
			mainTable.setAttribute("class", className);
			// Runs after the attribute changes above, so the copied start tag's HTML carries the
			// new style, cellpadding, cellspacing and class.
			buildStandardPcTable(elem, context);
			context.getJsp().append("</div>" + "</div>");
		}
		return true;
	}

	/**
	 * Walks the element with a ParseExecutor that uses ADD_HTML_HANDLER for each node. It is
	 * protected, so a subclass can build the body differently.
	 */
	protected void buildStandardPcTable(ParseElement elem, ParseContext context)
			throws Exception {
		ParseExecutor executor = new ParseExecutor(context, ADD_HTML_HANDLER);
		executor.execute(elem.newParseIterator());
	}

	/**
	 * A shared static handler with no fields; it only rewrites attributes on the node it is given
	 * and appends to that context's JSP.
	 */
	public static final ParseHandler ADD_HTML_HANDLER = new ParseHandler() {
		@Override
		public boolean parse(ParseElement elem, ParseContext context)
				throws Exception {
			// For a form-design element, it calls moveToEnd on a new iterator over the element and
			// returns without writing any HTML for it.
			if (elem.isFormDesign()) {
				elem.newParseIterator().moveToEnd();
				return true;
			} else {
				Node node = elem.getNode();
				if (elem.isTagNode()) {
					String currTagName = elem.getTagNode().getTagName();
					if ("TABLE".equalsIgnoreCase(currTagName)) {
						context.getJsp().append("\r\n");
					} else if ("TBODY".equalsIgnoreCase(currTagName)) {
						context.getJsp().append("\r\n\t");
					} else if ("TR".equalsIgnoreCase(currTagName)) {
						// TR and TD title classes are renamed to their mobile forms before the
						// tag's HTML is written.
						replaceClassName(node, "tr_normal_title",
								"muiTrTitle");
					} else if ("TD".equalsIgnoreCase(currTagName)) {
						replaceClassName(node, "td_normal_title",
								"muiTitle");
					}  else if ("IMG".equalsIgnoreCase(currTagName)) {
						String toFilter = elem.getTagNode().getAttribute("toFilter");
						// An IMG whose toFilter is "true" in any case returns before the append,
						// so the image is left out of the output.
						if ("true".equalsIgnoreCase(toFilter)) {
							return true;
						}
					}
				}
				// Every other node, including text and end tags, is copied through node.toHtml.
				context.getJsp().append(node.toHtml());
				return true;
			}
		}

		private void replaceClassName(Node domTag, String oldClass,
				String newClass) {
			// Only start tags of composite tags change. The whole class value must equal the old
			// name, ignoring case, so "td_normal_title extra" is left alone.
			if (domTag instanceof CompositeTag) {
				CompositeTag tmpTag = (CompositeTag) domTag;
				if (!tmpTag.isEndTag()) {
					String className = tmpTag.getAttribute("class");
					if (oldClass.equalsIgnoreCase(className)) {
						// 替换样式
						tmpTag.removeAttribute("class");
						tmpTag.setAttribute("class", newClass);
					}
				}
			}
		}
	};

}
