/*
 * Builds, on each items() call, a fresh list of four handover fields for a kmaps template
 * category: authReaders and authEditors paired with kms-kmaps resource strings, then
 * authTmpReaders and authTmpEditors paired with strings from the shared handover bundle.
 */
package com.selnotix.kmss.kms.kmaps.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class KmsKmapsTemplateCateTempProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		// The field name is appended to this prefix, giving keys such as
		// ...sysHandoverConfigHandler.authTmpEditors.
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		addHandoverItem(items, "authReaders",
				ResourceUtil.getString("kms-kmaps:kmsKmapsCategory.authReaderIds"));
		addHandoverItem(items, "authEditors",
				ResourceUtil.getString("kms-kmaps:kmsKmapsCategory.authEditorIds"));
		addHandoverItem(items, "authTmpReaders",
				ResourceUtil.getString(messagePre + "authTmpReaders"));
		addHandoverItem(items, "authTmpEditors",
				ResourceUtil.getString(messagePre + "authTmpEditors"));
		return items;
	}

}
