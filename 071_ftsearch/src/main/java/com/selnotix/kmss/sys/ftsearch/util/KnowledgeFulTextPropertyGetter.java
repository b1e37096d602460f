/*
 * Supplies the full-text value of tag properties: the tag names from the first tag record the tag
 * service returns for the model under the mainDoc key, joined by single spaces.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.ftsearch.config.IFullTextPropertyGetter;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.springframework.util.StringUtils;

public class KnowledgeFulTextPropertyGetter implements IFullTextPropertyGetter {
	public String getPropertyToString(String property,Object model) {
		if (property.startsWith("sysTagMain")) {
			String key = "mainDoc";
			// The service bean is looked up on every call.
			ISysTagMainService sysTagMainService = (ISysTagMainService) SpringBeanUtil
					.getBean("sysTagMainService");
			// The model must be an IBaseModel; when there is no tag record, or any exception
			// occurs, the method returns null.
			try {
				List tagMains = sysTagMainService.getCoreModels((IBaseModel) model,key);
				if(tagMains != null && tagMains.size()>0){
					SysTagMain tagMain = (SysTagMain)tagMains.get(0);
					
					String[] values = ArrayUtil.joinProperty(tagMain.getSysTagMainRelationList(),"fdTagName"," ");
					return StringUtils.arrayToDelimitedString(values, " ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}
}
