/*
 * Service for follow-document records. getFollowDocUrlById loads a SysFollowDoc and fetches the
 * followed main document through the Hibernate session, using the stored model name and id. It
 * records a view when that is allowed and returns the document's URL, or null on any failure.
 * updateMarkAlread delegates to the person-document relation service. findHotFollowDoc returns the
 * first page of records ordered by relatedCount.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.service.ISysFollowDocService;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonDocRelatedService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFollowDocServiceImp extends BaseServiceImp implements
		ISysFollowDocService {

	private Log logger = LogFactory.getLog(SysFollowDocServiceImp.class);
	
	private final int DEFALUT_NUMBER = 20;

	ISysFollowPersonDocRelatedService sysFollowPersonDocRelatedService = null;

	public void setSysFollowPersonDocRelatedService(
			ISysFollowPersonDocRelatedService sysFollowPersonDocRelatedService) {
		this.sysFollowPersonDocRelatedService = sysFollowPersonDocRelatedService;
	}

	@Override
	public String getFollowDocUrlById(String docId) {
		try {
			SysFollowDoc sysFollowDoc = (SysFollowDoc) findByPrimaryKey(docId);
			// The entity name held in fdModelName selects the mapped class, so one lookup serves
			// any followed model type.
			BaseModel mainModel = (BaseModel) getBaseDao().getHibernateSession()
					.get(sysFollowDoc.getFdModelName(),sysFollowDoc.getFdModelId());
			// 记录查看日志
			if (UserOperHelper.allowLogOper("view", getModelName())) {
				UserOperContentHelper.putFind(mainModel);
			}
			return ModelUtil.getModelUrl(mainModel);
		} catch (Exception e) {
			logger.error("获取关注文档链接错误", e);
			return null;
		}
	}

	@Override
	public void updateMarkAlread(String docId) throws Exception{
		sysFollowPersonDocRelatedService.updateMarkAlread(docId);
	}

	@Override
	public Page findHotFollowDoc(int number, String modelName) {
		// Zero falls back to 20; any other value, including a negative one, is passed on
		// unchanged.
		if(number == 0){
			number = DEFALUT_NUMBER;
		}
		HQLInfo hqlInfo = new HQLInfo();
		// A null or empty modelName leaves the query unfiltered, so the ranking spans all models.
		if(StringUtil.isNotNull(modelName)){
			hqlInfo.setWhereBlock("sysFollowDoc.fdModelName=:modelName");
			hqlInfo.setParameter("modelName", modelName);
		}
		hqlInfo.setOrderBy("sysFollowDoc.relatedCount desc");
		// Page 0 with row size number gives the top entries by relatedCount; for example, number 0
		// yields the 20 most followed records.
		hqlInfo.setPageNo(0);
		hqlInfo.setRowSize(number);
		try {
			return findPage(hqlInfo);
		} catch (Exception e) {
			logger.error("获取最热门订阅错误");
			e.printStackTrace();
		}
		// Reached only when findPage throws, so callers must handle a null page.
		return null;
		
	}
}
