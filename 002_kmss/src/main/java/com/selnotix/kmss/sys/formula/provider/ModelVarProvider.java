/*
 * Resolves a formula variable by asking the metadata parser for that field of the context model;
 * the context must be an IBaseModel or the cast fails.
 */
package com.selnotix.kmss.sys.formula.provider;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * 公式变量提供者：从上下文中的模型读取字段值（含扩展字段，变量名可为属性路径）
 */
public class ModelVarProvider implements IForumlaVarProvider {

	private static ISysMetadataParser sysMetadataParser = null;

	@Override
	public Object getValue(Object contextData, String varName)
			throws Exception, VarNotFoundException {
		return getSysMetadataParser().getFieldValue((IBaseModel) contextData,
				varName, true);
	}

	private static ISysMetadataParser getSysMetadataParser() {
		// Looked up from Spring on first use and cached in a static field shared by every
		// instance, so later calls skip the lookup.
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
					.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

}
