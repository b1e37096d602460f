/*
 * Stores temporary data records identified by model id, model name, key and owning user. Find
 * queries on all four fields, delete removes the match if there is one, and add deletes any match
 * before saving.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTempStorage;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTempStorageService;

public class LbpmTempStorageServiceImp extends BaseServiceImp
        implements
            ILbpmTempStorageService {

    @Override
    public void addLbpmTempStorage(IBaseModel modelObj) throws Exception {
        // Deleting first means saves through this method leave at most one record for the same
        // four fields.
        deleteLbpmTempStorage(modelObj);

        super.add(modelObj);
    }

    @Override
    public LbpmTempStorage findLbpmTempStorage(IBaseModel modelObj)
            throws Exception {

        // The argument must be an LbpmTempStorage with a non-null fdUser, because its fdId is read
        // for the userId parameter.
        LbpmTempStorage lbpmTempStorage = (LbpmTempStorage) modelObj;
        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer sb = new StringBuffer();
        sb.append(" lbpmTempStorage.fdModelId=:fdModelId ");
        sb.append(" and lbpmTempStorage.fdModelName=:fdModelName ");
        sb.append(" and lbpmTempStorage.fdKey=:fdKey ");
        sb.append(" and lbpmTempStorage.fdUser.fdId=:userId ");
        hqlInfo.setWhereBlock(sb.toString());
        hqlInfo.setParameter("fdModelId", lbpmTempStorage.getFdModelId());
        hqlInfo.setParameter("fdModelName", lbpmTempStorage.getFdModelName());
        hqlInfo.setParameter("fdKey", lbpmTempStorage.getFdKey());
        hqlInfo.setParameter("userId", lbpmTempStorage.getFdUser().getFdId());
        // findFirstOne gives the first matching record, or null when none match.
        LbpmTempStorage lbpmTempStorage1 = (LbpmTempStorage) findFirstOne(
                hqlInfo);
        if (lbpmTempStorage1 != null) {
            return lbpmTempStorage1;
        }
        return null;
    }

    @Override
    public void deleteLbpmTempStorage(IBaseModel modelObj) throws Exception {
        // When nothing matches, the delete is skipped and no error is raised.
        LbpmTempStorage lbpmTempStorage = findLbpmTempStorage(modelObj);
        if (lbpmTempStorage != null) {
            delete(lbpmTempStorage);
        }

    }

}
