/*
 * Supplies the newest mind-map documents to a portlet. It reads rowsize, which defaults to 10, and
 * an optional fdCategoryId. It then loads page 1 ordered by creation time, newest first. Each
 * KmsKmapsMain in the returned list is replaced by a map of text, created date, creator name and
 * view link.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 脑图文档portlet
 * 
 */
public class KmsKmapsMainPortletService implements IXMLDataBean {
	private IKmsKmapsMainService kmsKmapsMainService;
	private Log logger = LogFactory.getLog(this.getClass());

	public List<Object> getDataList(RequestContext requestInfo)
			throws Exception {
		String para = requestInfo.getParameter("rowsize");
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer whereBlock = new StringBuffer();
		int rowsize = 10;
		if (!StringUtil.isNull(para)) {
			// A non-numeric rowsize makes parseInt throw NumberFormatException to the caller.
			rowsize = Integer.parseInt(para);
		}
		// Without a category id the where block stays empty, and documents from every category are
		// listed.
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock.append("kmsKmapsMain.docCategory.fdId=:fdCategoryId");
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		}
		hqlInfo.setDistinctType(1);
		hqlInfo.setOrderBy("kmsKmapsMain.docCreateTime desc");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(whereBlock.toString());
		List rtnList = kmsKmapsMainService.findPage(hqlInfo).getList();
		logger.debug("rtnList.size()=" + rtnList.size());

		for (int i = 0; i < rtnList.size(); i++) {
			KmsKmapsMain kmsKmapsMain = (KmsKmapsMain) rtnList.get(i);
			Map map = new HashMap();
			map.put("text", kmsKmapsMain.getDocSubject());
			// The creation time is formatted as a date only, in the request's locale.
			map.put("created", DateUtil.convertDateToString(kmsKmapsMain
					.getDocCreateTime(), "date",
					requestInfo.getLocale()));
			// Every listed document needs a creator, or this line throws.
			map.put("creator", kmsKmapsMain.getDocCreator().getFdName());
			StringBuffer sb = new StringBuffer();
			sb
					.append("/kms/kmaps/kms_kmaps_main/kmsKmapsMain.do?method=view");
			// The link is relative and built from fdId; fdId abc gives
			// /kms/kmaps/kms_kmaps_main/kmsKmapsMain.do?method=view&fdId=abc.
			sb.append("&fdId=" + kmsKmapsMain.getFdId());
			map.put("href", sb.toString());
			// Each entry is overwritten in place, so the returned list holds maps, not models, and
			// the page list must support set.
			rtnList.set(i, map);
		}
		return rtnList;
	}

	public void setKmsKmapsMainService(
			IKmsKmapsMainService kmsKmapsMainService) {
		this.kmsKmapsMainService = kmsKmapsMainService;
	}
}
