/*
 * Converts relation-modeling records for data-init copy, import and export. Records are found by
 * application or by form model through HQL queries on the injected relation service, and a failed
 * query yields an empty list. On export two display fields are left out. On import a record is
 * skipped under strategy 4 across systems and is not added when it has no passive model. Before
 * form-to-model conversion, related models are checked and filter-condition entries that point at
 * organization elements no longer in the database have their expression blanked. Dependency checks
 * go to the injected relation handler, so both setters must run before use.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingRelationForm;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysModelingRelationConvertor extends ModelingFormBaseConvertor{

    private ISysModelingRelationService sysModelingRelationService;
    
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
    public ISysModelingRelationService getService() {
        return sysModelingRelationService;
    }

    @Override
    public List<? extends IBaseModel> findByAppId(String fdAppId) {
        try {
            HQLInfo hqlInfo =new HQLInfo();
            // The where block navigates from the alias sysModelingRelation through modelMain to
            // its application, and the id is bound as a named parameter rather than concatenated
            // into the HQL.
            hqlInfo.setWhereBlock("sysModelingRelation.modelMain.fdApplication.fdId=:fdAppId");
            hqlInfo.setParameter("fdAppId", fdAppId);
            return getService().findList(hqlInfo);
        } catch(Exception e) {
            logger.error(e.getMessage(), e);
            // Any query failure is logged and turns into an empty immutable list, so callers
            // cannot tell "no records" from "query failed" and must not add to the result.
            return Collections.emptyList();  
        }
    }
    
    @Override
    public List<? extends IBaseModel> findByModelId(String fdModelId) {
        // 2、根据表单模型查询关系建模表单数据
        try {
            HQLInfo hqlInfo =new HQLInfo();
            hqlInfo.setWhereBlock("sysModelingRelation.modelMain.fdId=:fdModelId");
            hqlInfo.setParameter("fdModelId", fdModelId);
            return getService().findList(hqlInfo);
        } catch (Exception e) {
            logger.error("",e);
            return Collections.emptyList();
        }
    }
    
    @Override
    public Set<String> buildExportIgnoreFileds() {
        // 显示设置和 联动
        Set<String> ignoreFileds = super.buildExportIgnoreFileds();
        // These names are added to the set returned by the superclass, so the inherited ignore
        // fields are kept and these two are excluded as well.
        ignoreFileds.add("listThroughType");
        ignoreFileds.add("throughViewType");
        return ignoreFileds;
    }
    
    /**
     * 被动模型为空时不新增
     * @see com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor#isAdd(com.selnotix.kmss.sys.modeling.datainit.model.ImportContext)
     */
    @Override
    public boolean isAdd(ImportContext importContext) {
        SysModelingRelation sysModelingRelation = (SysModelingRelation) importContext.getModel();
        // A relation without a passive model is never added as a new record on import.
        if (sysModelingRelation.getModelPassive()==null){
            return false;
        }else{
            return true;
        }
    }
    
    @Override
    public void beforeFormToModel(ImportContext importContext) throws Exception {

        SysModelingRelationForm form = (SysModelingRelationForm) importContext.getForm();
            // The raw filter-condition JSON is read before the related-model check, and it is the
            // text parsed below whatever that check does to the form.
            String oldInWhere = form.getFdInWhere();
            /**
             * 检查关系建模依赖的模型是否存在
             */
            DatainitRelationUtil.checkNotFoundRelatedModel(importContext.getForm(), importContext,getService());
             //修复 筛选条件 地址本选项
            try {
                // Parsing, the element casts and the organization lookups all sit inside this try,
                // so any failure is logged only at debug level and the form keeps its original
                // filter text.
                JSONArray where = JSONArray.fromObject(oldInWhere);
                if (where.isEmpty()) {
                    // An empty condition array returns early, and the form's text is left exactly
                    // as imported.
                    return;
                }
                JSONArray newJson = new JSONArray();
                Iterator it = where.iterator();
                while (it.hasNext()) {
                    // Each element must be a JSON object. A non-object throws before setFdInWhere
                    // runs, so the rewrite is all-or-nothing.
                    JSONObject item = (JSONObject) it.next();
                    jugdeItemAddressExist(item);
                    newJson.add(item);
                }
                
                // The rebuilt array holds the same items in the same order, with only blanked
                // expressions differing from the input.
                form.setFdInWhere(newJson.toString());
               
            } catch (Exception e) {
                if(logger.isDebugEnabled()){
                    logger.debug("关系大字段映射失败，error msg" + e.getMessage() + "\nSysModelingRelationForm.id="
                            + form.getFdId() + "\nerror Date:" + oldInWhere);
                }
                
            }
    }
    
    @Override
    public boolean isIgnoreImport(ImportContext importContext) {
        //策略为4且不是同系统时，导入时忽略关系数据
        Boolean sameSystem = importContext.getProcessRuntime().getSameSystem();
        // Strategy 4 skips relation data only when the source is another system. The sameSystem
        // flag is read only when the strategy is 4, because the && short-circuits.
        if(importContext.getStrategy() == 4&&!sameSystem) {
            return true;
        }
        return false;
    }
    
    /**
     * 当地址本选项是组织架构类型时，判定其中的用户是否还存在，不存在则置空
     */
    private void jugdeItemAddressExist(JSONObject item) throws Exception {
        // Each guard returns silently when a key is missing. An entry is changed only when its
        // name type names a class in the organization model package, its type value is "1" and its
        // expression has a value.
        if (!item.containsKey("name")) {
            return;
        }
        // getJSONObject throws if "name" is present but not an object, and the caller's catch then
        // abandons the whole rewrite.
        JSONObject name = item.getJSONObject("name");
        if (name.containsKey("type")
                && name.getString("type").contains("com.selnotix.kmss.sys.organization.model")) {
            if (!item.containsKey("type")) {
                return;

            }
            JSONObject type = item.getJSONObject("type");
            if (!type.containsKey("value") || !"1".equals(type.getString("value"))) {
                return;
            }
            if (!item.containsKey("expression")) {
                return;
            }
            JSONObject expression = item.getJSONObject("expression");
            if (!expression.containsKey("value")) {
                return;
            }
            String value = expression.getString("value");
            // The expression value is taken as one SysOrgElement id and checked through the
            // relation service's base DAO.
            boolean isExist = getService().getBaseDao()
                    .isExist("com.selnotix.kmss.sys.organization.model.SysOrgElement", value);
            if (!isExist) {
                if(logger.isDebugEnabled()){
                    logger.debug("捕捉到不存在的用户 置空处理 id=\t"+value);
                    logger.debug(item.toString());
                }
                // 不存在 则置空处理
                expression.put("text", "");
                expression.put("value", "");
                item.put("expression", expression);

            }
        }

    }

    @Override
    public Set<ModelingDependBo> checkRelated(String fdAppId, boolean inverse,
            String type) {
        // The dependency check is passed straight to the relation handler with the same arguments,
        // so a handler must be injected before this is called.
        return relationHandler.checkRelated(fdAppId, inverse, type);
    }

    public void setSysModelingRelationService(
            ISysModelingRelationService sysModelingRelationService) {
        this.sysModelingRelationService = sysModelingRelationService;
    }

    public void setRelationHandler(IModelingRelationHandler relationHandler) {
        this.relationHandler = relationHandler;
    }
}
