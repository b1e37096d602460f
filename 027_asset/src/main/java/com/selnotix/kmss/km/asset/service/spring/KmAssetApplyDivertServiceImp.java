/*
 * Numbers asset transfer applications when they are added or updated, and passes transfer events
 * on to the card-status handling inherited from the base service. The number is drawn from the
 * flow number service using a copy of the application made as a base-class instance. It is
 * assigned only when the document status is not "10".
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivert;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDivertService;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyDivertServiceImp extends KmAssetApplyBaseServiceImp implements IKmAssetApplyDivertService, ApplicationListener {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String fdNo = "";
		if(modelObj instanceof KmAssetApplyBase){
			// The class directly above the runtime model class is instantiated, the model's
			// properties are copied into it, and that copy goes to the number service.
			String baseName = modelObj.getClass().getSuperclass().getName();
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel,modelObj);
			fdNo = sysNumberFlowService.generateFlowNumber(cloneModel);
		}
		KmAssetApplyDivert kmAssetApplyDivert = (KmAssetApplyDivert) modelObj;
		if(!"10".equals(kmAssetApplyDivert.getDocStatus())) {
			kmAssetApplyDivert.setFdNo(fdNo);
		}
		return super.add(kmAssetApplyDivert);
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmAssetApplyDivert kmAssetApplyDivert = (KmAssetApplyDivert) modelObj;
		// An existing number is kept, so a number is drawn and assigned only once, on the first
		// update outside status "10".
		if(!"10".equals(kmAssetApplyDivert.getDocStatus()) && StringUtil.isNull(kmAssetApplyDivert.getFdNo())) {
			// Unlike add, update names the base class directly instead of taking the model's
			// superclass.
			String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel,kmAssetApplyDivert);
			kmAssetApplyDivert.setFdNo(sysNumberFlowService.generateFlowNumber(cloneModel));
		}
		super.update(kmAssetApplyDivert);
	}
	
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmAssetApplyDivert)) {
			return;
		}
		updateCardStatusEvent(event);
	}
}
