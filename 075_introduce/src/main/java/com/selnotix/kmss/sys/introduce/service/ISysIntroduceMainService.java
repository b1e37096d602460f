package com.selnotix.kmss.sys.introduce.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * Introduction service. Besides the base core operations and the extended-data contract, it counts
 * a document's introductions, cancels several records by id, and updates a person's goal and
 * introducer entries.
 */
public interface ISysIntroduceMainService extends IBaseCoreInnerService,IExtendDataService {
    
	/**
	 * 获取文档的推荐次数
	 * @param model
	 * @return
	 */
	public int getRecordCountByModel(ISysIntroduceModel model);
	
	/**
	 * 取消推荐
	 * @param fdIds
	 * @param cancelReason
	 * @param form
	 * @param requestContext
	 * @throws Exception
	 */
	public void cancelIntroduce(String[] fdIds, String cancelReason,IExtendForm form, RequestContext requestContext)throws Exception;
	
	  /**
	 * 更新人员相关的已推荐目标和推荐人
	 * @param personId
	 * @throws Exception
	 */
	public void updatePersonIntroduce(String personId) throws Exception;
}
