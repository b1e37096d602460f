/*
 * Turns calls on question-and-answer services into KmsLogApp records written through the supplied
 * log service. createLog picks a handler from the intercepted method's name. The handlers cover
 * deletes, best-answer updates, bulk topic deletes and adds on the post model, and each builds
 * records from the current user, the request's IP and mobile flag, and a subject for the target.
 * Subjects come either from a log handle found by model name through a lazily fetched Spring
 * factory, or from loading the post and reading its topic's docSubject. Each handler falls back to
 * the model name when the rule has no module key.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.handle.IKmsLogHandle;
import com.selnotix.kmss.kms.log.handle.KmsLogHandleFactory;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.kms.log.util.RequestUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 机制创建日志入库
 * 
 */
public class KmsLogAskBestPostProxy implements IKmsLogCreateProxyService  {
	/**
	 * Dispatches on the method name only, so overloads with the same name share a handler; a name
	 * matching no branch, or "add" on any model other than the post model, writes no log.
	 */
	@Override
	public void createLog(Method method, Object[] args, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		IBaseService bean = (IBaseService) service;
		String operateName=method.getName();//操作
		String fdModelName = bean.getModelName();
		if(operateName.equals("deleteTopic")||operateName.equals("deletePost")){
			delete(method,args,bean,rule,logAppService);
		}else if(operateName.equals("updateBestAnswer")){
			updateBestAnswer(method,args,bean,rule,logAppService);
		}else if(operateName.equals("deleteTopicAll")){
			deleteTopicAll(method,args,bean,rule,logAppService);
		}else if(operateName.equals("add") && StringUtil.isNotNull(fdModelName)
				&& fdModelName.equals("com.selnotix.kmss.kms.ask.model.KmsAskPost")){
			addPostInfo(method,args,bean,rule,logAppService);
		}
	}
	
