/*
 * Service for operation records whose only added behaviour is a start-up hook: once its properties
 * are set, it looks up the lbpmOperMainService bean by name and has it backfill missing
 * soft-delete flags.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperationsService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.springframework.beans.factory.InitializingBean;

public class LbpmOperationsServiceImp extends BaseServiceImp
		implements ILbpmOperationsService, InitializingBean {

	@Override
	public void afterPropertiesSet() throws Exception {
		ILbpmOperMainService lbpmOperMainService = (ILbpmOperMainService) SpringBeanUtil
				.getBean("lbpmOperMainService");
		// 补全逻辑删除字段
		lbpmOperMainService.initFdIsDeleted();

	}

}
