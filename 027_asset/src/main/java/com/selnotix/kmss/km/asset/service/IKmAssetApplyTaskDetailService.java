package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTaskDetail;

import java.util.List;

/**
 * 资产盘点任务详情接口
 * 
 */
public interface IKmAssetApplyTaskDetailService extends IBaseService {
    // 获取该资产任务的盘点次数
    public Integer countTaskItem(String taskId, String cardId);

     // 查询所有盘点和对应资产卡片
    public List<KmAssetApplyTaskDetail> getTaskItemList(String taskId, String[] assetIds)
            throws Exception;

}
