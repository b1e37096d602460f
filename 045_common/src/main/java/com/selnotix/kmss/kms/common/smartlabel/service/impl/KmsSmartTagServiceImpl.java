/*
 * Storage service for SmartTag records built on BaseCoreInnerServiceImp. getCoreModel takes every
 * record the inherited getCoreModels returns for a main model and gives back the first, or null
 * when the list is empty, so any further stored records are ignored. getByFdModelIdAndFdModelName
 * filters on both model id and model name and returns what findFirstOne gives.
 */
package com.selnotix.kmss.kms.common.smartlabel.service.impl;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.kms.common.smartlabel.model.SmartTag;
import com.selnotix.kmss.kms.common.smartlabel.service.IKmsSmartTagService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class KmsSmartTagServiceImpl extends BaseCoreInnerServiceImp implements IKmsSmartTagService  {

    @Override
    public SmartTag getCoreModel(IBaseModel mainModel) throws Exception {
        List<SmartTag> list = super.getCoreModels(mainModel,null);
        if(CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public SmartTag getByFdModelIdAndFdModelName(String fdModelId, String fdModelName) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
		// Both values go in as named parameters, not as part of the HQL text.
		hqlInfo.setWhereBlock("fdModelId = :fdModelId and fdModelName = :fdModelName");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		SmartTag obj = (SmartTag) getBaseDao().findFirstOne(hqlInfo);
		if (obj == null) {
			return null;
		}
		return obj;
    }



}
