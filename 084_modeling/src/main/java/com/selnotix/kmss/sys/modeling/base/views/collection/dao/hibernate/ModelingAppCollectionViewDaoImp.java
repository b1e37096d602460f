/*
 * Saves collection views through the modeling base DAO and fills in missing creator information
 * whenever a view is updated.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.pcmobile.dao.IModelingPcAndMobileListViewDao;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingAppCollectionViewDaoImp extends ModelingBaseDaoImp implements IModelingPcAndMobileListViewDao {

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) modelObj;
        if (modelingAppCollectionView.getDocCreator() == null) {
            modelingAppCollectionView.setDocCreator(UserUtil.getUser());
        }
        if (modelingAppCollectionView.getDocCreateTime() == null) {
            modelingAppCollectionView.setDocCreateTime(new Date());
        }
        super.update(modelObj);
    }

}
