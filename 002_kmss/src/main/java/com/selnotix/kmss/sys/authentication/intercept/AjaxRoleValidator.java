/*
 * Lets an ajax request through only if the "roleValidator" bean accepts it, then, when the query
 * string names a bean in s_bean, maps that bean's package to a configured module and hands the
 * request to the module's default validator. Every case that cannot be resolved (no s_bean, no
 * bean or package, no module, no default validator) passes.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 对只带类名的path请求做
 * 开放前如果权限没做好，则可通过配置全路径来进行控制
 *
 * 此时只有存在sysCfgModule |YES 就会进行权限校验，否则直接通过
 * 也就是只有读取到了sysCfgModule，就校验
 * （防止没开放的模块数据被泄露）
 *
 *
 */
public class AjaxRoleValidator implements IAuthenticationValidator {
	
	private static String SYS_PROFIEX="com.selnotix.kmss.";

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		
		IAuthenticationValidator roleValidator=(IAuthenticationValidator)SpringBeanUtil.getBean("roleValidator");
		//先对角色进行校验
		boolean roleVal = roleValidator.validate(validatorContext);
		// A role failure ends the check at once, so module rules can only narrow access that the
		// role check already allowed.
		if (!roleVal) {
			return roleVal;
		}
		
		String queryURL = validatorContext.getRequestUrl();

		// Only the part after "?" is searched, e.g. "/x.do?s_bean=a&authCurrent=true" becomes
		// "s_bean=a&authCurrent=true"; a URL without "?" (or starting with it) is searched whole.
		if(queryURL.indexOf("?")>0){
			queryURL = queryURL.substring(queryURL.indexOf("?") + 1);
		}

		//判断是否走后台权限
		String authCurrent = StringUtil.getParameter(queryURL, "authCurrent");
		if ("true".equals(authCurrent)) {
			return true;
		}
		
		String s_bean=StringUtil.getParameter(queryURL, "s_bean");
		if(s_bean==null){
			return true;
		}else{
			Object bean=SpringBeanUtil.getBean(s_bean);
			if(bean==null||bean.getClass()==null||bean.getClass().getPackage()==null){
				return true;
			}
			String packageName=bean.getClass().getPackage().getName();
			// Example: package com.selnotix.kmss.kms.knowledge.service gives
			// "kms.knowledge.service", so the lookup tries "/kms/knowledge/service/" first and
			// then falls back to "/kms/knowledge/".
			String modelName=packageName.replace(SYS_PROFIEX, "");
			String [] mouldSplit=modelName.split("\\.");
			//有一个判断前提，当前项目的com.selnotix.kmss\appname\moduleName\ .....
			SysCfgModule sysCfgModule=null;
			//相对路径匹配到com.selnotix.kmss中的cfg-module.xml中定义的节点，规则是kms/knowledge 这样
			if(mouldSplit.length>=3){
				sysCfgModule=SysConfigs.getInstance().getModule("/"+mouldSplit[0]+"/"+mouldSplit[1]+"/"+mouldSplit[2]+"/");
			}
			
			if(sysCfgModule==null&&mouldSplit.length>=2){
				sysCfgModule=SysConfigs.getInstance().getModule("/"+mouldSplit[0]+"/"+mouldSplit[1]+"/");
			}
			
			if(sysCfgModule==null){
				return true;
			}else{
				String defaultValidator=sysCfgModule.getDefaultValidator();
				if(StringUtil.isNull(defaultValidator)){
					return true;
				}else{
					// The validator name from the module config is run through the
					// "authenticationValidateCore" bean with the same request context.
					return getAuthenticationValidateCore().excuteValidator(validatorContext, defaultValidator);
				}
			}

		}
		
	}
	
	private IAuthenticationValidateCore getAuthenticationValidateCore() {
		IAuthenticationValidateCore ajaxValidateCore=(IAuthenticationValidateCore)SpringBeanUtil.getBean("authenticationValidateCore");
		return ajaxValidateCore;
	}

}
