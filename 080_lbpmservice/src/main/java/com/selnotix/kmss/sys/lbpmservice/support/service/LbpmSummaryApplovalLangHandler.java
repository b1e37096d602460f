/*
 * Declares a handler that takes a result map and returns a map.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import java.util.Map;

public interface LbpmSummaryApplovalLangHandler {

    public Map<String, Object> handler(Map<String, Object> result);

}
