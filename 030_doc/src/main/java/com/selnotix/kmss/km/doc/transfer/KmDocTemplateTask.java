/*
 * Syncs document templates into context category records from the kmsLogContextCategoryService
 * bean, so that each template has one category sharing its fdId. When that service is present and
 * the transfer task for this run's UUID does not have status 1, it loads all categories for the
 * KmDocKnowledge module into a map by id, then walks all templates. Matched categories are
 * updated, missing ones are created by reflection, and categories left in the map are deleted.
 * Without the service it only logs and returns OK; any other failure is rethrown as a
 * RuntimeException.
 */
package com.selnotix.kmss.km.doc.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.doc.model.KmDocKnowledge;
import com.selnotix.kmss.km.doc.model.KmDocTemplate;
import com.selnotix.kmss.km.doc.service.IKmDocTemplateService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTaskService;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmDocTemplateTask implements ISysAdminTransferTask {

	protected final Log logger = LogFactory.getLog(this.getClass());

	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		String uuid = sysAdminTransferContext.getUUID();
		try {
			ISysAdminTransferTaskService sysAdminTransferTaskService = (ISysAdminTransferTaskService) SpringBeanUtil
					.getBean("sysAdminTransferTaskService");

			Object bean = null;

			// A failed lookup is swallowed so the task takes the not-deployed branch and only
			// logs.
			try {
				// 调用IOC工具获取context对象kmsLogContextCategoryService的Bean
				bean = SpringBeanUtil.getBean("kmsLogContextCategoryService");
			} catch (Exception ex) {
			}
			if (bean != null) {
				if (bean instanceof IBaseService) {
					List<SysAdminTransferTask> list = sysAdminTransferTaskService
							.getBaseDao()
							.findValue(null, "sysAdminTransferTask.fdUuid='" + uuid + "'", null);
					// If no task record matches the UUID, nothing is migrated and the run still
					// returns OK.
					if (list != null && list.size() > 0) {
						SysAdminTransferTask sysAdminTransferTask = list.get(0);

						if (sysAdminTransferTask.getFdStatus() != 1) {
							IBaseService beanService = (IBaseService) bean;
							
							HQLInfo hqlInfo = getHQLInfoForPage();
							
							hqlInfo.setWhereBlock("kmsLogContextCategory.moduleKey = 'com.selnotix.kmss.km.doc.model.KmDocKnowledge'");
							
							List<IBaseModel> logList = beanService.findPage(hqlInfo).getList();
							
							// Keyed by fdId because each category is matched to the template with
							// the same id.
							Map<String, IBaseModel> logMap = new HashMap<String, IBaseModel>();
							for (IBaseModel model : logList) {
								logMap.put(model.getFdId(), model);
							}
							
							IKmDocTemplateService kmDocTemplateService = (IKmDocTemplateService)SpringBeanUtil.getBean("kmDocTemplateService");
							List<KmDocTemplate> docTemplateList =  kmDocTemplateService.findPage(
									getHQLInfoForPage()).getList();
							
							for (KmDocTemplate kmDocTemplate : docTemplateList) {
								
								// Remove rather than get: each matched category leaves the map, so
								// categories A, B, C with templates A, B leave only C to be
								// deleted afterwards.
								IBaseModel model = logMap.remove(kmDocTemplate.getFdId());
								if (model != null) {
									// Properties are set by name through BeanUtils since the
									// category is only typed as IBaseModel here; fdParent gets the
									// parent template's fdId and is left unchanged when the
									// template has no parent.
									BeanUtils.setProperty(model, "fdName", kmDocTemplate.getFdName());
									if (kmDocTemplate.getFdParent()!=null) {
										BeanUtils.setProperty(model, "fdParent", kmDocTemplate.getFdParent().getFdId());	
									}
									BeanUtils.setProperty(model, "fdHierarchyId",kmDocTemplate.getFdHierarchyId());
									BeanUtils.setProperty(model, "moduleKey",KmDocKnowledge.class.getName());
									// Both updated and newly created categories get docStatus "30"
									// and the KmDocKnowledge class name as moduleKey.
									BeanUtils.setProperty(model, "docStatus","30");
									beanService.update(model);
								} else {
									// The category class is loaded by name and built through its
									// no-argument constructor; the new record reuses the
									// template's fdId so later runs find it in the map.
									Class clazz = Class.forName("com.selnotix.kmss.kms.log.model.KmsLogContextCategory");
									Object newIntance = clazz.newInstance();
									BeanUtils.setProperty(newIntance, "fdId", kmDocTemplate.getFdId());
									BeanUtils.setProperty(newIntance, "fdName", kmDocTemplate.getFdName());
									if (kmDocTemplate.getFdParent()!=null) {
										BeanUtils.setProperty(newIntance, "fdParent", kmDocTemplate.getFdParent().getFdId());	
									}
									BeanUtils.setProperty(newIntance, "fdHierarchyId",kmDocTemplate.getFdHierarchyId());
									BeanUtils.setProperty(newIntance, "moduleKey",KmDocKnowledge.class.getName());
									BeanUtils.setProperty(newIntance, "docStatus","30");
									beanService.add((IBaseModel) newIntance);
								}
							}
							
							// 分类中已经被删除的模板数据要给从上下文分类中也删除掉
							for (String key : logMap.keySet()) {
								beanService.delete(logMap.get(key));
							}
						}
					}
				}
			} else {
				logger.info("项目未部署【KMS积分管理模块】，本次修复将被忽略。");
			}
		} catch (Exception e) {
			logger.error("执行数据迁移异常", e);
			throw new RuntimeException("执行数据迁移异常", e);
		}

		return SysAdminTransferResult.OK;
	}

	/**
	 * Page 1 with row size Integer.MAX_VALUE returns every row in a single page.
	 */
	private HQLInfo getHQLInfoForPage() {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(Integer.MAX_VALUE);
		return hqlInfo;
	}
}
