/*
 * Builds a simple dictionary property for defines typed DateTime, Date or Time, then takes the
 * stored type from the define's fd_date_type parameter rather than from its type. That parameter
 * must be present and be one of those three values, or build throws.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

public class DictDateTimePropBuilder extends AbstractDictPropBuilder {
	
	@Override
	public String[] acceptType() {
		return new String[]{"DateTime", "Date", "Time"};
	}

	@Override
	public SysDictExtendProperty instanceSysDictExtendProperty() {
		return new SysDictExtendSimpleProperty();
	}
	
	@Override
	public SysDictExtendProperty build(
			SysPropertyReference sysPropertyReference) throws Exception {
		SysDictExtendSimpleProperty sysDictExtendSimpleProperty = (SysDictExtendSimpleProperty) super.build(sysPropertyReference);
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		
		String dateType = SysPropertyUtil.getParamString(sysPropertyDefine,"fd_date_type");
		if(StringUtil.isNull(dateType)){
			throw new RuntimeException("属性定义："+sysPropertyReference.getFdDefine().getFdName()+" 日期类型没有设置！");
		}
		if(!"DateTime".equals(dateType)
			&& !"Date".equals(dateType)
			&& !"Time".equals(dateType)){
			throw new RuntimeException("属性定义："+sysPropertyReference.getFdDefine().getFdName()+" 日期类型没有设置正确！");
		}
		// This overrides the type set by the base build, so a define typed DateTime whose
		// fd_date_type is Date ends up typed Date.
		sysDictExtendSimpleProperty.setType(dateType);
		
		return sysDictExtendSimpleProperty;
	}
}
