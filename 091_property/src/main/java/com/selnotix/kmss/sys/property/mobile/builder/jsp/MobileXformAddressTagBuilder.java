/*
 * Generates the JSP text of a self-closing mobile xform:address tag for one property reference,
 * reading attribute values from the reference and its define. The bound id and name both come from
 * the define's structure name.
 */
package com.selnotix.kmss.sys.property.mobile.builder.jsp;

import com.selnotix.kmss.sys.property.builder.jsp.ITagBuilder;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

public class MobileXformAddressTagBuilder implements ITagBuilder {

	@Override
	public StringBuilder build(SysPropertyReference sysPropertyReference) throws Exception {

		SysPropertyDefine sysPropertyDefine = sysPropertyReference.getFdDefine();
		// 构建标签
		StringBuilder jsp = new StringBuilder();
		jsp.append("\r\n").append(SysPropertyUtil.setTab(3)).append("<xform:address");
		// 名称
		SysPropertyUtil.setAttribute(jsp, "propertyId", "extendDataFormInfo.value(" 
				+ sysPropertyDefine.getFdStructureName() + ".id)");
		// Pairs with the id attribute above: a structure name addr gives
		// extendDataFormInfo.value(addr.id) and extendDataFormInfo.value(addr.name).
		SysPropertyUtil.setAttribute(jsp, "propertyName", "extendDataFormInfo.value(" 
				+ sysPropertyDefine.getFdStructureName() + ".name)");
		// 多选
		SysPropertyUtil.setAttribute(jsp, "mulSelect", sysPropertyDefine.getFdIsMulti().toString());
		// 机构类型
		String orgType = SysPropertyUtil.getParamString(sysPropertyDefine, "fd_org_type");
		if (StringUtil.isNotNull(orgType)) {
			// Semicolon-separated org types are rewritten with pipes, e.g. A;B becomes A|B; an
			// empty parameter falls back to ORG_TYPE_ALL.
			SysPropertyUtil.setAttribute(jsp, "orgType", orgType.replaceAll(";", "|"));
		} else {
			SysPropertyUtil.setAttribute(jsp, "orgType", "ORG_TYPE_ALL");
		}
		SysPropertyUtil.setAttribute(jsp, "mobile", "true");
		// 名称和关键字
		SysPropertyUtil.setTitleAndSubject(jsp, StringUtil
				.isNotNull(sysPropertyReference.getFdDisplayName()) ? sysPropertyReference
				.getFdDisplayName() : sysPropertyDefine.getFdName());
		// 必填
		if (sysPropertyReference.getFdIsNotNull()) {
			SysPropertyUtil.setRequired(jsp, true);
		}
		// 不加客户字段
		SysPropertyUtil.setLoadDataDict(jsp, false);
		// 结束
		jsp.append(" />");
		return jsp;
	}

}
