/*
 * Turns a property template into one extended dictionary model. A plugin builder registered for
 * the template's model name takes over entirely. Otherwise each reference goes through the
 * injected property builder, and the result is filed under the model's simple, element or
 * sub-table properties according to its runtime class.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.util.BuilderPluginUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictBuilder implements IDictBuilder {

	private static final Logger logger = LoggerFactory
			.getLogger(DictBuilder.class);

	/**
	 * Must be set through setDictPropBuilder before build runs on a template with references,
	 * because this single builder handles every reference.
	 */
	private IDictPropBuilder dictPropBuilder = null;
	
	public void setDictPropBuilder(IDictPropBuilder dictPropBuilder) {
		this.dictPropBuilder = dictPropBuilder;
	}

	public SysDictExtendModel build(
			SysPropertyTemplate sysPropertyTemplate) throws Exception {
		// 优先使用插件配置的生成器
		IDictBuilder dictBuilderPlugin = BuilderPluginUtil.getDictBuilderByModelName(sysPropertyTemplate
				.getFdModelName());
		if (dictBuilderPlugin != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("模块：" + sysPropertyTemplate.getFdModelName()
						+ " 使用自定义的dict生成器");
			}
			// The plugin's result is returned as is, and none of the default flattening below
			// runs.
			return dictBuilderPlugin.build(sysPropertyTemplate);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("模块：" + sysPropertyTemplate.getFdModelName()
						+ " 使用默认的dict生成器");
			}
		}
		/**
		 * 配置属性扁平化
		 */
		List<SysPropertyReference>fdReferences = sysPropertyTemplate.getFdReferences();
		// A null reference list yields null rather than a model; an empty list still yields a
		// model carrying only its entity name.
		if(fdReferences==null){
			return null;
		}
		// For template id abc the entity name becomes ekp_prop_abc.
		SysDictExtendModel sysDictExtendModel = new SysDictExtendModel();
		// 实体名称：ekp_prop_模板主键
		sysDictExtendModel.setEntityName(new StringBuilder("ekp_prop_")
				.append(sysPropertyTemplate.getFdId()).toString());
		// References are added in list order; a built property that is none of the three checked
		// kinds is dropped without error.
		for (SysPropertyReference sysPropertyReference : fdReferences) {
			SysDictExtendProperty sysDictExtendProperty = dictPropBuilder.build(sysPropertyReference);
			// 简单属性
			if (sysDictExtendProperty instanceof SysDictExtendSimpleProperty) {
				sysDictExtendModel
						.addExtendSimpleProperty((SysDictExtendSimpleProperty) sysDictExtendProperty);
			}
			// 元素属性
			else if (sysDictExtendProperty instanceof SysDictExtendElementProperty) {
				sysDictExtendModel
						.addExtendElementProperty((SysDictExtendElementProperty) sysDictExtendProperty);
			}
			// 子表属性
			else if (sysDictExtendProperty instanceof SysDictExtendSubTableProperty) {
				sysDictExtendModel
						.addExtendSubTableProperty((SysDictExtendSubTableProperty) sysDictExtendProperty);
			}
		}
		return sysDictExtendModel;
	}
}
