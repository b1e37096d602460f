/*
 * Authentication validator that passes only when the latest disorder opinion on a record belongs
 * to a circulation whose fdRegular is "0" and whose fdAllowSpread is true. It takes the model name
 * from its own configuration and the record id from the request. It asks the opinion service for
 * that opinion and returns false when there is none.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 判断当前文档的最新传阅是否为非顺序传阅且允许转阅
 */
public class SysCirculateCheckValidator implements IAuthenticationValidator {

	private static final Log logger = LogFactory.getLog(SysCirculateCheckValidator.class);

	private ISysCirculationOpinionService sysCirculationOpinionService;
	
	public void setSysCirculationOpinionService(ISysCirculationOpinionService sysCirculationOpinionService) {
		this.sysCirculationOpinionService = sysCirculationOpinionService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("从域模型的属性中获取域信息");
		}
		Boolean result=false;
		// The model comes from a configured validator parameter through getValidatorPara, while
		// recid is read as a request value through getValidatorParaValue.
		String modelName=validatorContext.getValidatorPara("model");
		//当前文档的ID
		String fdModelId=validatorContext.getValidatorParaValue("recid");
		SysCirculationOpinion sysCirculationOpinion = sysCirculationOpinionService
				.findLatestDisOrderOpinion(fdModelId, modelName);
		if(sysCirculationOpinion!=null){
			SysCirculationMain scm = sysCirculationOpinion.getSysCirculationMain();
			//如果不是按顺序传阅且允许转阅
			if("0".equals(scm.getFdRegular()) && scm.getFdAllowSpread()){
				result=true;
			}
		}
		return result;
	}

}
