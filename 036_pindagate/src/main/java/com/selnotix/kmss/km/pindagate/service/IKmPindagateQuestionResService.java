/*
 * Extends the base service with one lookup that returns the KmPindagateQuestionRes records stored
 * for a given question ID.
 */
package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;

import java.util.List;

public interface IKmPindagateQuestionResService extends IBaseService {

    /**
     * 根据问题ID获取问题结果
     * @param questionId
     * @return
     */
    List<KmPindagateQuestionRes> findQuestionResByQuestionId(
			String questionId) throws Exception;

}
