/*
 * Supplies the default HTML row template for opinion tables: one table row with ${...}
 * placeholders for index, read time, organisation name, department, write time and content, built
 * anew on each call.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionStyleService;

/**
 *传阅默认样式模板
 */

public class SysCirculationOpinionStyleTable implements ISysCirculationOpinionStyleService {

	@Override
	public String getStyleHTML() {
		StringBuffer buff = new StringBuffer();
		buff.append(	"<tr>");
		buff.append(	"        <td>${index}</td>");
		buff.append(	"        <td>${fdReadTime}</td>");
		buff.append(	"        <td>${fdOrgName}</td>");
		buff.append(	"        <td>${fdOrgDept}</td>");
		buff.append(	"        <td>${fdWriteTime}</td>");
	    buff.append(	"        <td>${docContent}</td>");
	    buff.append(	"</tr>");
		return buff.toString();
	}

}
