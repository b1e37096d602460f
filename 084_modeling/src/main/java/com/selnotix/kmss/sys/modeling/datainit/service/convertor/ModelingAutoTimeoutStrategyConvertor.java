/*
 * Handles the auto timeout strategy records of a modeling application during import and export.
 * The two finder methods build HQL where-blocks that select strategies by application id or by
 * model id, using the service injected through the setter. On import, beforeFormToModel takes the
 * form from the ImportContext and swaps its fdAutomaticFillId for the new id recorded in the run's
 * id-replacement map. Only then does it hand the context to the base convertor.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutoTimeoutStrategyForm;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutoTimeoutStrategyService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;

public class ModelingAutoTimeoutStrategyConvertor extends ModelingFormBaseConvertor {


    /**
     * Injected through the setter below and returned by getService, which both finder queries go
     * through; it stays null until the setter is called.
     */
    private IModelingAutoTimeoutStrategyService modelingAutoTimeoutStrategyService;
    /**
     * Filled lazily by getElementService on the first call from the Spring bean named
     * sysOrgElementService, and reused on later calls.
     */
    private ISysOrgElementService elementService;


    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }

    public void setModelingAutoTimeoutStrategyService(IModelingAutoTimeoutStrategyService modelingAutoTimeoutStrategyService) {
        this.modelingAutoTimeoutStrategyService = modelingAutoTimeoutStrategyService;
    }

    @Override
    public IModelingAutoTimeoutStrategyService getService() {
        return this.modelingAutoTimeoutStrategyService;
    }

    public ISysOrgElementService getElementService(){
        if(this.elementService == null){
            this.elementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
        }
        return this.elementService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        // Starts as the empty list, so a query that fails (its exception is only logged) also
        // returns no rows, and callers cannot tell that apart from a query with no matches.
        List<? extends IBaseModel> findList = Collections.emptyList();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // The where-block reaches the application through the strategy's modelMain, so it
            // matches the strategies of every model in that application.
            hqlInfo.setWhereBlock("modelingAutoTimeoutStrategy.modelMain.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            findList = getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("查询超时策略出错", e);
        }
        return findList;
    }

    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        List<? extends IBaseModel> findList = Collections.emptyList();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // Same query narrowed to one model through modelMain.fdId, with the same
            // log-and-return-empty handling of failures.
            hqlInfo.setWhereBlock("modelingAutoTimeoutStrategy.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            findList = getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("查询超时策略出错", e);
        }
        return findList;
    }



    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        // The remap runs before the base conversion so the form already holds the new id when it
        // is turned into a model.
        ModelingAutoTimeoutStrategyForm form = (ModelingAutoTimeoutStrategyForm)importContext.getForm();
        //处理fdAutomaticFillId字段
        this.replaceAutoMaticFillId(importContext.getProcessRuntime().getIdReplace(), form);
        super.beforeFormToModel(importContext);
    }

    private void replaceAutoMaticFillId(ValueSetMap<String, String> idReplace, ModelingAutoTimeoutStrategyForm form) {

        String fdFdAutomaticFillId = form.getFdAutomaticFillId();
        // Ids that are blank or have no entry in the replacement map are left untouched; with a
        // map of A to B, fdAutomaticFillId A becomes B while C stays C.
        if (StringUtil.isNotNull(fdFdAutomaticFillId) && idReplace.containsKey(fdFdAutomaticFillId)) {
            form.setFdAutomaticFillId(idReplace.get(fdFdAutomaticFillId));
            if(logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("【导入表单】ModelingAutoTimeoutStrategyForm(").append(form.getFdId()).append(")配置信息的fdFdAutomaticFillId字段把fdFdAutomaticFillId从\"")
                    .append(fdFdAutomaticFillId).append("\"变更为\"").append(idReplace.get(fdFdAutomaticFillId)).append("\"").toString());
            }
        }

    }
}
