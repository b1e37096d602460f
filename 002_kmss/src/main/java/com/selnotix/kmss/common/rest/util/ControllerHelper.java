package com.selnotix.kmss.common.rest.util;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.dto.HttpResponseWriterWrapper;
import com.selnotix.kmss.common.dto.QueryRequest;

/**
 * Lets the REST controllers run the page actions: the JSON body becomes request parameters,
 * what the action writes is caught, and JSON text becomes data again.
 */
public class ControllerHelper {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** the request with the body's values as parameters over its own */
	public static HttpRequestParameterWrapper buildRequestParameterWrapper(
			HttpServletRequest request, Object body) {
		return buildRequestParameterWrapper(request, body, false);
	}

	/**
	 * The request with the body's values as parameters: a QueryRequest gives pageno, rowsize,
	 * orderby, ordertype ("down" for descending) and "q." + each condition; a map its entries; any
	 * other object its bean properties. Lists give several values, maps JSON text.
	 * 
	 * @param bodyOnly whether only the body's values are parameters
	 */
	public static HttpRequestParameterWrapper buildRequestParameterWrapper(
			HttpServletRequest request, Object body, boolean bodyOnly) {
		HttpRequestParameterWrapper wrapper = new HttpRequestParameterWrapper(request, !bodyOnly);
		if (body instanceof QueryRequest) {
			QueryRequest query = (QueryRequest) body;
			putAll(wrapper, query.getParams());
			Integer pageSize = query.getPageSize();
			if (pageSize != null && pageSize > 0) {
				wrapper.putParameter("rowsize", pageSize.toString());
			}
			if (query.getPageNo() != null && query.getPageNo() > 0) {
				wrapper.putParameter("pageno", query.getPageNo().toString());
			} else if (query.getOffset() != null && pageSize != null && pageSize > 0) {
				wrapper.putParameter("pageno", String.valueOf(query.getOffset() / pageSize + 1));
			}
			for (Map.Entry<String, String> sort : query.getSorts().entrySet()) {
				wrapper.putParameter("orderby", sort.getKey());
				wrapper.putParameter("ordertype",
						"desc".equalsIgnoreCase(sort.getValue()) ? "down" : "up");
				break;
			}
			for (Map.Entry<String, Object> condition : query.getConditions().entrySet()) {
				put(wrapper, "q." + condition.getKey(), condition.getValue());
			}
		} else if (body instanceof Map) {
			putAll(wrapper, (Map<?, ?>) body);
		} else if (body != null) {
			for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(body)) {
				String name = descriptor.getName();
				if ("class".equals(name) || descriptor.getReadMethod() == null) {
					continue;
				}
				try {
					Object value = PropertyUtils.getProperty(body, name);
					if (isPlain(value) || value instanceof Collection
							|| value instanceof Object[]) {
						put(wrapper, name, value);
					}
				} catch (Exception e) {
					// a property that cannot be read is no parameter
				}
			}
		}
		return wrapper;
	}

	private static void putAll(HttpRequestParameterWrapper wrapper, Map<?, ?> values) {
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			put(wrapper, String.valueOf(entry.getKey()), entry.getValue());
		}
	}

	private static void put(HttpRequestParameterWrapper wrapper, String name, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof Collection || value instanceof Object[]) {
			Collection<?> values = value instanceof Collection ? (Collection<?>) value
					: java.util.Arrays.asList((Object[]) value);
			List<String> texts = new ArrayList<String>();
			for (Object element : values) {
				if (element != null) {
					texts.add(toText(element));
				}
			}
			wrapper.putParameter(name, texts.toArray(new String[texts.size()]));
		} else {
			wrapper.putParameter(name, toText(value));
		}
	}

	private static boolean isPlain(Object value) {
		return value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Date;
	}

	private static String toText(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (isPlain(value)) {
			return value.toString();
		}
		try {
			return MAPPER.writeValueAsString(value);
		} catch (Exception e) {
			return value.toString();
		}
	}

	public static HttpResponseWriterWrapper buildResponseWriterWrapper(HttpServletResponse response) {
		return new HttpResponseWriterWrapper(response);
	}

	/**
	 * The result as plain data: JSON text (or a JSON object of another library) becomes maps and
	 * lists; anything else stays as it is.
	 */
	public static Object standardizeResult(Object result) {
		if (result == null) {
			return null;
		}
		String text = null;
		if (result instanceof String) {
			text = ((String) result).trim();
		} else if (result instanceof net.sf.json.JSON || result instanceof com.alibaba.fastjson.JSON) {
			text = result.toString();
		}
		if (text == null || !(text.startsWith("{") || text.startsWith("["))) {
			return result;
		}
		try {
			return MAPPER.readValue(text, Object.class);
		} catch (Exception e) {
			return result;
		}
	}
}
