/*
 * Answers per-model questions about list views by querying three services fetched from Spring by
 * bean name. The three check methods run the same query on a model id, one per view kind
 * (collection views, PC list views, mobile list views), and return whether anything matched. The
 * remaining methods hand a request or model id to one service and return its result as is.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileListViewService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

public class ModelingAppCollectionViewUtil {

    /**
     * These fields are resolved when an instance is constructed, so it can only be created once
     * the Spring context holding these bean names is available.
     */
    IModelingAppCollectionViewService modelingAppCollectionViewService = (IModelingAppCollectionViewService) SpringBeanUtil.getBean("modelingAppCollectionViewService");
    IModelingAppListviewService modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil.getBean("modelingAppListviewService");
    IModelingAppMobileListViewService modelingAppMobileListViewService = (IModelingAppMobileListViewService) SpringBeanUtil.getBean("modelingAppMobileListViewService");

    /**
     * Returns true when at least one collection view references the given model; the id is bound
     * as a named HQL parameter.
     */
    public boolean checkNewListView(String fdModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingAppCollectionView.fdModel.fdId = :fdModelId");
        hqlInfo.setParameter("fdModelId", fdModelId);
        List<ModelingAppCollectionView> lists = modelingAppCollectionViewService.findList(hqlInfo);
        return !ArrayUtil.isEmpty(lists);
    }

    /**
     * Same check against the PC list view entity (ModelingAppListview), used to tell whether a
     * model has views of that kind.
     */
    public boolean checkOldListView(String fdModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingAppListview.fdModel.fdId = :fdModelId");
        hqlInfo.setParameter("fdModelId", fdModelId);
        List<ModelingAppListview> lists = modelingAppListviewService.findList(hqlInfo);
        return !ArrayUtil.isEmpty(lists);
    }

    /**
     * Same check against mobile list views.
     */
    public boolean checkOldMobileListView(String fdModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingAppMobileListView.fdModel.fdId = :fdModelId");
        hqlInfo.setParameter("fdModelId", fdModelId);
        List<ModelingAppMobileListView> lists = modelingAppMobileListViewService.findList(hqlInfo);
        return !ArrayUtil.isEmpty(lists);
    }

    /**
     * Pure delegation; the request context goes to the collection view service unchanged.
     */
    public List<String> getIncParams(RequestContext requestInfo) throws Exception {
        return modelingAppCollectionViewService.getIncParams(requestInfo);
    }

    public List<ModelingAppListviewBase> getListViewByModelId(String fdModelId) throws Exception {
        return modelingAppListviewService.findByModelId(fdModelId);
    }

    public List<ModelingAppMobileListView> getMobileListViewByModelId(String fdModelId) throws Exception {
        return  modelingAppMobileListViewService.findListByModelId(fdModelId);
    }

    /**
     * Runs the same query as checkNewListView, but returns the rows, unchanged and unchecked, so a
     * null from findList reaches the caller.
     */
    public List<ModelingAppCollectionView> getCollectionViewByModelId(String fdModelId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingAppCollectionView.fdModel.fdId = :fdModelId");
        hqlInfo.setParameter("fdModelId", fdModelId);
        List list = modelingAppCollectionViewService.findList(hqlInfo);
        if (list != null){
            return list;
        }
        return list;
    }
}
