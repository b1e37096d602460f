/*
 * Collects form field values into a per-request map stored under view_xform_value, keyed by the
 * paths listed in the semicolon-separated fields attribute, and writes nothing to the page. doTag
 * takes the extend-data form from the request's form bean and resolves each path. A
 * table.index.field path reads one detail-table row, while a table.field path fills one entry for
 * every row. Other names read the form data map, or else the bean property or its Id-suffixed
 * variant. getFieldValById does the nested-map lookups, and null or empty-map results are stored
 * as empty strings.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XFormViewValueTag extends SimpleTagSupport
		implements TryCatchFinally {

	private static Logger logger = LoggerFactory
			.getLogger(XFormViewValueTag.class);
	private static final String VIEW_XFORM_VALUE = "view_xform_value";

	private String id;

	private String fields;

	@Override
	public void doCatch(Throwable throwable) throws Throwable {
		// Logs the throwable and does not rethrow it.
		logger.error("审批意见展示标签出现异常", throwable);
	}

	@Override
	public void doFinally() {
	}

	@Override
	public void doTag() throws JspException, IOException {
		IExtendDataForm form = findForm();
		if (form == null) {
			return;
		}
		if (StringUtil.isNull(getFields())) {
			return;
		}
		Object val;
		// The map is created once per request, so several tags on one page add to the same map.
		if (getRequest().getAttribute(VIEW_XFORM_VALUE) == null) {
			getRequest().setAttribute(VIEW_XFORM_VALUE, new HashMap<>());
		}
		String[] fields = getFields().split(";");
		for (String field : fields) {
			//明细表
			Pattern p = Pattern.compile("(\\w+)\\.(\\d+)\\.([\\w+\\.]+)");
			Matcher m = p.matcher(field);
			val = "";
			if (m.find()) {
				String tableId = m.group(1);
				int index = Integer.parseInt(m.group(2));
				String fieldId = m.group(3);
				List detailList = (List) form.getExtendDataFormInfo().getFormData().get(tableId);
				// A missing table or an index past the last row leaves the value as an empty
				// string.
				if (detailList != null && index < detailList.size()) {
					Map<String,Object> row = (Map) detailList.get(index);
					val = getFieldValById(row, fieldId);
				}
			} else {
				// A dotted name without an index, other than one ending in .id or .name, expands
				// to one entry per detail row. For example, "detail.fd_x" over two rows stores
				// "detail.0.fd_x" and "detail.1.fd_x". Because of the continue, the bare name
				// itself is never stored.
				if (field.indexOf(".") > 0 && !field.endsWith(".id")
						&& !field.endsWith(".name")) {
					String[] fieldArr = field.split("\\.");
					List detailList = (List) form.getExtendDataFormInfo()
							.getFormData().get(fieldArr[0]);
					if (!ArrayUtil.isEmpty(detailList)) {
						Map viewXFormVal = (HashMap) getRequest()
								.getAttribute(VIEW_XFORM_VALUE);
						for (int i = 0; i < detailList.size(); i++) {
							Map<String,Object> row = (Map) detailList.get(i);
							val = getFieldValById(row, fieldArr[1]);
							if (val == null || (val != null && val instanceof Map
									&& ((Map) val).size() == 0)) {
								val = "";
							}

							viewXFormVal.put(
									fieldArr[0] + "." + i + "." + fieldArr[1],
									val);
						}
					}

					continue;
				} else {
					// Top-level names prefer the extend form data map. Otherwise a readable bean
					// property is used, then one with an Id suffix. If neither is readable or the
					// read fails, the value stays an empty string and any error is logged.
					if (form.getExtendDataFormInfo().getFormData()
							.containsKey(field)) {
						val = getFieldValById(
								form.getExtendDataFormInfo().getFormData(),
								field);
					} else {
						try {
							if (PropertyUtils.isReadable(form, field)) {
								val = PropertyUtils.getProperty(form, field);
							} else if (PropertyUtils.isReadable(form,
									field + "Id")) {
								val = PropertyUtils.getProperty(form,
										field + "Id");
							}
						} catch (Exception e) {
							logger.error("查看页面获取字段异常", e);
						}

					}

				}
			}
			
			if (val == null || (val != null && val instanceof Map
					&& ((Map) val).size() == 0)) {
				val = "";
			}
			((HashMap) getRequest().getAttribute(VIEW_XFORM_VALUE)).put(field,
					val);
		}
	}

	/**
	 * A dotted id like "addr.city" reads only the first two segments, from the inner map. A plain
	 * id whose value is a map with an "id" key returns that id, so {id: 7, name: x} gives 7. Any
	 * other value is returned as it is.
	 */
	private Object getFieldValById(Map<String,Object> row, String fieldId) {
		Object val = "";
		if (fieldId.indexOf(".") > -1) {
			String[] fields = fieldId.split("\\.");
			Map address = (Map) row.get(fields[0]);
			val = address == null ? null : address.get(fields[1]);
		} else {
			val = row.get(fieldId);
			if (val instanceof Map) {
				Map address = (Map) val;
				if(address.containsKey("id")){
					val = address.get("id");
				}
			}

		}
		return val;
	}

	/**
	 * Returns null when the request's form bean is not an IExtendDataForm, which makes doTag
	 * return without storing anything.
	 */
	public IExtendDataForm findForm() {
		PageContext ctx = (PageContext) getJspContext();
		Object srcForm = TagUtils
				.getFormBean((HttpServletRequest) ctx.getRequest());
		IExtendDataForm form;
		if (srcForm instanceof IExtendDataForm) { // NOSONAR
			form = (IExtendDataForm) srcForm;
		} else {
			form = null;
		}
		return form;
	}

	/**
	 * The request parameter wins over a request attribute of the same name.
	 */
	public String getFormBeanName() {
		String formBeanName = getRequest().getParameter("formName");
		if (StringUtil.isNull(formBeanName)) {
			formBeanName = (String) getRequest().getAttribute("formName");
		}
		return formBeanName;
	}

	public HttpServletRequest getRequest() {
		PageContext ctx = (PageContext) getJspContext();
		return (HttpServletRequest) ctx.getRequest();
	}

	public PageContext getPageContext() {
		return (PageContext) getJspContext();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JspWriter getPrint() {
		return getJspContext().getOut();
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

}
