/*
 * Persists key-mapping records through the base DAO, first filling in the creator with the current
 * user and the creation time with now when the caller left them unset, so records added here carry
 * both.
 */
package com.selnotix.kmss.sys.modeling.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.common.dao.IModelingCdKeyMappingDao;
import com.selnotix.kmss.sys.modeling.common.model.ModelingCdKeyMapping;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingCdKeyMappingDaoImp extends BaseDaoImp implements IModelingCdKeyMappingDao {


    @Override
    public String add(IBaseModel modelObj) throws Exception {

        // The cast requires callers to pass a ModelingCdKeyMapping; any other model type throws
        // ClassCastException before anything is stored.
        ModelingCdKeyMapping modelingCdKeyMapping   =   (ModelingCdKeyMapping) modelObj;

        if (modelingCdKeyMapping.getDocCreator() == null) {// 创建者
            modelingCdKeyMapping.setDocCreator(UserUtil.getUser());
        }

        if(modelingCdKeyMapping.getDocCreateTime() == null) {
            modelingCdKeyMapping.setDocCreateTime(new Date());
        }

        return super.add(modelingCdKeyMapping);
    }
}
