package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.property.builder.IBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;

/**
 * dict生成模型对象
 * 
 */
public interface IDictBuilder extends
		IBuilder<SysPropertyTemplate, SysDictExtendModel> {

}
