/*
 * Extends the operation-log extend-data service so that adds, updates and deletes made through
 * these overrides also keep the model's field mapping rows in step. After a successful add the
 * model's mappings are created. After an update they are deleted and rebuilt. On delete the
 * mappings go first and the model second. The mapping service is fetched lazily from Spring unless
 * a setter has already injected one.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.service.mapping;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFieldMappingService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogExtendDataService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingFieldMappingDataServiceImp extends ModelingOperLogExtendDataService {
    private static final String MAIN_MODEL_CACHE = "EXTENDDATASERVICE_MAIN_MODEL_CACHE";

    private static Logger logger = LoggerFactory.getLogger(ModelingFieldMappingDataServiceImp.class);

    private IModelingFieldMappingService modelingFieldMappingService;

    public IModelingFieldMappingService getModelingFieldMappingService() {
        if(modelingFieldMappingService == null){
            modelingFieldMappingService = (IModelingFieldMappingService) SpringBeanUtil.getBean("modelingFieldMappingService");
        }
        return modelingFieldMappingService;
    }

    public void setModelingFieldMappingService(IModelingFieldMappingService modelingFieldMappingService) {
        this.modelingFieldMappingService = modelingFieldMappingService;
    }

    @Override
    public String add(IExtendForm form, RequestContext requestContext) throws Exception {
        // The request may already carry a prepared main model under this key; only when it does
        // not is a new one built from the request's settings.
        IBaseModel model = (IBaseModel) requestContext.getAttribute(MAIN_MODEL_CACHE);
        if (model == null) {
            model = initModelSetting(requestContext);
        }
        //////////// 增加操作日志 //////////////
        UserOperHelper.logAdd(getModelName());
        // 主文档数据

        model = convertFormToModel(form, model, requestContext);
        // Dispatches to the overridden add(IBaseModel) below, so mapping rows are written only
        // after the model itself has been saved.
        return add(model);
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        String fdId = super.add(modelObj);
        // Mappings are written after the parent add returns, so the model's id exists; false means
        // no old mappings are removed first.
        getModelingFieldMappingService().maintainFieldMapping(modelObj,false);
        return fdId;
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        super.update(modelObj);
        // true makes the mapping service delete this model's existing rows before calling
        // createFieldMapping again, so stale mappings do not remain.
        getModelingFieldMappingService().maintainFieldMapping(modelObj,true);
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // Mapping rows are removed before the model, matched by its id and runtime class.
        getModelingFieldMappingService().deleteFieldMapping(modelObj);
        super.delete(modelObj);
    }

    public void deleteById(String fdId, Class clazz) throws Exception {
        getModelingFieldMappingService().deleteById(fdId,clazz);
        super.delete(fdId);
    }

    public void deleteByIds(String[] fdIds, Class clazz) throws Exception {
        getModelingFieldMappingService().deleteByIds(fdIds,clazz);
        super.delete(fdIds);
    }
}
