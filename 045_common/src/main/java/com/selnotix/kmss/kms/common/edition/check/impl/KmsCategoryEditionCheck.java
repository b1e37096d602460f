/*
 * Implements the category edition check by returning the inherited AbsKmsEditionCheck filter
 * result for the request unchanged, so any change in behaviour belongs in that base class.
 */
package com.selnotix.kmss.kms.common.edition.check.impl;

import com.selnotix.kmss.kms.common.edition.check.AbsKmsEditionCheck;
import com.selnotix.kmss.kms.common.edition.check.IKmsEditionCheck;

import javax.servlet.http.HttpServletRequest;

public class KmsCategoryEditionCheck extends AbsKmsEditionCheck implements
		IKmsEditionCheck {

	@Override
	public boolean check(HttpServletRequest request) throws Exception {
		return filter(request);
	}
	
}
