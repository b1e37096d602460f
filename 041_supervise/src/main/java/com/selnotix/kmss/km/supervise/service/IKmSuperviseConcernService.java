/*
 * Declares operations on concern records for a main supervise record. Add and single delete take
 * the KmSuperviseMain entity, while the bulk delete and the lookups take only its id string.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.km.supervise.model.KmSuperviseConcern;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import java.util.List;

public interface IKmSuperviseConcernService extends IExtendDataService {
	/**
	 * Returns a boolean for the id, whereas findConcernBySuperviseId returns the matching
	 * KmSuperviseConcern records for the same id.
	 */
	public abstract boolean findByFdSupervise(String superviseId) throws Exception;

	public abstract void addConcern(KmSuperviseMain main) throws Exception;

	public abstract void deleteConcern(KmSuperviseMain main) throws Exception;

	/*
	 * 删除主督办关注人信息
	 */
	public abstract void deleteAllConcern(String superviseId) throws Exception;

	/*
	 * 根据所提供的督办Id查找督办关注表中的记录
	 */
	 public List<KmSuperviseConcern> findConcernBySuperviseId(String superviseId) throws Exception;


}
