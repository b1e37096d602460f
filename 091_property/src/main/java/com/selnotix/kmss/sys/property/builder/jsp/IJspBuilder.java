/*
 * Contract for turning a whole property template into the text of a JSP page.
 */
package com.selnotix.kmss.sys.property.builder.jsp;

import com.selnotix.kmss.sys.property.builder.IBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;

public interface IJspBuilder extends IBuilder<SysPropertyTemplate, String> {
}
