/*
 * Adds one paged lookup returning a map, given an fdId, a start position and count.
 */
package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

public interface IKmPindagateRejectPersonService extends IBaseService {
    Map<String, Object> getDataFromAll(String fdId, int start, int every);
}
