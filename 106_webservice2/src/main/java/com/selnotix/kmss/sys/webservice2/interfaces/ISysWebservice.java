package com.selnotix.kmss.sys.webservice2.interfaces;

/**
 * Marks the interface of a service bean that the web service module publishes (see
 * SysWebserviceMain); the module's interceptors check the callers of such services.
 */
public interface ISysWebservice {
}
