/*
 * Contract for rendering one property reference as a JSP fragment; implementers also inherit the
 * members of SysPropertyConstant.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.builder.IBuilder;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;

public interface ITagBuilder extends IBuilder<SysPropertyReference, StringBuilder>, SysPropertyConstant {
}
