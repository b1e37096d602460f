/*
 * Holds the mobile category setup for one document module: the module name plus a list of
 * per-category detail entries, bound to SysMobileModuleCategoryConfigForm through getFormClass.
 * The detail list is reordered by its fdOrder value each time it is read.
 */
package com.selnotix.kmss.sys.mobile.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.mobile.forms.SysMobileModuleCategoryConfigForm;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SysMobileModuleCategoryConfig extends BaseModel {
    // 文档模块
    private String fdModelName;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    // 文档分类属性
    private List<SysMobileModuleCateDetailConfig> fdCateDetails;

    /**
     * Sorts the stored list in place, ascending by fdOrder, so the caller gets and keeps that
     * order; a null list is returned as is. For example, orders 3, 1, 2 come back as 1, 2, 3.
     */
    public List<SysMobileModuleCateDetailConfig> getFdCateDetails() {
        if (fdCateDetails != null) {
            Collections.sort(fdCateDetails,
                    new Comparator<SysMobileModuleCateDetailConfig>() {
                        @Override
                        public int compare(SysMobileModuleCateDetailConfig o1,
                                SysMobileModuleCateDetailConfig o2) {
                            return o1.getFdOrder().compareTo(o2.getFdOrder());
                        }
                    });
        }
        return fdCateDetails;
    }

    public void setFdCateDetails(
            List<SysMobileModuleCateDetailConfig> fdCateDetails) {
        this.fdCateDetails = fdCateDetails;
    }

    @Override
    public Class<?> getFormClass() {
        return SysMobileModuleCategoryConfigForm.class;
    }
}
