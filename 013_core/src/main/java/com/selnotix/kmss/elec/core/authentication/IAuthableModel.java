/*
 * Empty marker interface; implementing it adds no methods to a model.
 */
package com.selnotix.kmss.elec.core.authentication;

public interface IAuthableModel {

}
