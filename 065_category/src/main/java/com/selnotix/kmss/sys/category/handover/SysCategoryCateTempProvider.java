/*
 * Supplies the category permission entries offered to the handover feature: readers and editors,
 * each labelled from the message bundle.
 */
package com.selnotix.kmss.sys.category.handover;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.support.config.catetemplate.AbstractCateTempProvider;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承了指定的基类，实现了items()方法，初始化可交接的权限项列表
 */
public class SysCategoryCateTempProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		// The key prefix ends in a dot, so appending the property name forms the full message key.
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";/* 指定message.*.properties的根key的路径*/
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		// Readers are added before editors, and the returned list keeps that order.
		addHandoverItem(items,"authReaders",ResourceUtil.getString(messagePre + "authReaders"));
		addHandoverItem(items,"authEditors",ResourceUtil.getString(messagePre + "authEditors"));
		return items;
	}

}
