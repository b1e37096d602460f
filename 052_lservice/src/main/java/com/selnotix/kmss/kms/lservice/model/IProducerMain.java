/*
 * Base-model contract for a main object that owns a list of ProducerReader entries and gives a
 * producer name.
 */
package com.selnotix.kmss.kms.lservice.model;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

public interface IProducerMain extends IBaseModel {

	public List<ProducerReader> getFdProducerReaders();

	public void setFdProducerReaders(List<ProducerReader> fdProducerReaders);
	
	public String getFdProducerName();
}
