/*
 * Supplies the Environment view when no process execution exists, holding a model and its own
 * variable map. The two-argument constructor copies the given entries, so later changes to the
 * caller's map are not seen, and that map must not be null.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.HashMap;
import java.util.Map;

public class NoExecutionEnvironment implements Environment {

    private IBaseModel model;

    private Map<String, Object> variables = new HashMap<String, Object>();

    public NoExecutionEnvironment(IBaseModel model) {
        super();
        this.model = model;
    }

    public NoExecutionEnvironment(IBaseModel model,
            Map<String, Object> variables) {
        this(model);
        this.variables.putAll(variables);
    }

    @Override
    public IBaseModel getModel() {
        return this.model;
    }

    @Override
    public Object getRuntimeVariable(String key) {
        return this.variables.get(key);
    }

    public void setRuntimeVariable(String key, Object value) {
        variables.put(key, value);
    }

}
