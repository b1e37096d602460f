/*
 * Works like SysCategoryCateTempProvider but offers only the editors entry; the reader entry is
 * left out.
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
public class SysCategoryPropertyCateTempProvider extends AbstractCateTempProvider {

	@Override
	public List<HandoverItem> items() throws Exception {
		String messagePre = "sys-handover-support-config-catetemplate:sysHandoverConfigHandler.";/* 指定message.*.properties的根key的路径*/
		List<HandoverItem> items = new ArrayList<HandoverItem>();
		// The returned list has exactly one item, keyed authEditors and labelled through the same
		// handover message prefix.
		addHandoverItem(items,"authEditors",ResourceUtil.getString(messagePre + "authEditors"));
		return items;
	}

}
