/*
 * Maps the display labels in an enum cell to their stored values using the property's enum
 * definition. The cell is split on ASCII or full-width semicolons, and each label must exist. A
 * missing label records an error, blanks the field and returns false. On success the cell string
 * is replaced by the values joined with ';' and true is returned.
 */
package com.selnotix.kmss.sys.transport.service.parse;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.transport.service.ISysTransportImportPropertyParse;
import com.selnotix.kmss.sys.transport.service.spring.ImportInDetailsCellContext;
import com.selnotix.kmss.sys.transport.service.spring.SysTransportTableUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单枚举（下拉、单选、多选）单元格：枚举定义为 "显示值|实际值;显示值|实际值"，
 * 单元格中为显示值（多选以分号分隔），转为实际值；有不存在的显示值时记录错误
 */
public class SysTransportImportXformEnumParse implements ISysTransportImportPropertyParse {

	@Override
	public boolean parse(ImportInDetailsCellContext context) throws Exception {
		SysDictCommonProperty property = context.getProperty();
		Map<String, String> labelToValue = new LinkedHashMap<String, String>();
		String enumValues = property.getEnumValues();
		if (StringUtil.isNotNull(enumValues)) {
			// The definition splits only on ASCII ';', and an item without '|' maps to itself,
			// e.g. "Yes|1;No" gives Yes→1 and No→No, so the cell "Yes；No" becomes "1;No".
			for (String item : enumValues.split(";")) {
				String[] pair = item.split("\\|");
				labelToValue.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : pair[0].trim());
			}
		}
		StringBuilder values = new StringBuilder();
		// An empty cell splits into one empty label, which fails the lookup unless the definition
		// has an empty label.
		for (String label : context.getCellString().split("[;；]")) {
			String value = labelToValue.get(label.trim());
			if (value == null) {
				context.getContentMessage().addError(new KmssMessage(
						"sys-transport:sysTransport.import.dataError.enumNotExist",
						context.getIndex() + 1,
						SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property,
								ResourceUtil.getLocaleByUser()), label));
				context.getTemp().put(context.getPropertyName(), "");
				return false;
			}
			values.append(values.length() == 0 ? "" : ";").append(value);
		}
		context.setCellString(values.toString());
		return true;
	}
}
