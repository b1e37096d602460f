package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveDRForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Receive-document service over IKmImissiveMainService. Its argument order differs from the send
 * service: getUnUseNum and getUnUseNumJson here take (mainId, year, type), and getNumber takes
 * (mainId, tabId).
 */
public interface IKmImissiveReceiveMainService extends IKmImissiveMainService {
	/**
	 * Takes the receive model itself rather than an id, unlike getNumber and getUnUseNum.
	 */
	public String productNum(KmImissiveReceiveMain kmImissiveReceiveMain)
			throws Exception;

	/**
	 * 配号
	 * 
	 * @param mainId
	 * @param tabId
	 * @return
	 * @throws Exception
	 */
	public JSONObject getNumber(String mainId, String tabId) throws Exception;
	
	/**
	 * 未使用文号
	 * @param mainId
	 * @param type
	 * @param year
	 * @return
	 * @throws Exception
	 */
	public String getUnUseNum(String mainId, String year, String type) throws Exception;

	/**
	 * 未使用文号JSON
	 * @param mainId
	 * @param type
	 * @param year
	 * @return
	 * @throws Exception
	 */
	public JSONObject getUnUseNumJson(String mainId, String year, String type) throws Exception;
	
	/**
	 * 签发人选择文号
	 * 
	 * @return
	 * @throws Exception
	 */
	public String updateDocNum(HttpServletRequest request) throws Exception;

	/**
	 * Overload of updateDocNum(HttpServletRequest). This one takes explicit ids and reports
	 * success as a boolean, while the request form returns a String.
	 */
	public boolean updateDocNum(String modelId, String docNumber,
			String tabId, String type) throws Exception;

	/**
	 * 签发人选择文号--版头编号逻辑
	 * 
	 * @return
	 * @throws Exception
	 */
	public String initdocNumByNumberId(KmImissiveReceiveMain kmImissiveReceiveMain,String numberId) throws Exception;

	/**
	 * 签发人选择文号--版头编号逻辑
	 * 
	 * @return
	 * @throws Exception
	 */
	public String initdocNumByNumberId(HttpServletRequest request) throws Exception;
	
	/**
	 * 添加接收信息
	 * @param form
	 * @param requestContext
	 * @throws Exception
	 */
	public void addReceive(IExtendForm form, RequestContext requestContext) throws Exception;
	
	/**
	 * 仅添加拟稿接待信息，不做公文起草
	 * @param request
	 * @throws Exception
	 */
	public void addReceiveOnly(HttpServletRequest request) throws Exception;
	
	/**
	 * 更新暂存待办的文号
	 * @param mainModel
	 * @throws Exception
	 */
	public void updateSystemAbandon(KmImissiveReceiveMain mainModel) throws Exception;
	
	/**
	 * 获取计划办理批示
	 * @param receiveMain
	 * @throws Exception
	 */
	public String getAuditNoteByReview(KmImissiveReceiveMain receiveMain) throws Exception;

	/**
	 * 发文配号回调签收接收单位文号
	 * @param sendMain
	 * @throws Exception	
	 */
	public void updateSignReceivesDocNum(KmImissiveSendMain sendMain) throws Exception;
	
	/**
     * 归档<br>
     * 此处的id是流程实例Id
     * 
     * @param id
     * @throws Exception
     */
    public void updateForFiling(String id) throws Exception;
    
    /**
     * 归档<br>
     * 此处的id是流程实例Id
     * 
     * @param ids
     * @throws Exception
     */
    public void updateForFiling(String[] ids) throws Exception;
    
    /**
     * 起草时选择模板后更新正文及跟踪<br>
     * 此处的id是流程实例Id
     * 
     * @param processId
     * @param eventBusKey
     * @throws Exception
     */
    public int updateDucmentTemplate(String processId, String eventBusKey) throws Exception;
    
	/**
	 * Boxed Boolean result. Unboxing a null result into a plain boolean throws
	 * NullPointerException.
	 */
	public Boolean checkUniqueNum(String fdDoctype, String fdDoctypeOption, String year) throws Exception;
	/**
	 * 更新分发送信息
	 * @param mainId
	 * @param form
	 * @param request
	 * @throws Exception
	 */
	public void updateDeliver(String mainId, KmImissiveReceiveDRForm form, HttpServletRequest request) throws Exception;
	/**
	 * 获取数量
	 * @param isDept
	 * @return
	 * @throws Exception
	 */
	public String getCount(Boolean isDept) throws Exception;
	/**
	 * 年度统计
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public Long getStatisticalCount(String userId,Date startTime,Date endTime) throws Exception;

	/**
	 * 流程中心转发的业务生成虚拟号
	 * @param mainModel
	 * @param processId
	 * @return
	 * @throws Exception
	 */
	public String generateVirtualNumByNumberId(KmImissiveReceiveMain mainModel,String processId) throws Exception;

	/**
	 * Map values are wildcard-typed, so callers cast the entries themselves.
	 */
	@SuppressWarnings("rawtypes")
	public Map<String, ?> listPortlet(RequestContext requestContext) throws Exception;

	/**
	 * 构建接口交互所需的数据
	 *
	 * @param regMain
	 * @param object
	 * @param dataCenter
	 * @return
	 * @throws Exception
	 */
	JSONObject buildReceiveDecData(KmImissiveReg regMain, JSONArray object, String dataCenter) throws Exception;

	/**
	 * 构建接口交互所需的数据
	 * @param regMain
	 * @param object
	 * @return
	 * @throws Exception
	 */
	String buildReceiveXmlDecData(KmImissiveReg regMain, JSONArray object) throws Exception;

	/**
	 * Looks up by the registration detail id, not by the receive main's own id.
	 */
	KmImissiveReceiveMain findByRegDetailId(String fdRegDetailId) throws Exception;

	/**
	 * 给不同WPS插入标签
	 * @param subject
	 * @param processId
	 * @param dataStr
	 * @param sourceType
	 * @throws Exception
	 */
	void addWpsBookMarks(String subject, String processId, String dataStr, String sourceType) throws Exception;

	void updateConfirmSupervise(String fdId, String fdValue) throws Exception;
	/**
	  * 基本信息生成PDF并转换落版
	  * @param id
	  * @param mainId
	  * @param modelName
	  * @throws Exception
	  */
	void addBaseInfoHtmlToPdf(String id, String mainId, String modelName) throws Exception;
	
	/**
	 * Declares no checked exception, unlike nearly every other method here, so implementations
	 * cannot throw checked errors from it.
	 */
	public JSONObject getbaseBookMarks(KmImissiveReceiveMainForm form);
	/**
	 * 是否需要转换PDF
	 * @param mainModel
	 * @param attMain
	 * @throws Exception
	 */
	public List<SysAttMain> addPdfByConfig(KmImissiveMain mainModel, SysAttMain attMain) throws Exception;
	
	/**
	 * 是否需要转换OFD
	 * @param mainModel
	 * @param attMain
	 * @return
	 * @throws Exception
	 */
	public List<SysAttMain> addOfdByConfig(KmImissiveMain mainModel, SysAttMain attMain) throws Exception;
	
	
}
