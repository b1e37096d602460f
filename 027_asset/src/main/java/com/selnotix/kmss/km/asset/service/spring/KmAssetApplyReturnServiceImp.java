/*
 * Saves and updates return applications with a flow number, and forwards application events whose
 * source is a return model. Before saving, add and update copy the model into a plain
 * KmAssetApplyBase, ask sysNumberFlowService for a number from that copy, and store it in fdNo
 * unless docStatus is "10". Events pass to the inherited updateCardStatusEvent.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturn;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyReturnService;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyReturnServiceImp extends KmAssetApplyBaseServiceImp
		implements IKmAssetApplyReturnService, ApplicationListener {
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String fdNo = "";
		if (modelObj instanceof KmAssetApplyBase) {
			// Instantiating the direct superclass by name gives the number service a base-class
			// object rather than the KmAssetApplyReturn subclass.
			String baseName = modelObj.getClass().getSuperclass().getName();
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, modelObj);
			fdNo = sysNumberFlowService.generateFlowNumber(cloneModel);
		}
		KmAssetApplyReturn kmAssetApplyReturn = (KmAssetApplyReturn) modelObj;
		// Status "10" discards the drawn number and leaves fdNo untouched; every other status
		// overwrites it.
		if( !"10".equals(kmAssetApplyReturn.getDocStatus())) {
			kmAssetApplyReturn.setFdNo(fdNo);
		}
		return super.add(kmAssetApplyReturn);
	}

	/**
	 * The copy is always built as KmAssetApplyBase by its fixed class name. A number is drawn
	 * only when the status is not "10" and fdNo is empty, so an existing number is kept.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmAssetApplyReturn kmAssetApplyReturn = (KmAssetApplyReturn) modelObj;
		if (!"10".equals(kmAssetApplyReturn.getDocStatus()) && StringUtil.isNull(kmAssetApplyReturn.getFdNo())) {
			String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			// Destination comes first in copyProperties, so the return model's values are copied
			// into the new base instance.
			BeanUtils.copyProperties(cloneModel, kmAssetApplyReturn);
			kmAssetApplyReturn.setFdNo(sysNumberFlowService.generateFlowNumber(cloneModel));
		}
		super.update(kmAssetApplyReturn);
	}
	
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Every published event reaches this raw listener, so null events and sources other than
		// KmAssetApplyReturn are filtered out first.
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmAssetApplyReturn)) {
			return;
		}
		updateCardStatusEvent(event);
	}

}
