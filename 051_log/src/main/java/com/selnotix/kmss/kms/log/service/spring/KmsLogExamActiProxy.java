/*
 * Records an exam-activity log entry when an intercepted IBaseService method named addFinished
 * runs; any other call is ignored. arg[0] gives the target activity, either as a model or as an
 * id. arg[1] gives the operator's person id. The activity subject is read with an HQL query, and
 * the built KmsLogApp is saved through the supplied logAppService.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.kms.log.util.RequestUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Method;
import java.util.Date;

public class KmsLogExamActiProxy implements IKmsLogCreateProxyService {

	@Override
	public void createLog(Method method, Object[] arg, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
		if (service instanceof IBaseService) {
			String operateName=method.getName();
			//仅记录考试提交动作
			if("addFinished".equals(operateName)) {
				KmsLogApp log=new KmsLogApp();
				String modelId=null;
				// If arg[0] is neither a model nor a String, the target id stays null.
				if(arg[0] instanceof IBaseModel) {
					modelId=((IBaseModel)arg[0]).getFdId();
				}else if(arg[0] instanceof String) {
					modelId=arg[0].toString();
				}
				// Operator fields are filled only when arg[1] is a String. Otherwise the log is
				// saved without an operator.
				if(arg[1]!=null&&arg[1] instanceof String) {
					ISysOrgPersonService pservice = (ISysOrgPersonService) SpringBeanUtil
							.getBean("sysOrgPersonService");
					SysOrgPerson user = (SysOrgPerson) pservice
							.findByPrimaryKey((String) arg[1], SysOrgPerson.class.getName(), true);
					log.setFdOperator(user.getFdId());
					log.setFdOperatorName(user.getFdName());
					if(user.getFdParent()!=null) {
						log.setFdOperatorDepartId(user.getFdParent().getFdId());
					}
				}
				log.setFdCreateTime(new Date());
				log.setFdLastUpdateDate(new Date());
				log.setFdTargetId(modelId);
				log.setModelName("com.selnotix.kmss.kms.exam.model.KmsExamUnifiedActivity");
				log.setModuleKey("com.selnotix.kmss.kms.exam.model.KmsExamUnifiedActivity");
				log.setFdOprateMethod(operateName);
				String docSubject=null;
				try {
					// Any failure here leaves the subject null, including no matching activity,
					// where uniqueResult returns null and toString throws.
					docSubject=((IBaseService)service).getBaseDao().getHibernateSession().createQuery("select docSubject from KmsExamUnifiedActivity where fdId=:fdId").setParameter("fdId", modelId).uniqueResult().toString();
				}catch (Exception e) {}
				log.setFdSubject(docSubject);
				log.setFdIp(RequestUtil.getRemoteAddr());
				log.setIsMobileAgent(RequestUtil.isMobileAgent());
				logAppService.add(log);
			}
		}
		
	}

}
