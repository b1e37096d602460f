/*
 * Lists recycle-bin log entries with filters. changeFindPageHQLInfo lets the base class and
 * CriteriaUtil build the query from request criteria, then adds conditions for model names,
 * operation name and operators. Each condition is joined with 'and' and bound as a named
 * parameter. setWhereTime adds an operation-time range from startTime and endTime. The log service
 * is fetched lazily and cached in a field.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.model.KmsCommonRecycleLog;
import com.selnotix.kmss.kms.common.service.IKmsCommonRecycleLogService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 回收站日志 Action
 */

public class KmsCommonRecycleLogAction extends ExtendAction {

	protected IKmsCommonRecycleLogService kmsCommonRecycleLogService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsCommonRecycleLogService == null) {
			kmsCommonRecycleLogService = (IKmsCommonRecycleLogService) getBean(
					"kmsCommonRecycleLogService");
		}
		return kmsCommonRecycleLogService;
	}
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, KmsCommonRecycleLog.class);
		// Read after buildHql so the added conditions extend, rather than replace, the criteria
		// already built.
		String whereBlock=hqlInfo.getWhereBlock();
	    //原文模式
		String modelName = request.getParameter("fdModelName");
		String[] modelNames = null;
		if(StringUtil.isNotNull(modelName)) {
			// Semicolon lists become IN lists, e.g. fdModelName=A;B binds [A, B] to modelName.
			modelNames = modelName.split(";");
			String whereModel="kmsCommonRecycleLog.fdModelName in(:modelName)";
			whereBlock = StringUtil.linkString(whereBlock, " and ", whereModel);
			hqlInfo.setParameter("modelName", ArrayUtil.convertArrayToList(modelNames));
		}
		//操作模式
		String type = cv.poll("fdOperateName");
		if(StringUtil.isNotNull(type)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
				"kmsCommonRecycleLog.fdOperateName=:oName");
			hqlInfo.setParameter("oName", type);
		}
		//操作者
		String  StringIds = cv.poll("fdOperator");
        if(StringUtil.isNotNull(StringIds)) {
        	String[] ids = StringIds.split(";");
	        List<String> idList = ArrayUtil.convertArrayToList(ids);
	        String whereString = "kmsCommonRecycleLog.fdOperator.fdId in (:idList)";
			whereBlock = StringUtil.linkString(whereBlock, " and ", whereString);
			hqlInfo.setParameter("idList", idList);
        }
        // Written back once at the end; until then the extra conditions exist only in the local
        // string.
        hqlInfo.setWhereBlock(whereBlock);
	}
    protected void setWhereTime(HttpServletRequest request, HQLInfo hqlInfo){
        String startTime = request.getParameter("startTime");
        String endTime = request.getParameter("endTime");
        String whereDate="";
        // With no time given, no condition is added. When both are given, the range runs from
        // startTime 00:00:00 to endTime 23:59:59. A single value D covers D 00:00:00 to D
        // 23:59:59, which is one whole day.
        if(StringUtil.isNotNull(startTime)||StringUtil.isNotNull(endTime)){
            Date startDate = null;
            Date endDate = null;
            if(StringUtil.isNotNull(startTime)&&StringUtil.isNotNull(endTime)){
                // Inputs must match yyyy-MM-dd so that the appended clock times parse with the
                // pattern.
                startDate = DateUtil.convertStringToDate(startTime + " 00:00:00",
                                                         "yyyy-MM-dd HH:mm:ss");
                endDate = DateUtil.convertStringToDate(endTime + " 23:59:59",
                                                       "yyyy-MM-dd HH:mm:ss");
            }else{
                String qTime = StringUtil.isNotNull(startTime)?startTime:endTime;
                startDate = DateUtil.convertStringToDate(qTime + " 00:00:00","yyyy-MM-dd HH:mm:ss");
                endDate = DateUtil.convertStringToDate(qTime + " 23:59:59","yyyy-MM-dd HH:mm:ss");
            }
            whereDate += "kmsCommonRecycleLog.fdOperateTime >=:startDate and kmsCommonRecycleLog.fdOperateTime <=:endDate";
            hqlInfo.setParameter("startDate", startDate);
            hqlInfo.setParameter("endDate", endDate);
        }
        if(StringUtil.isNotNull(whereDate)){
            // This reads the where block from hqlInfo at call time, so it adds to whatever is
            // already set there.
            String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock()," and ",whereDate);
            hqlInfo.setWhereBlock(whereBlock);
        }
    }

}
