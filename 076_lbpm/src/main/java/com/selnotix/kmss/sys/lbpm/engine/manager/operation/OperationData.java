/*
 * Turns operation data into a key-value map, reporting unusable data with
 * IllegalArgumentException.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import java.util.Map;

public interface OperationData {
    public Map<String, Object> transform() throws IllegalArgumentException;
}
