/*
 * Builds a simple dict property for the six basic field types listed by acceptType, on top of the
 * shared base builder, and copies the required field length from the define's fd_field_length
 * parameter onto it.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * dict生成模型对象
 * 
 */
public class DictSimplePropBuilder extends AbstractDictPropBuilder {

	public String[] acceptType() {
		return new String[] { "Boolean",
				"String", "RTF",
				"Integer", "Long",
				"Double" };
	}

	public SysDictExtendProperty instanceSysDictExtendProperty() {
		return new SysDictExtendSimpleProperty();
	}

	public SysDictExtendProperty build(
			SysPropertyReference sysPropertyReference) throws Exception {
		SysDictExtendSimpleProperty sysDictExtendProperty = (SysDictExtendSimpleProperty) super
				.build(sysPropertyReference);
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		// 解析长度
		String lengthStr = SysPropertyUtil.getParamString(sysPropertyDefine,
				"fd_field_length");
		// A missing or blank length stops the build with a RuntimeException naming the define.
		if (StringUtil.isNull(lengthStr)) {
			throw new RuntimeException("属性定义："
					+ sysPropertyReference.getFdDefine().getFdName()
					+ " 长度没有设置！");
		}
		// A value that is not a decimal integer, such as 20a, makes Integer.valueOf throw
		// NumberFormatException.
		int length = Integer.valueOf(lengthStr);
		sysDictExtendProperty.setLength(length);
		return sysDictExtendProperty;
	}
}
