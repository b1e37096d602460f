/*
 * Hands the building of a dict extend property for one property reference to a more specific
 * builder. A plugin builder is looked up by the template's model name plus the define's field type
 * and display type. When none is found, the builder that the shared BuilderContext picks for the
 * reference is used, and its result is returned unchanged.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.property.builder.BuilderContext;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.util.PluginUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictPropBuilder implements IDictPropBuilder {

	private static final Logger logger = LoggerFactory
			.getLogger(DictPropBuilder.class);

	public SysDictExtendProperty build(SysPropertyReference sysPropertyReference)
			throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		SysPropertyTemplate sysPropertyTemplate = sysPropertyReference
				.getFdTemplate();
		IDictPropBuilder dictPropBuilder = PluginUtil.getDictPropBuilder(
				sysPropertyTemplate.getFdModelName(), sysPropertyDefine
						.getFdType(), sysPropertyDefine.getFdDisplayType());
		if (dictPropBuilder == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("模块："
						+ sysPropertyTemplate.getFdModelName()
						+ " 使用默认的属性dict生成器");
			}
			// This is the fallback path; the debug line above records which module uses the
			// default builder.
			dictPropBuilder = BuilderContext.getInstance().getPropBuilder(
					sysPropertyReference);
		}
		return dictPropBuilder.build(sysPropertyReference);
	}

	/**
	 * Answers false for every reference.
	 */
	public boolean accept(SysPropertyReference sysPropertyReference) {
		return false;
	}

}
