/*
 * Declares a core service query that takes model ids, a start and end time and a justCount flag,
 * and returns a raw List.
 */
package com.selnotix.kmss.sys.introduce.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

import java.util.Date;
import java.util.List;

public interface ISysIntroduceCoreService extends ICoreOuterService {
    
	public List getIntroduceList(List modelIds, Date startTime, Date endTime, boolean justCount) throws Exception;

}
