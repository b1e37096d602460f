/*
 * Saves asset change applications with a flow number and passes change-application events to the
 * inherited card-status handling. Numbering copies the model into a fresh instance of a parent
 * class, so the generator works on that type. On add, the number is generated for any
 * KmAssetApplyBase model but stored only when the status is not "10"; update numbers only when no
 * number exists yet.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChange;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyChangeService;
import com.selnotix.kmss.util.StringUtil;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyChangeServiceImp extends KmAssetApplyBaseServiceImp
		implements IKmAssetApplyChangeService,ApplicationListener {


	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String fdNo = "";
		if (modelObj instanceof KmAssetApplyBase) {
			// 获取提交的model的真实类型的在数据库对应的表，从而用来生成文档编号
			String baseName = modelObj.getClass().getSuperclass().getName();
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, modelObj);
			// The number is drawn before the status is checked, so generateFlowNumber runs on
			// every add of a KmAssetApplyBase, including those with status "10".
			fdNo = sysNumberFlowService.generateFlowNumber(cloneModel);
		}
		KmAssetApplyChange kmAssetApplyChange = (KmAssetApplyChange) modelObj;
		if (!"10".equals(kmAssetApplyChange.getDocStatus())) {
			kmAssetApplyChange.setFdNo(fdNo);
		}
		return super.add(kmAssetApplyChange);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmAssetApplyChange kmAssetApplyChange = (KmAssetApplyChange) modelObj;
		if (!"10".equals(kmAssetApplyChange.getDocStatus())
				&& StringUtil.isNull(kmAssetApplyChange.getFdNo())) {
			//获取提交的model的真实类型的在数据库对应的表，从而用来生成文档编号
			String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
			KmAssetApplyBase cloneModel =
				(KmAssetApplyBase)ClassUtils.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, kmAssetApplyChange);
			// A number is generated and stored only when the status is not "10"
			// and fdNo is empty. An existing number is never replaced.
			kmAssetApplyChange.setFdNo(sysNumberFlowService.generateFlowNumber(cloneModel));
		}
		super.update(kmAssetApplyChange);
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if(event==null)
			return;
		Object obj = event.getSource();
		if(!(obj instanceof KmAssetApplyChange))
			return;
		
		updateCardStatusEvent(event);
	}
	

}
