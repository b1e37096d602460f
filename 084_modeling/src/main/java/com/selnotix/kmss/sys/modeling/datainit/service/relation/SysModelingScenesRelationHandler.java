/*
 * Finds trigger scenes that link the given application or form to behaviors on the other side of
 * it. It returns one ModelingDependBo per scene, holding an edit link and the foreign forms. The
 * query joins each scene to its behaviors and keeps scenes with at least one behavior on the
 * opposite side. The targets are then taken from all of the scene's behaviors, or from the scene's
 * own main form when inverse.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingScenesService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查应用/表单的触发场景是否关联其它应用/表单的触发动作
 */
public class SysModelingScenesRelationHandler implements IModelingRelationHandler {

    private static Logger logger = LoggerFactory.getLogger(SysModelingScenesRelationHandler.class);

    /**
     * Injected through setSysModelingScenesService and read in checkRelated through getService().
     */
    private ISysModelingScenesService sysModelingScenesService;

    public ISysModelingScenesService getService() {
        return this.sysModelingScenesService;
    }

    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
        String appStr = "app".equals(type) ? "fdApplication." : "";
        Set<ModelingDependBo> bos = new HashSet<>();
        try {
            // 触发场景属于本应用/表单（inverse 时不属于）、其触发动作的主表单不属于（inverse 时属于）
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setDistinctType(1);
            // The left join yields one row per linked behavior. Rows where a scene has no behavior
            // are later dropped by the where clause's is-not-null test.
            hqlInfo.setJoinBlock("left join sysModelingScenes.fdBehaviors fdBehaviors");
            // Default case: the scene's main form (or its application, for type "app") equals
            // fdId, and at least one behavior's main form differs from it. Inverse flips both
            // comparisons.
            hqlInfo.setWhereBlock(new StringBuilder("sysModelingScenes.modelMain.").append(appStr).append("fdId").append(inverse ? "<>" : "=").append(":fdId")
                    .append(" and fdBehaviors.modelMain.").append(appStr).append("fdId is not null")
                    .append(" and fdBehaviors.modelMain.").append(appStr).append("fdId ").append(inverse ? "=" : "<>").append(" :fdId1")
                    .toString());
            hqlInfo.setParameter("fdId", fdId);
            hqlInfo.setParameter("fdId1", fdId);
            List<SysModelingScenes> list = getService().findList(hqlInfo);
            if (ArrayUtil.isEmpty(list)) {
                return bos;
            }
            for (SysModelingScenes scenes : list) {
                // This reads every behavior of the scene, not only the ones the query matched, so
                // the filtering below is done again per behavior.
                List<SysModelingBehavior> fdBehaviors = scenes.getFdBehaviors();
                if (ArrayUtil.isEmpty(fdBehaviors)) {
                    continue;
                }
                String url = new StringBuilder("/sys/modeling/base/sysModelingScenes.do?method=edit&fdId=").append(scenes.getFdId()).toString();
                ModelingDependBo bo = new ModelingDependBo(scenes.getFdId(), scenes.getFdName(), "触发场景", url);
                if (!inverse) {
                    for (SysModelingBehavior behavior : fdBehaviors) {
                        // A behavior's main form is added only when DatainitRelationUtil.equals
                        // says it does not match fdId for the type. This leaves out behaviors of
                        // the same scene that sit inside fdId.
                        if (!DatainitRelationUtil.equals(fdId, behavior.getModelMain(), type)) {
                            bo.addDependTarget(behavior.getModelMain(), type);
                        }
                    }
                } else {
                    // When inverse, the scene itself is outside fdId, so its main form is the
                    // single target.
                    bo.addDependTarget(scenes.getModelMain(), type);
                }
                // Scenes left with no targets are skipped.
                if (bo.getDependTargets() != null && !bo.getDependTargets().isEmpty()) {
                    bos.add(bo);
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; the partial set is returned.
            logger.error("检查应用/表单的触发场景是否关联其它应用/表单的触发动作", e);
        }
        return bos;
    }

    public void setSysModelingScenesService(ISysModelingScenesService sysModelingScenesService) {
        this.sysModelingScenesService = sysModelingScenesService;
    }
}
