/*
 * Records app log entries for diploma operations on an intercepted service call. createLog
 * dispatches on the method name to add2ME, addData or delete; any other name produces no entry.
 * Each handler starts from createLogApp, which stamps the current user and time. It then fills in
 * target, subject and request data and saves through logAppService. Subjects are read by
 * getProperty, which loads the target record through the data dictionary's service bean.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.kms.log.util.RequestUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 头衔日志代理
 * 
 */
public class KmsLogDiplomaProxy implements
		IKmsLogCreateProxyService {

	@Override
	public void createLog(Method method, Object[] args,
			Object service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {

		// The intercepted service also supplies the model name in addData.
		IBaseService baseService = (IBaseService) service;
		String operateName = method.getName();
		if (operateName.equals("addData")) {
			addData(method, args, baseService, rule, logAppService);
		} else if (operateName.equals("deleteCateDiploma")) {
			delete(method, args, baseService, rule, logAppService);
		} else if (operateName.equals("add2ME")) {
			add2ME(method, args, baseService, rule, logAppService);
		}
	}

	/**
	 * 签收头衔
	 * 
	 * @param method
	 * @param args
	 * @param baseService
	 * @param rule
	 * @param logAppService
	 * @throws Exception
	 */
	private void add2ME(Method method, Object[] args,
			IBaseService baseService, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		// Expects the person, then the diploma id, then the diploma name; anything else in the
		// first slot logs nothing.
		if (args[0] instanceof SysOrgPerson) {
			SysOrgPerson person = (SysOrgPerson) (args[0]);
			String fdDipId = (String) args[1];
			String fdDipName = (String) args[2];
			KmsLogApp log = createLogApp();
			// The operator fields set by createLogApp are overwritten with the person from the
			// arguments, who may differ from the logged-in user.
			log.setFdOperator(person.getFdId());
			log.setFdOperatorName(person.getFdName());
			if (person.getFdParent() != null) {
				log.setFdOperatorDepartId(person.getFdParent()
						.getFdId());
			}
			log.setFdTargetId(fdDipId);
			log.setFdSubject(fdDipName);
			log.setModelName("com.selnotix.kmss.kms.diploma.model.KmsDiploma");
			log.setFdIp(RequestUtil.getRemoteAddr());
			log.setIsMobileAgent(RequestUtil.isMobileAgent());
			log.setFdOprateMethod("add2ME");
			log.setModuleKey("com.selnotix.kmss.kms.diploma.model.KmsDiploma");
			logAppService.add(log);
		}
	}

	/**
	 * 导入头衔
	 * 
	 * @throws Exception
	 */
	private void addData(Method method, Object[] args,
			IBaseService service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		// Reads the sheet row by row. Row 0 is the header, where the columns with the name and
		// login-name captions are located. Each later row yields a login name, and one entry is
		// written per row whose login name matches an available person.
		if (args[0] instanceof Sheet) {
			Sheet sheet = (Sheet) args[0];

			String fdName = ""; // 姓名
			String fdLogName = ""; // 登录号

			// Column indexes stay 0 when a caption is absent from the header.
			int logNameIndex = 0;
			int nameIndex = 0;
			ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
			for (int i = 0; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (row != null) {
					int cellNum = row.getLastCellNum();
					if (i == 0) {
						for (int j = 0; j < cellNum; j++) {
							String value = ImportUtil.getCellValue(row
									.getCell((short) j));
							if ("姓名".equals(value)) {
								nameIndex = j;
							}
							if ("登录名".equals(value)) {
								logNameIndex = j;
							}
						}

					} else {
						// Reset per row so a short row does not carry values from the row above.
						fdName = "";
						fdLogName = "";
						for (int j = 0; j < cellNum; j++) {
							if (nameIndex == j) {
								fdName = ImportUtil.getCellValue(row
										.getCell((short) nameIndex));
							} else if (logNameIndex == j) {
								fdLogName = ImportUtil.getCellValue(row
										.getCell((short) logNameIndex));
							}
						}
					}
					// The lookup runs for every non-null row, header included; on row 0 fdLogName
					// is still empty.
					HQLInfo info = new HQLInfo();
					String whereBlock = "sysOrgPerson.fdLoginName=:name and sysOrgPerson.fdIsAvailable=true";
					info.setWhereBlock(whereBlock);
					info.setParameter("name", fdLogName);
					SysOrgElement sysOrgElement = new SysOrgElement();
					List<SysOrgPerson> sysOrgPersonList = sysOrgPersonService
							.findList(info);
					// Only the first matching person is used; its id goes to fdParam, while the
					// target is the diploma id in args[1].
					if (sysOrgPersonList.size() > 0) {
						KmsLogApp log = createLogApp();
						sysOrgElement = sysOrgPersonList.get(0);
						log.setFdParam(sysOrgElement.getFdId());
						String modelName = service.getModelName();
						log.setModelName(service.getModelName());
						log.setFdSubject(getProperty(modelName, null, method,
								args));
						log.setFdIp(RequestUtil.getRemoteAddr());
						log.setIsMobileAgent(RequestUtil.isMobileAgent());
						log.setFdOprateMethod(method.getName());
						log.setFdTargetId((String) args[1]);
						log.setModuleKey(rule.getFdModuleKey() == null ? log
								.getModelName() : rule.getFdModuleKey());
						logAppService.add(log);
					}
				}
			}
		}
	}

	/**
	 * 删除头衔
	 * 
	 * @param method
	 * @param args
	 * @param service
	 * @param rule
	 * @param logAppService
	 * @throws Exception
	 */
	private void delete(Method method, Object[] args,
			IBaseService service, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		// Writes one entry per element of args[3], each naming that element in fdParam; every
		// entry targets the first id in args[2].
		if (args[2] instanceof List) {
			ArrayList personList = (ArrayList) args[3];
			for (int i = 0; i < personList.size(); i++) {
				KmsLogApp log = createLogApp();
				ArrayList list = (ArrayList) (args[2]);
				String modelName = "com.selnotix.kmss.kms.diploma.model.KmsDiploma";
				log.setModelName(modelName);
				// getProperty is called on each pass and reloads the same record.
				log.setFdSubject(getProperty(modelName, null, method, args));
				log.setFdIp(RequestUtil.getRemoteAddr());
				log.setIsMobileAgent(RequestUtil.isMobileAgent());
				log.setFdOprateMethod(method.getName());
				log.setFdTargetId((String) list.get(0));
				log.setModuleKey(rule.getFdModuleKey() == null ? log
						.getModelName() : rule.getFdModuleKey());
				log.setFdParam((String) (personList.get(i)));
				logAppService.add(log);
			}
		}
	}
	
	/**
	 * Shared starting point for every entry: the current user as operator, that user's parent as
	 * department when present, and the current time for create and last update.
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

	/**
	 * 获取需要查询的字段对应值
	 * 
	 * @throws Exception
	 */
	private String getProperty(String modelName, Object form, Method method,
			Object[] args) throws Exception {
		// Returns the target's docSubject for deleteCateDiploma (first id in args[2]) and addData
		// (args[1]), and "" for other methods. Reflection failures are printed and give null.
		try {
			String rtn = "";
			IBaseModel baseModel = null;
			SysDictModel dictModel = SysDataDict.getInstance()
					.getModel(modelName);

			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean(dictModel.getServiceBean());
			if (method.getName().equals("deleteCateDiploma")) {
				ArrayList list = (ArrayList) (args[2]);
				baseModel = baseService.findByPrimaryKey((String) list.get(0));
				rtn = (String) PropertyUtils.getSimpleProperty(baseModel,
						"docSubject");
			}
			if (method.getName().equals("addData")) {
				baseModel = baseService.findByPrimaryKey((String) args[1]);
				rtn = (String) PropertyUtils.getSimpleProperty(baseModel,
						"docSubject");
			}

			// Subjects over 100 characters are cut to 60 plus an ellipsis, so a 150-character
			// subject becomes 63 characters.
			if (rtn.length() > 100) {
				rtn = rtn.substring(0, 60) + "...";
			}

			return rtn;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the year followed by a two-digit month; months below 10 get a leading zero, so month
	 * 3 gives "03".
	 */
	private String getYearMonth() {
		Calendar cale = null;
		cale = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		int month = cale.get(Calendar.MONTH) + 1;
		int year = cale.get(Calendar.YEAR);
		sb.append(year);
		if (month < 10) {
			sb.append(0);

		}
		sb.append(month);
		return sb.toString();
	}

}
