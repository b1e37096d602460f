/*
 * Drives the list view output around its nested header and row tags. For HTML pages, as flagged by
 * RouterTag's page attribute, it opens a script that runs on window load and writes messages. At
 * the end it writes the page model and a ListView.Table construction. For ajax requests,
 * getDataType selects an XML or JSON content type, the body is wrapped in a datas element or
 * braces, and page information is appended. Nested tags read xml, writeData and the HTML flag from
 * this tag, so doStartTag must set them before the body runs.
 */
package com.selnotix.kmss.web.taglib.listview;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表格标签
 * 
 */
public class TableTag extends PageTag {
	private static final long serialVersionUID = 1230978943227487L;

	private static final Logger logger = LoggerFactory.getLogger(TableTag.class);

	// ------------------------表格属性--------------------------

	private String tableId = null;

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	private String width = null;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	// --------------------------自定义属性-------------------------------

	private String css = null;

	public String getCss() {
		return css;
	}

	public void setCss(String css) {
		this.css = css;
	}

	private String className = null;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	// -----------------------------------------------------------------

	private boolean showEmptyRow = false; // 输出空行标志

	public boolean isShowEmptyRow() {
		return showEmptyRow;
	}

	public void setShowEmptyRow(boolean showEmptyRow) {
		this.showEmptyRow = showEmptyRow;
	}

	private String bar = "both"; // 状态, 操作工具栏设置

	public String getBar() {
		return bar;
	}

	public void setBar(String bar) {
		this.bar = bar;
	}

	// -------------------------------------------------------------

	private String varTable = "tm";

	public String getVarTable() {
		return varTable;
	}

	public void setVarTable(String varTable) {
		this.varTable = varTable;
	}

	private String varColumnModel = "cm";

	public String getVarColumnModel() {
		return varColumnModel;
	}

	public void setVarColumnModel(String varColumnModel) {
		this.varColumnModel = varColumnModel;
	}

	// ---------获得数据格式----------------------------

	private Boolean isHTML = null;

	/**
	 * Reads the attribute once and caches it. Outside a RouterTag the attribute is null, and
	 * unboxing it throws NullPointerException.
	 */
	public boolean isHTML() {
		if (isHTML == null) {
			isHTML = (Boolean) pageContext
					.findAttribute("listview.Content.REQUEST_HTML");
		}
		return isHTML;
	}

	/**
	 * Value set from the page; doStartTag decides the effective writeData from it.
	 */
	private boolean isWriteData = true; // 是否输出数据

	public void setIsWriteData(boolean isWriteData) {
		this.isWriteData = isWriteData;
	}

	private boolean writeModel = true; // 写模型标志

	public boolean isWriteModel() {
		return writeModel;
	}

	/**
	 * Effective flag read by RowsTag: copied from isWriteData for HTML, forced to true for ajax.
	 */
	private boolean writeData = true; // 写数据标志

	public boolean isWriteData() {
		return writeData;
	}

	private boolean xml = false;

	public boolean isXml() {
		return xml;
	}

	/**
	 * Set when doStartTag skips the body for an empty page, so doEndTag writes no table script.
	 */
	private boolean skip = false; // 跳过表格输出标志

	// --------------------------生命周期------------------------------------------------

	@Override
	public void release() {
		// Cleared so that the next use of the instance reads the request's attribute again.
		isHTML = null;
		varTable = "tm";
		varColumnModel = "cm";
		tableId = null;
		width = null;
		className = null;
		css = null;
		showEmptyRow = false;
		bar = "both";
		isWriteData = true;
		isHTML = null;
		skip = false;
		xml = false;
		super.release();
	}

	@Override
	public int doStartTag() throws JspException {
		// 根据客户端请求处理数据格式
		if (isHTML()) {
			// An empty HTML page gets the no-record JSP instead of any script. Nothing is opened,
			// so doEndTag has nothing to close.
			if (getPage() == null || getPage().getList().size() < 1) {
				writeEmptyPage();
				skip = true;
				return SKIP_BODY;
			}
			writeData = isWriteData; // 是否输出数据
			writeModel = true; // 输出模型
			xml = false;
			// Opens a script and a load listener; doEndTag closes both only when skip is false.
			Utils.write(pageContext,
					"<script type=\"text/javascript\">\n"
							+ "Com_AddEventListener(window, \"load\", function() {\n");
			writeMsg();
		} else {
			writeData = true; // 始终输出数据
			writeModel = false; // 始终不写模型

			if ("xml".equalsIgnoreCase(getDataType())) {
				xml = true;
				logger.debug("输出XML");
				Utils.setContentTypeXML(pageContext);
				Utils.write(pageContext, "<datas>\n");
			} else {
				xml = false;
				logger.debug("输出JSON");
				Utils.setContentTypeJSON(pageContext);
				Utils.write(pageContext, "{");
			}

			// The ajax wrapper is opened before the emptiness check, so doEndTag still closes it
			// and appends page data. An empty JSON page yields { plus the page JSON plus }.
			if (getPage() == null || getPage().getList().size() < 1) {
				skip = true;
				return SKIP_BODY;
			}
		}
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		// 根据客户端请求处理数据格式
		if (isHTML()) {
			if (!skip) {
				initTable();
				Utils.write(pageContext, "\n});\n</script>\n");
			}
		} else {
			if (xml) {
				writeAjaxPageByXML();
				Utils.write(pageContext, "</datas>");
			} else {
				writeAjaxPageByJSON();
				Utils.write(pageContext, "}");
			}
		}

		// Attributes and flags are reset after every use.
		release();
		return EVAL_PAGE;
	}

	/**
	 * 输出无数据页面
	 * 
	 * @throws JspException
	 */
	private void writeEmptyPage() throws JspException {
		ServletRequest request = pageContext.getRequest();
		ServletResponse response = pageContext.getResponse();
		/* 刷新输出缓存 */
		Utils.flush(pageContext);
		/* 引入无数据页面 */
		RequestDispatcher rd = request
				.getRequestDispatcher("/resource/jsp/list_norecord.jsp");
		logger.debug("<导入数据页面！>");
		try {
			// Any include failure is rethrown as a JspException carrying the cause.
			rd.include(request, response);
		} catch (Exception ex) {
			throw new JspException("导入无数据页面时异常：", ex);
		}
	}

	/**
	 * 初始化表格
	 * 
	 * @throws JspException
	 */
	private void initTable() throws JspException {
		// The page model is written first because the table constructor refers to its variable by
		// name.
		writePage();
		writeTable();
	}

	/**
	 * 构建表格
	 * 
	 * @throws JspException
	 */
	private void writeTable() throws JspException {
		StringBuffer sb = new StringBuffer(100);
		// With the defaults and a page model variable p, this builds var tm = new
		// ListView.Table({columns:cm, page:p}).show();
		sb.append("var ").append(varTable)
				.append(" = new ListView.Table({columns:")
				.append(varColumnModel).append(", page:")
				.append(getVarPageModel());

		sb.append("}).show();");

		Utils.write(pageContext, sb);
	}
}
