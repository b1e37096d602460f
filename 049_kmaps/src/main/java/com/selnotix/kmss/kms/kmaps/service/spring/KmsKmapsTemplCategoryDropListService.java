/*
 * Supplies data for a category drop-down. For the template category named by the docCategoryId
 * request parameter, it returns the ids and names of that category's template readers and editors,
 * each set joined into one string.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplCategory;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsTemplCategoryService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsKmapsTemplCategoryDropListService implements IXMLDataBean {

	private static final Log logger = LogFactory.getLog(
			com.selnotix.kmss.kms.kmaps.service.spring.KmsKmapsTemplCategoryDropListService.class);

	private IKmsKmapsTemplCategoryService kmsKmapsTemplCategoryService = null;

	public void setKmsKmapsTemplCategoryService(
			IKmsKmapsTemplCategoryService kmsKmapsTemplCategoryService) {
		this.kmsKmapsTemplCategoryService = kmsKmapsTemplCategoryService;
	}

	@Override
    @SuppressWarnings({ "unchecked" })
	public List getDataList(RequestContext requestInfo) throws Exception {
		// Without docCategoryId an empty list is returned. Otherwise the list holds exactly one
		// map, or is empty when no category matches.
		String docCategoryId = requestInfo.getParameter("docCategoryId");
		// One map is filled per call, and it is added to the list only after a category is found.
		Map dataMap = new HashMap();
		List rtnList = new ArrayList();
		String readersId = "";
		String readersName = "";
		if (StringUtil.isNotNull(docCategoryId)) {

			HQLInfo hqlInfo = new HQLInfo();
			// The id is bound as a named parameter instead of being written into the query text.
			hqlInfo.setWhereBlock("kmsKmapsTemplCategory.fdId =:docCategoryId");
			hqlInfo.setParameter("docCategoryId", docCategoryId);
			hqlInfo.setOrderBy("kmsKmapsTemplCategory.fdOrder");
			List list = kmsKmapsTemplCategoryService.findList(hqlInfo);
			KmsKmapsTemplCategory category = null;
			// Only the first matching category is used.
			if (!list.isEmpty() && list.size() > 0) {
				category = (KmsKmapsTemplCategory) list.get(0);
			} else {
				return rtnList;
			}

			logger.debug(new StringBuilder("加载类别: ").append(category.getFdName()).toString());

			// Each joinProperty call gets the "fdId:fdName" pattern and the ";" separator. Element
			// 0 of the result fills the Ids key below, and element 1 fills the Names key.
			String[] authEditorInfos = ArrayUtil.joinProperty(
					category.getAuthTmpEditors(), "fdId:fdName", ";");
			String[] authReaderInfos = ArrayUtil.joinProperty(
					category.getAuthTmpReaders(), "fdId:fdName", ";");
			dataMap.put("authReaderIds", authReaderInfos[0]);
			dataMap.put("authReaderNames", authReaderInfos[1]);
			dataMap.put("authEditorIds", authEditorInfos[0]);
			dataMap.put("authEditorNames", authEditorInfos[1]);
			rtnList.add(dataMap);
		}
		return rtnList;
	}
}
