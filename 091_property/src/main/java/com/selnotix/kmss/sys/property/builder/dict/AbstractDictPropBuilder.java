/*
 * Base for dictionary property builders that match a property reference by its define's exact type
 * string and turn it into an extended dictionary property. Subclasses supply the list of matching
 * types and the concrete property object. build fills the fields that every subtype shares, and
 * subclass builds call it first, then cast and refine its result.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

public abstract class AbstractDictPropBuilder implements
		IDictPropBuilder {

	/**
	 * Returns false when the define is missing, or when its type is null or not exactly equal,
	 * case included, to an entry of acceptType. acceptType must not return null here, since the
	 * loop would throw on it.
	 */
	public boolean accept(SysPropertyReference sysPropertyReference) {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		if (sysPropertyDefine != null) {
			String type = sysPropertyDefine.getFdType();
			for (String supportType : acceptType()) {
				if (supportType.equals(type)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 支持的类型
	 * 
	 * @return
	 */
	public abstract String[] acceptType();

	/**
	 * 实例化
	 * 
	 * @return
	 */
	public abstract SysDictExtendProperty instanceSysDictExtendProperty();

	/**
	 * Subclass overrides cast this result, so instanceSysDictExtendProperty must return the
	 * subtype they expect.
	 */
	public SysDictExtendProperty build(
			SysPropertyReference sysPropertyReference) throws Exception {
		SysDictExtendProperty sysDictExtendProperty = instanceSysDictExtendProperty();
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		sysDictExtendProperty.setName(sysPropertyDefine.getFdStructureName());
		sysDictExtendProperty.setColumn(sysPropertyDefine.getFdStructureName());
		// The label prefers the reference's own display name and falls back to the define's name
		// when that is null or empty.
		sysDictExtendProperty.setLabel(StringUtil.isNotNull(sysPropertyReference.getFdDisplayName())?sysPropertyReference.getFdDisplayName():sysPropertyDefine.getFdName());
		sysDictExtendProperty.setNotNull(sysPropertyReference.getFdIsNotNull());
		sysDictExtendProperty.setWriteToDb(true);
		/*
		 * 重要：此可根据不同类型对应的不同的EKP类型重新设置
		 */
		if(StringUtil.isNull(sysPropertyDefine.getFdType())){
			throw new RuntimeException("属性定义："+sysPropertyReference.getFdDefine().getFdName()+" 类型未设置！");
		}
		sysDictExtendProperty.setType(sysPropertyDefine.getFdType());
		// The default value is set only when the fd_default_value parameter is non-empty;
		// otherwise it is left unset here.
		String defaultValueStr = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_default_value");
		if(StringUtil.isNotNull(defaultValueStr)){
			sysDictExtendProperty.setDefaultValue(defaultValueStr);
		}
		return sysDictExtendProperty;
	}
}
