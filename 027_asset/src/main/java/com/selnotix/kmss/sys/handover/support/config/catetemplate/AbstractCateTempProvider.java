/*
 * Base for category and template handover providers. Subclasses call addHandoverItem inside
 * items() to register each person attribute. Each call creates a new CateItemHandler bound to that
 * attribute name.
 */
package com.selnotix.kmss.sys.handover.support.config.catetemplate;

import com.selnotix.kmss.sys.handover.interfaces.config.HandoverItem;
import com.selnotix.kmss.sys.handover.interfaces.config.IHandoverProvider;

import java.util.List;

/**
 * 分类、模板类交接提供者的基类：每个交接项由CateItemHandler处理
 */
public abstract class AbstractCateTempProvider implements IHandoverProvider {

	/**
	 * 添加一个交接项
	 *
	 * @param fdAttribute 模型中的人员属性名
	 * @param messageKey 已取得的显示名称
	 */
	public void addHandoverItem(List<HandoverItem> items, String fdAttribute,
			String messageKey) throws Exception {
		// The same name serves as the item name and as the handler's attribute.
		items.add(new HandoverItem(fdAttribute, messageKey, new CateItemHandler(fdAttribute)));
	}
}
