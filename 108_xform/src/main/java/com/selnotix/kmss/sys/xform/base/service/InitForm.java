/*
 * Single-method contract, initFormHbm, that may throw any checked exception.
 */
package com.selnotix.kmss.sys.xform.base.service;

public interface InitForm {

	public void initFormHbm() throws Exception;

}
