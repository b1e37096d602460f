package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;

import java.util.List;

/**
 * Uses IBaseService; both methods are keyed by a supervise id string.
 */
public interface IKmSuperviseMainFinishService extends IBaseService {
	 /*
	 * delete all finish of the superviseMain where identify by superviseId
	 */
	 public void deleteAllFinish(String superviseId) throws Exception;
	 /*
	 * search the list of all finish stage that related to the supervise of the"main"
	 */
	 public List<KmSuperviseMainFinish> findKmSuperviseMainFinishByMainId(String mainId) throws Exception;
}
