/*
 * Builds element properties that point at another object type, storing the define's Java type
 * name, an optional selection dialog script and whether several values are kept together.
 * Subclasses can narrow matching by returning types from acceptType and can supply a per-type
 * dialog script through dialogJS; both return null here.
 */
package com.selnotix.kmss.sys.property.builder.dict;

import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * Element builder; with a null acceptType it accepts any type starting with com.selnotix.kmss.
 */
public class DictElementPropBuilder extends AbstractDictPropBuilder {

	/**
	 * Overrides the base check because that loop cannot handle the null acceptType returned here;
	 * a non-null array from a subclass brings back exact matching.
	 */
	@Override
	public boolean accept(SysPropertyReference sysPropertyReference) {
		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		if (sysPropertyDefine != null) {
			String type = sysPropertyDefine.getFdType();
			if (acceptType() != null) {
				for (String supportType : acceptType()) {
					if (supportType.equals(type)) {
						return true;
					}
				}
				return false;
			} else {
				// 未指定类型时支持com.selnotix.kmss下的Java对象
				String javaType = sysPropertyDefine.getFdType();
				if(javaType != null && javaType.startsWith("com.selnotix.kmss")){
					return true;
				}
			}
		}
		return false;
	}

	public String[] acceptType() {
		return null;
	}

	public SysDictExtendProperty instanceSysDictExtendProperty() {
		return new SysDictExtendElementProperty();
	}

	public SysDictExtendProperty build(
			SysPropertyReference sysPropertyReference) throws Exception {
		SysDictExtendElementProperty sysDictExtendElementProperty = (SysDictExtendElementProperty) super
				.build(sysPropertyReference);

		SysPropertyDefine sysPropertyDefine = sysPropertyReference
				.getFdDefine();
		String javaType = sysPropertyDefine.getFdType();
		// Sets again the type that the base build already took from the same field.
		sysDictExtendElementProperty.setType(javaType);
		// 对话框JS方法，未按类型指定时从属性参数里获取
		String dialogJS = dialogJS(javaType);
		if (StringUtil.isNotNull(dialogJS)) {
			sysDictExtendElementProperty.setDialogJS(dialogJS);
		} else {
			dialogJS = SysPropertyUtil.getParamString(sysPropertyDefine,
					"fd_dialog_js");
			if (StringUtil.isNotNull(dialogJS)) {
				sysDictExtendElementProperty.setDialogJS(dialogJS);
			}
		}

		// 是否多值
		if (!sysPropertyDefine.getFdIsMulti()) {
			// 单值
			sysDictExtendElementProperty.setMutiValueToDb(false);
		} else {
			// 多值，以分号分隔
			sysDictExtendElementProperty.setMutiValueToDb(true);
			// Multiple values are written with a semicolon as the separator.
			sysDictExtendElementProperty.setMutiValueSplit(";");
		}

		return sysDictExtendElementProperty;
	}

	/**
	 * 对不同类型进行弹出框
	 * 
	 * @param javaType
	 * @return
	 */
	protected String dialogJS(String javaType) {
		// The default hook supplies no script, which leaves the choice to the fd_dialog_js
		// parameter.
		return null;
	}
}