	/**
	 * Writes one record for a newly added post, taking the target id from the form's fdId; if the
	 * first argument is not an IExtendForm nothing is logged, and an empty args array throws.
	 */
	private void addPostInfo(Method method, Object[] args, IBaseService bean,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception{
		// Operator, department and both timestamps are filled here, so only request and target
		// fields remain to be set below.
		KmsLogApp log = createLogApp();
		if(args[0] instanceof IExtendForm){
			IExtendForm form = (IExtendForm) args[0];
			String modelName=bean.getModelName();
			log.setModelName(bean.getModelName());
			// The subject is the parent topic's title, not the post's own text; see getProperty.
			log.setFdSubject(getProperty(modelName, form));
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(form.getFdId());
			// A null module key on the rule falls back to the service's model name; every handler
			// repeats this fallback.
			log.setModuleKey(rule.getFdModuleKey()==null?log.getModelName():rule.getFdModuleKey());
			logAppService.add(log);
		}
	}

	/**
	 * Logs the post whose best answer changed; the record's model name is always the post model,
	 * whatever model the service reports.
	 */
	@SuppressWarnings("rawtypes")
	private void updateBestAnswer(Method method,Object[] args,IBaseService bean, KmsLogGenerateRule rule, IKmsLogAppService logAppService)throws Exception{
		String id=null;
		String fdModelName="com.selnotix.kmss.kms.ask.model.KmsAskPost";
		// Keeps the last non-empty String argument, so for args ("a", 5, "b") the id is "b";
		// non-String arguments are skipped.
		for(Object obj:args){
			if(obj!=null && !"".equals(obj) && obj instanceof String){
				id=(String) obj;
			}
		}
		// The post is loaded and converted to a form only so that getProperty can read its fdId
		// and reach the topic subject.
		IBaseModel baseModel = bean.findByPrimaryKey(id);
		IExtendForm extendForm = bean.convertModelToForm(null, baseModel, new RequestContext());
		SysOrgPerson user=UserUtil.getUser();
		boolean isMobile=RequestUtil.isMobileAgent();
		String ip=RequestUtil.getRemoteAddr();
		// Unlike addPostInfo, this path builds the record by hand, so the operator and timestamp
		// fields are set explicitly below.
		Date date=new Date();
		KmsLogApp log = new KmsLogApp();
		log.setFdTargetId(id);
		log.setFdSubject(getProperty(fdModelName, extendForm));  //副标题
		log.setModelName(fdModelName);
		log.setFdOperator(user.getFdId());
		log.setFdOperatorName(user.getFdName());
		if (user.getFdParent() != null) {
			log.setFdOperatorDepartId(user.getFdParent().getFdId());
		}
		log.setFdIp(ip);
		log.setIsMobileAgent(isMobile);
		log.setFdOprateMethod(method.getName());
		log.setFdCreateTime(date);
		log.setFdLastUpdateDate(new Date());
		log.setModuleKey(rule.getFdModuleKey()==null?log.getModelName():rule.getFdModuleKey());
		logAppService.add(log);
	}
	
	/**
	 * Writes one record per non-empty String argument, so args ("id1", "", "id2") give two
	 * records.
	 */
	@SuppressWarnings("rawtypes")
	private void delete(Method method,Object[] args,IBaseService bean, KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
		SysOrgPerson user=UserUtil.getUser();
		boolean isMobile=RequestUtil.isMobileAgent();
		String ip=RequestUtil.getRemoteAddr();
		// One creation time is shared by all records of the call, while fdLastUpdateDate is taken
		// fresh for each record.
		Date date=new Date();
		for(Object obj:args){
			if(obj!=null && !"".equals(obj) && obj instanceof String){
				String id=(String) obj;
				KmsLogApp log = new KmsLogApp();
				log.setFdTargetId(id);
				// The model name comes from the rule, while the subject lookup below uses the
				// service's model name.
				log.setModelName(rule.getFdModelName()); //model
				log.setFdOperator(user.getFdId());
				log.setFdOperatorName(user.getFdName());
				if (user.getFdParent() != null) {
					log.setFdOperatorDepartId(user.getFdParent().getFdId());
				}
				log.setFdIp(ip);
				log.setIsMobileAgent(isMobile);//是否是手机
				log.setFdOprateMethod(method.getName());//操作
				log.setFdCreateTime(date);
				// The subject is fetched per id through the log handle for the service's model; an
				// exception here propagates and ends the loop.
				String fdSubject=getSubjectInfo(bean.getModelName(),id);  //副标题
				log.setFdSubject(fdSubject);
				log.setFdLastUpdateDate(new Date());
				log.setModuleKey(rule.getFdModuleKey()==null?log.getModelName():rule.getFdModuleKey());
				logAppService.add(log); 
			}
		}
	}

	
	/**
	 * Each String[] argument yields one record per element, with the model fixed to the topic
	 * model; elements are used as given, with no null or empty check.
	 */
	private void deleteTopicAll(Method method, Object[] args, IBaseService bean, KmsLogGenerateRule rule, IKmsLogAppService logAppService) throws Exception {
		SysOrgPerson user=UserUtil.getUser();
		boolean isMobile=RequestUtil.isMobileAgent();
		String ip=RequestUtil.getRemoteAddr();
		Date date=new Date();
		for(Object obj:args){
			if(obj!=null && !"".equals(obj) && obj instanceof String[]){
				for(String id:(String[]) obj){
					KmsLogApp log = new KmsLogApp();
					log.setFdTargetId(id);
					log.setModelName("com.selnotix.kmss.kms.ask.model.KmsAskTopic"); //model
					log.setFdOperator(user.getFdId());
					log.setFdOperatorName(user.getFdName());
					if (user.getFdParent() != null) {
						log.setFdOperatorDepartId(user.getFdParent().getFdId());
					}
					log.setFdIp(ip);
					String fdSubject=getSubjectInfo(bean.getModelName(),id);  //副标题
					log.setFdSubject(fdSubject);
					log.setIsMobileAgent(isMobile);//是否是手机
					log.setFdOprateMethod(method.getName());//操作
					log.setFdCreateTime(date);
					log.setFdLastUpdateDate(new Date());
					log.setModuleKey(rule.getFdModuleKey()==null?log.getModelName():rule.getFdModuleKey());
					logAppService.add(log); 
				}
			}
		}
	}

	/**
	 * Delegates to the log handle for the model; the initial empty string is always replaced by
	 * the handle's result, and failures propagate.
	 */
	private String getSubjectInfo(String modelName,String fdTargetId) throws Exception{
		String fdSubject="";
		IKmsLogHandle kmsLogHandle = getLogHandleFactory().getLogHandleByModel(modelName);
		fdSubject=kmsLogHandle.getFdSubject(fdTargetId);
		return fdSubject;
	}

	/**
	 * Filled on first use by getLogHandleFactory.
	 */
	private KmsLogHandleFactory kmsLogHandleFactory = null;

	/**
	 * Fetches the "kmsLogHandleFactory" bean once; later calls reuse the cached instance.
	 */
	private KmsLogHandleFactory getLogHandleFactory() {
		if (kmsLogHandleFactory == null) {
			kmsLogHandleFactory = (KmsLogHandleFactory) SpringBeanUtil
					.getBean("kmsLogHandleFactory");
		}
		return kmsLogHandleFactory;
	}

	/**
	 * Starts a record with the current user as operator, the user's parent id as department when a
	 * parent exists, and both timestamps set to now.
	 */
	private KmsLogApp createLogApp() {
		KmsLogApp log = new KmsLogApp();
		SysOrgPerson user = UserUtil.getUser();
		log.setFdOperator(user.getFdId());
		log.setFdOperatorName(user.getFdName());
		if (user.getFdParent() != null) {
			log.setFdOperatorDepartId(user.getFdParent().getFdId());
		}
		log.setFdCreateTime(new java.util.Date());
		log.setFdLastUpdateDate(new java.util.Date());
		return log;
	}

	/**
	 * Resolves a post's topic title. The data dictionary gives the service bean for modelName, the
	 * record is reloaded by the form's fdId, then fdKmsAskTopic is followed and its docSubject
	 * read.
	 */
	private String getProperty(String modelName,Object form) throws Exception{
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			IBaseService iBaseService = (IBaseService)SpringBeanUtil.getBean(dictModel.getServiceBean());
			IBaseModel baseModel = iBaseService.findByPrimaryKey((String) PropertyUtils.getSimpleProperty(form,"fdId"));
			baseModel=(IBaseModel)PropertyUtils.getSimpleProperty(baseModel,"fdKmsAskTopic");
			String rtn = (String) PropertyUtils.getSimpleProperty(baseModel, "docSubject");
			// Titles longer than 100 characters are cut to 60 plus "...", so a 120-character title
			// becomes 63 characters, while one of exactly 100 is kept whole.
			if (rtn.length() > 100) {
				rtn = new StringBuilder().append(rtn.substring(0, 60)).append("...").toString();
			}
			return rtn;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Reached only after one of the three reflection exceptions was caught and printed, so the
		// record gets a null subject; other exception types propagate.
		return null;
	}
}
