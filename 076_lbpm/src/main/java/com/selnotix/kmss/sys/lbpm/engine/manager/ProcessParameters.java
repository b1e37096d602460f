/*
 * Reads and writes stored parameters for one process instance, grouped by task type and task id.
 * Each public method resolves a ProcessParametersAccess for that pair, using either the runtime
 * element's activity type and id or the node definition's type and id, and delegates to it. The
 * access objects are created on first use and cached for the lifetime of this object. Removing all
 * parameters of the process itself deletes the persisted rows with a query and drops the cache.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProcessParameters {

    private final AccessManager accessManager;

    private final LbpmProcess process;

    private final Map<String, ProcessParametersAccess> accessMap;

    public ProcessParameters(AccessManager accessManager, LbpmProcess process) {
        this.accessMap = new HashMap<String, ProcessParametersAccess>();
        this.accessManager = accessManager;
        this.process = process;
    }

    /**
     * The cache key is "taskType#taskId"; String.valueOf turns a null type into "null", so a key
     * is still built. An instance element and a node definition with the same type and id share
     * one access object.
     */
    private ProcessParametersAccess getAccess(String taskType, String taskId) {
        String key = new StringBuilder(String.valueOf(taskType)).append("#").append(taskId).toString();
        ProcessParametersAccess access = accessMap.get(key);
        if (access == null) {
            access = new ProcessParametersAccess(accessManager, process, taskType, taskId);
            accessMap.put(key, access);
        }
        return access;
    }

    // 属性接口
    public Set<String> getInstanceParamNames(Instance element) {
        return this.getAccess(element.getFdActivityType(), element.getFdId()).keySet();
    }

    public String getInstanceParamValue( Instance element, String key) {
        return this.getAccess(element.getFdActivityType(), element.getFdId()).getValue(key);
    }

    public String getInstanceParamValue( String taskId, String taskType, String key) {
        return this.getAccess(taskType, taskId).getValue(key);
    }

    public List<String> getInstanceParamValues(Instance element, String key) {
        return this.getAccess(element.getFdActivityType(), element.getFdId()).getValues(key);
    }

    public void setInstanceParamValue( Instance element, String key, String value) {
        this.getAccess(element.getFdActivityType(), element.getFdId()).setValue(key, value);
    }

    public void addInstanceParamValue( Instance element, String key, String value) {
        this.getAccess(element.getFdActivityType(), element.getFdId()).addValue(key, value);
    }

    public void addInstanceParamValue( String taskId, String taskType, String key, String value) {
        this.getAccess(taskType, taskId).addValue(key, value);
    }

    public void setInstanceParamValues( Instance element, String key, List<String> values) {
        this.getAccess(element.getFdActivityType(), element.getFdId()).setValues(key, values);
    }

    public void removeInstanceParam( Instance element, String key) {
        // Removal of one key is delegated as setValues with a null list, the same path that
        // removeNodeParam uses.
        this.getAccess(element.getFdActivityType(), element.getFdId()).setValues(key, null);
    }

    public void removeInstanceParam( String taskId, String taskType, String key) {
        this.getAccess(taskType, taskId).setValues(key, null);
    }

    public void removeInstanceParam( Instance element, String key, String value) {
        // Unlike the two-argument overload, this one passes a single value to remove under the
        // key.
        this.getAccess(element.getFdActivityType(), element.getFdId()).remove(key, value);
    }

    public void removeInstanceAllParam(Instance element) {
        // For the process element, the rows are deleted for the process this object was built
        // with, not the argument, and the whole cache is cleared so access objects are recreated
        // on next use; any other element clears only its own type and id through removeAll.
        if (element instanceof LbpmProcess) {
            this.deleteAllProcessParameter();
            this.accessMap.clear();
        } else {
            this.getAccess(element.getFdActivityType(), element.getFdId()).removeAll();
        }
    }

    // 节点接口
    public Set<String> getNodeParamNames(NodeDefinition node) {
        return this.getAccess(node.getType(), node.getId()).keySet();
    }

    public String getNodeParamValue(NodeDefinition node, String key) {
        return this.getAccess(node.getType(), node.getId()).getValue(key);
    }

    public List<String> getNodeParamValues(NodeDefinition node, String key) {
        return this.getAccess(node.getType(), node.getId()).getValues(key);
    }

    public void setNodeParamValue(NodeDefinition node, String key, String value) {
        this.getAccess(node.getType(), node.getId()).setValue(key, value);
    }

    public void addNodeParamValue(NodeDefinition node, String key, String value) {
        this.getAccess(node.getType(), node.getId()).addValue(key, value);
    }

    public void setNodeParamValues( NodeDefinition node, String key, List<String> values) {
        this.getAccess(node.getType(), node.getId()).setValues(key, values);
    }

    public void removeNodeParam(NodeDefinition node, String key) {
        this.getAccess(node.getType(), node.getId()).setValues(key, null);
    }

    public void removeNodeAllParam(NodeDefinition node) {
        this.getAccess(node.getType(), node.getId()).removeAll();
    }

    /**
     * Finds all LbpmProcessParameter rows whose process id matches, using an HQL query with a
     * named processId parameter, and deletes them one at a time through the access manager; an
     * empty result deletes nothing.
     */
    private void deleteAllProcessParameter() {
          Map<String, String> params = new HashMap<String, String>(1);
          params.put("processId", process.getFdId());
          List<LbpmProcessParameter> list = accessManager
                  .find("from " + LbpmProcessParameter.class.getName()
                          + " pro where pro.fdProcess.fdId=:processId", params);
          if (list.size() > 0) {
              for (LbpmProcessParameter processParameter : list) {
                  accessManager.delete(processParameter);
              }
          }
    }

}
