/*
 * A marker interface that inherits every main-document operation and adds none. AddTriggerAction
 * fetches it as the bean "modelingAppModelMainService" when the target model name contains
 * "AppModelMain".
 */
package com.selnotix.kmss.sys.modeling.main.service;

public interface IModelingAppModelMainService extends IModelingAppModelMainBaseService {
}
