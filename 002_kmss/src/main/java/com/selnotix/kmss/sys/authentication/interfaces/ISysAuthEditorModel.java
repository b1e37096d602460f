/*
 * Document-permission model that also carries a list of editors.
 */
package com.selnotix.kmss.sys.authentication.interfaces;

import java.util.List;

public interface ISysAuthEditorModel extends ISysAuthModel{
	
	public List getDocEditors();
	
	public void setDocEditors(List docEditors);

}
