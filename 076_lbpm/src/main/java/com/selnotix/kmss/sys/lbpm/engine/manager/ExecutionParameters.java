/*
 * Holds the per-execution state of a process step: the main document model with its name and id,
 * the process instance, its stored process parameters, and a map of temporary values. The
 * constructor copies the model data from the incoming parameters and immediately writes each
 * supplied custom process parameter onto the process instance. Runtime variables requested through
 * Environment are answered from the temporary map, and several typed accessors read and write
 * fixed keys in that same map.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.AbstractParameters;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExecutionParameters implements Parameters, TempParameterKeys,
        Environment {

    private IBaseModel model;

    private String modelName;

    private String modelId;

    private LbpmProcess processInstance;

    private ProcessParameters processParameters;

    private Map<String, Object> tempParameters;
 

    public ExecutionParameters(AbstractParameters params, LbpmProcess process,
            AccessManager accessManager ) {
        super();
        this.model = params.getModel();
        this.modelName = params.getModelName();
        this.modelId = params.getModelId();
        this.processInstance = process;
        this.processParameters = new ProcessParameters(accessManager, process);

        // 流程自定义参数，覆盖
        Map<String, String> pParams = params.getProcessParameters();
        // The supplied map must not be null because its entries are iterated directly; each entry
        // is set rather than added, so it replaces any stored values for that key.
        Iterator<Map.Entry<String, String>> iters = pParams.entrySet().iterator();
        while (iters.hasNext()) {
            Map.Entry<String, String> entry = iters.next();
            this.processParameters.setInstanceParamValue(process, entry.getKey(),
                    entry.getValue());
        }
    }

    @Override
    public IBaseModel getModel() {
        return model;
    }

    public void setModel(IBaseModel model) {
        this.model = model;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public LbpmProcess getProcessInstance() {
        return processInstance;
    }

    public void setProcessInstance(LbpmProcess processInstance) {
        this.processInstance = processInstance;
    }

    public ProcessParameters getProcessParameters() {
        return processParameters;
    }

    public void setProcessParameters(ProcessParameters processParameters) {
        this.processParameters = processParameters;
    }

    public Map<String, Object> getTempParameters() {
        // Created lazily so callers never get null; if setTempParameters stores null, the next
        // read creates a fresh empty map.
        if (this.tempParameters == null) {
            this.tempParameters = new HashMap<String, Object>();
        }
        return tempParameters;
    }

    public void setTempParameters(Map<String, Object> tempParameters) {
        this.tempParameters = tempParameters;
    }

    public Object getTempParameters(String key) {
        return getTempParameters().get(key);
    }

    @Override
    public Object getRuntimeVariable(String key) {
        // Environment lookups see exactly the temporary parameters, so any value put there becomes
        // a runtime variable.
        return getTempParameters(key);
    }

    public void putTempParameters(String key, Object value) {
        getTempParameters().put(key, value);
    }

    public Object removeTempParameters(String key) {
        return getTempParameters().remove(key);
    }

    public List<String> getFormulaFuncNames() {
        List<String> funcNames = (List<String>)getTempParameters(
                "formulaFuncNames");
        // When no list is stored, a new empty list is returned without being stored, so entries
        // added to it directly are lost unless setFormulaFuncName stores it.
        return funcNames == null ? new ArrayList<String>() : funcNames;
    }

    public void setFormulaFuncName(String funcName) {
        List<String> funcNames = getFormulaFuncNames();
        funcNames.add(funcName);
        // 列表首次创建时需存回临时参数
        this.putTempParameters("formulaFuncNames", funcNames);
    }

    public OperationType getOptType() {
        // Reads the previous operation type stored under previousOprType; the cast fails if
        // something other than an OperationType was stored there.
        return (OperationType)this.getTempParameters("previousOprType");
    }

    public String getCurOptIdentity() {
        return (String)this
                .getTempParameters("CURRENT_OPERATION_HANDLER_TYPE");
    }

    public void setCurOptIdentity(String value) {
        this.putTempParameters("CURRENT_OPERATION_HANDLER_TYPE", value);
    }

    public String getExpectMainModelStatus() {
        return (String) this.getTempParameters("EXPECT_MAIN_MODEL_STATUS");
    }

    public void setExpectMainModelStatus(String status) {
        this.putTempParameters("EXPECT_MAIN_MODEL_STATUS", status);
    }

}
