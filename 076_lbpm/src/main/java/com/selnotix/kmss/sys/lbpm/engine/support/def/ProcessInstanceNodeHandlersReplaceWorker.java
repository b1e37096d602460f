/*
 * Replaces every handler of one node in one process instance. First it deletes the node's existing
 * handlerIds rows, then it saves one new row per person in list order. The delete has to come
 * first because it matches on process, node and attribute, so running it afterwards would also
 * remove the rows just saved. An empty list leaves the node with no handler rows.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替换流程实例中某节点的处理人
 */
public class ProcessInstanceNodeHandlersReplaceWorker {

    private final AccessManager accessManager;

    private final LbpmProcess processInstance;

    private final String nodeFactId;

    private final List<SysOrgElement> personnels;

    public ProcessInstanceNodeHandlersReplaceWorker(
            AccessManager accessManager, LbpmProcess processInstance,
            String nodeFactId, List<SysOrgElement> personnels) {
        this.accessManager = accessManager;
        this.processInstance = processInstance;
        this.nodeFactId = nodeFactId;
        this.personnels = personnels;
    }

    public void run() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nodeFactId", nodeFactId);
        params.put("processInstanceId", processInstance.getFdId());
        params.put("attributeName", "handlerIds");
        //删除节点原有的处理人
        accessManager.execute("LbpmRtNodeHandlersDefine.deleteByProcessIdNodeIdAttribute", params);

        // The index records each person's position: with three people the rows get 0, 1 and 2, in
        // the order of the list.
        int index = 0;
        for (SysOrgElement personnel : personnels) {
            LbpmRtNodeHandlersDefine def = new LbpmRtNodeHandlersDefine();
            def.setFdAttribute("handlerIds");
            def.setFdFactId(nodeFactId);
            def.setFdProcess(processInstance);
            def.setFdHandler(personnel);
            def.setFdIndex(index++);
            accessManager.save(def);
        }
    }
}
