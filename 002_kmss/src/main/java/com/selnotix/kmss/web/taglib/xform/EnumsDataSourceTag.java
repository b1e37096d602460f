/*
 * Builds options from a named enumeration type held by the column enumeration registry. Each
 * value/label pair becomes an option whose text is the label key resolved through a resource
 * bundle, and whose default flag is set when its value matches the type's default value. The
 * source key depends only on enumsType.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * 从构枚举值的数据源
 */
public class EnumsDataSourceTag extends AbstractDataSourceTag {

	protected String enumsType = null;

	@SuppressWarnings("unchecked")
	@Override
	protected List<DataSourceType> acquireResult() throws JspException {
		try {
			Type type = EnumerationTypeUtil.newInstance().getColumnEnums()
					.findType(enumsType);
			String defaultValue = type.getDefaultValue();
			List<DataSourceType> result = new ArrayList<DataSourceType>();
			for (int i = 0; i < type.getValueLabels().size(); i++) {
				DataSourceType dsType = new DataSourceType();
				ValueLabel valueLabel = (ValueLabel) type.getValueLabels().get(i);
				String value = valueLabel.getValue();
				dsType.setValue(value);
				dsType.setIsDefault(value.equals(defaultValue));
				String _bundle = valueLabel.getBundle();
                // A label without its own bundle uses the bundle declared on the enumeration type.
                if(StringUtil.isNull(_bundle)) {
                    _bundle = type.getBundle();
                }
				String label = ResourceUtil.getString(valueLabel.getLabelKey(), _bundle);
				dsType.setName(label);
				result.add(dsType);
			}
			return result;
		} catch (Exception ex) {
			throw new JspException("Can't find enumsType");
		}
	}

	/**
	 * @param enumsType
	 *            The enumsType to set.
	 */
	public void setEnumsType(String enumsType) {
		this.enumsType = enumsType;
	}

	@Override
	protected String getSourceKey() {
		StringBuffer buff = new StringBuffer("enums:");
		buff.append("enumsType:").append(getSafeKey(enumsType));
		return buff.toString();
	}

	@Override
	public void release() {
		super.release();
		enumsType = null;
	}

}
