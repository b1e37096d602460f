/*
 * Builds a simple dict property whose allowed values are an enum string of value pairs, taken from
 * the source named in the define's fd_options_source parameter. The parent builder runs first, so
 * its field length rule applies here too. Options typed in by hand, or rows of a SQL query on a
 * named data source, are then flattened into the form a|b;a|b and stored with setEnumValues. Any
 * other source leaves the enum values as the parent left them.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.component.dbop.ds.DSAction;
import com.selnotix.kmss.component.dbop.ds.DSTemplate;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Iterator;
import java.util.Map;

/**
 * dict生成模型对象
 * 
 */
public class DictSimpleEnumPropBuilder extends
		DictSimplePropBuilder {

	/**
	 * 选项来源为手工输入或SQL时接受
	 */
	@Override
	public boolean accept(SysPropertyReference sysPropertyReference) {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		if (sysPropertyDefine != null) {
			String optionsSource = SysPropertyUtil.getParamString(
					sysPropertyDefine, "fd_options_source");
			// Only the two exact lowercase strings input and sql are accepted; a null define or
			// any other source is rejected.
			if ("input".equals(optionsSource) || "sql".equals(optionsSource)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public SysDictExtendProperty instanceSysDictExtendProperty() {
		return new SysDictExtendSimpleProperty();
	}

	@Override
	public SysDictExtendProperty build(
			SysPropertyReference sysPropertyReference) throws Exception {
		SysDictExtendSimpleProperty sysDictExtendSimpleProperty = (SysDictExtendSimpleProperty) super
				.build(sysPropertyReference);
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		// 解析option
		String optionsSource = SysPropertyUtil.getParamString(
				sysPropertyDefine, "fd_options_source");
		if ("input".equals(optionsSource)) {
			String options = SysPropertyUtil.getParamString(sysPropertyDefine,
					"fd_options");
			Map<String, String> optionMap = SysPropertyUtil.getOptionMap(options);
			Iterator<Map.Entry<String, String>> iters = optionMap.entrySet().iterator();
			StringBuffer opts = new StringBuffer();
			while (iters.hasNext()) {
				Map.Entry<String, String> entry = iters.next();
				// A separator goes before every pair but the first, so two entries A→x and B→y
				// give A|x;B|y.
				if (opts.length() != 0) {
					opts.append(";");
				}
				opts.append(entry.getKey());
				opts.append("|");
				opts.append(entry.getValue());
			}
			sysDictExtendSimpleProperty.setEnumValues(opts.toString());
			return sysDictExtendSimpleProperty;
		} else if ("sql".equals(optionsSource)) {
			String dataSource = SysPropertyUtil.getParamString(sysPropertyDefine,
					"fd_data_source");
			String sql = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_sql");
			// Both a data source name and a non-blank query are needed; otherwise no query runs
			// and this method sets no enum values.
			if (dataSource != null && StringUtil.isNotNull(sql)) {
				String options = (String) DSTemplate.execute(dataSource,
						new DSAction<String>(sql) {
							public Object doAction(DataSet ds, String sql)
									throws Exception {
								ResultSet resultSet = ds.executeQuery(sql);
								ResultSetMetaData rsmd = resultSet.getMetaData();
								int col = rsmd.getColumnCount();
								// At most the first two columns are read.
								if (col > 2) {
									col = 2;
								}
								String options = "";
								String tmp = "";
								while (resultSet.next()) {
									// Column 2 is written before column 1, and with a single
									// column, column 1 fills both parts. Rows (1, Yes) and (2, No)
									// give Yes|1;No|2, and a one-column row X gives X|X.
									for (int i = 2; i >= 1; i--) {
										if (i <= col) {
											tmp = resultSet.getString(i);
										} else {
											tmp = resultSet.getString(1);
										}
										options += tmp + "|";
									}
									options = options.substring(0,
											options.length() - 1);
									options += ";";
								}
								// The trailing separator is cut; with no rows the result is null
								// and the enum values are left untouched.
								if (StringUtil.isNotNull(options)) {
									return options.substring(0,
											options.length() - 1);
								}
								return null;
							}
						});
				if (StringUtil.isNotNull(options)) {
					sysDictExtendSimpleProperty.setEnumValues(options);
				}
			}
		}
		return sysDictExtendSimpleProperty;
	}
}
