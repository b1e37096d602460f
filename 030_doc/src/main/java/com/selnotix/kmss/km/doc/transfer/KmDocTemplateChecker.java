/*
 * Decides whether the template-to-context-category migration still needs to run by comparing row
 * counts. It loads, as one page sized Integer.MAX_VALUE, all context categories whose moduleKey
 * names KmDocKnowledge and all document templates. Differing counts, or any exception, report the
 * task as not run. If the category service bean can't be obtained or isn't an IBaseService, the
 * check reports the task as run.
 */
package com.selnotix.kmss.km.doc.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.doc.model.KmDocTemplate;
import com.selnotix.kmss.km.doc.service.IKmDocTemplateService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmDocTemplateChecker implements ISysAdminTransferChecker {

	protected final Log logger = LogFactory.getLog(this.getClass());

	@Override
	public SysAdminTransferCheckResult check(
			SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		try {
			Object bean = null;

			// The lookup exception is swallowed so that a deployment without the category service
			// leaves bean null and falls through to the run result.
			try {
				// 调用IOC工具获取context对象kmsLogContextCategoryService的Bean
				bean = SpringBeanUtil.getBean("kmsLogContextCategoryService");
			} catch (Exception ex) {
			}
			if (bean != null) {
				if (bean instanceof IBaseService) {
					IBaseService beanService = (IBaseService) bean;

					HQLInfo hqlInfo = getHQLInfoForPage();

					hqlInfo.setWhereBlock("kmsLogContextCategory.moduleKey = 'com.selnotix.kmss.km.doc.model.KmDocKnowledge'");
					List<IBaseModel> logList = beanService.findPage(hqlInfo).getList();
					
					IKmDocTemplateService kmDocTemplateService = (IKmDocTemplateService)SpringBeanUtil.getBean("kmDocTemplateService");
					List<KmDocTemplate> docTemplateList =  kmDocTemplateService.findPage(
							getHQLInfoForPage()).getList();
					
					// 只要上下文分类和知识库模板数据量对不上就说明数据有误，需要处理一下
					if(logList.size() != docTemplateList.size()) {
						return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
					}
				}
			}
		} catch (Exception e) {
			logger.error("检查是否执行过旧数据迁移异常", e);
			return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
		}

		return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
	}

	/**
	 * Page 1 with a row size of Integer.MAX_VALUE makes findPage return every matching row in a
	 * single page.
	 */
	private HQLInfo getHQLInfoForPage() {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(Integer.MAX_VALUE);
		return hqlInfo;
	}
}
