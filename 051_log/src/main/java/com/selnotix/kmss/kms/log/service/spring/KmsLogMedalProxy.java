/*
 * Records medal-related operation logs. createLog dispatches on the called method's name, sending
 * addOwner calls with a non-empty list to addOwner and deleteByUserId calls to deleteByUserId.
 * Both fill a KmsLogApp with the current user, client IP, mobile flag, method name, target id and
 * module key, and save it through the passed log service. getProperty reloads the target through
 * the model's dictionary-registered service to read its fdName as the subject, shortening long
 * names.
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
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class KmsLogMedalProxy implements IKmsLogCreateProxyService {
	/**
	 * 日志添加入口
	 * 
	 * @param method
	 *            操作方法
	 * @param args
	 *            参数
	 * @param service
	 * @param rule
	 *            该值为空时不能处理，请检查相应的xml文件
	 * @throws Exception
	 */
	@Override
	public void createLog(Method method, Object[] args, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		// The service is cast without a type test, so it must implement IBaseService.
		IBaseService baseService = (IBaseService) service;
		String operateName = method.getName(); // 方法名
		if (operateName.equals("addOwner")) { // 增加
			// args[1] must be an ArrayList; an empty list means nothing was added and no log is
			// written.
			ArrayList list = (ArrayList) args[1];
			if(list.size()!=0){
				addOwner(method, args, baseService, rule, logAppService);
			}
		} else if (operateName.equals("deleteByUserId")) { // 删除
			deleteByUserId(method, args, baseService, rule, logAppService);
		}
	}

	/**
	 * 
	 * @param method
	 *            方法
	 * @param args
	 *            参数值
	 * @param service
	 * @param rule
	 * @throws Exception
	 */
	private void addOwner(Method method, Object[] args, IBaseService service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		KmsLogApp log = createLogApp();
		// Only model arguments are logged; any other first argument produces no record.
		if (args[0] instanceof IBaseModel) {
			IBaseModel model = (IBaseModel) args[0];
			String modelName = service.getModelName();
			log.setModelName(service.getModelName());
			// Passing null args lets getProperty take its addOwner path, which reloads the model
			// by its fdId.
			log.setFdSubject(getProperty(modelName, model, method, null));
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());
			log.setFdTargetId(model.getFdId());
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName()
					: rule.getFdModuleKey());
			logAppService.add(log);
		}
	}

	private void deleteByUserId(Method method, Object[] args,
			IBaseService service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		// User, mobile flag, IP and time are read once up front instead of through createLogApp;
		// the update time still gets its own Date.
		final SysOrgPerson user = UserUtil.getUser();
		final boolean isMobile = RequestUtil.isMobileAgent();
		final String ip = RequestUtil.getRemoteAddr();
		final 	Date date = new Date();
		if (args.length > 0) {
			final KmsLogApp log = new KmsLogApp();

			// The second argument is the id that becomes the target and, in getProperty, the key
			// for the subject lookup.
			log.setFdTargetId((String) args[1]);

			// The model name is fixed rather than taken from the service, so the subject is read
			// through this model's service bean.
			log.setModelName("com.selnotix.kmss.kms.medal.model.KmsMedalMain");
			
			log.setFdOperator(user.getFdId());
			
			log.setFdOperatorName(user.getFdName());
			
			if (user.getFdParent() != null) {
				
				log.setFdOperatorDepartId(user.getFdParent().getFdId());
			}
			
			log.setFdIp(ip);
			
			log.setFdSubject(getProperty(log.getModelName(), null, method, args));
			
			log.setIsMobileAgent(isMobile);
			
			log.setFdOprateMethod(method.getName());
			
			log.setFdCreateTime(date);
			
			log.setFdLastUpdateDate(new Date());
			
			log.setModuleKey(rule.getFdModuleKey() == null ? log.getModelName() : rule.getFdModuleKey());
			// Person ids are stored as one string: {"u1","u2"} becomes "[u1, u2]" via
			// List.toString and "u1, u2" after the brackets are stripped.
			if (args[0] instanceof String[]) {
				String[] personId = (String[]) args[0];
				List<String> personIds = Arrays.asList(personId);
				log.setFdParam(StringUtils.strip(personIds.toString(),"[]"));
			}
			logAppService.add(log);
		}

	}

	/**
	 * 创建KmsLogApp
	 * 
	 * @return
	 */
	private KmsLogApp createLogApp() {
		KmsLogApp log = new KmsLogApp();
		SysOrgPerson user = UserUtil.getUser();
		log.setFdOperator(user.getFdId());
		log.setFdOperatorName(user.getFdName());
		if (user.getFdParent() != null) {
			log.setFdOperatorDepartId(user.getFdParent().getFdId());
		}
		log.setFdCreateTime(new Date());
		log.setFdLastUpdateDate(new Date());
		return log;
	}

	private String getProperty(String modelName, Object form, Method method,
			Object[] args) throws Exception {
		try {
			String rtn = "";
			IBaseModel baseModel = null;
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					modelName);
			// The service bean named in the model's dictionary entry loads the record, so the
			// subject reflects stored data rather than the argument.
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(dictModel
					.getServiceBean());
			// rtn stays empty for any other method name.
			if (method.getName().equals("addOwner")) {
				baseModel = baseService.findByPrimaryKey((String) PropertyUtils.getSimpleProperty(form, "fdId"));
				rtn = (String) PropertyUtils.getSimpleProperty(baseModel, "fdName");
			}
			if (method.getName().equals("deleteByUserId")) {
				baseModel = baseService.findByPrimaryKey((String) args[1]);
				rtn = (String) PropertyUtils.getSimpleProperty(baseModel, "fdName");
			}
			
			// Names over 100 characters are cut to their first 60 plus "...", so a 120-character
			// name becomes 63 characters.
			if(rtn.length()>100){
				rtn=rtn.substring(0,60)+"...";
			}

			return rtn;

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// Reached after a reflection failure is printed; errors from the dictionary or service
		// lookup propagate as the declared Exception.
		return null;
	}
	
	@SuppressWarnings("unused")
	private String getYearMonth() {
		Calendar cale = null;
		cale = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		int month = cale.get(Calendar.MONTH) + 1;
		int year = cale.get(Calendar.YEAR);
		sb.append(year);
		if (month < 10)
			sb.append(0);
		sb.append(month);
		return sb.toString();
	}

}
