package com.selnotix.kmss.km.vote.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

/**
 * 功能说明：投票记录Service接口
 */
public interface IKmVoteRecordService extends IBaseService {
	/**
	 * 查看投票明细
	 * 
	 * @param hqlInfo
	 * @param forwordType
	 * @return
	 * @throws Exception
	 */
	public Page findRecordDetailPage(HQLInfo hqlInfo, String forwordType)
			throws Exception;
}
