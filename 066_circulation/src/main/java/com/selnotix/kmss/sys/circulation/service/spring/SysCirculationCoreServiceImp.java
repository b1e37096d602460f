/*
 * Circulation hooks for host documents that implement ISysCirculationModel. Deleting such a
 * document removes its circulation records. Converting it to a form fills the form's
 * CirculationForm with a show flag, the document's id, class name and version flag, and the record
 * count. Both methods return without doing anything when the model, or for conversion also the
 * form, is not of the circulation types, so they can be called with any model.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationCoreService;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationMainService;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.util.ModelUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysCirculationCoreServiceImp extends BaseCoreOuterServiceImp implements ISysCirculationCoreService{
    private ISysCirculationMainService sysCirculationMainService;
    public void setSysCirculationMainService(
            ISysCirculationMainService sysCirculationMainService) {
        this.sysCirculationMainService = sysCirculationMainService;
    }

    private static final Log logger = LogFactory.getLog(SysCirculationCoreServiceImp.class);

    @Override
    public void delete(IBaseModel model) throws Exception {
        if (!(model instanceof ISysCirculationModel))
            return;
        if(logger.isDebugEnabled()){
            logger.debug("删除相关的传阅记录");
        }
        // Removal is delegated whole to the main service, keyed by the host model.
        sysCirculationMainService.deleteCoreModels(model);
    }



    @Override
    public void convertModelToForm(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        if (!(form instanceof ISysCirculationForm) || !(model instanceof ISysCirculationModel))
            return;
        if(logger.isDebugEnabled()){
            logger.debug("将传阅信息从Model转成Form");
        }
        ISysCirculationForm mainForm = (ISysCirculationForm) form;
        ISysCirculationModel mainModel = (ISysCirculationModel) model;
        // A docStatus of "10" hides the circulation section: fdIsShow becomes "false" and the
        // method returns before any other form field is set.
        boolean isShow = !mainModel.getDocStatus().equals("10");
        CirculationForm circulationForm = mainForm.getCirculationForm();
        if(!isShow){
            circulationForm.setFdIsShow("false");
            return;
        }else{
            circulationForm.setFdIsShow("true");
        }
        // Models without editions count as the newest version. Edition models report their own
        // docIsNewVersion flag.
        Boolean isNewVersion = new Boolean(true);
        if (model instanceof ISysEditionMainModel) {
            ISysEditionMainModel sysEditionModel = (ISysEditionMainModel) model;
            isNewVersion = sysEditionModel.getDocIsNewVersion();
        }
        circulationForm.setFdModelId(model.getFdId().toString());
        // The model name stored is the model's class name from ModelUtil, which the circulation
        // records are keyed by alongside the id.
        circulationForm.setFdModelName(ModelUtil.getModelClassName(model));
        circulationForm.setFdIsNewVersion(isNewVersion.toString());
        // The count is shown in parentheses, for example 3 records gives "(3)". At zero,
        // fdCirculationCount is left as it was on the form.
        int count = sysCirculationMainService.getRecordCountByModel(mainModel);
        if(count>0){
            circulationForm.setFdCirculationCount("(" + count + ")");
        }
    }
}
