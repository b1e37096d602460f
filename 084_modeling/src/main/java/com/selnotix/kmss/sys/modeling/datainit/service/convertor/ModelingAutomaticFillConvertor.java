/*
 * Handles the auto-fill records of a modeling application during import and export. The finders
 * select records by application or by model through HQL and rethrow query errors. Before a form
 * becomes a model, beforeFormToModel drops filler ids that name no existing organisation element.
 * It then remaps the flow id through the import's id-replacement map and calls the base convertor,
 * so both edits are in place before base conversion.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutomaticFillForm;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ModelingAutomaticFillConvertor extends ModelingFormBaseConvertor{
    /**
     * Injected through the setter and returned by getService for both finder queries.
     */
    private IModelingAutomaticFillService modelingAutomaticFillService;
    /**
     * Looked up lazily from the Spring bean sysOrgElementService on first use; judgeIsExistAdress
     * reaches the organisation DAO through it.
     */
    private ISysOrgElementService elementService;

    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }

    public void setModelingAutomaticFillService(IModelingAutomaticFillService modelingAutomaticFillService) {
        this.modelingAutomaticFillService = modelingAutomaticFillService;
    }

    @Override
    public IModelingAutomaticFillService getService() {
        return this.modelingAutomaticFillService;
    }

    public ISysOrgElementService getElementService(){
        if(this.elementService == null){
            this.elementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
        }
        return this.elementService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        // If the query fails, the error is logged and rethrown, so "no rows" and "failed" stay
        // distinct for callers.
        List<? extends IBaseModel> findList = Collections.emptyList();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            // Joins through fdModel.fdApplication, so every auto-fill record of every model in the
            // application is returned.
            hqlInfo.setWhereBlock("modelingAutomaticFill.fdModel.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            findList = getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("查询自动填报出错", e);
            throw new RuntimeException(e);
        }
        return findList;
    }

    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        // Same query narrowed to one model via fdModel.fdId; failures are logged and rethrown as
        // RuntimeException just as in findByAppId.
        List<? extends IBaseModel> findList = Collections.emptyList();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("modelingAutomaticFill.fdModel.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            findList = getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("查询自动填报出错", e);
            throw new RuntimeException(e);
        }
        return findList;
    }



    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        ModelingAutomaticFillForm form = (ModelingAutomaticFillForm)importContext.getForm();
        //处理fdFillerIds字段
        String fdFillerIds = form.getFdFillerIds();
        // Each semicolon-separated filler id is kept, in its original order, only if an
        // organisation element with that id exists; for example "u1;u2;u3" with u2 missing becomes
        // "u1;u3". Each id costs one existence query.
        if(StringUtil.isNotNull(fdFillerIds)){
            List<String> oldFillerIdList = Arrays.asList(fdFillerIds.split(";"));
            List<String> newFillerIdList = new ArrayList<>();
            for (int i = 0 ; i < oldFillerIdList.size(); i++){
                String addressId = oldFillerIdList.get(i);
                if (judgeIsExistAdress(addressId)){
                    newFillerIdList.add(addressId);
                }
            }
            String newFillerIds = StringUtil.join(newFillerIdList, ";");
            form.setFdFillerIds(newFillerIds);
        }
        //处理流程级联id
        this.replaceFlowId(importContext.getProcessRuntime().getIdReplace(), form);

        Boolean sameSystem = importContext.getProcessRuntime().getSameSystem();
        if (importContext.getStrategy() == 4) {
            sameSystem.booleanValue();
        }
        super.beforeFormToModel(importContext);
    }

    /**
     * Asks the organisation DAO whether a SysOrgElement row with this id exists. A missing id
     * returns false and is logged at debug level, while DAO exceptions propagate out of
     * beforeFormToModel.
     */
    private boolean judgeIsExistAdress(String fdId) throws Exception{
        boolean isExist = getElementService().getBaseDao().isExist("com.selnotix.kmss.sys.organization.model.SysOrgElement", fdId);
        if (!isExist) {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("捕捉到不存在的用户 置空处理 id=\t").append(fdId).toString());
            }
            return false;
        }
        return true;
    }

    private void replaceFlowId(ValueSetMap<String, String> idReplace, ModelingAutomaticFillForm form) {

        String fdFlowId = form.getFdFlowId();
        // Only a non-blank fdFlowId that has an entry in the import's replacement map is swapped;
        // otherwise the exported id is kept.
        if (StringUtil.isNotNull(fdFlowId) && idReplace.containsKey(fdFlowId)) {
            form.setFdFlowId(idReplace.get(fdFlowId));
            if(logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("【导入表单】ModelingAutomaticFill(").append(form.getFdId()).append(")配置信息的fdFlowId字段把fdFlowId从\"").append(fdFlowId)
                    .append("\"变更为\"").append(idReplace.get(fdFlowId)).append("\"").toString());
            }
        }

    }
}
