/*
 * Personal tab category holding an open target, an open style and a display column count, with a
 * default applied when no count is stored.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.sys.person.forms.SysPersonMyTabCategoryForm;

public class SysPersonMyTabCategory extends RefNavCategory<SysPersonMyTabLink, SysPersonSysTabCategory> {

    private String fdTarget;

    private String fdType;// 打开形式

    /**
     * Number of entries to show.
     */
    private Integer fdCols;// 配置显示个数

    @Override
    public Class<?> getFormClass() {
        return SysPersonMyTabCategoryForm.class;
    }

    public String getFdTarget() {
        return fdTarget;
    }

    public void setFdTarget(String fdTarget) {
        this.fdTarget = fdTarget;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public Integer getFdCols() {
        // A null count is replaced by 5 and written to the field, so reads keep returning 5 until
        // the setter changes it.
        if (fdCols == null) {
            fdCols = 5;
        }
        return fdCols;
    }

    public void setFdCols(Integer fdCols) {
        this.fdCols = fdCols;
    }
}
