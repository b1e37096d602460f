/*
 * Implemented by models that carry a certificate binding, exposing it for conversion and saving.
 */
package com.selnotix.kmss.elec.core.certification.model;

public interface IElecCoreCertBind {

	public ElecCoreCertBind getElecCoreCertBind();


}
