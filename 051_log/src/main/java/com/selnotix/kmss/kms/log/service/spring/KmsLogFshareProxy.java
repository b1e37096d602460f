/*
 * Turns calls on a share-document service into application log records. createLog needs an
 * IBaseService. For deleteForLog it builds one record per item in the passed list and saves them
 * as one batch. For other methods it resolves the first argument (a model, an id array or a single
 * id) to models and saves one record for each. Any other argument type goes to the shared
 * KmsLogBaseUtil bean. initLog fills every record from the current user, the request, the model
 * subject and a group id, and all records of one call share one timestamp.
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
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享文档的日志代理类。调用deleteForLog时，第一个参数为分享主文档，
 * 第二个参数为要删除的记录列表，因此单独处理。
 */

public class KmsLogFshareProxy implements IKmsLogCreateProxyService {

	/**
	 * Used as the class for property lookups and findByPrimaryKey, and as both model name and
	 * module key of every record written here.
	 */
	private final static String fshareName = "com.selnotix.kmss.sns.fshare.model.SnsFshareMain";

	private KmsLogBaseUtil kmsLogBaseUtil = null;

	/**
	 * Fetched from Spring on first call and kept afterwards; property reads in this class go
	 * through static KmsLogBaseUtil methods, so the instance is needed only for the fallback
	 * createLog.
	 */
	private KmsLogBaseUtil getKmsLogBaseUtil() {
		if (kmsLogBaseUtil == null) {
			kmsLogBaseUtil = (KmsLogBaseUtil) SpringBeanUtil
					.getBean("kmsLogBaseUtil");
		}
		return kmsLogBaseUtil;
	}

	@Override
	public void createLog(Method method, Object[] params, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		if (!(service instanceof IBaseService)) {
			return;
		}
		String methodName = method.getName();
		IBaseService baseService = (IBaseService) service;
		// Taken once, so every record of a batch carries the same create and update time.
		Date d = Calendar.getInstance().getTime();

		// deleteForLog takes the main share document as params[0] and the deleted records as
		// params[1]. Only an ArrayList is accepted there; e.g. a main document with group "g1" and
		// three records gives three records with fdParam "g1" in one addBatchLog call.
		if (StringUtils.equals(methodName, "deleteForLog")) {
			Object mainObj = params[0];
			Object ListObj = params[1];
			if ((mainObj == null) || (ListObj == null)
					|| !(ListObj instanceof ArrayList)) {
				return;
			}
			List<?> ListModel = (List<?>) ListObj;
			String fdGroupId = KmsLogBaseUtil.getProperty("fdGroupId",
					fshareName,
					mainObj);
			List<KmsLogApp> logList = new ArrayList<KmsLogApp>();
			for (Object object : ListModel) {
				// Each element must be an IBaseModel; the batch is only saved after the loop, so a
				// cast failure leaves none of its records written.
				IBaseModel model = (IBaseModel) object;
				logList.add(initLog(methodName, fdGroupId, model, d));
			}
			logAppService.addBatchLog(logList);
			return;
		}

		// For all other methods the target is params[0]; a null target logs nothing.
		Object obj = params[0];
		if (obj == null) {
			return;
		}
		if (StringUtils.equals(methodName, "add")) {
			IBaseModel model = (IBaseModel) obj;
			getKmsLogBaseUtil();
			String fdFolderFlag = KmsLogBaseUtil.getProperty(
					new String[] { "fdFolderFlag" }, fshareName,
					model);
			methodName = "add";
			// A folder flag of "1" or "true" makes the record's method name addFolder, so creating
			// a folder is logged apart from adding a file.
			if (StringUtils.equals("1", fdFolderFlag)
					|| StringUtils.equals("true", fdFolderFlag)) {
				methodName = "addFolder";
			}
		}

		if (obj instanceof IBaseModel) {
			IBaseModel model = (IBaseModel) obj;
			createIBaseModelLog(baseService, method, model, rule, logAppService,
					methodName, d);
		} else if (obj instanceof String[]) {
			String[] ids = (String[]) obj;
			createIDSLog(baseService, method, ids, rule, logAppService,
					methodName, d);
		} else if (obj instanceof String) {
			String id = (String) obj;
			createIDLog(baseService, method, id, rule, logAppService,
					methodName, d);
		} else {
			// Arguments that are neither a model nor ids are handed whole to the shared utility
			// with the unchanged params.
			getKmsLogBaseUtil().createLog(method, params, baseService, rule,
					logAppService);
		}
	}

	private void createIDSLog(IBaseService baseService, Method method,
			String[] ids, KmsLogGenerateRule rule, IKmsLogAppService logAppService,
			String methodName,
			Date d)
			throws Exception {
		// A null id array logs nothing.
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			createIDLog(baseService, method, id, rule, logAppService, methodName,
					d);
		}
	}

	private void createIDLog(IBaseService baseService, Method method, String id,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService,
			String methodName, Date d) throws Exception {
		// Loads by id under the fixed share model name, whatever model the service itself handles.
		IBaseModel m = baseService.findByPrimaryKey(id, fshareName, true);
		createIBaseModelLog(baseService, method, m, rule, logAppService,
				methodName, d);
	}

	private void createIBaseModelLog(IBaseService baseService, Method method,
			IBaseModel model,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService,
			String methodName,
			Date d)
			throws Exception {
		// Here the group id comes from the model itself, unlike deleteForLog, where it comes from
		// the main document.
		String fdGroupId = KmsLogBaseUtil.getProperty("fdGroupId",
				fshareName, model);
		KmsLogApp log = initLog(methodName, fdGroupId, model, d);
		logAppService.add(log);
	}

	private KmsLogApp initLog(String methodName, String fdGroupId,
			IBaseModel model,
			Date d) {

		KmsLogApp log = new KmsLogApp();

		// Needs a current user; the department is set only when the user has a parent.
		SysOrgPerson user = UserUtil.getUser();
		log.setFdOperator(user.getFdId());
		log.setFdOperatorName(user.getFdName());
		if (user.getFdParent() != null) {
			log.setFdOperatorDepartId(user.getFdParent().getFdId());
		}
		log.setFdCreateTime(d);
		log.setFdLastUpdateDate(d);

		log.setFdIp(RequestUtil.getRemoteAddr());
		log.setIsMobileAgent(RequestUtil.isMobileAgent());

		log.setModelName(fshareName);
		log.setFdSubject(KmsLogBaseUtil.getProperty("docSubject",
				fshareName,
				model));
		log.setFdOprateMethod(methodName);
		log.setModuleKey(fshareName);

		log.setFdTargetId(model.getFdId());
		// The group id is kept in fdParam, next to the target model id.
		log.setFdParam(fdGroupId);

		return log;
	}

}
