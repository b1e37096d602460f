/*
 * Builds element properties for defines typed as the organization element class. Each gets an
 * address dialog script whose allowed organization types come from the fd_org_type parameter, and
 * is marked single-valued or semicolon-separated multi-valued by the define's multi flag.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.util.StringUtil;

public class DictOrgElementPropBuilder extends AbstractDictPropBuilder {

	@Override
	public String[] acceptType() {
		// 组织架构元素
		return new String[]{"com.selnotix.kmss.sys.organization.model.SysOrgElement"};
	}

	@Override
	public SysDictExtendProperty instanceSysDictExtendProperty() {
		return new SysDictExtendElementProperty();
	}

	public SysDictExtendProperty build(
			SysPropertyReference sysPropertyReference) throws Exception {
		SysDictExtendElementProperty sysDictExtendElementProperty = (SysDictExtendElementProperty) super
				.build(sysPropertyReference);

		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		// 特殊处理对话框
		String orgType = (String) sysPropertyDefine.getFdParamMap().get(
				"fd_org_type");
		String dialogJS = null;
		// Semicolons in fd_org_type become | inside the script, so A;B produces
		// Dialog_Address(!{mulSelect},'!{idField}','!{nameField}',';',A|B); and the !{...} markers
		// stay in the text as placeholders.
		if (StringUtil.isNotNull(orgType)) {
			orgType = orgType.replaceAll(";", "|");
			dialogJS = new StringBuilder("Dialog_Address(!{mulSelect},'!{idField}','!{nameField}',';',").append(
					orgType).append(");").toString();
		} else {
			// Without fd_org_type the dialog allows ORG_TYPE_ALL.
			dialogJS = "Dialog_Address(!{mulSelect},'!{idField}','!{nameField}',';',ORG_TYPE_ALL);";
		}
		sysDictExtendElementProperty.setDialogJS(dialogJS);

		// 是否多值
		if (!sysPropertyDefine.getFdIsMulti()) {
			// 单值
			sysDictExtendElementProperty.setMutiValueToDb(false);
		} else {
			// 多值，以分号分隔
			sysDictExtendElementProperty.setMutiValueToDb(true);
			sysDictExtendElementProperty.setMutiValueSplit(";");
		}
		return sysDictExtendElementProperty;
	}
}
