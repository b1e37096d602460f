/*
 * Rich-text attachment data model built on SysAttBase, intercept-field enabled, with no form
 * class.
 */
package com.selnotix.kmss.sys.attachment.model;

import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

public class SysAttRtfData extends SysAttBase implements InterceptFieldEnabled {

	@Override
	public Class getFormClass() {
		return null;
	}

}
