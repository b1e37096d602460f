/*
 * Extends the shared application service with task operations: loading asset cards as JSON under
 * several filters, in two overloads where the second adds a boolean flag, triggering, finishing or
 * exporting a task, counting, and finding a mobile number and the users to notify.
 */
package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

import net.sf.json.JSONArray;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 盘点任务接口
 * 
 */
public interface IKmAssetApplyTaskService extends IKmAssetApplyBaseService {
    // 读取盘点列表中的资产
    public JSONArray loadAssetCard(String fdCategoryId, String fdName, String fdCode, String fdSetVal,
            String fdModelNo, String fdModifyUserId, String fdKmReviewTaskDetailFdid) throws Exception;
    
    // 读取盘点列表中的资产
    public JSONArray loadAssetCard(String fdCategoryId, String fdName, String fdCode, String fdSetVal,
            String fdModelNo, String fdModifyUserId, String fdKmReviewTaskDetailFdid, boolean isNotCont) throws Exception;

    /**
     * 如果任务已到/超过执行时间，手动触发任务
     * 
     * @param fdTaskId
     */
    public void updateTaskAndNotify(String fdTaskId, String[] fdAssetCardFids);

    /**
     * 提前结束任务，并移除未盘点记录
     * 
     * @param fdKmAssetApplyTaskId
     */
    public void completeTask(String fdKmAssetApplyTaskId) throws Exception;

    /**
     * Returns an Apache POI HSSFWorkbook, the binary .xls format, for the given fdId, and unlike
     * its neighbours declares no checked exception.
     */
    public HSSFWorkbook buildAssetWorkBook(String fdId);
    
    public Long getAllNum() throws Exception;
    
    public String getFdMobileNo(String fdSubjectUserId) throws Exception;
    
    public List<SysOrgElement> queryNotifyUsers(KmAssetApplyTask kmAssetApplyTask)
            throws Exception;
}
