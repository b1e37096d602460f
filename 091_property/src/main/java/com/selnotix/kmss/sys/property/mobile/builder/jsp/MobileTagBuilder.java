/*
 * Looks up the mobile tag builder registered for the define's display type in the
 * MobileBuilderContext singleton and delegates to it, returning an empty buffer when none is
 * registered.
 */
package com.selnotix.kmss.sys.property.mobile.builder.jsp;

import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.mobile.builder.MobileBuilderContext;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;

public class MobileTagBuilder implements ITagBuilder {

	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference)throws Exception {
		ITagBuilder tagBuilder = MobileBuilderContext.getInstance().getTagBuilder(
				sysPropertyReference.getFdDefine().getFdDisplayType());
		if (tagBuilder == null) {
			return new StringBuilder();
		}
		return tagBuilder.build(sysPropertyReference);
	}

}
