/*
 * Decides whether the current user may access a producer record. The request-level validate works
 * out the producer id, the producer model name and the customer pair from request parameters or
 * validator parameters. It may load the producer to fill in the customer, then passes everything
 * to the static validate. The static validate scans the registered validator plugins and delegates
 * the decision to the first one matching both the customer and producer model names.
 */
package com.selnotix.kmss.kms.lservice.auth;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.lservice.auth.interfaces.IAuthorizeValidator;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.kms.lservice.util.ValidatePluginUtil;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthPorducerValidator implements IAuthenticationValidator {
	
	private static final Logger logger = LoggerFactory.getLogger(AuthPorducerValidator.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		// The producer id falls back to the validator's "recid" value and the model name to its
		// "model" parameter, so the validator works with or without explicit request parameters.
		String producerId = validatorContext.getParameter("producerId");
		if(StringUtil.isNull(producerId)){
			producerId=validatorContext.getValidatorParaValue("recid");
		}
		String producerName = validatorContext.getParameter("producerName");
		if(StringUtil.isNull(producerName)){
			producerName = validatorContext.getValidatorPara("model");
		}
		String customerName = validatorContext.getParameter("customerName");
		String customerId = validatorContext.getParameter("customerId");
		// The request's customer values count only when both id and name are present. Whenever a
		// producer id exists, or the pair is incomplete, the loaded producer (if found) overrides
		// them.
		boolean customerGiven = StringUtil.isNotNull(customerId) && StringUtil.isNotNull(customerName);
		if(StringUtil.isNotNull(producerId) || !customerGiven){
			// producerName must name a model in the data dictionary, because that model's service
			// bean performs the lookup.
			IBaseService producerService = (IBaseService)SpringBeanUtil.getBean(SysDataDict.getInstance().getModel(producerName).getServiceBean());
			IProducer producer = (IProducer)producerService.findByPrimaryKey(producerId);
			if(producer != null){
				customerName = producer.getFdCustomerName();
				customerId = producer.getFdCustomerId();
			}
		}
		String type = validatorContext.getValidatorPara("type");
		String userId = validatorContext.getUser().getUserId();
		return validate(producerName,producerId,customerName,customerId,userId,type);
	}

	/**
	 * Example: for a plugin entry whose customerName and producerName equal the arguments, that
	 * entry's validateBean returns the answer. Only the first match is consulted, and no plugins
	 * or no match yields false.
	 */
	public static boolean validate(String producerName,String producerId,
			String customerName,String customerId,String userId,String type) throws Exception{
		logger.info("学习服务权限校验：producerName="+producerName+",producerId="+producerId+",customerName="
				+customerName+","+"customerId="+customerId+",userId="+userId+",type="+type);
		// A blank userId is replaced by the id of the current user.
		if(StringUtil.isNull(userId)){
			userId = UserUtil.getUser().getFdId();
		}
		List<Map<String,Object>> validators = ValidatePluginUtil.getValidators();
		if(!ArrayUtil.isEmpty(validators)){
			for(Map<String,Object> t:validators){
				// equals is called on the plugin's own values, so every plugin map must carry
				// customerName and producerName.
				if(t.get("customerName").equals(customerName) && t.get("producerName").equals(producerName)){
					IAuthorizeValidator vbean = (IAuthorizeValidator)t.get("validateBean");
                    return vbean.validate(customerName, customerId, userId, type);
				}
			}
		}
		return false;
	}
}
