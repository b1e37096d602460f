/*
 * Deprecated readers component that applies only to IProducerMain customers and contributes no
 * readers at all.
 */
package com.selnotix.kmss.kms.lservice.auth.interfaces;

import com.selnotix.kmss.kms.lservice.model.ICustomerMain;
import com.selnotix.kmss.kms.lservice.model.IProducerMain;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AuthorizeProducerReadersImp implements IAuthorizeReaders {

	@Override
	public List<String> getReaders(ICustomerMain customerMain) {
		// A new empty list on each call, so callers may modify it freely.
		return new ArrayList<String>();
	}

	@Override
	public Boolean enable(ICustomerMain customerMain) {
		if (!(customerMain instanceof IProducerMain)) {
			return false;
		}
		return true;
	}
}
