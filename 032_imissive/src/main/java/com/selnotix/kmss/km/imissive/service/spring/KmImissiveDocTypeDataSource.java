/*
 * Supplies id-to-name options for an xform field, built from the document types whose ids are
 * listed in the request attribute fdDocTypeId. setRequest has to run before getOptions; without it
 * the id list stays null and the options come back empty.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveType;
import com.selnotix.kmss.km.imissive.service.IKmImissiveTypeService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSourceWithRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

public class KmImissiveDocTypeDataSource implements ICustomizeDataSourceWithRequest {
	
	/**
	 * Fetched from the Spring context when the object is constructed, not injected.
	 */
	private IKmImissiveTypeService kmImissiveTypeService = (IKmImissiveTypeService) SpringBeanUtil
			.getBean("kmImissiveTypeService");

	private String fdDocTypeId = null;

	public String getDefaultValue() {
		return null;
	}

	@Override
	public void setRequest(ServletRequest request) {
		// Read from a request attribute, not a request parameter.
		fdDocTypeId = (String) request.getAttribute("fdDocTypeId");
	}

	@Override
	public Map<String, String> getOptions() {
        // A LinkedHashMap keeps the options in the order findByPrimaryKeys returns them.
        Map<String, String> map = new LinkedHashMap<String, String>();
        try {
			if (StringUtil.isNotNull(fdDocTypeId)) {
				// Ids are separated by semicolons, so "a;b" becomes ["a","b"].
				String[] ids = fdDocTypeId.split(";");
				List<KmImissiveType> dataList = kmImissiveTypeService.findByPrimaryKeys(ids);
				for (KmImissiveType kmImissiveType : dataList) {
					map.put(kmImissiveType.getFdId(), kmImissiveType.getFdName());
				}
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields an empty map instead of the options gathered so far.
			return new HashMap<String, String>();
		}
        // Empty when fdDocTypeId is null or empty.
        return map;
	}
}
