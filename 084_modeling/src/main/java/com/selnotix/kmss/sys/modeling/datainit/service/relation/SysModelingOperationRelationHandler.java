/*
 * Finds business operations that link the given application or form to other ones. It returns one
 * ModelingDependBo per operation, with an edit link and the foreign forms involved. The query
 * picks operations whose main form is inside fdId and whose view form is outside; inverse swaps
 * the two sides. The targets then come from the operation's scene, behavior and view forms, or
 * from its main form when inverse.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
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
 * 检查应用/表单的业务操作是否与其它应用/表单的功能有关联
 */
public class SysModelingOperationRelationHandler implements IModelingRelationHandler {

    private static Logger logger = LoggerFactory.getLogger(SysModelingOperationRelationHandler.class);

    /**
     * Injected through setSysModelingOperationService. checkRelated reads it through getService().
     */
    private ISysModelingOperationService sysModelingOperationService;

    public ISysModelingOperationService getService() {
        return this.sysModelingOperationService;
    }

    @Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
        // For type "app", appStr makes the joins compare owning application ids; for any other
        // type, the form ids are compared directly.
        String appStr = "app".equals(type) ? "fdApplication." : "";
        Set<ModelingDependBo> bos = new HashSet<>();
        try {
            // 业务操作的主表单属于本应用/表单（inverse 时不属于）、视图表单不属于（inverse 时属于）
            HQLInfo hqlInfo = new HQLInfo();
            if ("app".equals(type)) {
                hqlInfo.setJoinBlock(new StringBuilder(" INNER JOIN ModelingAppModel modelingap1_ ON sysModelingOperation.modelMain.fdId = modelingap1_.fdId")
                        .append(" INNER JOIN ModelingAppModel modelingap2_ ON sysModelingOperation.viewModel.fdId = modelingap2_.fdId")
                        .append(" INNER JOIN ModelingApplication modelingap3_ ON modelingap1_.").append(appStr).append("fdId = modelingap3_.fdId ")
                        .append(" INNER JOIN ModelingApplication modelingap4_ ON modelingap2_.").append(appStr).append("fdId = modelingap4_.fdId ")
                        .toString());
                // Default case: the main form's application equals fdId and the view form's
                // application differs. Inverse flips both comparisons.
                hqlInfo.setWhereBlock(new StringBuilder(" modelingap3_.fdId ").append(inverse ? "<>" : "=").append(":fdId")
                        .append(" AND ( modelingap4_.fdId IS NOT NULL ) ").append(" AND modelingap4_.fdId ").append(inverse ? "=" : "<>").append(" :fdId1")
                        .toString());
            } else {
                hqlInfo.setJoinBlock(" INNER JOIN ModelingAppModel modelingap1_ ON sysModelingOperation.modelMain.fdId = modelingap1_.fdId"
                        + " INNER JOIN ModelingAppModel modelingap2_ ON sysModelingOperation.viewModel.fdId = modelingap2_.fdId"
                );
                hqlInfo.setWhereBlock(new StringBuilder(" modelingap1_.fdId ").append(inverse ? "<>" : "=").append(":fdId")
                        .append(" AND ( modelingap2_.fdId IS NOT NULL ) ").append(" AND modelingap2_.fdId ").append(inverse ? "=" : "<>").append(" :fdId1")
                        .toString());
            }
            // The same id is bound twice, once for the main-form test and once for the view-form
            // test.
            hqlInfo.setParameter("fdId", fdId);
            hqlInfo.setParameter("fdId1", fdId);
            List<SysModelingOperation> list = getService().findList(hqlInfo);
            // Returns the empty set at once when no operation matches.
            if (ArrayUtil.isEmpty(list)) {
                return bos;
            }
            for (SysModelingOperation operation : list) {
                String url = new StringBuilder("/sys/modeling/base/sysModelingOperation.do?method=edit&fdId=").append(operation.getFdId()).toString();
                ModelingDependBo bo = new ModelingDependBo(operation.getFdId(), operation.getFdName(), "业务操作", url);
                if (inverse) {
                    bo.addDependTarget(operation.getModelMain(), type);
                } else {
                    // Each of the three linked forms is added only when it is present and
                    // DatainitRelationUtil.equals says it does not match fdId for this type. Forms
                    // inside fdId are therefore never listed as dependencies.
                    if (operation.getFdScenes() != null && !DatainitRelationUtil.equals(fdId, operation.getFdScenes().getModelMain(), type)) {
                        bo.addDependTarget(operation.getFdScenes().getModelMain(), type);
                    }
                    if (operation.getFdBehavior() != null && !DatainitRelationUtil.equals(fdId, operation.getFdBehavior().getModelMain(), type)) {
                        bo.addDependTarget(operation.getFdBehavior().getModelMain(), type);
                    }
                    if (operation.getViewModel() != null && !DatainitRelationUtil.equals(fdId, operation.getViewModel(), type)) {
                        bo.addDependTarget(operation.getViewModel(), type);
                    }
                }
                // Operations whose linked forms are all inside fdId end up with no targets and are
                // left out.
                if (bo.getDependTargets() != null && !bo.getDependTargets().isEmpty()) {
                    bos.add(bo);
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; the set built so far is returned.
            logger.error("检查应用/表单的业务操作是否与其它应用/表单的功能有关联", e);
        }
        return bos;
    }

    public void setSysModelingOperationService(ISysModelingOperationService sysModelingOperationService) {
        this.sysModelingOperationService = sysModelingOperationService;
    }

}
