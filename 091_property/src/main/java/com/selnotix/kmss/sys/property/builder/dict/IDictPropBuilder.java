package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.property.builder.IBuilder;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;

/**
 * dict生成模型属性对象
 * 
 */
public interface IDictPropBuilder extends
		IBuilder<SysPropertyReference, SysDictExtendProperty>, SysPropertyConstant {
	/**
	 * 是否接受该属性引用的生成
	 */
	public boolean accept(SysPropertyReference sysPropertyReference);

}
