/*
 * Extends the simple-document service so that saving events also run configured business trigger
 * operations. add and update call doOperation after the superclass has saved, subsidiary filing
 * calls it when a result id is returned, and delete calls it before the superclass deletes. Each
 * call passes a type code. doOperation reloads the record, finds the operation set up for that
 * type on the record's app model, and does nothing if none exists.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.register.annotation.declare.ApiImplement;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.sys.modeling.main.service.context.OperationContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerOperation;
import com.selnotix.kmss.util.SpringBeanUtil;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppSimpleMainOprServiceImp
        extends ModelingAppSimpleMainServiceImp
        implements IModelingAppSimpleMainService {
    /**
     * Filled from the Spring context on first use by getBizTriggerOperation; read it through that
     * getter.
     */
    private IBizTriggerOperation bizTriggerOperation;

    @Override
    public String add(IExtendForm form, RequestContext requestContext)
            throws Exception {
        String fdId = super.add(form, requestContext);
        // Runs after super.add because doOperation reloads the record by the id that save
        // returned.
        doOperation(requestContext, fdId, "1");
        return fdId;
    }

    @Override
    public void update(IExtendForm form, RequestContext requestContext)
            throws Exception {
        super.update(form, requestContext);
        doOperation(requestContext, form.getFdId(),
                "4");
    }

    /**
     * Reloads the record by id, looks up the operation for the given type code and the record's
     * app model id, and runs it with a context holding the record, the operation and the request.
     */
    private void doOperation(RequestContext requestContext, String fdId,
            String type) throws Exception {
        ModelingAppModelMainBase mmb = (ModelingAppModelMainBase) this
                .findByPrimaryKey(fdId);
        SysModelingOperation operation = getBizTriggerOperation()
                .getOperationByType(type,
                        mmb.getFdModel().getFdId());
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
    @ApiImplement("com.selnotix.kmss.kms.multidoc.depend.IFileDataServiceApi")
    public String addSubsideFileMainDoc(HttpServletRequest request, String fdId,
            IBeanEnhance<?> subside) throws Exception {
        String kmsId = super.addSubsideFileMainDoc(request, fdId, subside);
        RequestContext requestContext = new RequestContext(request);
        // The trigger runs only when the superclass filing returned a non-null id.
        if (kmsId != null) {
            doOperation(requestContext, fdId,
                    "12");
        }
        return kmsId;
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // delete receives no request, so a new RequestContext is built whose only parameter is
        // fdId.
        RequestContext requestContext = new RequestContext();
        requestContext.setParameter("fdId", modelObj.getFdId());
        // Runs before super.delete, while findByPrimaryKey in doOperation can still load the
        // record.
        doOperation(requestContext, modelObj.getFdId(),
                "5");
        super.delete(modelObj);
    }

    /**
     * Looks up the bean named bizTriggerOperation on the first call and caches it in the field.
     */
    protected IBizTriggerOperation getBizTriggerOperation() {
        if (this.bizTriggerOperation == null) {
            this.bizTriggerOperation = (IBizTriggerOperation) SpringBeanUtil
                    .getBean("bizTriggerOperation");
        }
        return this.bizTriggerOperation;
    }

}
