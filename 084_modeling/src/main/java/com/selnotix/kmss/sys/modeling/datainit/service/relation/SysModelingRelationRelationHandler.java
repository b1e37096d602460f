/*
 * Finds relations (SysModelingRelation) whose main form and passive form lie on opposite sides of
 * the given application or form. It returns one ModelingDependBo per relation, holding an edit
 * link and the single form on the far side. By default the main form must be inside fdId and the
 * passive form outside; inverse swaps those tests. The records are built straight from the query
 * rows.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查应用/表单的关联关系是否与其他应用/表单进行了关联
 */
public class SysModelingRelationRelationHandler implements IModelingRelationHandler {

    private static Logger logger = LoggerFactory.getLogger(SysModelingRelationRelationHandler.class);

    /**
     * Injected through setSysModelingRelationService and used by checkRelated through
     * getService().
     */
    private ISysModelingRelationService sysModelingRelationService;

    public ISysModelingRelationService getService() {
        return this.sysModelingRelationService;
    }

    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
        // Selects whether the joins use the form's fdApplication.fdId (type "app") or the form's
        // own fdId.
        String appStr = "app".equals(type) ? "fdApplication." : "";
        Set<ModelingDependBo> bos = new HashSet<>();
        try {

            // 关联关系的主表单属于本应用/表单（inverse 时不属于）、被关联表单不属于（inverse 时属于）
            HQLInfo hqlInfo = new HQLInfo();
            if ("app".equals(type)) {
                hqlInfo.setJoinBlock(new StringBuilder(" INNER JOIN ModelingAppModel modelingap1_ ON sysModelingRelation.modelMain.fdId = modelingap1_.fdId")
                        .append(" INNER JOIN ModelingAppModel modelingap2_ ON sysModelingRelation.modelPassive.fdId = modelingap2_.fdId")
                        .append(" INNER JOIN ModelingApplication modelingap3_ ON modelingap1_.").append(appStr).append("fdId = modelingap3_.fdId ")
                        .append(" INNER JOIN ModelingApplication modelingap4_ ON modelingap2_.").append(appStr).append("fdId = modelingap4_.fdId ")
                        .toString());
                // Default case: the main form's application equals fdAppId and the passive form's
                // application differs. Inverse flips both comparisons.
                hqlInfo.setWhereBlock(new StringBuilder(" modelingap3_.fdId ").append(inverse ? "<>" : "=").append(":fdAppId")
                        .append(" AND ( modelingap4_.fdId IS NOT NULL ) ").append(" AND modelingap4_.fdId ").append(inverse ? "=" : "<>").append(" :fdAppId1")
                        .toString());
            } else {
                hqlInfo.setJoinBlock(" INNER JOIN ModelingAppModel modelingap1_ ON sysModelingRelation.modelMain.fdId = modelingap1_.fdId"
                        + " INNER JOIN ModelingAppModel modelingap2_ ON sysModelingRelation.modelPassive.fdId = modelingap2_.fdId"
                );
                // The form-level variant compares modelMain and modelPassive ids directly, with no
                // application joins.
                hqlInfo.setWhereBlock(new StringBuilder(" modelingap1_.fdId ").append(inverse ? "<>" : "=").append(":fdAppId")
                        .append(" AND ( modelingap2_.fdId IS NOT NULL ) ").append(" AND modelingap2_.fdId ").append(inverse ? "=" : "<>").append(" :fdAppId1")
                        .toString());
            }
            // The parameters are named fdAppId for both types, and both are bound to the same
            // fdId.
            hqlInfo.setParameter("fdAppId", fdId);
            hqlInfo.setParameter("fdAppId1", fdId);
            List<SysModelingRelation> list = getService().findList(hqlInfo);
            if (ArrayUtil.isEmpty(list)) {
                return bos;
            }
            for (SysModelingRelation relation : list) {
                // The recorded target is the passive form normally, or the main form when inverse,
                // which is always the side outside fdId.
                ModelingAppModel appModel = relation.getModelPassive();
                if (inverse) {
                    appModel = relation.getModelMain();
                }
                String url = new StringBuilder("/sys/modeling/base/sysModelingRelation.do?method=edit&fdId=").append(relation.getFdId()).toString();
                ModelingDependBo bo = new ModelingDependBo(relation.getFdId(), relation.getFdName(), "关联关系", url);
                // No empty-target check is made here: every matched relation is added with exactly
                // one target.
                bo.addDependTarget(appModel, type);
                bos.add(bo);
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown, and the collected set is still returned.
            logger.error("检查应用/表单的关联关系是否与其他应用/表单进行了关联", e);
        }
        return bos;
    }

    public void setSysModelingRelationService(ISysModelingRelationService sysModelingRelationService) {
        this.sysModelingRelationService = sysModelingRelationService;
    }
}
