/*
 * Builds application log entries when a service's recycle or recover method is called. createLog
 * dispatches on the method name: "updateRecycle" logs every id found in any argument, while
 * "update2Recover" inspects only the first argument, which may be an id, an id array, a document
 * base object or another model. Each entry is started by createLogApp with the current user and
 * times. Each then gets the target id, method name, client IP and mobile flag, plus a subject
 * looked up through the system data dictionary. The module key comes from the rule, falling back
 * to the model name, and every entry is saved through the log app service passed in.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.kms.log.util.RequestUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 
 * 知识删的除记录添加删除记录操作代理
 *
 */
@SuppressWarnings("unchecked")
public class KmsLogDocRecycleProxy implements IKmsLogCreateProxyService{
	
	/**
	 * Candidate subject properties; order matters because getDocSubjectInfo keeps the value of the
	 * last one that the model defines.
	 */
	private static final String[] fields={"fdName","fdSubject","docSubject"};
	
	@Override
	public void createLog(Method method, Object[] args, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		// Services that are not base services are skipped, since their model name is needed for
		// every entry.
		if (!(service instanceof IBaseService)) {
			return;
		}
		IBaseService baseService = (IBaseService)service;
		String operateName=method.getName();
		// 恢复与回收操作
		if(operateName.equals("update2Recover")){
			updateRecover(method, args, baseService, rule, logAppService);
		}else if(operateName.equals("updateRecycle")){
			updateRecycle(method, args, baseService, rule, logAppService);
		}
	}
	
	
	/**
	 * One log entry per id: a String[] argument yields one entry per element, a String argument
	 * one entry; arguments of any other type are ignored.
	 */
	public void updateRecycle(final Method method, final Object[] args, IBaseService service, KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
		for(Object obj:args){
			// Null and empty-string arguments are skipped, so an empty id never produces an entry.
			if(obj==null||"".equals(obj)){
				continue;
			}
			if(obj instanceof String[]){
				for(String id:(String[])obj){
					KmsLogApp log=createLogApp();
					log.setModelName(service.getModelName());
					log.setFdOprateMethod(method.getName());
					log.setFdTargetId(id);
					log.setFdIp(RequestUtil.getRemoteAddr());
					log.setIsMobileAgent(RequestUtil.isMobileAgent());
					// A null module key on the rule means the entry is filed under the service's
					// model name instead.
					log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName() : rule.getFdModuleKey());
					log.setFdSubject(this.getDocSubjectInfo(service.getModelName(), id));
					logAppService.add(log);
				}
			}else if(obj instanceof String){
				String id=(String)obj;
				KmsLogApp log=createLogApp();
				log.setModelName(service.getModelName());
				log.setFdOprateMethod(method.getName());
				log.setFdTargetId(id);
				log.setFdIp(RequestUtil.getRemoteAddr());
				log.setIsMobileAgent(RequestUtil.isMobileAgent());
				log.setFdSubject(this.getDocSubjectInfo(service.getModelName(), id));
				log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName() : rule.getFdModuleKey());
				logAppService.add(log);
			}
		}
		return;
	}
	
	/**
	 * Only args[0] is read; an empty array would throw ArrayIndexOutOfBoundsException here.
	 */
	public void updateRecover(final Method method, final Object[] args, IBaseService service, KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
		Object obj=args[0];
		if(obj==null||"".equals(obj)){
			return;
		}
		KmsLogApp log=null;
		String fdModelName=service.getModelName();
		String docSubject="";
		if(obj instanceof String){
			String id=(String)obj;
			updateSingleLog(id, fdModelName, method, docSubject, service, logAppService, rule);
			
		}else if(obj instanceof SysDocBaseInfo && StringUtil.isNotNull(fdModelName)){
			SysDocBaseInfo docbase=(SysDocBaseInfo)obj;
			log=createLogApp();
			log.setModelName(fdModelName);
			log.setFdSubject(docbase.getDocSubject());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(docbase.getFdId());
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName() : rule.getFdModuleKey());
			logAppService.add(log);
		}else if(obj instanceof IBaseModel){
			log=createLogApp();
			IBaseModel model=(IBaseModel)obj;
			log.setFdSubject(this.getDocSubjectInfo(fdModelName, model.getFdId()));
			log.setModelName(fdModelName);
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(model.getFdId());
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName() : rule.getFdModuleKey());
			logAppService.add(log);
		}else if(obj instanceof String[]){
			for(String id:(String[])obj){
				updateSingleLog(id, fdModelName, method, docSubject, service, logAppService, rule);
			}
		}
		return;
	}


	/**
	 * Builds and saves one entry for an id; the docSubject argument is overwritten by the
	 * dictionary lookup before use.
	 */
	private void updateSingleLog(String id, String fdModelName, final Method method, String docSubject, IBaseService service, IKmsLogAppService logAppService, KmsLogGenerateRule rule) throws Exception {
		KmsLogApp log;
		log=createLogApp();
		log.setModelName(fdModelName);
		log.setFdOprateMethod(method.getName());
		log.setFdTargetId(id);
		docSubject=this.getDocSubjectInfo(service.getModelName(), id);
		log.setFdSubject(docSubject);
		log.setFdIp(RequestUtil.getRemoteAddr());
		log.setIsMobileAgent(RequestUtil.isMobileAgent());
		log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName() : rule.getFdModuleKey());
		logAppService.add(log);
	}

	
	/**
	 * UserUtil.getUser() must return a user, since its id and name are read without a null check;
	 * the department is set only when the user has a parent.
	 */
	private KmsLogApp createLogApp() {
		KmsLogApp log = new KmsLogApp();
		SysOrgPerson user=UserUtil.getUser();
		log.setFdOperator(user.getFdId());
		log.setFdOperatorName(user.getFdName());
		if(user.getFdParent()!=null){
			log.setFdOperatorDepartId(user.getFdParent().getFdId());
		}
		log.setFdCreateTime(new Date());
		// Two separate Date objects are created, so create time and last update time may differ by
		// a millisecond.
		log.setFdLastUpdateDate(new Date());
		return log;
	}
	
	
	/**
	 * Resolves the model's service bean from the data dictionary and loads the record by primary
	 * key; returns an empty string when the model name is not in the dictionary.
	 */
	private String getDocSubjectInfo(String modelName,String fdId) throws Exception{
		String docSubject="";
		SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
		if (dictModel != null) {
			Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
			String serviceInfo = dictModel.getServiceBean();
			IBaseService baseService=(IBaseService)SpringBeanUtil.getBean(serviceInfo);
			IBaseModel model=baseService.findByPrimaryKey(fdId);
			// Example: a model defining both fdName and docSubject returns docSubject, because
			// that field is checked after fdName and overwrites it.
			for(String field:fields){
				if(propertyMap.get(field)!=null){
					docSubject=(String)PropertyUtils.getSimpleProperty(model, field);
				}
			}
			return docSubject;
		}
		return docSubject;
	}

}
