/*
 * Reads category weights: one category's coefficient looked up by primary key, or every category's
 * coefficient parsed into a Float and keyed by category id.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralCategory;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralCategoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsIntegralCategoryServiceImp extends BaseServiceImp implements
                                                                  IKmsIntegralCategoryService{
    @Override
    public String getCategoryWeightById(String cateId) throws Exception {
        KmsIntegralCategory kmsIntegralCategory=
                (KmsIntegralCategory)this.getBaseDao().findByPrimaryKey(cateId);
        if (kmsIntegralCategory!=null) {
            return kmsIntegralCategory.getFdCateModulus();
        }
        // When no category has this id, the weight defaults to "1".
        return "1";
    }

    @Override
    public Map<String, Float> getAllCategoryBalance() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Selecting only two columns makes each row an Object[] of {fdId, fdCateModulus} rather
        // than a full entity.
        hqlInfo.setSelectBlock("fdId,fdCateModulus");
        List list = this.findList(hqlInfo);
        Map<String, Float> map = new HashMap<String, Float>();
        for (int i = 0; i < list.size(); i++) {
            Object[] date = (Object[]) list.get(i);
            // For example, the row {"c1", "1.5"} puts c1 -> 1.5f; a coefficient that is not a
            // number makes Float.valueOf throw.
            map.put((String) date[0], Float.valueOf((String) date[1]));
        }
        return map;
    }
}
