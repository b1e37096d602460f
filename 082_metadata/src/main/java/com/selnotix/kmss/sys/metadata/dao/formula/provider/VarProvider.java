/*
 * Resolves formula variable names to values for the formula parser, using a context object that
 * must be a ContextData, or the cast fails. A name prefixed by the current sub-table's name and a
 * dot is looked up in that sub-table's row data and formatted by its field definition. Any other
 * name is read from the main model through the metadata parser.
 */
package com.selnotix.kmss.sys.metadata.dao.formula.provider;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectFieldException;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;

public class VarProvider implements IForumlaVarProvider {
	private ISysMetadataParser sysMetadataParser = null;

	public VarProvider(ISysMetadataParser sysMetadataParser) {
		this.sysMetadataParser = sysMetadataParser;
	}

	public Object getValue(final Object contextData, final String varName)
			throws Exception, VarNotFoundException {
		// 子表支持，子表中的字段统一前缀子表名称 如：Table01.sampleName
		// 因此判断时，第一步，判断前缀是否为子表名称，如果为子表，否则为普通字段
		final ContextData data = (ContextData) contextData;
		// With sub-table "Table01", "Table01.sampleName" cuts at 7+1=8, giving "sampleName";
		// "Table01x.a" lacks the dot match and falls through to the main model.
		Object var = null;
		// 替换子表名称 子表中的字段统一前缀子表名称 如：Table01.sampleName
		if ((data.getSubTableProperty() != null)
				&& varName.startsWith(data.getSubTableProperty().getName() + ".")) {
			// 获取真实字段名称，如果为Table01.sampleName，则为sampleName
			final String propertyName = varName
					.substring(data.getSubTableProperty().getName().length() + 1);
			final SysDictModel dictModel = data.getSubTableProperty()
					.getElementDictExtendModel();
			final SysDictCommonProperty property = dictModel
					.getPropertyMap().get(propertyName);
			// An unknown sub-table field fails loudly instead of yielding null.
			if (property == null) {
				throw new KmssUnExpectFieldException(dictModel, propertyName);
			}
			// 按字段定义格式化子表中的字段值
			var = sysMetadataParser.formatOutputValue(
					data.getSubTableData().get(propertyName), property, true);
		} else {
			// Also reached when no sub-table is set; the full name is passed unchanged.
			var = sysMetadataParser.getFieldValue(data.getModel(), varName,
					true);
		}
		return var;
	}

}
