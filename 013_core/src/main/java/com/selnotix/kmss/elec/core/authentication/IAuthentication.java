/*
 * Authentication record contract built on an attachment type. It adds a type, a status, a source
 * and notify targets, each with a setter, plus a principal name that can only be read.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.sys.attachment.model.IAttachment;

public interface IAuthentication extends IAttachment {

 	public String getFdAuthType() ;

	public void setFdAuthType(String fdAuthType);

	String getFdAuthStatus();

	void setFdAuthStatus(String fdAuthStatus);

    String getFdPrincipalName();


	String getFdSource();

	void setFdSource(String fdSource);

	void setFdNotifyTargets(String fdNotifyTargets) ;
	String getFdNotifyTargets() ;

}
