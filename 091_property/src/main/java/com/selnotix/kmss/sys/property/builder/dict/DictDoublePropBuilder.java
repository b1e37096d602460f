/*
 * Builds properties for defines typed Double by reusing the simple property builder and adding a
 * numeric scale read from the fd_scale parameter.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

public class DictDoublePropBuilder extends DictSimplePropBuilder {
	
	@Override
	public String[] acceptType() {
		return new String[]{"Double"};
	}
	
	@Override
	public SysDictExtendProperty build(
			SysPropertyReference sysPropertyReference) throws Exception {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		// The cast requires the inherited build to produce a simple property.
		SysDictExtendSimpleProperty sysDictExtendSimpleProperty = (SysDictExtendSimpleProperty) super.build(sysPropertyReference);
		// Scale defaults to 0 when fd_scale is empty; fd_scale 2 gives scale 2, and a non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		int scale = 0;
		String scaleStr = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_scale");
		if(StringUtil.isNotNull(scaleStr)){
			scale = Integer.valueOf(scaleStr);
		}
		sysDictExtendSimpleProperty.setScale(scale);
		return sysDictExtendSimpleProperty;
	}
}
