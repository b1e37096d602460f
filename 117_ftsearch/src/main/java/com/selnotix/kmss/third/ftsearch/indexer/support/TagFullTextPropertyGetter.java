/*
 * Produces a model's tag names for full-text indexing, but only when the requested name starts
 * with "sysTagMain". It fetches the tag service bean from Spring, takes the first tag record
 * linked to the model, and joins the fdTagName values of its relations with spaces. Other names,
 * an empty or null record list, or a failure all give null, and failures are printed rather than
 * thrown.
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.springframework.util.StringUtils;

public class TagFullTextPropertyGetter implements PropertyGetterStrategy {

	public TagFullTextPropertyGetter() {
	}

	@Override
	public Object getter(Object bean, String name) {
		if (name.startsWith("sysTagMain")) {
			ISysTagMainService sysTagMainService = (ISysTagMainService) SpringBeanUtil
					.getBean("sysTagMainService");
			try {
				List tagMains = sysTagMainService.getCoreModels((IBaseModel) bean, null);
				if (tagMains != null && tagMains.size() > 0) {
					SysTagMain tagMain = (SysTagMain) tagMains.get(0);
					// Only the first tag record is read. Spring's arrayToDelimitedString joins its
					// names with single spaces, so "finance" and "audit" give "finance audit".
					String[] values = ArrayUtil.joinProperty(
							tagMain.getSysTagMainRelationList(), "fdTagName", " ");
					String value = StringUtils.arrayToDelimitedString(values, " ");
					return value;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

}
