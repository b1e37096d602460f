/*
 * Turns one enumeration type, named by the request parameter "enumsType", into a list of maps with
 * "text" and "value" entries, each label translated through a resource bundle. Any failure is
 * logged and rethrown rather than answered with an empty list.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 获取枚举的列表
 * 
 */
public class EnumsDataServiceImp implements IXMLDataBean {
	private static final Log logger = LogFactory.getLog(EnumsDataServiceImp.class);

	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			String enumsType = requestInfo.getParameter("enumsType");
			// A missing or empty enumsType gives an empty list, not an error.
			if (StringUtil.isNotNull(enumsType)) {
				// If findType returns null for an unknown name, the next line throws and the catch
				// below logs and rethrows it.
				Type type = EnumerationTypeUtil.newInstance().getColumnEnums().findType(enumsType);
				type.getDefaultValue();
				for (int i = 0; i < type.getValueLabels().size(); i++) {
					Map<String, Object> elem = new HashMap<String, Object>();
					ValueLabel valueLabel = (ValueLabel) type.getValueLabels().get(i);
					String value = valueLabel.getValue();
					String _bundle = valueLabel.getBundle();
					// A value-label without its own bundle falls back to the type's bundle, so
					// labels can share one bundle set on the type.
					if (StringUtil.isNull(_bundle)) {
						_bundle = type.getBundle();
					}
					String label = ResourceUtil.getString(valueLabel.getLabelKey(), _bundle);
					elem.put("text", label);
					elem.put("value", value);
					result.add(elem);
				}
			}
		} catch (Exception e) {
			// Any failure, including an unknown enum type, is logged with its cause and passed on
			// to the caller.
			if (logger.isErrorEnabled()) {
				logger.error(new JspException("Can't find enumsType", e));
			}
			throw e;
		}
		return result;
	}
}
