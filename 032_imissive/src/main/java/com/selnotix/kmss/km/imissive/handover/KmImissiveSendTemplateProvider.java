/*
 * Lists the handover items for send templates. Readers and editors take their labels from the
 * imissive send-template resources. Temporary readers and temporary attachment print, copy and
 * download rights take theirs from the shared category-template handover bundle. All six are
 * registered through the inherited addHandoverItem in this order.
 */
package com.selnotix.kmss.km.imissive.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @发文模板解析类
 */
public class KmImissiveSendTemplateProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		// Each temporary item's label key is this prefix plus the item name, for example the
		// prefix followed by "authTmpReaders".
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		addHandoverItem(items, "authReaders", ResourceUtil.getString("km-imissive:kmImissiveSendTemplate.authReaderIds"));
		addHandoverItem(items, "authEditors", ResourceUtil.getString("km-imissive:kmImissiveSendTemplate.authEditorIds"));
		addHandoverItem(items, "authTmpReaders", ResourceUtil.getString(messagePre + "authTmpReaders"));
		addHandoverItem(items, "authTmpAttPrints", ResourceUtil.getString(messagePre + "authTmpAttPrints"));
		addHandoverItem(items, "authTmpAttCopys", ResourceUtil.getString(messagePre + "authTmpAttCopys"));
		addHandoverItem(items, "authTmpAttDownloads", ResourceUtil.getString(messagePre + "authTmpAttDownloads"));
		return items;
	}

}
