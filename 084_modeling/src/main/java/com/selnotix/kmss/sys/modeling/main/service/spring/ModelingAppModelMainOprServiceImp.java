/*
 * Extends the model main service so that adding, updating, deleting and addSubsideFileMainDoc also
 * run a configured trigger operation. Each of these actions calls doOperation with a type code:
 * "1" for add, "4" for update, "5" for delete and "12" for addSubsideFileMainDoc. doOperation
 * reloads the record, looks up the operation of that type for the record's model, and runs it with
 * an OperationContext. Add and update run the operation after the base save, and delete runs it
 * before the base delete, because the record must still be loadable by its id.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.register.annotation.declare.ApiImplement;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.modeling.main.service.context.OperationContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerOperation;
import com.selnotix.kmss.util.SpringBeanUtil;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppModelMainOprServiceImp
        extends ModelingAppModelMainServiceImp
        implements IModelingAppModelMainService {

    private IBizTriggerOperation bizTriggerOperation;

    @Override
    public String add(IExtendForm form,
                      RequestContext requestContext) throws Exception {
        // The base save runs first so that the new fdId exists and the record can be reloaded.
        String fdId = super.add(form, requestContext);
        doOperation(requestContext, fdId, "1");
        return fdId;
    }

    @Override
    public void update(IExtendForm form, RequestContext requestContext) throws Exception {
        super.update(form, requestContext);
        doOperation(requestContext, form.getFdId(), "4");
    }

    @Override
    @ApiImplement(value = "com.selnotix.kmss.kms.multidoc.depend.IFileDataServiceApi")
    public String addSubsideFileMainDoc(HttpServletRequest request, String fdId, IBeanEnhance subside) throws Exception {
        String kmsId = super.addSubsideFileMainDoc(request, fdId, subside);

        RequestContext requestContext = new RequestContext(request);
        // The operation runs only when the base call returned a non-null id.
        if (kmsId != null) {
            doOperation(requestContext, fdId, "12");
        }
        return kmsId;
    }


    private void doOperation(RequestContext requestContext, String fdId ,String type) throws Exception {
        // Reloads the stored record by id, so the operation sees the saved state rather than the
        // form.
        ModelingAppModelMainBase mmb = (ModelingAppModelMainBase) findByPrimaryKey(fdId);

        SysModelingOperation operation = getBizTriggerOperation().getOperationByType(type, mmb.getFdModel().getFdId());

        // No operation configured for this type and model means nothing further happens.
        if (operation == null) {
            return;
        }

        OperationContext context = new OperationContext();
        context.setCurrentModel(mmb);
        context.setOperation(operation);
        context.setRequestContext(requestContext);

        getBizTriggerOperation().doOperation(context);
    }


    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // A delete has no incoming request, so a fresh context carries only the fdId parameter.
        RequestContext requestContext = new RequestContext();
        requestContext.setParameter("fdId", modelObj.getFdId());
        // Runs before the base delete, since doOperation must load the record by its id.
        doOperation(requestContext, modelObj.getFdId(), "5");
        super.delete(modelObj);
    }

    protected IBizTriggerOperation getBizTriggerOperation() {
        if (this.bizTriggerOperation == null) {
            this.bizTriggerOperation = (IBizTriggerOperation) SpringBeanUtil.getBean("bizTriggerOperation");
        }
        return this.bizTriggerOperation;
    }
}
