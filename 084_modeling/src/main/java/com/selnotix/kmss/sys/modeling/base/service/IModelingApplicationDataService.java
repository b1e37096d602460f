/*
 * Declares no methods and extends no other type.
 */
package com.selnotix.kmss.sys.modeling.base.service;

public interface IModelingApplicationDataService {
}
