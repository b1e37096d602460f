/*
 * Supplies the handover items for vote category templates. There are two items, one for reader
 * rights and one for editor rights, and their labels come from the resource bundle.
 */
package com.selnotix.kmss.km.vote.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识管理投票离职交接模板配置类
 * 
 *
 */
public class KmVoteCateTempProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		// The prefix is joined to each item key to form the bundle key for its label, for example
		// the prefix followed by authReaders.
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		
		addHandoverItem(items, "authReaders", ResourceUtil.getString(messagePre + "authReaders"));
		addHandoverItem(items, "authEditors", ResourceUtil.getString(messagePre + "authEditors"));
		
		return items;
	}
}
