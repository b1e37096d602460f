/*
 * Service contract for control field records that exposes clearData to empty their table in one
 * call.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.control.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ITicCoreMappControlFieldService extends IBaseService {

    void clearData() throws Exception;
}
