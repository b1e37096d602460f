/*
 * Manages automatic-fill mapping records: it creates a new one stamped with the current time and
 * user, and deletes in bulk the mappings tied to a model or an application. Both delete paths
 * build an HQL query that joins each mapping to its modelMain, load the matches, then delete them
 * one by one through the inherited delete. The two delete checks return empty results without
 * looking at their input.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFillMapping;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillMappingService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogExtendDataService;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAutomaticFillMappingServiceImp extends ModelingOperLogExtendDataService implements IModelingAutomaticFillMappingService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Builds an unsaved mapping: the creation time and current user are set first, then the
     * request values are copied onto it.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        ModelingAutomaticFillMapping modelingAutomaticFillMapping = new ModelingAutomaticFillMapping();
        modelingAutomaticFillMapping.setDocCreateTime(new Date());
        modelingAutomaticFillMapping.setDocCreator(UserUtil.getUser());
        SysModelingUtil.initModelFromRequest(modelingAutomaticFillMapping, requestContext);
        return modelingAutomaticFillMapping;
    }

    /**
     * 删除表单下的自动填充映射
     * @param appModel
     * @throws Exception
     */
    @Override
    public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // The where clause on modelMain drops mappings that have no model, so this left join
        // behaves like an inner join.
        hqlInfo.setJoinBlock("left join modelingAutomaticFillMapping.modelMain modelMain ");
        hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
        hqlInfo.setParameter("modelId", appModel.getFdId());
        // Each entity is loaded and then deleted on its own, so every record goes through delete()
        // rather than a bulk HQL delete.
        List<IBaseModel> records = findList(hqlInfo);
        for (int i = 0; i < records.size(); i++) {
            delete(records.get(i));
        }
    }

    @Override
    public JSONArray checkDelete(String[] ids) throws Exception {
        return new JSONArray();
    }

    @Override
    public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
        return new JSONObject();
    }

    @Override
    public void deleteByApplication(String fdAppId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setJoinBlock("left join modelingAutomaticFillMapping.modelMain modelMain ");
        // Matches through the mapping's model, so every mapping whose model belongs to the given
        // application is removed.
        hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);
        List<ModelingAutomaticFillMapping> modelList = findList(hqlInfo);
        for (int i = 0; i < modelList.size(); i++) {
            delete(modelList.get(i));
        }
    }
}
