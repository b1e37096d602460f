/*
 * Converts scene-modeling records for data-init copy, import and export. Records are found by
 * application or by form model through HQL on the injected scenes service, and query failures give
 * an empty list. When the import replaces ids, the keys of the scene's extension JSON are remapped
 * to their new ids through the runtime's id-replacement map before the superclass converts the
 * form. Scene data is skipped under strategy 4 across systems. Dependency checks go to the
 * injected relation handler.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingScenesForm;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingScenesService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

public class SysModelingScenesConvertor extends ModelingFormBaseConvertor {

    private ISysModelingScenesService sysModelingScenesService;
    
    private IModelingRelationHandler relationHandler;
    
    @Override
    public boolean isCopyConvertor() {
        return true;
    }

    @Override
    public boolean isImportAndExportConvertor() {
        return true;
    }
    @Override
    public ISysModelingScenesService getService() {
        return sysModelingScenesService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            HQLInfo hqlInfo =new HQLInfo();
            // The alias sysModelingScenes is navigated through modelMain to its application, and
            // the id is bound as a named parameter.
            hqlInfo.setWhereBlock("sysModelingScenes.modelMain.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
            return Collections.emptyList();  
        }
    }

    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        // 2、根据表单模型查询场景建模表单数据
        try {
            HQLInfo hqlInfo =new HQLInfo();
            hqlInfo.setWhereBlock("sysModelingScenes.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("",e);
            return Collections.emptyList();
        }
    }
    
    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {
        // 场景模型扩展字段修复
        if(importContext.isReplaceId()) {
            ValueSetMap<String, String> idReplace = importContext.getProcessRuntime().getIdReplace();
            SysModelingScenesForm form = (SysModelingScenesForm) importContext.getForm();
            String fdExtension = form.getFdExtension();
            if(StringUtil.isNotNull(fdExtension)) {
                JSONObject json = JSONObject.fromObject(fdExtension);
                JSONObject newJson = new JSONObject();
                Set<String> keys = json.keySet();
                // The extension is rebuilt with replaced keys, and any key with no entry in
                // idReplace is dropped. Example: {"a":1,"b":2} with a mapped to c becomes {"c":1}.
                for(String id : keys){
                    if(idReplace.containsKey(id)) {
                        String newId = idReplace.get(id);
                        newJson.put(newId, json.get(id));
                    }
                }
                // A non-empty extension whose keys all lack replacements ends up as "{}".
                form.setFdExtension(newJson.toString());
            }
        }
        // The superclass conversion always runs, and it runs after the extension rewrite so it
        // works on the remapped form.
        super.beforeFormToModel(importContext);
    }
    
    @Override
    public boolean isIgnoreImport(ImportContext importContext) {
        //策略为4且不是同系统时，导入时忽略场景建模数据
        Boolean sameSystem = importContext.getProcessRuntime().getSameSystem();
        // Under strategy 4 the sameSystem flag decides, and scene data from another system is not
        // imported.
        if(importContext.getStrategy() == 4 && !sameSystem) {
            return true;
        }
        return false;
    }
    
    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse,
            String type) {
        // The check is delegated unchanged to the relation handler. The first argument is passed
        // on as given, whatever id it holds.
        return relationHandler.checkRelated(fdId, inverse, type);
    }

    public void setSysModelingScenesService(
            ISysModelingScenesService sysModelingScenesService) {
        this.sysModelingScenesService = sysModelingScenesService;
    }

    public void setRelationHandler(IModelingRelationHandler relationHandler) {
        this.relationHandler = relationHandler;
    }

}
