/*
 * A marker interface over the base main-document service. AddTriggerAction uses its bean
 * "modelingAppSimpleMainService" whenever the target model name is null or lacks "AppModelMain".
 */
package com.selnotix.kmss.sys.modeling.main.service;

public interface IModelingAppSimpleMainService extends IModelingAppModelMainBaseService {
}
