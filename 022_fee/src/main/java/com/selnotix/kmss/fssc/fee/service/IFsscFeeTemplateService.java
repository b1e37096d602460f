/*
 * Adds two template lookups to the extend-data service, one by category main record and one by
 * category property, each returning fee templates as a list.
 */
package com.selnotix.kmss.fssc.fee.service;

import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface IFsscFeeTemplateService extends IExtendDataService {

    /**
     * 根据分类查询模板列表
     *
     * @param docCategory
     * @return
     */
    public List<FsscFeeTemplate> findByDocCategory(SysCategoryMain docCategory)
            throws Exception;

    /**
     * Counterpart of the category lookup above, taking a category property instead of a category
     * main record.
     */
    public List<FsscFeeTemplate> findByDocProperties(SysCategoryProperty category)
            throws Exception;

}
