/*
 * Saves purchase applications, setting a flow number and numbering the purchase rows before the
 * parent service stores them. Numbering works on a fresh instance of a parent model class, filled
 * by copying the submitted model's properties, so the number generator sees that type rather than
 * the submitted subclass. Add sets a number whenever the status is not "10"; update sets one only
 * if none is stored yet.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBuy;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBuyList;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyBuyService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyBuyServiceImp extends KmAssetApplyBaseServiceImp
		implements IKmAssetApplyBuyService {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof KmAssetApplyBase) {
			KmAssetApplyBase baseModel = (KmAssetApplyBase) modelObj;
			// 获取提交的model的真实类型的在数据库对应的表，从而用来生成文档编号
			String baseName = modelObj.getClass().getSuperclass().getName();
			// On add, the clone's class is the direct superclass of the submitted object's runtime
			// class, whereas update names KmAssetApplyBase outright.
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, modelObj);
			if (!"10".equals(baseModel.getDocStatus())) {
				String fdNo = getSysNumberFlowService()
						.generateFlowNumber(cloneModel);
				baseModel.setFdNo(fdNo);
			}
		}
		if (modelObj instanceof KmAssetApplyBuy) {
			KmAssetApplyBuy applyBuy = (KmAssetApplyBuy) modelObj;
			List<KmAssetApplyBuyList> buyList = applyBuy
					.getKmAssetApplyBuyList();
			// Rows are numbered from 1 in list order, so three rows get fdOrder 1, 2 and 3, and
			// these values are in place before the parent add runs.
			for(int i=0;i<buyList.size();i++){
				KmAssetApplyBuyList buy = buyList.get(i);
				buy.setFdOrder(i+1);;
			}
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof KmAssetApplyBase) {
			KmAssetApplyBase baseModel = (KmAssetApplyBase) modelObj;
			// 获取提交的model的真实类型的在数据库对应的表，从而用来生成文档编号
			String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, modelObj);
			// The isNull check keeps a number assigned earlier from being replaced on later edits.
			if (!"10".equals(baseModel.getDocStatus())
					&& StringUtil.isNull(baseModel.getFdNo())) {
				String fdNo = getSysNumberFlowService()
						.generateFlowNumber(cloneModel);
				baseModel.setFdNo(fdNo);
			}
		}
		super.update(modelObj);
	}

}
