/*
 * Import variant of Config that adds an import mode. fdImportType is meant to hold one of the
 * three IMPORT_TYPE constants: 1, 2 or 3. It is an Integer, so it may be null, and this class does
 * not check its range.
 */
package com.selnotix.kmss.sys.transport.model;

public class SysTransportImportConfig extends Config
{
    /**
     * 仅追加新数据
     */
    public static final int IMPORT_TYPE_ADD_ONLY = 1;
    /**
     * 仅更新旧数据
     */
    public static final int IMPORT_TYPE_UPDATE_ONLY = 2;
    /**
     * 追加新数据和更新旧数据
     */
    public static final int IMPORT_TYPE_ADD_OR_UPDATE = 3;
    /** 导入方式类型 */
    private Integer fdImportType;

    public Integer getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(Integer importType) {
        this.fdImportType = importType;
    }

}
