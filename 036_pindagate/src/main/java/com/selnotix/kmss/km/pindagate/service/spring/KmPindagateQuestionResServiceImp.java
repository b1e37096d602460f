/*
 * Looks up the response records that belong to one question by matching fdQuestionId through the
 * base service's findList.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionResService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class KmPindagateQuestionResServiceImp extends BaseServiceImp implements
        IKmPindagateQuestionResService {
    @Override
    public List<KmPindagateQuestionRes> findQuestionResByQuestionId(String questionId) throws Exception {
        // A blank question ID returns null rather than an empty list, so callers must check for
        // null before iterating.
        if (StringUtil.isNull(questionId)) {
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmPindagateQuestionRes.fdQuestionId = :questionId");
        hqlInfo.setParameter("questionId", questionId);
        return this.findList(hqlInfo);
    }
}
