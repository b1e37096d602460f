/*
 * Joins the person authentication contract with the core inner model type.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.common.model.IBaseCoreInnerModel;

public interface IPersonAuthenticationCoreInnerModel extends
		IPersonAuthentication,
		IBaseCoreInnerModel {
}
