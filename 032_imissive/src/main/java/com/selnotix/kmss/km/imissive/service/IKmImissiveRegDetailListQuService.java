/*
 * Service for KmImissiveRegDetailListQu records: receive data is pulled from Dec either with no
 * arguments or for a given array of ids, and a record can be found by its business id.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListQu;

public interface IKmImissiveRegDetailListQuService extends IBaseService {
	/**
	 * 主动拉取接待去电
	 */
	public void updateReceiveFromDec() throws Exception;
	/**
	 * 主动拉取接待去电
	 * @param ids
	 * @throws Exception
	 */
	public void updateReceiveFromDecBatch(String[] ids) throws Exception;
	/**
	 * 根据业务id查询接待
	 * @param fdBizId
	 * @return
	 */
	public KmImissiveRegDetailListQu findByBizId(String fdBizId) throws Exception;

}
