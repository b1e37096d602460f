/*
 * Builds the REST list answer: convert fixes the columns, then for each row of the page it puts
 * each column's formatted value into a map keyed by property, in column order. getFields supplies
 * the configured fields, getProps the column specs, getValue the raw cell through a convertor or a
 * property read, and format a value fit for JSON. Lookup failures are logged and give empty
 * fields, no convertor or null cells rather than errors.
 */
package com.selnotix.kmss.common.rest.convertor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.selnotix.kmss.common.dto.PageVO;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.rest.util.PluginUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

/**
 * Turns a page of models into a PageVO. The columns are the request parameter "props"
 * ("name:title;name;...") or else the list fields configured for the model and list method
 * (extension point of PluginUtil); a field's convertor, when configured, gives the value from the
 * row's model, else the property (a path such as docCreator.fdName) is read. Dates are written
 * as date-times of the request's locale, models as their ids.
 */
public class PageVOConvertor {

	private static final Log logger = LogFactory.getLog(PageVOConvertor.class);

	private final HttpServletRequest request;

	private final Page page;

	private final String modelName;

	private final String method;

	public PageVOConvertor(HttpServletRequest request, Page page, String modelName, String method) {
		this.request = request;
		this.page = page;
		this.modelName = modelName;
		this.method = method;
	}

	public PageVO convert() {
		PageVO pageVO = new PageVO();
		// A failed field lookup gives an empty map, so the columns then come only from the props
		// parameter.
		Map<String, Map<String, Object>> fields = getFields();
		pageVO.setColumns(PageVOConvertorUtil.buildColumnInfos(getProps(fields)));
		// Without a page the answer still carries the columns but no rows.
		if (page == null) {
			return pageVO;
		}
		pageVO.getPage().setCurrentPage(page.getPageno());
		pageVO.getPage().setPageSize(page.getRowsize());
		pageVO.getPage().setTotalSize(page.getTotalrows());
		List<?> list = page.getList() == null ? Collections.emptyList() : page.getList();
		for (Object item : list) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (PageVO.ColumnInfo column : pageVO.getColumns()) {
				String property = column.getProperty();
				// Fields are keyed by property, so a requested column with no configured field is
				// read straight from the row.
				row.put(property, format(getValue(item, property, fields.get(property))));
			}
			pageVO.getDatas().add(row);
		}
		return pageVO;
	}

	private Map<String, Map<String, Object>> getFields() {
		try {
			return PluginUtil.getFields(modelName, method);
		} catch (Exception e) {
			logger.debug("no list fields of " + modelName + "#" + method, e);
			return new LinkedHashMap<String, Map<String, Object>>();
		}
	}

	/** "name" or "name:title" of each column */
	private List<String> getProps(Map<String, Map<String, Object>> fields) {
		List<String> props = new ArrayList<String>();
		String param = request == null ? null : request.getParameter("props");
		// Request props replace the configured fields entirely; blank pieces, such as one after a
		// trailing delimiter, are dropped.
		if (StringUtil.isNotNull(param)) {
			for (String prop : param.split(IPropertyConvertor.PROPERTY_DELEMITER)) {
				if (prop.trim().length() > 0) {
					props.add(prop.trim());
				}
			}
			return props;
		}
		for (Map.Entry<String, Map<String, Object>> field : fields.entrySet()) {
			// Only the string "false" hides a field; a missing flag shows it.
			if ("false".equals(field.getValue().get(PluginUtil.PARAM_SHOW))) {
				continue;
			}
			Object title = field.getValue().get(PluginUtil.PARAM_TITLE);
			if (title == null || title.toString().length() == 0) {
				props.add(field.getKey());
			} else {
				// The title is a resource key; when no text is found, the key itself becomes the
				// header.
				String text = ResourceUtil.getString(title.toString());
				props.add(field.getKey() + IPropertyConvertor.KEY_VALUE_DELEMITER
						+ (StringUtil.isNull(text) ? title.toString() : text));
			}
		}
		return props;
	}

	private Object getValue(Object item, String property, Map<String, Object> field) {
		if (field != null) {
			// A configured convertor gets the whole row plus its context, and its result replaces
			// the property read; when none can be had, the property is read.
			IPropertyConvertor convertor = getConvertor(field.get(PluginUtil.PARAM_CONVERTOR));
			if (convertor != null) {
				return convertor.convert(item, new PropertyConvertorContext(request, modelName,
						method, property, (String) field.get(PluginUtil.PARAM_CONVERTOR_PROPS)));
			}
		}
		if (item instanceof Map) {
			return ((Map<?, ?>) item).get(property);
		}
		try {
			// A null step in a nested path such as docCreator.fdName throws NestedNullException,
			// so the cell is null without a log entry.
			return PropertyUtils.getProperty(item, property);
		} catch (NestedNullException e) {
			return null;
		} catch (Exception e) {
			logger.debug("cannot read " + property, e);
			return null;
		}
	}

	private IPropertyConvertor getConvertor(Object config) {
		if (config instanceof IPropertyConvertor) {
			return (IPropertyConvertor) config;
		}
		if (!(config instanceof String) || ((String) config).length() == 0) {
			return null;
		}
		String name = (String) config;
		try {
			// A Spring bean of that name wins over a class of that name; a class is instantiated
			// on each call, which means once per cell.
			if (SpringBeanUtil.getApplicationContext() != null
					&& SpringBeanUtil.getApplicationContext().containsBean(name)) {
				return (IPropertyConvertor) SpringBeanUtil.getBean(name);
			}
			return (IPropertyConvertor) Class.forName(name).newInstance();
		} catch (Exception e) {
			// A bad name, or a class that is no convertor, is logged and gives null, so the cell
			// falls back to the property read.
			logger.warn("no property convertor " + name, e);
			return null;
		}
	}

	private Object format(Object value) {
		if (value == null || value instanceof String || value instanceof Number
				|| value instanceof Boolean) {
			return value;
		}
		if (value instanceof Date) {
			return DateUtil.convertDateToString((Date) value, "datetime",
					request == null ? null : request.getLocale());
		}
		if (value instanceof IBaseModel) {
			return ((IBaseModel) value).getFdId();
		}
		// Elements are formatted recursively, so a set of models becomes a list of their ids.
		if (value instanceof Collection) {
			List<Object> values = new ArrayList<Object>();
			for (Object element : (Collection<?>) value) {
				values.add(format(element));
			}
			return values;
		}
		// Anything else, such as an enum, is sent as its toString text.
		return value.toString();
	}
}
