/*
 * FsscBaseImportContext creates these columns and numbers them from 1. It adds validator settings
 * through the live list that getFdValidators returns.
 */
package com.selnotix.kmss.fssc.base.imp.context;

import com.selnotix.kmss.fssc.base.imp.validator.FsscBaseValidateContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入的一列：属性名、列类型（Text、Radio、Checkbox、Unused）、在数据行中的列号（0列为序号）及校验设置
 */
public class FsscBaseImportColumn {

	private String fdName;

	private String fdType;

	/**
	 * Index into a row list from getDataList; columns made by FsscBaseImportContext never use 0.
	 */
	private int fdColumn;

	private List<FsscBaseValidateContext> fdValidators = new ArrayList<FsscBaseValidateContext>();

	public FsscBaseImportColumn(String fdName, String fdType, int fdColumn) {
		this.fdName = fdName;
		this.fdType = fdType;
		this.fdColumn = fdColumn;
	}

	public String getFdName() {
		return fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public int getFdColumn() {
		return fdColumn;
	}

	public List<FsscBaseValidateContext> getFdValidators() {
		return fdValidators;
	}
}
