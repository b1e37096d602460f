/*
 * Numbers and saves KmAssetApplyRent documents and forwards their workflow events. add generates a
 * flow number from a copy of the model built as its superclass, and stores it unless docStatus is
 * the draft value "10". update draws a number only for a non-draft document still lacking one.
 * Both then defer to the base service, and onApplicationEvent passes events whose source is a
 * KmAssetApplyRent to the inherited updateCardStatusEvent.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRent;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyRentService;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyRentServiceImp extends KmAssetApplyBaseServiceImp implements IKmAssetApplyRentService,ApplicationListener {

    @Override
	public String add(IBaseModel modelObj) throws Exception {
		String fdNo = "";
		if (modelObj instanceof KmAssetApplyBase) {
			String baseName = modelObj.getClass().getSuperclass().getName();
			// 复制到基类的新实例上生成流水号
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
			// Apache BeanUtils takes the destination first, so the model's readable properties are
			// copied onto the fresh base instance.
			BeanUtils.copyProperties(cloneModel, modelObj);
			// Called for drafts as well; the draft check below decides whether the number is kept
			// or dropped.
			fdNo = sysNumberFlowService.generateFlowNumber(cloneModel);
		}
		// 判断是否为草稿
		KmAssetApplyRent kmAssetApplyRent = (KmAssetApplyRent) modelObj;
		if (!"10".equals(kmAssetApplyRent.getDocStatus())) {
			kmAssetApplyRent.setFdNo(fdNo);
		}
		return super.add(kmAssetApplyRent);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// 判断是否为草稿
		KmAssetApplyRent kmAssetApplyRent = (KmAssetApplyRent) modelObj;
		// An existing fdNo is never replaced; only a non-"10" document with an empty number draws
		// a new one.
		if(!("10".equals(kmAssetApplyRent.getDocStatus())) && StringUtil.isNull(kmAssetApplyRent.getFdNo())){
			// The base class is named outright here, whereas add derives it from the runtime
			// class's superclass.
			String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
			// 复制到基类的新实例上生成流水号
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, kmAssetApplyRent);
			kmAssetApplyRent.setFdNo(sysNumberFlowService.generateFlowNumber(cloneModel));
		}
		super.update(kmAssetApplyRent);
	}
	
	/**
	 * Null events and events whose source is not a KmAssetApplyRent return without doing anything.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmAssetApplyRent)) {
			return;
		}
		
		updateCardStatusEvent(event);
		
	}
}
