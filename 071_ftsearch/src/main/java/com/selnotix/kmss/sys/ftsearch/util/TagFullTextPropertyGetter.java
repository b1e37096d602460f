/*
 * Gives the full-text index a document's tag names when the requested property starts with
 * "sysTagMain", joining the names of the first tag record's non-deleted relations with spaces. It
 * returns null for other properties, for documents without tags, and when the lookup fails; a
 * failure is logged with the document id.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.ftsearch.config.IFullTextPropertyGetter;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TagFullTextPropertyGetter implements IFullTextPropertyGetter {

	private static final Log logger = LogFactory
			.getLog(TagFullTextPropertyGetter.class);

	@Override
	public String getPropertyToString(String property, Object model) {
		if (property.startsWith("sysTagMain")) {
			ISysTagMainService sysTagMainService = (ISysTagMainService) SpringBeanUtil
					.getBean("sysTagMainService");
			try {
				List tagMains = sysTagMainService.getCoreModels(
						(IBaseModel) model, null);
				if (tagMains != null && tagMains.size() > 0) {
					// Only the first tag record is used; any others are ignored.
					SysTagMain tagMain = (SysTagMain) tagMains.get(0);
					List<SysTagMainRelation> relaList = tagMain
							.getSysTagMainRelationList();
					if (relaList != null && relaList.size() > 0) {
						StringBuilder sb = new StringBuilder();
						for (SysTagMainRelation rela : relaList) {
							// Relations marked deleted are skipped, and a null flag counts as not
							// deleted.
							if (rela.getDocIsDelete() != null && rela.getDocIsDelete()) {
								continue;
							}
							// Each name gets a leading space and trim removes the first one, so
							// tags "a" and "b" give "a b".
							sb.append(" ").append(rela.getFdTagName());
						}
						if (sb.length() > 0) {
							return sb.toString().trim();
						}
					}
				}
			} catch (Exception e) {
				logger.error("获取文档标签出错:" + ((IBaseModel) model).getFdId(), e);
			}
		}
		return null;
	}

}
