/*
 * Base engine event for manual operations that copies the parameter JSON string and the temp data
 * from OperationParameters at construction. It then offers typed reads of single fields, and each
 * read parses the stored string again.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

public abstract class AbstractManualOperationEvent extends EngineEvent {

    private final String parameter;

    private final String tempData;

    public AbstractManualOperationEvent(OperationParameters parameters) {
        super(false, false);
        this.parameter = parameters.getParameter();
        this.tempData = parameters.getTempData();
    }

    public String getParameter() {
        return parameter;
    }

	public String getTempData() {
		return tempData;
	}

    protected String getParamStringValue(OperationParameters params, String key) {
        return this.getParamStringValue(parameter, key);
    }

    protected String getParamStringValue(String params, String key) {
        return getParamStringValue(JSONObject.fromObject(params), key);
    }

    protected String getParamStringValue(JSONObject json, String key) {
        return getParamValue(json, key, String.class);
    }

    protected <T> T getParamValue(JSONObject json, String key, Class<T> clazz) {
        // A missing key gives null, the same as a key whose value is null.
        if (json.containsKey(key)) {
            return getJsonValue(json, key, clazz);
        }
        return null;
    }

    private <T> T getJsonValue(JSONObject json, String key, Class<T> clazz) {
        Object value = json.get(key);
        // A Java null, JSONNull or the literal text null all map to null; any other value is cast,
        // and a value of another type, such as a number read as String, throws ClassCastException.
        return (value == null || value instanceof JSONNull || "null"
                .equals(value)) ? null : clazz.cast(value);
    }

}
