/*
 * Declares a single lookup that returns an IProducer for a given fdId string.
 */
package com.selnotix.kmss.kms.lservice.extend.interfaces;

import com.selnotix.kmss.kms.lservice.model.IProducer;

public interface IExtendedFieldProducer {
	public IProducer findProducer(String fdId) throws Exception;
}
