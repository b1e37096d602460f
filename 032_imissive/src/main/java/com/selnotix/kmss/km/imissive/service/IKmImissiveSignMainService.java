package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 办文 接口
 */
public interface IKmImissiveSignMainService extends IKmImissiveMainService {

	/**
	 * 下一节点审批人/签发人选择文号后返回文号与签发信息
	 * 
	 * @param modelId
	 * @param docNumber
	 * @param tabId
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public boolean updateDocNum(String modelId, String docNumber, String tabId, String type) throws Exception;

	/**
	 * 下一节点审批人/签发人选择文号后返回文号与签发信息
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public String updateDocNum(HttpServletRequest request) throws Exception;

	/**
	 * 返回文号
	 * 
	 * @param kmImissiveSignMain
	 * @return
	 * @throws Exception
	 */
	public String getdocNum(KmImissiveSignMain kmImissiveSignMain) throws Exception;
	/**
	 * 配号
	 * 
	 * @param  modelId 文档id  formType:表单类型
	 * @return
	 * @throws Exception
	 */
	public JSONObject getNumber(String modelId, String formType)
			throws Exception;

	/**
	 * 下一节点审批人/签发人选择文号后返回文号与签发信息--版头编号逻辑
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public String initdocNumByNumberId(HttpServletRequest request)
			throws Exception;

	/**
	 * 下一节点审批人/签发人选择文号后返回文号与签发信息--版头编号逻辑
	 * 
	 * @param kmImissiveSignMainModel
	 * @param modelId
	 * @return
	 * @throws Exception
	 */
	public String initdocNumByNumberId(KmImissiveSignMain kmImissiveSignMainModel,String modelId) throws Exception;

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
	 * 签发人编辑后保存前返回文号及签发信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String updateSignatureAndTime(HttpServletRequest request)
			throws Exception;

	/**
	 * Boxed Boolean result. Unboxing a null result into a plain boolean throws
	 * NullPointerException. The arguments are doc type, option and year, the same shape as the
	 * send and receive versions.
	 */
	public Boolean checkUniqueNum(String fdDoctype, String fdDoctypeOption,
			String year) throws Exception;

	/**
	 * 获取数量
	 * @param isDept
	 * @return
	 * @throws Exception
	 */
	public String getCount(Boolean isDept) throws Exception;

	/**
	 * 年度统计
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
	public String generateVirtualNumByNumberId(KmImissiveSignMain mainModel,String processId) throws Exception;

	/**
	 * 门户查询快速建文
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public Map<String, ?> listPortlet(RequestContext requestContext) throws Exception;

	/**
	 * 签报流程中文档ID更新红头、发稿正文信息
	 * @param mainModel
	 * @param id
	 * @param key
	 * @param location
	 * @throws Exception
	 */
	public String saveSetRedByWps(KmImissiveSignMain mainModel,String id, String key, String location) throws Exception;
	
	/**
	 * 重写清除草稿后流程中更新正式区域文件
	 * @param mainModel
	 * @param id
	 * @throws Exception
	 */
	public void saveSetRedResultByWps(KmImissiveSignMain mainModel,String id) throws Exception;

	/**
	 * WPS文件插入函获取书签并插入到WPS
	 * @param subject
	 * @param processId
	 * @param dataStr
	 * @param sourceType
	 * @throws Exception
	 */
	void addWpsBookMarks(String subject, String processId, String dataStr, String sourceType) throws Exception;
	
	/**
	 * Both the id and the value are passed as Strings, the same as in the send and receive
	 * services.
	 */
	void updateConfirmSupervise(String fdId, String fdValue) throws Exception;

	/**
	 * Declares no checked exception. The parameter is named type here and sourcecustomfield in the
	 * send service.
	 */
	int getProcessType(String type);

	/**
	 * The parameter is named mainId, while the send service's counterpart takes processId. Check
	 * which id the implementation expects before passing one.
	 */
	List<SysOrgElement> getCurrentHandlers(String mainId) throws Exception;

	/**
     * 基本信息生成PDF并转换落版
     * @param id
     * @param mainId
     * @param modelName
     * @throws Exception
     */
    void addBaseInfoHtmlToPdf(String id, String mainId, String modelName) throws Exception;
    
    /**
     * Declares no checked exception, unlike the other methods here, so implementations cannot
     * throw checked errors from it.
     */
    public JSONObject getbaseBookMarks(KmImissiveSignMainForm kmImissiveSignMainForm);
}
