/*
 * Renders an HTML select whose options come from a service query, and marks as selected the option
 * equal to a form bean property. doStartTag gets the service bean from the Spring web application
 * context and fills an HQLInfo: the select block defaults to the model table's fdId and fdName,
 * the where block is passed through, and the order by is derived from the data dictionary when not
 * set. It then writes one option per returned row. The orderBy field is reset after each
 * successful render, so the next use derives it again or takes a fresh attribute.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class DropList extends BodyTagSupport {
	private static final Logger logger = LoggerFactory.getLogger(DropList.class);

	private String htmlElementProperties;
	private String orderBy;
	private String property;
	private String readValue;
	private String selectBlock;
	private String serviceBean;
	private String whereBlock;
	private String showSelectNone;

	public int doStartTag() throws JspException {
		try {
			// This local shadows the field. Only the exact string "false" turns reading off; null,
			// empty or any other text keeps it on.
			boolean readValue = true;
			if (!StringUtil.isNull(getReadValue())) {
				if ("false".equals(getReadValue())) {
					readValue = false;
				}
			}
			String value = null;
			if (readValue) {
				Object formBean = TagUtils.getInstance().lookup(pageContext,
						"com.selnotix.kmss.web.taglib.FormBean", null);
				// BeanUtils returns the property as a string, so the later selection test compares
				// string to string.
				value = BeanUtils.getProperty(formBean, getProperty());
			}
			JspWriter out = pageContext.getOut();
			ApplicationContext ctx = WebApplicationContextUtils
					.getRequiredWebApplicationContext(pageContext
							.getServletContext());
			IBaseService service = (IBaseService) ctx
					.getBean(getServiceBean());
			HQLInfo hqlInfo = new HQLInfo();
			String selectBlock = getSelectBlock();
			// Only null triggers the default; an empty attribute is passed on as it is. For a
			// table name "x", the select becomes "x.fdId,x.fdName", which suits the array branch
			// below: element 0 is the value, element 1 the label.
			if (selectBlock == null) {
				String modelName = ModelUtil.getModelTableName(service
						.getModelName());
				logger.debug("modelName = " + modelName);
				selectBlock = modelName + ".fdId," + modelName + ".fdName";
			}
			hqlInfo.setSelectBlock(selectBlock);
			hqlInfo.setWhereBlock(getWhereBlock());
			// getOrderBy may look up the model in the data dictionary and cache the result in the
			// field; that cache is why it is reset after rendering.
			hqlInfo.setOrderBy(getOrderBy());
			// The service receives this as the authorization check type for the query.
			hqlInfo.setAuthCheckType("SYS_READER");
			List rtnList = service.findValue(hqlInfo);
			out.write("<select name=\"" + getProperty() + "\"");
			if (!StringUtil.isNull(getHtmlElementProperties())) {
				out.write(" " + getHtmlElementProperties());
			}
			// The empty first option appears when showSelectNone is unset or exactly "true"; any
			// other value suppresses it. Its label is the localized resource "page.firstOption".
			if(StringUtil.isNull(showSelectNone) || "true".equals(showSelectNone))
				out.write(">\r\n<option value=\""+"\">"+ ResourceUtil.getString("page.firstOption",pageContext.getRequest().getLocale())+"</option>\r\n");
			else
				out.write(">\r\n");
			for (int i = 0; i < rtnList.size(); i++) {
				String[] option = new String[2];
				Object rtnVal = rtnList.get(i);
				if (rtnVal != null) {
					if (rtnVal instanceof Object[]) {
						Object[] rtnVals = (Object[]) rtnVal;
						// A row with no elements or a null first element has no value to submit,
						// so no option is written for it.
						if (rtnVals.length == 0 || rtnVals[0] == null)
							continue;
						option[0] = rtnVals[0].toString();
						// The label falls back to the value when the second element is missing or
						// null; for example, ["12", null] gives value "12" and label "12".
						if (rtnVals.length > 1) {
							if (rtnVals[1] != null)
								option[1] = rtnVals[1].toString();
							else
								option[1] = option[0];
						} else {
							option[1] = option[0];
						}
					} else {
						option[0] = rtnVal.toString();
						option[1] = option[0];
					}
					// The value and the label are both passed through XMLEscape before being
					// written into the markup.
					out.write("<option value=\"" + StringUtil.XMLEscape(option[0]) + "\"");
					if (readValue) {
						// When readValue is false, value stays null and no option is marked
						// selected.
						if (ObjectUtil.equals(option[0], value)) {
							out.write(" selected");
						}
					}
					out.write(">" + StringUtil.XMLEscape(option[1]) + "</option>\r\n");
				}
			}
			out.write("</select>");
		} catch (Exception e) {
			logger.error(e.toString());
			throw new JspException(e);
		}
		// This reset is skipped when an exception is thrown above.
		setOrderBy(null);
		return SKIP_BODY;
	}

	public String getHtmlElementProperties() {
		return htmlElementProperties;
	}

	/**
	 * Builds the order lazily from whichever of fdOrder, fdName and fdId the dictionary model has,
	 * in that order, with fdId descending. For example, a model with only fdName and fdId on table
	 * "x" gives "x.fdName,x.fdId desc". An empty model name or an unknown model returns null
	 * without caching, so the lookup repeats on the next call. A model with none of the three
	 * properties caches "", which is non-null and so is not rebuilt.
	 */
	public String getOrderBy() {
		if (this.orderBy == null) {
			ApplicationContext ctx = WebApplicationContextUtils
					.getRequiredWebApplicationContext(pageContext
							.getServletContext());
			IBaseService service = (IBaseService) ctx
					.getBean(getServiceBean());
			logger.debug("serviceBean = " + getServiceBean());
			String className = service.getModelName();
			logger.debug("className = " + className);
			if (StringUtil.isNull(className)) {
				return null;
			}
			SysDictModel model = SysDataDict.getInstance().getModel(className);
			if (model == null) {
				return null;
			}
			String modelName = ModelUtil.getModelTableName(className);
			Map propertyMap = model
					.getPropertyMap();
			// Starting from an empty string means a comma is added only when a column already
			// precedes it.
			this.orderBy = "";
			if (propertyMap.get("fdOrder") != null) {
				this.orderBy += modelName + ".fdOrder";
			}
			if (propertyMap.get("fdName") != null) {
				if (this.orderBy.length() > 0) {
					this.orderBy += ",";
				}
				this.orderBy += modelName + ".fdName";
			}
			if (propertyMap.get("fdId") != null) {
				if (this.orderBy.length() > 0) {
					this.orderBy += ",";
				}
				this.orderBy += modelName + ".fdId desc";
			}
		}
		logger.debug("orderBy=" + this.orderBy);
		return this.orderBy;
	}

	public String getProperty() {
		return property;
	}

	public String getReadValue() {
		return readValue;
	}

	public String getSelectBlock() {
		return selectBlock;
	}

	public String getServiceBean() {
		return serviceBean;
	}

	public String getWhereBlock() {
		return whereBlock;
	}

	public void setHtmlElementProperties(String htmlElementProperties) {
		this.htmlElementProperties = htmlElementProperties;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setReadValue(String readValue) {
		this.readValue = readValue;
	}

	public void setSelectBlock(String selectBlock) {
		this.selectBlock = selectBlock;
	}

	public void setServiceBean(String serviceBean) {
		this.serviceBean = serviceBean;
	}

	public void setWhereBlock(String whereBlock) {
		this.whereBlock = whereBlock;
	}

	public String getShowSelectNone() {
		return showSelectNone;
	}

	public void setShowSelectNone(String showSelectNone) {
		this.showSelectNone = showSelectNone;
	}

}
