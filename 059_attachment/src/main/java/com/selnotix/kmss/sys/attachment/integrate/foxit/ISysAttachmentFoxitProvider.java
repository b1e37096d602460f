package com.selnotix.kmss.sys.attachment.integrate.foxit;

/**
 * The Foxit document server integration (bean "foxitProvider"), supplied with that integration.
 */
public interface ISysAttachmentFoxitProvider {

	/** Whether the token sent by the Foxit server is the one configured for it. */
	public boolean checkToken(String token) throws Exception;
}
