/*
 * Numbers and saves KmAssetApplyGet documents and forwards their workflow events. add generates a
 * flow number from a copy of the model built as its superclass, and stores it unless docStatus is
 * the draft value "10". update draws a number only for a non-draft document that still has none.
 * Both then defer to the base service, and onApplicationEvent passes events whose source is a
 * KmAssetApplyGet to the inherited updateCardStatusEvent.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGet;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyGetService;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyGetServiceImp extends KmAssetApplyBaseServiceImp implements IKmAssetApplyGetService,ApplicationListener {
	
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
		KmAssetApplyGet kmAssetApplyGet = (KmAssetApplyGet) modelObj;
		if (!"10".equals(kmAssetApplyGet.getDocStatus())) {
			kmAssetApplyGet.setFdNo(fdNo);
		}
		return super.add(kmAssetApplyGet);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// 判断是否为草稿
		KmAssetApplyGet kmAssetApplyGet = (KmAssetApplyGet) modelObj;
		// An existing fdNo is never replaced; only a non-"10" document with an empty number draws
		// a new one.
		if(!("10".equals(kmAssetApplyGet.getDocStatus())) && StringUtil.isNull(kmAssetApplyGet.getFdNo())){
			// The base class is named outright here, whereas add derives it from the runtime
			// class's superclass.
			String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
			// 复制到基类的新实例上生成流水号
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, kmAssetApplyGet);
			kmAssetApplyGet.setFdNo(sysNumberFlowService.generateFlowNumber(cloneModel));
		}
		super.update(kmAssetApplyGet);
	}

	/**
	 * Null events and events whose source is not a KmAssetApplyGet return without doing anything.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmAssetApplyGet)) {
			return;
		}
		
		updateCardStatusEvent(event);
		
	}
}
