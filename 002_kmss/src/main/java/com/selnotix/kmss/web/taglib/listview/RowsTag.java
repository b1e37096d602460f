/*
 * Iterates the current page's list from the parent TableTag and runs the body once per item. Each
 * item is exposed as the page attribute named by var, which defaults to "bean". Row delimiters
 * wrap the cells that nested cell tags write. The first flag is reset to true before each row and
 * tells child cells whether to open the row's data array. The output is XML rows, a JSON "rows"
 * array, or a JavaScript variable assignment, chosen from the table's flags.
 */
package com.selnotix.kmss.web.taglib.listview;

import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据标签
 * 
 */
public class RowsTag extends BodyTagSupport {
	private static final long serialVersionUID = 12334244243227487L;

	private static final Logger log = LoggerFactory.getLogger(RowsTag.class);

	private List list = null;

	private Iterator iterator = null;

	// -----------------保存当前模型bean到环境---------------------

	private void save(Object bean) {
		// Uses whatever name var holds at the time of the call.
		pageContext.setAttribute(var, bean);
	}

	private void remove() {
		pageContext.setAttribute(var, null);
	}

	// --------------------------变量相关属性-----------------------------

	private String var = "bean";

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	// ------------是否输出xml格式数据---------------------------------------------

	private boolean xml = false;

	public boolean isXml() {
		return xml;
	}

	// -----------当前在list中下标, 用于行状态记录---------

	private int index = 0;

	public int getIndex() {
		return index;
	}

	// ------------是否当前是第一条记录

	private boolean first = false;

	private boolean writeData;

	public boolean getFirst() {
		return first;
	}

	public void setFirstFalse() {
		first = false;
	}

	private boolean html = false;

	// --------------------释放变量---------------------

	@Override
	public void release() {
		list = null;
		iterator = null;
		var = "bean";
		xml = false;
		index = 0;
		remove();
	}

	@Override
	public int doStartTag() throws JspException {
		TableTag table = (TableTag) getParent();
		// Flags are copied from the table at start, so all later callbacks and child cells follow
		// the same format.
		writeData = table.isWriteData();
		xml = table.isXml();
		html = table.isHTML();
		if (writeData) {

			list = table.getPage().getList();
			iterator = list.iterator();

			// Relies on TableTag skipping its body when the list is empty; with an empty list,
			// next() here would throw NoSuchElementException.
			save(iterator.next());

			first = true;
			if (xml) {
				log.debug("输出XML");
				Utils.write(pageContext, "<rows><row>");
			} else if (html) {
				// HTML mode assigns the rows to a script variable named by the table, e.g. var d
				// =[{ when varData is d.
				Utils.write(pageContext, "\n var " + table.getVarData()
						+ " =[{");
			} else {
				log.debug("输出JSON");
				Utils.write(pageContext, "rows: [{");
			}

			return EVAL_BODY_INCLUDE; /* 处理 body */
		}
		return SKIP_BODY;
	}

	@Override
	public int doAfterBody() throws JspException {
		// Resets the flag so the first cell of the next row writes the data: prefix again.
		first = true;
		if (iterator.hasNext()) {

			save(iterator.next());

			index++;
			if (xml) {
				log.debug("结束XML输出");
				Utils.write(pageContext, "</row><row>");
			} else {
				log.debug("结束JSON输出");
				// JSON and HTML share the row separator. For two rows a and b in JSON, the output
				// is rows: [{data:["a"]},{data:["b"]}].
				Utils.write(pageContext, "]},{");
			}
			return EVAL_BODY_AGAIN;
		}
		if (xml) {
			Utils.write(pageContext, "</row>");
		} else {
			Utils.write(pageContext, "]}");
		}
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() throws JspException {
		// Closing brackets are written only when doStartTag wrote the opening ones.
		if (writeData) {
			if (xml) {
				Utils.write(pageContext, "</rows>");
			} else if (html) {
				Utils.write(pageContext, "];");
			} else {
				Utils.write(pageContext, "]");
			}
		}
		list = null;
		iterator = null;
		release();
		return EVAL_PAGE;
	}
	

}
