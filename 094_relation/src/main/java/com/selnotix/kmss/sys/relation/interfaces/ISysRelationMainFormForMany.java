/*
 * Implemented by forms that are both IExtendForm and IAttachmentForm and return an AutoHashMap
 * from getSysRelationMainFormMap.
 */
package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.util.AutoHashMap;

public interface ISysRelationMainFormForMany extends IExtendForm, IAttachmentForm {
	public AutoHashMap getSysRelationMainFormMap();
}
