/*
 * Replaces or removes people across the handler data of a scope defined by
 * PersonnelReplaceParamenter. The scope supplies the base query parameters and the names of the
 * statements to run. One statement runs per item. It is a replace when the item has a target
 * person and a delete when it has none, and it is restricted to named attributes when any are
 * given.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.service.PersonnelReplaceParamenter;

import java.util.Map;

public class TemplatePersonnelReplaceWorker {
    private AccessManager accessManager;

    private PersonnelReplaceParamenter parameter;

    public TemplatePersonnelReplaceWorker(AccessManager accessManager,
            PersonnelReplaceParamenter parameter) {
        super();
        this.accessManager = accessManager;
        this.parameter = parameter;
    }

    public void run() {
        // 指定了节点字段
        boolean isSettedAttr = !parameter.getAttributeNames().isEmpty();
        // 替换范围
        PersonnelReplaceParamenter.ReplaceScope scope = parameter.getScope();

        // The same map is reused for every item, and fromPersonnel is overwritten on each pass.
        Map<String, Object> params = scope.paramMap();
        if (isSettedAttr) {
            // 注入属性
            params.put("attributeNames", parameter.getAttributeNames());
        }

        // 变更处理人
        for (PersonnelReplaceParamenter.PersonnelItem item : parameter.getItems()) {
            // 指定from处理人/组
            params.put("fromPersonnel", item.getFromPersonnel());

            String qname = null;
            if (item.getToPersonnel() != null) {// 更换新的处理人或组
                params.put("toPersonnel", item.getToPersonnel());

                // Each item picks one of four statement names from the scope, depending on whether
                // it replaces or deletes and whether attributes were given.
                qname = isSettedAttr ? scope.executeReplaceByAttributeName()
                        : scope.executeReplaceName();
            } else { // 单纯删除
                qname = isSettedAttr ? scope.executeDeleteByAttributeName()
                        : scope.executeDeleteName();
            }

            accessManager.execute(qname, params);
        }
    }
}
