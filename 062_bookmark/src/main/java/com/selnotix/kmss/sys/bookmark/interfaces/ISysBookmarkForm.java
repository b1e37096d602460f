/*
 * Form contract that exposes a bookmark count held as text.
 */
package com.selnotix.kmss.sys.bookmark.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;

public interface ISysBookmarkForm extends IExtendForm {
	
	public String getDocMarkCount();

	public void setDocMarkCount(String docMarkCount);
}
