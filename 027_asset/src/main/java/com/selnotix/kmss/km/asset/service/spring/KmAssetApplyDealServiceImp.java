/*
 * Saves deal applications with a flow number, links their task details to the saved application,
 * handles deal-application events, and loads cards with their joined sub-cards as JSON. Numbering
 * follows the same pattern as the other application services. A parent-class copy of the model
 * goes to the number generator; add stores the number when the status is not "10", and update only
 * fills an empty number.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDealList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDealService;
import com.selnotix.kmss.km.asset.util.AssetTaskUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyDealServiceImp extends KmAssetApplyBaseServiceImp
		implements IKmAssetApplyDealService,ApplicationListener {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String fdNo = "";
		if (modelObj instanceof KmAssetApplyBase) {
			// 获取提交的model的真实类型的在数据库对应的表，从而用来生成文档编号
			String baseName = modelObj.getClass().getSuperclass().getName();
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, modelObj);
			fdNo = sysNumberFlowService.generateFlowNumber(cloneModel);
		}
		KmAssetApplyDeal kmAssetApplyDeal = (KmAssetApplyDeal) modelObj;
		if (!"10".equals(kmAssetApplyDeal.getDocStatus())) {
			kmAssetApplyDeal.setFdNo(fdNo);
		}
		// Task details are updated only after super.add returns, because the view path they
		// receive needs the new fdId.
		String fdId = super.add(kmAssetApplyDeal);
		List<KmAssetApplyDealList> fdApplyDealList = kmAssetApplyDeal
				.getFdApplyDealList();
		// Each row's task detail ref is passed "3" and the application's view path ending in the
		// new fdId; an id of abc gives a path ending fdId=abc.
		for (KmAssetApplyDealList fdApplyDeal : fdApplyDealList) {
			AssetTaskUtil.updateTaskDetail(
					fdApplyDeal.getFdTaskDetailRef(), "3",
					"km/asset/km_asset_apply_deal/kmAssetApplyDeal.do?method=view&fdId="
							+ fdId);
		}
		return fdId;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmAssetApplyDeal kmAssetApplyDeal = (KmAssetApplyDeal) modelObj;
		if (!"10".equals(kmAssetApplyDeal.getDocStatus())
				&& StringUtil.isNull(kmAssetApplyDeal.getFdNo())) {
			// 获取提交的model的真实类型的在数据库对应的表，从而用来生成文档编号
			String baseName = "com.selnotix.kmss.km.asset.model.KmAssetApplyBase";
			KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils
					.forName(baseName).newInstance();
			BeanUtils.copyProperties(cloneModel, kmAssetApplyDeal);
			// A number is generated and stored only when the status is not "10"
			// and fdNo is empty. An existing number is never replaced.
			kmAssetApplyDeal.setFdNo(sysNumberFlowService.generateFlowNumber(cloneModel));
		}
		super.update(kmAssetApplyDeal);
	}

	/**
	 * Handles only non-null events whose source is a KmAssetApplyDeal, passing them to the
	 * inherited updateCardStatusEvent.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if(event==null)
			return;
		Object obj = event.getSource();
		if(!(obj instanceof KmAssetApplyDeal))
			return;
		
		updateCardStatusEvent(event);
	}

	@Override
	public JSONArray loadAssetCardsAndSelf(String[] fdIds) throws Exception {
		List<KmAssetCard> cardList = kmAssetCardService.findByPrimaryKeys(fdIds);
		List<KmAssetCard> subJoinAndSelfCards = this.getSubJoinCardsAndSelf(cardList);
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		for (KmAssetCard kmAssetCard : subJoinAndSelfCards) {
			jsonObj.put("fdCardId", kmAssetCard.getFdId());
			jsonObj.put("fdCardCode", kmAssetCard.getFdCode());
			jsonObj.put("fdCardName", kmAssetCard.getFdName());
			jsonArr.add(jsonObj);
		}
		return jsonArr;
	}

}
