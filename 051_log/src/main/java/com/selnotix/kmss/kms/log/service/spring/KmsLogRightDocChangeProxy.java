/*
 * Logs document permission changes. createLog scans the call arguments for DocAuthForm objects and
 * checks each form's model against the rule's configured model names. For each id in the form's
 * fdIds it writes one KmsLogApp, whose subject getDocSubjectInfo reads by loading the document
 * through its dictionary-registered service.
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
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.forms.CateAuthForm;
import com.selnotix.kmss.sys.right.forms.DocAuthForm;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 文档权限变更时添加相关日志
 * 
 */
public class KmsLogRightDocChangeProxy implements IKmsLogCreateProxyService {

	/**
	 * Candidate title fields; getDocSubjectInfo keeps the value of the last one the dictionary
	 * declares.
	 */
	private static final String[] fields = { "fdName", "fdSubject",
			"docSubject" };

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
		for (Object obj : args) {
			if (obj == null || "".equals(obj)) {
				continue;
			}
			if (obj instanceof DocAuthForm) {
				DocAuthForm form = (DocAuthForm) obj;
				String modelName = form.getModelName();
				// Category permission forms are logged under the category model name instead of
				// the form's model name.
				if ((Object) form instanceof CateAuthForm) {
					CateAuthForm cateForm = (CateAuthForm) (Object) form;
					modelName = cateForm.getCateModelName();
				}
				// 只处理配置的过滤器中对应模块的操作
				if (!rule.getFdModelName().contains(modelName)) {
					// Returning rather than continuing ends the whole call, so arguments after a
					// non-matching form are not processed.
					return;
				}

				String moduleKey = rule.getFdModuleKey();
				if (StringUtils.isBlank(moduleKey)) {
					// Falls back to the form's own model name, not the category name chosen above.
					moduleKey = form.getModelName();
				}
				if (StringUtils.equalsIgnoreCase(
						"com.selnotix.kmss.kms.lmap.model.KmsLmapTmpl",
						moduleKey)) {
					// Template keys, compared case-insensitively, are mapped to the main lmap
					// model.
					moduleKey = "com.selnotix.kmss.kms.lmap.model.KmsLmapMain";
				}
				final SysOrgPerson user = UserUtil.getUser();
				final boolean isMobile = RequestUtil.isMobileAgent();
				final String ip = RequestUtil.getRemoteAddr();
				final 	Date date = new Date();
				String fdIds = form.getFdIds();
				String[] sp1 = fdIds.split(",");
				String[] sp2 = fdIds.split(";");

				// Uses whichever separator yields more pieces: "a;b;c" gives three by semicolon
				// against one by comma; on a tie, such as "a,b;c", the semicolon split wins.
				String[] sp = sp1.length > sp2.length ? sp1 : sp2;

				for (String id : sp) {
					final KmsLogApp log = new KmsLogApp();

					log.setFdTargetId(id);

					log.setModelName(modelName);

					log.setFdOperator(user.getFdId());

					log.setFdOperatorName(user.getFdName());

					if (user.getFdParent() != null) {

						log.setFdOperatorDepartId(user.getFdParent().getFdId());
					}

					log.setFdIp(ip);

					log.setIsMobileAgent(isMobile);

					log.setFdOprateMethod(method.getName());

					log.setFdCreateTime(date);
					
					// One dictionary lookup and one record load per id.
					String docSubject = getDocSubjectInfo(modelName, id);
					
					log.setFdSubject(docSubject);

					log.setFdLastUpdateDate(date);

					log.setModuleKey(moduleKey);

					logAppService.add(log);
				}
			}

		}

	}

	private String getDocSubjectInfo(String modelName, String fdId)
			throws Exception {
		String docSubject = "";
		try{
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
		modelName);
			if(dictModel!=null){
				Map<String, SysDictCommonProperty> propertyMap = dictModel
						.getPropertyMap();
	
				String serviceInfo = dictModel.getServiceBean();
	
				IBaseService baseService = (IBaseService) SpringBeanUtil
						.getBean(serviceInfo);
	
				IBaseModel model = baseService.findByPrimaryKey(fdId);
	
				// There is no break, so when several fields are declared the last overwrites
				// earlier ones and docSubject beats fdName.
				for (String field : fields) {
					if (propertyMap.get(field) != null) {
						docSubject = (String) PropertyUtils.getSimpleProperty(model,
								field);
					}
				}
	
				return docSubject;
			}
		}catch(Exception e){
			// 取不到标题时返回已取得的值
		}
		// Any failure returns the title read before it, or "" if none was read; an unknown model
		// also returns "".
		return docSubject;
	}

}
