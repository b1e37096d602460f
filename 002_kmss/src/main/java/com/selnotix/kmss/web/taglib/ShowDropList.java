/*
 * Looks up a stored value among the rows a Spring service bean returns, and writes the matching
 * display text into the page, HTML-escaped. doStartTag gets the service named by serviceBean and
 * builds an HQLInfo query from the select, where and order blocks. It then scans the rows for one
 * whose first column equals value. getOrderBy builds a default ordering from the model's data
 * dictionary when none was set. It caches that ordering in the orderBy field until doStartTag
 * clears it after a successful render.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * 显示下拉框选中项目
 * 
 */
public class ShowDropList extends BodyTagSupport {

	private static final Logger logger = LoggerFactory
			.getLogger(DropList.class);

	private String orderBy;

	private String value;

	private String readValue;

	private String selectBlock;

	private String serviceBean;

	private String whereBlock;

	private String showSelectNone;

	@Override
	public int doStartTag() throws JspException {
		try {
			// This local shadows the field. Only the exact attribute text "false" turns it off,
			// which leaves value null so that no row can match and nothing is written.
			boolean readValue = true;
			if (!StringUtil.isNull(getReadValue())
					&& "false".equals(getReadValue())) {
				readValue = false;
			}
			String value = null;
			if (readValue) {
				value = getValue();
			}

			JspWriter out = pageContext.getOut();
			ApplicationContext ctx = WebApplicationContextUtils
					.getRequiredWebApplicationContext(pageContext
							.getServletContext());
			IBaseService service = (IBaseService) ctx.getBean(getServiceBean());
			HQLInfo hqlInfo = new HQLInfo();
			String selectBlock = getSelectBlock();
			// With no select block given, the query asks for the id and name columns of the
			// service's model table, so each row is an id/name pair.
			if (selectBlock == null) {
				String modelName = ModelUtil.getModelTableName(service.getModelName());
				logger.debug("modelName = " + modelName);
				selectBlock = modelName + ".fdId," + modelName + ".fdName";
			}
			hqlInfo.setSelectBlock(selectBlock);
			hqlInfo.setWhereBlock(getWhereBlock());
			hqlInfo.setOrderBy(getOrderBy());
			hqlInfo.setAuthCheckType("SYS_READER");
			List rtnList = service.findValue(hqlInfo);
			String[] option = null;
			Object rtnVal = null;
			Object[] rtnVals = null;
			// Each row becomes option[0] as the compared key and option[1] as the label. An array
			// row with no first column, or a null one, is skipped. A missing or null second column
			// falls back to the key, so the row ["42", null] gives key and label "42".
			for (int i = 0; i < rtnList.size(); i++) {
				option = new String[2];
				rtnVal = rtnList.get(i);
				if (rtnVal != null) {
					if (rtnVal instanceof Object[]) {
						rtnVals = (Object[]) rtnVal;
						if (rtnVals != null && rtnVals.length > 0
								&& rtnVals[0] != null) {
							option[0] = rtnVals[0].toString();
							if (rtnVals.length > 1 && rtnVals[1] != null) {
								option[1] = rtnVals[1].toString();
							} else {
								option[1] = option[0];
							}
						} else {
							continue;
						}
					} else {
						option[0] = rtnVal.toString();
						option[1] = option[0];
					}
					// Every matching row is written, with no separator. Only the label text before
					// the first '#' is shown, so the label "Sales#EU" prints "Sales".
					if (option[0].equals(value)) {
						out.write(HtmlUtils.htmlEscape(option[1].split("#")[0]));
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.toString());
			throw new JspException(e);
		}
		// 清除排序
		this.setOrderBy(null);
		return SKIP_BODY;
	}

	/**
	 * When no order is set, this derives one from the dictionary entry of the service's model:
	 * fdOrder, then fdName, then fdId descending, joined by commas and using only the properties
	 * the model has. For table name T, a model with fdName and fdId gives "T.fdName,T.fdId desc".
	 * With none of the three, the empty string is cached. The method returns null without caching
	 * when the model name is empty or the dictionary has no entry.
	 */
	public String getOrderBy() {
		if (orderBy == null) {
			ApplicationContext ctx = WebApplicationContextUtils
					.getRequiredWebApplicationContext(pageContext
							.getServletContext());
			IBaseService service = (IBaseService) ctx.getBean(getServiceBean());
			logger.debug("serviceBean = " + getServiceBean());
			String className = service.getModelName();
			logger.debug("className = " + className);
			if (StringUtil.isNull(className))
				return null;
			SysDictModel model = SysDataDict.getInstance().getModel(className);
			if (model == null)
				return null;
			String modelName = ModelUtil.getModelTableName(className);
			@SuppressWarnings("rawtypes")
			Map propertyMap = model.getPropertyMap();
			orderBy = "";
			if (propertyMap.get("fdOrder") != null) {
				orderBy += modelName + ".fdOrder";
			}
			if (propertyMap.get("fdName") != null) {
				if (orderBy.length() > 0)
					orderBy += ",";
				orderBy += modelName + ".fdName";
			}
			if (propertyMap.get("fdId") != null) {
				if (orderBy.length() > 0)
					orderBy += ",";
				orderBy += modelName + ".fdId desc";
			}
		}
		logger.debug("orderBy=" + orderBy);
		return orderBy;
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

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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
