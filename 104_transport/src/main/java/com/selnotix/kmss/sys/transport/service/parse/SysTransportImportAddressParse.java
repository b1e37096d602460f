/*
 * Resolves organization names in one cell through the sysOrgCoreService bean, limited to the org
 * type implied by the property type. Resolved IDs and names go into the row map under the ID and
 * name field names, and the cell string is left unchanged. An unknown name records an error,
 * blanks both fields and stops processing.
 */
package com.selnotix.kmss.sys.transport.service.parse;

import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.transport.service.ISysTransportImportPropertyParse;
import com.selnotix.kmss.sys.transport.service.spring.ImportInDetailsCellContext;
import com.selnotix.kmss.sys.transport.service.spring.SysTransportTableUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 地址本（组织架构）单元格：按名称（多个以分号分隔）查找组织，
 * 在行数据中写入"字段.id"与"字段.name"（各以分号连接），并返回false表示已处理；找不到时记录错误
 */
public class SysTransportImportAddressParse implements ISysTransportImportPropertyParse {

	@Override
	public boolean parse(ImportInDetailsCellContext context) throws Exception {
		SysDictCommonProperty property = context.getProperty();
		String propertyName = context.getPropertyName();
		// The context may map the property to a separate ID field, and then the names go under the
		// property name itself; otherwise both field names are derived, e.g. fdStaff gives
		// fdStaff.id and fdStaff.name.
		String idField = (String) context.getDetailsContext().getNameToIdMap().get(propertyName);
		String nameField = propertyName;
		if (StringUtil.isNull(idField)) {
			idField = propertyName + ".id";
			nameField = propertyName + ".name";
		}
		ISysOrgCoreService orgService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		int orgType = getOrgType(property.getType());
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		// Splits on ASCII or full-width semicolons and skips blank parts, so an empty cell writes
		// empty strings to both fields.
		for (String name : context.getCellString().split("[;；]")) {
			if (StringUtil.isNull(name.trim())) {
				continue;
			}
			List found = orgService.findByName(name.trim(), orgType);
			if (found == null || found.isEmpty()) {
				context.getContentMessage().addError(new KmssMessage(
						"sys-transport:sysTransport.import.dataError.notFoundOrg",
						context.getIndex() + 1,
						SysTransportTableUtil.getSysSimpleOrExtendPropertyMessage(property,
								ResourceUtil.getLocaleByUser()), name.trim()));
				// Names resolved before the failing one are discarded, and both fields are
				// emptied.
				context.getTemp().put(idField, "");
				context.getTemp().put(nameField, "");
				return false;
			}
			// Only the first match is used when several organizations share the name.
			SysOrgElement org = (SysOrgElement) found.get(0);
			ids.append(ids.length() == 0 ? "" : ";").append(org.getFdId());
			names.append(names.length() == 0 ? "" : ";").append(org.getFdName());
		}
		context.getTemp().put(idField, ids.toString());
		context.getTemp().put(nameField, names.toString());
		return false;
	}

	/**
	 * 属性类型对应的组织类型，SysOrgElement为全部类型
	 */
	private int getOrgType(String type) {
		// Matches on the end of the type name, so a fully qualified class name works.
		if (type.endsWith("SysOrgPerson")) {
			return SysOrgConstant.ORG_TYPE_PERSON;
		} else if (type.endsWith("SysOrgDept")) {
			return SysOrgConstant.ORG_TYPE_DEPT;
		} else if (type.endsWith("SysOrgOrg")) {
			return SysOrgConstant.ORG_TYPE_ORG;
		} else if (type.endsWith("SysOrgPost")) {
			return SysOrgConstant.ORG_TYPE_POST;
		} else if (type.endsWith("SysOrgGroup")) {
			return SysOrgConstant.ORG_TYPE_GROUP;
		}
		// Any other type, such as the general element type, searches all five kinds by OR-ing
		// their constants.
		return SysOrgConstant.ORG_TYPE_ORG | SysOrgConstant.ORG_TYPE_DEPT | SysOrgConstant.ORG_TYPE_POST
				| SysOrgConstant.ORG_TYPE_PERSON | SysOrgConstant.ORG_TYPE_GROUP;
	}
}
