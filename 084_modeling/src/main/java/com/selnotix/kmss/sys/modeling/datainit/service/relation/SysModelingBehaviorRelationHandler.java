/*
 * Finds trigger actions (behaviors) that tie the given application or form to other ones. It
 * returns one ModelingDependBo per behavior, each holding an edit link and the forms the behavior
 * depends on. checkRelated runs two passes that add to the same result set. The first pass queries
 * behaviors by their main, target and pre forms. The second pass picks behaviors that list
 * pre-query form ids, looks up those forms one behavior at a time, and merges each hit into a
 * matching first-pass entry instead of adding it twice. With inverse set, the inside and outside
 * sides swap, and the outside main form becomes the recorded target.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查应用/表单的触发动作是否与其它应用/表单的功能有关联
 */
public class SysModelingBehaviorRelationHandler implements IModelingRelationHandler {

    private static Logger logger = LoggerFactory.getLogger(SysModelingBehaviorRelationHandler.class);

    /**
     * Injected through setSysModelingBehaviorService and read through getService(). It must be set
     * before checkRelated runs, because the second query reads the field directly.
     */
    private ISysModelingBehaviorService sysModelingBehaviorService;

    /**
     * Stays null until getModelingAppModelService() first fills it from Spring, so code should
     * read it only through that getter.
     */
    protected IModelingAppModelService modelingAppModelService;

