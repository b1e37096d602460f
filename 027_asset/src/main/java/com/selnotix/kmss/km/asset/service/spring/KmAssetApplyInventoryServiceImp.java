/*
 * Numbers inventory applications and keeps their linked task details in step. add numbers
 * non-drafts and drops detail rows without an asset card. It then saves and, using the new id in a
 * view link, sets each task detail's status to "" for a draft or "4" otherwise. update gives a
 * non-draft a missing number and sets its task details to "4". When the workflow finishes,
 * onApplicationEvent hands the application to AssetTaskUtil.updateCardInfo.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventory;
import com.selnotix.kmss.km.asset.model.KmAssetApplyInventoryDetail;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyInventoryService;
import com.selnotix.kmss.km.asset.util.AssetTaskUtil;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

public class KmAssetApplyInventoryServiceImp extends KmAssetApplyBaseServiceImp implements IKmAssetApplyInventoryService, ApplicationListener {

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmAssetApplyInventory kmAssetApplyInventory = (KmAssetApplyInventory) modelObj;
		// Only a non-"10" document is numbered and has its task details updated; drafts go
		// straight to the base update.
		if (modelObj instanceof KmAssetApplyBase) {
			// A non-"10" update generates a number only when no fdNo exists yet.
			if(!("10".equals(kmAssetApplyInventory.getDocStatus()))){
				if (StringUtil.isNull(kmAssetApplyInventory.getFdNo())) {
					String baseName = modelObj.getClass().getSuperclass().getName();
					// 复制到基类的新实例上生成流水号
					KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
					BeanUtils.copyProperties(cloneModel, modelObj);
					String fdNo = sysNumberFlowService.generateFlowNumber(cloneModel);
					kmAssetApplyInventory.setFdNo(fdNo);
				}
				// 更新盘点任务明细的状态和链接
				List<KmAssetApplyInventoryDetail> fdDetail = kmAssetApplyInventory.getFdDetail();
				// Runs on every non-draft update, even when fdNo already existed, rewriting each
				// detail's status and link.
				for (KmAssetApplyInventoryDetail detail : fdDetail) {
					AssetTaskUtil.updateTaskDetail(detail.getFdTaskDetailRef(), "4",
							"km/asset/km_asset_apply_inventory/kmAssetApplyInventory.do?method=view&fdId="
									+ kmAssetApplyInventory.getFdId());
				}
			}
		}
		super.update(modelObj);
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmAssetApplyInventory kmAssetApplyInventory = (KmAssetApplyInventory) modelObj;
		if (modelObj instanceof KmAssetApplyBase) {
			if(!("10".equals(kmAssetApplyInventory.getDocStatus()))){
				String baseName = modelObj.getClass().getSuperclass().getName();
				// 复制到基类的新实例上生成流水号
				KmAssetApplyBase cloneModel = (KmAssetApplyBase) ClassUtils.forName(baseName).newInstance();
				BeanUtils.copyProperties(cloneModel, modelObj);
				String fdNo = sysNumberFlowService.generateFlowNumber(cloneModel);
				kmAssetApplyInventory.setFdNo(fdNo);
			}
		}
		List<KmAssetApplyInventoryDetail> fdDetail = kmAssetApplyInventory.getFdDetail();
		// Removing through the iterator is required; removing from the list inside a for-each
		// would throw ConcurrentModificationException.
		Iterator<KmAssetApplyInventoryDetail> iter = fdDetail.iterator();
		while (iter.hasNext()) {
			KmAssetApplyInventoryDetail detail = iter.next();
			if(detail.getFdAssetCard() == null) {
				iter.remove();
			}
		}
		// Task details are updated only after the save, because their view link needs the fdId
		// returned here.
		String fdId = super.add(kmAssetApplyInventory);
		// 草稿状态时任务明细状态置空，否则置为"4"
		for (KmAssetApplyInventoryDetail detail : fdDetail) {
			if ("10".equals(kmAssetApplyInventory.getDocStatus())) {
				AssetTaskUtil.updateTaskDetail(detail.getFdTaskDetailRef(), "",
						"km/asset/km_asset_apply_inventory/kmAssetApplyInventory.do?method=view&fdId="
								+ fdId);
			} else {
				AssetTaskUtil.updateTaskDetail(detail.getFdTaskDetailRef(), "4",
						"km/asset/km_asset_apply_inventory/kmAssetApplyInventory.do?method=view&fdId="
								+ fdId);
			}
		}
		return fdId;
	}

	public void onApplicationEvent(ApplicationEvent event) {
		Object obj = event.getSource();
		if (!(obj instanceof KmAssetApplyInventory)) {
			return;
		}
		// Only the workflow-finish event triggers the card update; other events with this source
		// are ignored.
		if (event instanceof Event_SysFlowFinish) {
			KmAssetApplyInventory kmAssetApplyInventory = (KmAssetApplyInventory) obj;
			// Exceptions are printed and swallowed, so a failed card update does not stop the
			// finishing flow.
			try {
				AssetTaskUtil.updateCardInfo(kmAssetApplyInventory);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
