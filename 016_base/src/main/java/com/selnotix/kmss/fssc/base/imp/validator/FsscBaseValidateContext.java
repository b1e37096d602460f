/*
 * Wraps the validator name that validateData turns into both a class name and a message key.
 */
package com.selnotix.kmss.fssc.base.imp.validator;

/**
 * 导入列的一个校验设置：名称（如 required、radio）对应校验器 FsscBaseImport + 名称 + Validator
 */
public class FsscBaseValidateContext {

	private String fdName;

	public FsscBaseValidateContext(String fdName) {
		this.fdName = fdName;
	}

	public String getFdName() {
		return fdName;
	}
}
