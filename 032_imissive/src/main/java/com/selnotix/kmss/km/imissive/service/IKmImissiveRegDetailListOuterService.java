package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;

import net.sf.json.JSONObject;

/**
 * saveRegDetailList takes a third argument, tabFrom, after the detail and registration ids.
 */
public interface IKmImissiveRegDetailListOuterService extends IBaseService {

	/**
	 * 根据收发件Id保存接待
	 *
	 * @param detailId   收发件id
	 * @param regId      流转登记id
	 * @throws Exception
	 */
	public void saveRegDetailList(String detailId, String regId, String tabFrom) throws Exception;

	/**
	 *
	 * @param todoId
	 * @return
	 */
	public KmImissiveRegDetailListOuter findByBizId(String todoId)
			throws Exception;
	/**
	 * 增加催办信息
	 * @param detailListOuter
	 * @throws Exception
	 */
    public void addSendUrge(KmImissiveRegDetailListOuter detailListOuter) throws Exception;

	/**
     * 删除待办<br/>
     * 办结或驳回时移除接收方收件箱内的待办
     *
     * @param detailListOuter
     */
    public void deleteTodo(KmImissiveRegDetailListOuter detailListOuter) throws Exception;

    /**
     * departments is a single String rather than a list. The data center is passed as the model,
     * and the result comes back as a JSONObject.
     */
    public JSONObject batchReceive(String departments, SysUnitDataCenter dataCenter, String fileId) throws Exception;

}
