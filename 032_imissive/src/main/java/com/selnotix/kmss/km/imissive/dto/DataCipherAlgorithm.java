/*
 * Plain bean without JAXB annotations that pairs the signature and encryption algorithm names
 * DataMessageHeader refers to through fdCipherAlgorithm; it holds the names only and performs no
 * cryptography.
 */
package com.selnotix.kmss.km.imissive.dto;

public class DataCipherAlgorithm {
	
	protected String fdSignatureAlgorithm;
	
	protected String fdEncrypAlgorithm;

	public String getFdSignatureAlgorithm() {
		return fdSignatureAlgorithm;
	}

	public void setFdSignatureAlgorithm(String fdSignatureAlgorithm) {
		this.fdSignatureAlgorithm = fdSignatureAlgorithm;
	}

	public String getFdEncrypAlgorithm() {
		return fdEncrypAlgorithm;
	}

	public void setFdEncrypAlgorithm(String fdEncrypAlgorithm) {
		this.fdEncrypAlgorithm = fdEncrypAlgorithm;
	}

}
