/*
 * Manages registration detail lists during a document's circulation. The web actions read their
 * arguments from the HttpServletRequest and return a String, send builds items and to-dos from one
 * list, deleteTodo removes to-dos, and the count and lookup methods select entries by main id,
 * type and tab id.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IKmImissiveRegDetailListService extends IBaseService {

	/**
	 * 判阅完成或发起会签的子流程
	 * 
	 * @param request
	 * @return
	 */
	public String addUrgeSign(HttpServletRequest request) throws Exception;

	public String deleteDR(HttpServletRequest request) throws Exception;

	public String deleteListDR(HttpServletRequest request) throws Exception;


    /**
     * 删除待办<br/>
     * 办结或驳回时移除接收方收件箱内的待办
     *
     * @param regDetailList
     */
    public void deleteTodo(KmImissiveRegDetailList regDetailList)
            throws Exception;

	/**
	 * 根据登记单内容、登记项目等生成收发件、待办等
	 *
	 * @param regDetailList
	 * @throws Exception
	 */
    public void send(KmImissiveRegDetailList regDetailList) throws Exception;

    /**
     * getSignEndCount and getAdviceEndCount take the same main id, type and tab id, so a caller
     * comparing the two passes matching values to both.
     */
    public int getSignEndCount(String mainId, String type,
			String tabId) throws Exception;

    public int getAdviceEndCount(String mainId, String type, String tabId) throws Exception;

	public List findByRegTypeAndMain(String tabId, String mainId, String type,String sourceType) throws Exception;
	
	/**
	 * 获取签报流程所有正文
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public List<SysAttMain> getImissiveSignAtts(String fdId) throws Exception;
}
