/*
 * Unit group service contract adding batch disabling of groups by an array of ids.
 */
package com.selnotix.kmss.sys.unit.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysUnitGroupService extends IBaseService {
    /**
     * 批量停用
     */
    public void updateDisableGroupBitch(String[] ids) throws Exception;
}
