/*
 * Turns SysAuthenVerifyForm submissions into SysAuthenVerify records and saves them. add passes a
 * null model to the conversion, so the conversion finds the record by fdId, then by fdUserId, or
 * builds a new one. Form properties are then copied onto the model in two passes: properties that
 * have no mapping are copied by name, and mapped properties are converted in the order of the
 * mapping's list. The context's object map keeps the model that each form was turned into, so the
 * same form is never converted twice within one context.
 */
package com.selnotix.kmss.sys.authentication.identity.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.IFormToModelConvertor;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.FormModelConvertException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.identity.forms.SysAuthenVerifyForm;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenVerify;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenVerifyService;
import com.selnotix.kmss.sys.authentication.identity.util.SysAuthenUtil;
import com.selnotix.kmss.sys.log.util.UserOperConvertHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAuthenVerifyServiceImp extends ExtendDataServiceImp implements ISysAuthenVerifyService {

    private static final Logger logger = LoggerFactory.getLogger(SysAuthenVerifyServiceImp.class);

    /**
     * Filled on first call to getSysNotifyMainCoreService.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;
	
    @Override
	@SuppressWarnings("unchecked")
	protected IBaseModel convertBizFormToModel(IExtendForm form,
                      IBaseModel model, ConvertorContext context) throws Exception {

        // Declared outside the try block so the catch block can report which property was being
        // converted when the error happened.
        String sPropertyName = null;
        SysAuthenVerifyForm sysAuthenVerifyForm = (SysAuthenVerifyForm)form;

        try {

            // The cast above does not fail on null, so a null form gets here and returns null
            // before any lookup.
            if (form == null) {
                return null;
            }
            TimeCounter.logCurrentTime("service-convertFormToModel", true,
                    form.getClass());

            Map objMap = context.getObjMap();
            // If this form was already converted in this context, the same model is returned and
            // no property is copied again.
            if (objMap.containsKey(form)) {
                model = (IBaseModel) objMap.get(form);
                return model;
            }

            // The record is looked up only when no model was passed in. fdId takes precedence;
            // fdUserId is used only if no record matches the fdId.
            if (model == null) {
				boolean formIdNotNull = StringUtil.isNotNull(sysAuthenVerifyForm
						.getFdId());
				boolean formUserIdNotNull = StringUtil
						.isNotNull(sysAuthenVerifyForm.getFdUserId());
				if ((formIdNotNull) || (formUserIdNotNull)) {
					if (formIdNotNull) {
						HQLInfo hqlInfoFormTemp = new HQLInfo();
						hqlInfoFormTemp
								.setWhereBlock("SysAuthenVerify.fdId=:fdId");
						hqlInfoFormTemp.setParameter("fdId",
								sysAuthenVerifyForm.getFdId());
						Object obj = findFirstOne(hqlInfoFormTemp);
						if (obj != null) {
							model = (SysAuthenVerify) obj;
						}
					}
					if ((model == null) && formUserIdNotNull) {
						HQLInfo hqlInfoFormTemp = new HQLInfo();
						hqlInfoFormTemp
								.setWhereBlock("SysAuthenVerify.fdUserId=:fdUserId");
						hqlInfoFormTemp.setParameter("fdUserId",
								sysAuthenVerifyForm.getFdUserId());
						Object obj = findFirstOne(hqlInfoFormTemp);
						if (obj != null) {
							model = (SysAuthenVerify) obj;
						}
					}
					// If no stored record matches, a new one is built that carries whichever of
					// the two keys the form had.
					if (model == null) {

						if (logger.isDebugEnabled()) {
							logger.debug(
									new StringBuilder("构建新的")
											.append(form.getModelClass().getName())
											.append(
													"域模型").toString());
						}

						SysAuthenVerify mod = new SysAuthenVerify();
						if (formUserIdNotNull) {
							mod.setFdUserId(sysAuthenVerifyForm.getFdUserId());
						}
						if (formIdNotNull) {
							mod.setFdId(sysAuthenVerifyForm.getFdId());
						}
						model = mod;

					}
				} else {
					// If both fdId and fdUserId are empty, nothing can be looked up and the
					// conversion stops here with an error.
					throw new RuntimeException("fdId和fdUserID不能同时为空");
				}
            }
            // The form takes the model's id, so a form that matched only on fdUserId now carries
            // the stored record's fdId.
            form.setFdId(model.getFdId());

            ConvertorContext convertorContext = new ConvertorContext(context);
            convertorContext.setSObject(form);
            convertorContext.setTObject(model);
            UserOperConvertHelper.createOper(convertorContext, model, form);
            // The model is put in the map before its properties are copied, so a conversion that
            // reaches the same form again reuses this model.
            objMap.put(form, model);

            Map propertyMap = form.getToModelPropertyMap().getPropertyMap();
            List propertyList = form.getToModelPropertyMap().getPropertyList();
            PropertyDescriptor[] sProperties = PropertyUtils
                    .getPropertyDescriptors(form);
            
            // 先绑定未在ToModelPropertyMap中配置的属性
            for (int i = 0; i < sProperties.length; i++) {
                sPropertyName = sProperties[i].getName();
                if (propertyMap.containsKey(sPropertyName)) {
                    continue;
                }
                try {
                    if (!PropertyUtils.isReadable(form, sPropertyName)
                            || !PropertyUtils
                                    .isWriteable(model, sPropertyName)) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }

                IFormToModelConvertor convertor = new FormConvertor_Common(
                        sPropertyName);
                convertorContext.setSPropertyName(sPropertyName);
                convertor.excute(convertorContext);

                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("成功执行")
                            .append(form.getClass().getName()).append(
                                    "中Form.").append(sPropertyName).append(
                                    "->Model.").append(
                                    convertor.getTPropertyName()).append("的")
                            .append(convertor.getClass().getName()).append("转换").toString());
                }
            }

            // Second pass: mapped properties are handled in list order. A list entry with no map
            // value is skipped. A map value is either a ready converter or the name of the target
            // model property.
            for (int i = 0; i < propertyList.size(); i++) {
                sPropertyName = (String) propertyList.get(i);
                Object propertyInfo = propertyMap.get(sPropertyName);
                if (propertyInfo == null) {
                    continue;
                }
                IFormToModelConvertor convertor;
                
                if (propertyInfo instanceof IFormToModelConvertor) {
                    convertor = (IFormToModelConvertor) propertyInfo;
                } else {
                    convertor = new FormConvertor_Common(
                            (String) propertyInfo);
                }
                convertorContext.setSPropertyName(sPropertyName);

                // The log operation and log type are saved before the converter runs and put back
                // after it, so a converter that changes them does not affect the properties that
                // follow.
                IUserOper logOper = convertorContext.getLogOper();
                String logType = convertorContext.getLogType();
                convertor.excute(convertorContext);
                convertorContext.setLogOper(logOper);
                convertorContext.setLogType(logType);

                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("成功执行")
                            .append(form.getClass().getName()).append(
                                    "中Form.").append(sPropertyName).append(
                                    "->Model.").append(
                                    convertor.getTPropertyName()).append("的")
                            .append(convertor.getClass().getName()).append("转换").toString());
                }

            }

            TimeCounter.logCurrentTime("service-convertFormToModel", false,
                    form.getClass());

            return model;

        } catch (Exception e) {
            logger.error(new StringBuilder("转换Form属性：").append(sPropertyName).append(
                            "时发生错误").toString(), e);
            // sPropertyName stays null only if the error happened before the first pass began, for
            // example during the record lookup or in the both-keys-empty case.
            if (sPropertyName == null) {
                throw new FormModelConvertException(e);
            } else {
                throw new FormModelConvertException(sPropertyName, e);
            }
        }
    }
    
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
    	SysAuthenVerify sysAuthenVerify=new SysAuthenVerify();
    	sysAuthenVerify.setFdRequestTime(new Date());
    	
		SysAuthenUtil.initModelFromRequest(sysAuthenVerify, requestContext);
		return sysAuthenVerify;
	}
    
	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext) throws Exception {
		SysAuthenVerify sysAuthenVerify = (SysAuthenVerify) model;
		return;
	}
	
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = null;
		// Passing a null model makes the conversion look the record up by the form's keys or build
		// a new one; the result is then saved through add(model).
		model = convertFormToModel(form, model, requestContext);
		return add(model);
	}
	

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		// The notify service is looked up from Spring only on first use and kept afterwards.
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}
}
