/*
 * Removes tab configuration records: either those tied to a given listview, desktop or mobile, or
 * all tabs of one model.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewtabService;

import java.util.List;

import org.hibernate.query.Query;

/**
 * 视图配置-标签页 服务类
 */
public class ModelingAppViewtabServiceImp extends ExtendDataServiceImp implements IModelingAppViewtabService {

    @Override
    public void deleteByListViewId(String listViewId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // The same id is bound twice, so tabs attached to either a desktop or a mobile listview
        // with that id match.
        hqlInfo.setWhereBlock("modelingAppViewtab.fdListview.fdId= :lid1 or modelingAppViewtab.fdMobileListView.fdId = :lid2");
        hqlInfo.setParameter("lid1", listViewId);
        hqlInfo.setParameter("lid2", listViewId);
        List<ModelingAppViewtab> list = this.findList(hqlInfo);
        if (list == null || list.isEmpty()) {
            return;
        }
        // Tabs are deleted one record at a time through the service.
        for (int i = 0; i < list.size(); i++) {
            this.delete(list.get(i));
        }
    }

    @Override
    public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
    	// A bulk HQL delete runs straight on the session, so unlike deleteByListViewId the tabs
    	// are not loaded or deleted one record at a time through the service.
    	String hql = "delete from com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab where fdModel.fdId =:fdModelId";
    	Query query= this.getBaseDao().getHibernateSession().createQuery(hql);
    	query.setParameter("fdModelId", appModel.getFdId());
		query.executeUpdate();

    	
    }
}
