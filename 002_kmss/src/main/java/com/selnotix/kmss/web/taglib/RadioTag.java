/*
 * Renders one radio choice per row of a query run through a Spring service bean, either as plain
 * inputs or as a single mobile RadioGroup div. doStartTag builds an HQLInfo from selectBlock,
 * whereBlock and orderBy and passes the rows to renderPc or renderMobile. Array rows use the first
 * column as value and the second as label; other rows use their text for both. The current value
 * comes from the form bean unless readValue is "false". When no value is found, the first usable
 * option becomes the value.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RadioTag extends BodyTagSupport {
	private static final Logger logger = LoggerFactory
			.getLogger(DropList.class);

	/**
	 * Raw attribute text appended to each input, or to the mobile div.
	 */
	private String htmlElementProperties;

	/**
	 * Cleared after each successful render, so a reused handler does not carry an old ordering
	 * into the next use.
	 */
	private String orderBy;

	private String property;

	/**
	 * Only the exact string "false" stops the form value from being read; any other value, or
	 * null, reads it.
	 */
	private String readValue;

	/**
	 * When null, a default selecting fdId and fdName of the service's model table is used.
	 */
	private String selectBlock;

	/**
	 * Spring bean name, which must resolve to an IBaseService.
	 */
	private String serviceBean;

	private String whereBlock;

	/**
	 * False selects PC rendering.
	 */
	private Boolean mobile = false;

	/**
	 * 移动生成
	 * 
	 * @param mobile
	 */
	public void setMobile(Boolean mobile) {
		this.mobile = mobile;
	}

	/**
	 * Any failure while querying or rendering is logged and rethrown as a JspException, which
	 * skips the orderBy reset. SKIP_BODY means the tag body is never evaluated.
	 */
	public int doStartTag() throws JspException {
		try {
			ApplicationContext ctx = WebApplicationContextUtils
					.getRequiredWebApplicationContext(pageContext
							.getServletContext());
			IBaseService service = (IBaseService) ctx
					.getBean(getServiceBean());
			HQLInfo hqlInfo = new HQLInfo();
			String selectBlock = getSelectBlock();
			// Example: a model table name of t gives "t.fdId,t.fdName", so each row is an [id,
			// name] array.
			if (selectBlock == null) {

				String modelName = ModelUtil.getModelTableName(service
						.getModelName());
				logger.debug("modelName = " + modelName);
				selectBlock = modelName + ".fdId," + modelName + ".fdName";
			}
			hqlInfo.setSelectBlock(selectBlock);
			hqlInfo.setWhereBlock(getWhereBlock());
			hqlInfo.setOrderBy(getOrderBy());
			// Each query is issued with the SYS_READER authority check type.
			hqlInfo.setAuthCheckType("SYS_READER");
			List rtnList = service.findValue(hqlInfo);

			if (mobile) {
				renderMobile(rtnList);
			} else {
				renderPc(rtnList);
			}

		} catch (Exception e) {
			logger.error(e.toString());
			throw new JspException(e);
		}
		setOrderBy(null);
		return SKIP_BODY;
	}

	/**
	 * PC端渲染
	 * 
	 * @param rtnList
	 * @throws Exception
	 */
	protected void renderPc(List rtnList) throws Exception {
		JspWriter out = pageContext.getOut();
		// This local flag shadows the readValue attribute string.
		boolean readValue = true;
		if (!StringUtil.isNull(getReadValue())
				&& "false".equals(getReadValue())) {
			readValue = false;
		}
		String value = null;
		if (readValue) {
			// The form bean is looked up under a fixed attribute name; BeanUtils returns the
			// property's string form.
			Object formBean = TagUtils.getInstance().lookup(pageContext,
					"com.selnotix.kmss.web.taglib.FormBean", null);
			value = BeanUtils.getProperty(formBean, getProperty());			
		}

		for (int i = 0; i < rtnList.size(); i++) {
			String[] option = new String[2];
			Object rtnVal = rtnList.get(i);
			if (rtnVal != null) {
				if (rtnVal instanceof Object[]) {
					Object[] rtnVals = (Object[]) rtnVal;

					// Rows whose array is empty or whose first column is null are skipped and
					// produce no radio.
					if ((rtnVals.length == 0) || (rtnVals[0] == null)) {
						continue;
					}

					option[0] = rtnVals[0].toString();

					if ((rtnVals.length > 1) && (rtnVals[1] != null)) {
						option[1] = rtnVals[1].toString();
					} else
						option[1] = option[0];
				} else {
					option[0] = rtnVal.toString();
					option[1] = option[0];
				}

				out.write("<input type=\"radio\" name=\"" + property
						+ "\" value=\"" + StringUtil.XMLEscape(option[0])
						+ "\"");

				// With no current value, the first written option is checked and becomes the
				// value, so later options compare against it. If readValue is false, only that
				// first option is checked.
				if (StringUtil.isNull(value)) {
					value = option[0];
					out.write(" checked");
				} else {
					if (readValue && ObjectUtil.equals(option[0], value)) {
						out.write(" checked");
					}
				}
				if (!StringUtil.isNull(getHtmlElementProperties()))
					out.write(" " + getHtmlElementProperties());
				// The label is XML-escaped, and each radio ends with CRLF.
				out.write("/>" + StringUtil.XMLEscape(option[1]) + "\r\n");
			}

		}
		
	}

	/**
	 * 移动端渲染
	 * 
	 * @param rtnList
	 * @throws Exception
	 */
	protected void renderMobile(List rtnList) throws Exception {
		JspWriter out = pageContext.getOut();
		boolean readValue = true;
		if (!StringUtil.isNull(getReadValue())
				&& "false".equals(getReadValue())) {
			readValue = false;
		}
		String value = null;
		if (readValue) {
			Object formBean = TagUtils.getInstance().lookup(pageContext,
					"com.selnotix.kmss.web.taglib.FormBean", null);
			value = BeanUtils.getProperty(formBean, getProperty());			
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<div data-dojo-type='mui/form/RadioGroup' ");
		JSONObject props = new JSONObject();
		props.accumulate("name", property);
		// The value is placed in the props only when non-empty.
		if (StringUtil.isNotNull(value)) {
			props.accumulate("value", value);
		}
		props.accumulate("mul", Boolean.FALSE);
		JSONArray array = new JSONArray();
		for (int i = 0; i < rtnList.size(); i++) {
			Object rtnVal = rtnList.get(i);
			String[] option = this.getOptionAttr(rtnVal);
			if (option != null) {
				JSONObject optionJ = new JSONObject();
				optionJ.accumulate("value", option[0]);
				optionJ.accumulate("text", option[1]);
				// Unlike renderPc, this takes the first option as the value but flags it checked
				// only when readValue is true. With readValue "false", no option is marked
				// checked.
				if (StringUtil.isNull(value)) {
					value = option[0];
				}
				boolean checked = (readValue && ObjectUtil.equals(option[0],
						value));
				optionJ.accumulate("checked", checked);
				array.add(optionJ);
			}
		}
		props.accumulate("store", array);
		// The JSON is written without its braces into a single-quoted attribute. Example:
		// {"name":"a","mul":false} becomes data-dojo-props='"name":"a","mul":false'.
		this.prepareDojoProperties(sb, props);
		if (!StringUtil.isNull(getHtmlElementProperties())) {
			sb.append(getHtmlElementProperties());
		}
		sb.append("></div>");
		out.write(sb.toString());
	}

	/**
	 * 将属性写为data-dojo-props
	 * 
	 * @param results
	 * @param props
	 * @throws JspException
	 */
	private void prepareDojoProperties(StringBuffer results, JSONObject props)
			throws JspException {
		// 去除{}
		String jsonStr = props.toString();
		if (StringUtil.isNotNull(jsonStr)) {
			// Strips the outer braces from the JSON object text.
			jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
		}

		if (StringUtil.isNotNull(jsonStr)) {
			// Escapes &, <, > and ' so the JSON cannot end the single-quoted attribute.
			results.append(" ").append("data-dojo-props='").append(
					jsonStr.replace("&", "&amp;").replace("<", "&lt;")
							.replace(">", "&gt;").replace("'", "&#39;"))
					.append("'");
		}
		props = null;
	}

	/**
	 * 获取Option属性
	 * 
	 * @param rtnVal
	 * @return
	 */
	private String[] getOptionAttr(Object rtnVal) {
		// Returns null for a null row, or for an array row that is empty or has a null first
		// column. Otherwise it returns {value, label} using the same rules as renderPc.
		String[] option = new String[2];
		if (rtnVal == null) {
			return null;
		}
		if (rtnVal instanceof Object[]) {
			Object[] rtnVals = (Object[]) rtnVal;

			if ((rtnVals.length == 0) || (rtnVals[0] == null)) {
				return null;
			}

			option[0] = rtnVals[0].toString();

			if ((rtnVals.length > 1) && (rtnVals[1] != null)) {
				option[1] = rtnVals[1].toString();
			} else
				option[1] = option[0];
		} else {
			option[0] = rtnVal.toString();
			option[1] = option[0];
		}
		return option;
	}

	public String getHtmlElementProperties() {
		return htmlElementProperties;
	}

	public void setHtmlElementProperties(String htmlElementProperties) {
		this.htmlElementProperties = htmlElementProperties;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getReadValue() {
		return readValue;
	}

	public void setReadValue(String readValue) {
		this.readValue = readValue;
	}

	public String getSelectBlock() {
		return selectBlock;
	}

	public void setSelectBlock(String selectBlock) {
		this.selectBlock = selectBlock;
	}

	public String getServiceBean() {
		return serviceBean;
	}

	public void setServiceBean(String serviceBean) {
		this.serviceBean = serviceBean;
	}

	public String getWhereBlock() {
		return whereBlock;
	}

	public void setWhereBlock(String whereBlock) {
		this.whereBlock = whereBlock;
	}

}
