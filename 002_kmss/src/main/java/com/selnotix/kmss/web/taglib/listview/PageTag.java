package com.selnotix.kmss.web.taglib.listview;

import com.selnotix.kmss.util.ResourceUtil;
import com.sunbor.web.tag.Page;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A tag over one page of records: the Page found under name (queryPage by default), written for
 * the page script as a page model (varPageModel) or, for ajax requests, as XML or JSON
 * (dataType).
 */
public class PageTag extends BodyTagSupport {

	private static final long serialVersionUID = 6410327845129038L;

	private String name = "queryPage";

	private String dataType = null;

	private String varPageModel = "pm";

	private String varData = "dm";

	public void setName(String name) {
		this.name = name;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getVarPageModel() {
		return varPageModel;
	}

	public void setVarPageModel(String varPageModel) {
		this.varPageModel = varPageModel;
	}

	/**
	 * The script variable the rows are written to in a page.
	 */
	public String getVarData() {
		return varData;
	}

	public void setVarData(String varData) {
		this.varData = varData;
	}

	public Page getPage() {
		Object page = pageContext.findAttribute(name);
		return page instanceof Page ? (Page) page : null;
	}

	/**
	 * The texts of the paging bar, in the user's language.
	 */
	protected void writeMsg() throws JspException {
		StringBuilder sb = new StringBuilder("ListView.Message = {");
		String[] keys = { "first", "prev", "next", "last" };
		for (int i = 0; i < keys.length; i++) {
			String text = ResourceUtil.getString("page." + keys[i],
					pageContext.getRequest().getLocale());
			sb.append(i == 0 ? "" : ",").append(keys[i]).append(":\"").append(
					StringEscapeUtils.escapeEcmaScript(text == null ? ""
							: text)).append('"');
		}
		Utils.write(pageContext, sb.append("};\n"));
	}

	protected void writePage() throws JspException {
		Page page = getPage();
		String json = pageJSON(page);
		// the rows, when the table wrote them
		json = json.substring(0, json.length() - 1) + ",data:(typeof " + varData
				+ "=='undefined'?[]:" + varData + ")}";
		Utils.write(pageContext, new StringBuilder("var ").append(varPageModel)
				.append(" = new ListView.PageModel(").append(json).append(");\n"));
	}

	protected void writeAjaxPageByJSON() throws JspException {
		Page page = getPage();
		boolean rows = page != null && page.getList() != null
				&& !page.getList().isEmpty();
		Utils.write(pageContext, (rows ? "," : "") + "page:" + pageJSON(page));
	}

	protected void writeAjaxPageByXML() throws JspException {
		Page page = getPage();
		Utils.write(pageContext, page == null ? "<page />\n" : "<page pageno=\""
				+ page.getPageno() + "\" rowsize=\"" + page.getRowsize()
				+ "\" totalrows=\"" + page.getTotalrows() + "\" />\n");
	}

	private String pageJSON(Page page) {
		if (page == null) {
			return "{pageno:0,rowsize:0,totalrows:0}";
		}
		return "{pageno:" + page.getPageno() + ",rowsize:" + page.getRowsize()
				+ ",totalrows:" + page.getTotalrows() + "}";
	}

	@Override
	public void release() {
		name = "queryPage";
		dataType = null;
		varPageModel = "pm";
		varData = "dm";
		super.release();
	}
}
