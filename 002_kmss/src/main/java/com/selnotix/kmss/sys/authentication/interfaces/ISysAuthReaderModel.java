/*
 * Document-permission model that also carries a list of readers.
 */
package com.selnotix.kmss.sys.authentication.interfaces;

import java.util.List;

public interface ISysAuthReaderModel extends ISysAuthModel{
	
	public List getDocReaders();
	
	public void setDocReaders(List docReaders);

}
