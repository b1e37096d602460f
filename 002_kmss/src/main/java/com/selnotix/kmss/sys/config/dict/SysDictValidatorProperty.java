/*
 * Adds an optional validator configuration to the common property description; it stays null until
 * set.
 */
package com.selnotix.kmss.sys.config.dict;

public class SysDictValidatorProperty extends SysDictCommonProperty{
	
		
	private SysDictValidators validators=null;

	public SysDictValidators getValidators() {
		return validators;
	}

	public void setValidators(SysDictValidators validators) {
		this.validators = validators;
	}
}