    public ISysModelingBehaviorService getService() {
        return this.sysModelingBehaviorService;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
        // Prefix that moves each comparison from the form's own id to its application's id. For
        // type "app", "modelMain." + appStr + "fdId" becomes "modelMain.fdApplication.fdId"; for
        // any other type it stays "modelMain.fdId".
        String appStr = "app".equals(type) ? "fdApplication." : "";
        Set<ModelingDependBo> bos = new HashSet<>();
        try {
            // 主表单属于本应用/表单（inverse 时不属于），目标表单或前置表单至少有一个不属于（inverse 时属于）
            HQLInfo hqlInfo = new HQLInfo();
            if ("app".equals(type)) {
                // The pre form uses LEFT JOINs because a behavior may have no pre form; an INNER
                // JOIN would drop those behaviors even when their target alone qualifies.
                hqlInfo.setJoinBlock(new StringBuilder(" INNER JOIN ModelingAppModel modelingap1_ ON sysModelingBehavior.modelMain.fdId = modelingap1_.fdId")
                        .append(" INNER JOIN ModelingAppModel modelingap2_ ON sysModelingBehavior.modelTarget.fdId = modelingap2_.fdId")
                        .append(" LEFT JOIN ModelingAppModel modelingap5_ ON sysModelingBehavior.modelPre.fdId = modelingap5_.fdId")
                        .append(" INNER JOIN ModelingApplication modelingap3_ ON modelingap1_.").append(appStr).append("fdId = modelingap3_.fdId ")
                        .append(" INNER JOIN ModelingApplication modelingap4_ ON modelingap2_.").append(appStr).append("fdId = modelingap4_.fdId ")
                        .append(" LEFT JOIN ModelingApplication modelingap6_ ON modelingap5_.").append(appStr).append("fdId = modelingap6_.fdId ")
                        .toString());
                // For the default case, the main form's application must equal fdId, and the
                // target's or the pre form's application must differ from it. The IS NOT NULL
                // tests stop rows with no pre form from matching through the second branch.
                hqlInfo.setWhereBlock(new StringBuilder(" modelingap3_.fdId ").append(inverse ? "<>" : "=").append(":fdId")
                        .append(" AND ((modelingap4_.fdId IS NOT NULL ").append(" AND modelingap4_.fdId ").append(inverse ? "=" : "<>").append(" :fdId1)")
                        .append(" OR (modelingap6_.fdId IS NOT NULL ").append(" AND modelingap6_.fdId ").append(inverse ? "=" : "<>").append(" :fdId1))")
                        .toString());
            } else {
                hqlInfo.setJoinBlock(" INNER JOIN ModelingAppModel modelingap1_ ON sysModelingBehavior.modelMain.fdId = modelingap1_.fdId"
                        + " INNER JOIN ModelingAppModel modelingap2_ ON sysModelingBehavior.modelTarget.fdId = modelingap2_.fdId"
                        + " LEFT JOIN ModelingAppModel modelingap3_ ON sysModelingBehavior.modelPre.fdId = modelingap3_.fdId"
                );
                // Same rule as the application branch, but the form ids are compared directly, so
                // no ModelingApplication joins are needed.
                hqlInfo.setWhereBlock(new StringBuilder(" modelingap1_.fdId ").append(inverse ? "<>" : "=").append(":fdId")
                        .append(" AND ((( modelingap2_.fdId IS NOT NULL ) ").append(" AND modelingap2_.fdId ").append(inverse ? "=" : "<>").append(" :fdId1)")
                        .append(" OR (( modelingap3_.fdId IS NOT NULL ) ").append(" AND modelingap3_.fdId ").append(inverse ? "=" : "<>").append(" :fdId1))")
                        .toString());
            }
            // The same id is bound under two names, once for the main-form side and once for the
            // target/pre side of the where clause.
            hqlInfo.setParameter("fdId", fdId);
            hqlInfo.setParameter("fdId1", fdId);
            List<SysModelingBehavior> list = getService().findList(hqlInfo);
            if (!ArrayUtil.isEmpty(list)) {
                for (SysModelingBehavior behavior : list) {
                    // Records the form on the other side of the boundary: the target normally, or
                    // the main form when inverse, since in that case the main form is the outside
                    // one.
                    ModelingAppModel appModel = behavior.getModelTarget();
                    if (inverse) {
                        appModel = behavior.getModelMain();
                    }
                    String url = new StringBuilder("/sys/modeling/base/sysModelingBehavior.do?method=edit&fdId=").append(behavior.getFdId()).toString();
                    ModelingDependBo bo = new ModelingDependBo(behavior.getFdId(), behavior.getFdName(), "触发动作", url);
                    bo.addDependTarget(appModel, type);
                    // The pre form is added as a second target only when it exists and differs
                    // from the first target. When inverse, both variables hold the main form, so
                    // only one target is added.
                    ModelingAppModel modelingAppModel = behavior.getModelPre();
                    if(inverse){
                        modelingAppModel = behavior.getModelMain();
                    }
                    if(appModel!=null && modelingAppModel!=null && !appModel.equals(modelingAppModel)){
                        bo.addDependTarget(modelingAppModel, type);
                    }
                    bos.add(bo);
                }
            }


            /**
            * 查找配置了前置查询表单的触发动作,与上面已收集的相同触发动作合并,不重复添加
            */
            hqlInfo = new HQLInfo();
            // The main form must be inside fdId (outside when inverse), compared the same way as
            // above for the given type. Only behaviors with a non-empty fdPreQueryModelIds are
            // returned.
            hqlInfo.setJoinBlock(" inner join sysModelingBehavior.modelMain modelMain");
            // Excludes both null and empty fdPreQueryModelIds, so every behavior passed to the
            // loop below has a string to split.
            hqlInfo.setWhereBlock(" modelMain." + appStr + "fdId" + (inverse ? "<>" : "=") + ":fdId and sysModelingBehavior.fdPreQueryModelIds is not null and sysModelingBehavior.fdPreQueryModelIds<>''");
            hqlInfo.setParameter("fdId",fdId);
            List<SysModelingBehavior> sysModelingBehaviorList = sysModelingBehaviorService.findList(hqlInfo);/*
            * 构建一个查询条件,fdPreQueryModelIds的存在的id必须存在于由本应用或者非本应用构建的表单关系中
            * 然后比对存在的ids,只需要有一个满足在其中即可
            * */
            if(sysModelingBehaviorList!=null&&!sysModelingBehaviorList.isEmpty()){
                // Each entry pairs a behavior (key "behavior") with its matching forms (key
                // "modelingAppModelList"). The entries are merged into bos only after all the
                // lookups finish.
                List<Map<String,Object>> listMap = new ArrayList<>();
                // Pre-query forms count when they are outside fdId, or inside fdId when
                // inverse.
                String whereBlock = " modelingAppModel." + appStr + "fdId"+(inverse?"=":"<>") + " :fdId";
                for(SysModelingBehavior behavior:sysModelingBehaviorList){
                    String fdPreQueryModelIds = behavior.getFdPreQueryModelIds();
                    // Splits on commas without trimming. For example, "a,b" gives the ids a and b.
                    String[] ids = fdPreQueryModelIds.split(",");
                    hqlInfo = new HQLInfo();
                    // Joins the side condition with an IN test over this behavior's ids. For
                    // example, with ids a and b, type "form" and no inverse, this keeps forms a or
                    // b whose id differs from fdId.
                    String behaviorWhereBlock = StringUtil.linkString(whereBlock," and ",HQLUtil.buildLogicIN("modelingAppModel.fdId",Arrays.asList(ids)));
                    hqlInfo.setWhereBlock(behaviorWhereBlock);
                    hqlInfo.setParameter("fdId",fdId);
                    // Runs one lookup per behavior. Behaviors whose listed forms all fall on the
                    // wrong side get no entry.
                    List<ModelingAppModel> modelingAppModelList = getModelingAppModelService().findList(hqlInfo);
                    if(modelingAppModelList!=null&&!modelingAppModelList.isEmpty()){
                        /*
                        * 存在满足条件的表单时,先收集数据,再统一添加关系
                        * */
                        Map<String,Object> map = new HashMap<>();
                        map.put("behavior",behavior);
                        map.put("modelingAppModelList",modelingAppModelList);
                        listMap.add(map);
                    }
                }
                if(!listMap.isEmpty()){
                    for(int i = 0;i<listMap.size();i++){
                        Map<String,Object> map = listMap.get(i);
                        SysModelingBehavior behavior = (SysModelingBehavior) map.get("behavior");
                        String url = new StringBuilder("/sys/modeling/base/sysModelingBehavior.do?method=edit&fdId=").append(behavior.getFdId()).toString();
                        ModelingDependBo bo = new ModelingDependBo(behavior.getFdId(), behavior.getFdName(), "触发动作", url);
                        // Scans bos with ModelingDependBo.equals to find an entry already built
                        // for this behavior. If one is found, the new targets are added to that
                        // entry, so the set keeps a single entry per behavior.
                        Iterator<ModelingDependBo> iterator = bos.iterator();
                        boolean isExists = false;
                        while (iterator.hasNext()){
                            ModelingDependBo dependBo = iterator.next();
                            if (dependBo.equals(bo)){
                                bo = dependBo;
                                isExists = true;
                                break;
                            }
                        }
                        // Not inverse: every matched pre-query form becomes a target. Inverse: the
                        // behavior's main form, which lies outside fdId here, is the target
                        // instead.
                        if(!inverse){
                            List<ModelingAppModel> modelingAppModelList = (List<ModelingAppModel>) map.get("modelingAppModelList");
                            for(ModelingAppModel modelModel:modelingAppModelList){
                                bo.addDependTarget(modelModel,type);
                            }
                        }else {
                            ModelingAppModel appModel = behavior.getModelMain();
                            bo.addDependTarget(appModel,type);
                        }
                        // A first-pass entry is already in bos and has been updated in place, so
                        // only new entries are added.
                        if(!isExists){
                            bos.add(bo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and not rethrown, so the caller gets whatever entries were
            // collected before the error.
            logger.error("检查应用/表单的触发动作是否与其它应用/表单的功能有关联", e);
        }
        return bos;
    }

    public void setSysModelingBehaviorService(ISysModelingBehaviorService sysModelingBehaviorService) {
        this.sysModelingBehaviorService = sysModelingBehaviorService;
    }

    /**
     * Fetches the "modelingAppModelService" bean from Spring on the first call and caches it in
     * the field for later calls.
     */
    public IModelingAppModelService getModelingAppModelService() {
        if(modelingAppModelService==null){
            modelingAppModelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
        }
        return modelingAppModelService;
    }
}
