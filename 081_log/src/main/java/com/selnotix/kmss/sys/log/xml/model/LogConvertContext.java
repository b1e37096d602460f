/*
 * Holds the state of one log conversion: a flag saying whether conversion may go ahead, an
 * add-or-update kind, and a model name that callers set.
 */
package com.selnotix.kmss.sys.log.xml.model;

public class LogConvertContext {

	/**
	 * 是否允许转化
	 */
	private boolean convertAllow = false;

	public boolean isConvertAllow() {
		return convertAllow;
	}

	public void setConvertAllow(boolean convertAllow) {
		this.convertAllow = convertAllow;
	}

	// convertType取值 ----- start------------------------------
	public static final String CONVERTTYPE_ADD = "add";
	
	public static final String CONVERTTYPE_UPDATE = "update";
	// convertType取值 ----- end------------------------------
	

	private String convertType;

	public String getConvertType() {
		return convertType;
	}

	public void setConvertType(String convertType) {
		this.convertType = convertType;
	}

	/**
	 * Because convertType starts as the empty string, neither isAdd nor isUpdate is true until
	 * setToAdd or setToUpdate runs.
	 */
	public LogConvertContext() {
		this.convertType = "";
	}

	public void setToAdd() {
		convertType = CONVERTTYPE_ADD;
	}

	public void setToUpdate() {
		convertType = CONVERTTYPE_UPDATE;
	}

	/**
	 * The comparison starts from the constant, so a null convertType passed to setConvertType
	 * gives false instead of throwing. Any value other than the two constants counts as neither
	 * kind.
	 */
	public boolean isAdd() {
		if (CONVERTTYPE_ADD.equals(convertType)) {
			return true;
		}
		return false;
	}

	public boolean isUpdate() {
		if (CONVERTTYPE_UPDATE.equals(convertType)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取转换日志中原实体类名称
	 */
	private String mechesUsedModelName;

	public String getMechesUsedModelName() {
        return mechesUsedModelName;
    }

    public void setMechesUsedModelName(String mechesUsedModelName) {
        this.mechesUsedModelName = mechesUsedModelName;
    }
}
