/*
 * Exposes a document's numeric status and whether its form is in edit mode.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

public interface ModelInfo {

	int getStatus();
	
	boolean isEdit();
}
