/*
 * Writes KmsLogApp records for calls on learning services, chosen by the intercepted method's
 * name. addMainPersonal always writes a log. updatePersonal writes one only when fdIsEnd reads as
 * true. done writes a diploma log, but only when the taker has a row for the activity. Any other
 * method name writes nothing. Learning logs name the student as the operator, and diploma logs
 * name the current user.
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
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class KmsLogLearnPersonalProxy implements IKmsLogCreateProxyService {

	/**
	 * These are the subject property names in priority order. getProperty reads the first one that
	 * the KmsLearnMain dictionary model declares.
	 */
	private static final String[] fields = { "fdName", "fdSubject",
			"docSubject" };

	@Override
	public void createLog(Method method, Object[] args, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		IBaseService baseService = (IBaseService) service;
		String operateName = method.getName();
		if (operateName.equals("addMainPersonal")) { // 保存正式学习用户
			add(method, args, baseService, rule, logAppService);
		} else if (operateName.equals("updatePersonal")) { // 修改后看是否结束学习
			update(method, args, baseService, rule, logAppService);
		} else if (operateName.equals("done")) { // 记录颁发证书日志
			adddiploma(method, args, baseService, rule, logAppService);
		}
	}

	private void update(Method method, Object[] args, IBaseService service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		// Boolean.valueOf on the string form turns only "true", in any letter case, into true. A
		// null or missing value keeps isEnd false, and no log is written.
		Boolean isEnd = false;
		IBaseModel model = (IBaseModel) args[0];
		Object obj = PropertyUtils.getProperty(model, "fdIsEnd");
		if (obj != null) {
			isEnd = Boolean.valueOf(obj.toString());
		}
		if (!isEnd) {
			return;
		}
		add(method, args, service, rule, logAppService);
	}

	private void add(Method method, Object[] args, IBaseService service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		KmsLogApp log = new KmsLogApp();
		log.setFdCreateTime(new Date());
		log.setFdLastUpdateDate(new Date());
		// The target id is the id of the linked fdLearnMain when there is one, and otherwise the
		// argument's own id. If args[0] is not an IBaseModel, a log holding only the two
		// timestamps is still added.
		if (args[0] instanceof IBaseModel) {
			IBaseModel model = (IBaseModel) args[0];
			Object obj = PropertyUtils.getProperty(model, "fdLearnMain");
			if (obj != null) {
				IBaseModel baseModel = (IBaseModel) obj;
				log.setFdTargetId(baseModel.getFdId());
			} else {
				log.setFdTargetId(model.getFdId());
			}
			log.setFdSubject(getFdSubject(model));
			log.setModelName("com.selnotix.kmss.kms.learn.model.KmsLearnMain");
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod(method.getName());

			// The cast requires fdStudent to be a SysOrgElement, and it is dereferenced, so it
			// must not be null.
			Object fdStudent = PropertyUtils.getProperty(model, "fdStudent");
			SysOrgElement student = (SysOrgElement) fdStudent;
			log.setFdOperator(student.getFdId());
			log.setFdOperatorName(student.getFdName());
			if (student.getFdParent() != null) {
				log.setFdOperatorDepartId(student.getFdParent().getFdId());
			}
			// When the rule has no module key, the module key falls back to the fixed model name
			// set above.
			log
					.setModuleKey(rule.getFdModuleKey() == null ? log
							.getModelName() : rule.getFdModuleKey());
		}
		logAppService.add(log);
	}

	/**
	 * 记录颁发证书日志
	 * 
	 * @param method
	 * @param args
	 * @param service
	 * @param rule
	 * @param logAppService
	 * @throws Exception
	 */
	private void adddiploma(Method method, Object[] args,
			IBaseService service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		KmsLogApp log = createLogApp();
		if (args[0] instanceof IBaseModel) {
			IBaseModel model = (IBaseModel) args[0];
			// Nothing is logged when fdDiplomaId is empty. args[1] is the taker id. The native
			// query looks for a row with this activity's id and that taker, and when there is
			// none, no log is written.
			String diplomaId = (String) PropertyUtils.getSimpleProperty(model,
					"fdDiplomaId");

			if (StringUtil.isNotNull(diplomaId)) {
				// 只有该人员参加了此培训活动才记录日志
				String sql = " select fd_id from kms_learn_acti_personal where fd_avti_id = :avtiId "
						+ "and fd_taker_id = :takerId ";
				List<Object[]> listing = logAppService.getBaseDao()
						.getHibernateSession().createSQLQuery(sql).setParameter(
								"avtiId", model.getFdId()).setParameter(
								"takerId", args[1].toString()).list();
				if (ArrayUtil.isEmpty(listing)) {
					return;
				}

				log.setFdTargetId(diplomaId);
				log.setFdSubject("addDiploma");
				log.setModelName(
						"com.selnotix.kmss.kms.diploma.model.KmsDiploma");
				log.setFdIp(RequestUtil.getRemoteAddr());
				log.setIsMobileAgent(RequestUtil.isMobileAgent());
				log.setFdOprateMethod("addData");
				log.setFdParam(args[1].toString());
				log.setModuleKey(
						"com.selnotix.kmss.kms.diploma.model.KmsDiploma");
				logAppService.add(log);
			}
		}
	}

	/**
	 * 创建制作证书日志
	 * 
	 * @return
	 */
	private KmsLogApp createLogApp() {
		KmsLogApp log = new KmsLogApp();
		// The operator comes from the current user. The object is built before the membership
		// check, so it is simply dropped when that check fails.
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

	/**
	 * Returns null when the model has no fdLearnMain, so the log is saved without a subject.
	 */
	private String getFdSubject(IBaseModel model) throws Exception {
		IBaseModel main = (IBaseModel) PropertyUtils.getProperty(model,
				"fdLearnMain");
		if (main != null) {
			return getProperty(fields, main);
		}
		return null;
	}

	/**
	 * For example, if the dictionary declares docSubject but neither fdName nor fdSubject,
	 * docSubject is read. Reflection errors are printed and the method falls back to null. The
	 * value read is cast to String.
	 */
	private String getProperty(String[] fields, IBaseModel main) {
		try {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					"com.selnotix.kmss.kms.learn.model.KmsLearnMain");
			Map<String, SysDictCommonProperty> propertyMap = dictModel
					.getPropertyMap();
			for (String field : fields) {
				if (propertyMap.get(field) != null) {
					return (String) PropertyUtils.getSimpleProperty(main,
							field);
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}
}
