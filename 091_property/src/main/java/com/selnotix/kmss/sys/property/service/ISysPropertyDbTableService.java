/*
 * An inner core service with one rebuild operation, which SysPropertyClusterServiceImp calls after
 * it has notified the other nodes.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.service.IBaseCoreInnerService;

public interface ISysPropertyDbTableService extends IBaseCoreInnerService {

    /**
     * 重新生成新的Session Factory
     */
    void reBuildHbmSession() throws Exception;

}
