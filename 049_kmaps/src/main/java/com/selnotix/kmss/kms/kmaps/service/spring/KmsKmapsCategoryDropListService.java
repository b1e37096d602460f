/*
 * Returns the template readers and editors of one knowledge-map category so a form can prefill its
 * permission fields. The category is chosen by the docCategoryId request parameter. The result is
 * a list holding at most one map, with the keys authReaderIds, authReaderNames, authEditorIds and
 * authEditorNames.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按分类ID加载分类的可阅读者和可编辑者
 */
public class KmsKmapsCategoryDropListService implements IXMLDataBean {

	private static final Log logger = LogFactory
			.getLog(KmsKmapsCategoryDropListService.class);

	private IKmsKmapsCategoryService kmsKmapsCategoryService = null;

	public void setKmsKmapsCategoryService(
			IKmsKmapsCategoryService kmsKmapsCategoryService) {
		this.kmsKmapsCategoryService = kmsKmapsCategoryService;
	}

	@SuppressWarnings("unchecked")
	public List getDataList(RequestContext requestInfo) throws Exception {
		String docCategoryId = requestInfo.getParameter("docCategoryId");
		Map dataMap = new HashMap();
		List rtnList = new ArrayList();
		String readersId = "";
		String readersName = "";

		// A missing or empty docCategoryId yields an empty list, and so does an id that matches no
		// category.
		if (StringUtil.isNotNull(docCategoryId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmsKmapsCategory.fdId =:docCategoryId");
			hqlInfo.setParameter("docCategoryId", docCategoryId);
			hqlInfo.setOrderBy("kmsKmapsCategory.fdOrder");
			List list = kmsKmapsCategoryService.findList(hqlInfo);
			KmsKmapsCategory category = null;
			if (!list.isEmpty() && list.size() > 0) {
				category = (KmsKmapsCategory) list.get(0);
			} else {
				return rtnList;
			}

			logger.debug("加载类别: " + category.getFdName());
			// Each joinProperty result is read as two strings, with entries separated by ";":
			// index 0 goes to the ids key and index 1 to the names key.
			String[] authEditorInfos = ArrayUtil.joinProperty(category
					.getAuthTmpEditors(), "fdId:fdName", ";");
			String[] authReaderInfos = ArrayUtil.joinProperty(category
					.getAuthTmpReaders(), "fdId:fdName", ";");

			dataMap.put("authReaderIds", authReaderInfos[0]);
			dataMap.put("authReaderNames", authReaderInfos[1]);
			dataMap.put("authEditorIds", authEditorInfos[0]);
			dataMap.put("authEditorNames", authEditorInfos[1]);
			rtnList.add(dataMap);
		}
		return rtnList;
	}
}
