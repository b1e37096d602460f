package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveCirculationForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendDRForm;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveAdviceRelation;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignRelation;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Send-document service over IKmImissiveMainService. Here getUnUseNum and getUnUseNumJson take
 * (modelId, formType, year), while the receive service takes (mainId, year, type). getNumber takes
 * formType where the receive service takes tabId, so matching positions do not mean matching
 * arguments.
 */
public interface IKmImissiveSendMainService extends IKmImissiveMainService {

	/**
	 * 添加依据重要性修改主送附送
	 * 
	 * @param mainId
	 * @param form
	 * @param request
	 * @throws Exception
	 */
	public void updateDeliver(String mainId, KmImissiveSendDRForm form,
			HttpServletRequest request) throws Exception;

	/**
	 * 增加会签信息
	 * @param sendMainModel
	 */
	public void updateAdvice(KmImissiveSendMain sendMainModel)
			throws Exception;

	/**
	 * 签发人选择文号
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean updateDocNum(String modelId, String docNumber, String tabId, String type) throws Exception;

	/**
	 * @param sendMainModel
	 * @return
	 * @throws Exception
	 */
	public String getdocNum(KmImissiveSendMain sendMainModel)
			throws Exception;

	/**
	 * 签发人选择文号--版头编号逻辑
	 * 
	 * @return
	 * @throws Exception
	 */
	public String initdocNumByNumberId(
			KmImissiveSendMain kmImissiveSendMainModel, String numberId)
			throws Exception;

	/**
	 * 签发人选择文号--版头编号逻辑
	 * 
	 * @return
	 * @throws Exception
	 */
	public String initdocNumByNumberId(HttpServletRequest request)
			throws Exception;

	/**
	 * 未使用文号
	 * @param modelId
	 * @param formType
	 * @param year
	 * @return
	 * @throws Exception
	 */
	public String getUnUseNum(String modelId, String formType, String year) throws Exception;

	/**
	 * 未使用文号
	 * @param modelId
	 * @param formType
	 * @param year
	 * @return
	 * @throws Exception
	 */
	public JSONObject getUnUseNumJson(String modelId, String formType, String year) throws Exception;
	
	
	
	
	
	/**
	 * 配号
	 * 
	 * @param modelId
	 * @param formType
	 * @return
	 * @throws Exception
	 */
	public JSONObject getNumber(String modelId, String formType)
			throws Exception;

	/**
	 * 签发选择文号
	 * 
	 * @return
	 * @throws Exception
	 */
	public String updateDocNum(HttpServletRequest request) throws Exception;

	/**
	 * 签发人编辑后保存前返回文号及签发信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public String updateSignatureAndTime(HttpServletRequest request)
			throws Exception;

	/**
	 * 加签
	 * 
	 * @param sendMainModel
	 * @param signRelationModel
	 * @throws Exception
	 */
	public void addSign(KmImissiveSendMain sendMainModel,
			KmImissiveSignRelation signRelationModel) throws Exception;

	/**
	 * 加会
	 * 
	 * @param sendMainModel
	 * @param adviceRelationModel
	 * @throws Exception
	 */
	public void addAdvice(KmImissiveSendMain sendMainModel,
			KmImissiveReceiveTemplate templateModel,
			KmImissiveAdviceRelation adviceRelationModel) throws Exception;
	
	/**
	 * 会签意见到期后获取会签意见
	 * @throws Exception
	 */
	public void updateDeadTimeAdvice(SysQuartzJobContext context) throws Exception;

	/**
	 * 加签人唤醒
	 * 
	 * @param sendMainModel
	 * @throws Exception
	 */
	public void updateAwakeSign(KmImissiveSendMain sendMainModel)
			throws Exception;

	/**
	 * 会签人唤醒
	 * 
	 * @param sendMainModel
	 * @throws Exception
	 */
	public void updateAwakeAdvice(KmImissiveSendMain sendMainModel)
			throws Exception;

	/**
	 * Counts from the whole send model rather than from an id. The result is a primitive int.
	 */
	public int getSignEndReceiveCount(KmImissiveSendMain sendMain)
			throws Exception;

	/**
	 * Reads everything from the request and reports success as a boolean.
	 */
	public boolean updateSigner(HttpServletRequest request) throws Exception;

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
	 * NullPointerException. The arguments are doc type, option and year, all strings.
	 */
	public Boolean checkUniqueNum(String fdDoctype, String fdDoctypeOption,
			String year) throws Exception;

	/**
	 * Takes the generic form and request context rather than KmImissiveSendMainForm, so any
	 * send-specific field needs a cast.
	 */
	public void addSend(IExtendForm form, RequestContext requestContext)
			throws Exception;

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
	public String generateVirtualNumByNumberId(KmImissiveSendMain mainModel,String processId) throws Exception;
	/**
	 *
	 * @param mainModel
	 * @param id
	 * @param key
	 * @param location
	 * @throws Exception
	 */
	public void addAtt(KmImissiveSendMain mainModel, String id, String key, String location) throws Exception;

	@Override
	public void send(KmImissiveUnit unit, String formType, String docNum, String agivenType,List prints, KmImissiveRegDetailList addBean) throws Exception;

	/**
	 * Map values are wildcard-typed, so callers cast the entries themselves.
	 */
	public Map<String, ?> listPortlet(RequestContext requestContext) throws Exception;


	/**
	 * JSON counterpart of buildSendXmlDecData. Here dataCenter is a String, not a
	 * SysUnitDataCenter.
	 */
	JSONObject buildSendDecData(KmImissiveReg regMain, JSONArray object, String dataCenter) throws Exception;

	/**
	 * 构建接口交互所需的数据
	 * @param regMain
	 * @param object
	 * @return
	 * @throws Exception
	 */
	String buildSendXmlDecData(KmImissiveReg regMain, JSONArray object) throws Exception;

	/**
	 * 发文流转登记单主键查发文信息.
	 * @param fdRegDetailId
	 * @throws Exception
	 */

	KmImissiveSendMain findByRegDetailId(String fdRegDetailId)  throws Exception;

	/**
	 * 根据流程实例Id更新正文清稿<br>
	 * @param sendMain
	 * @param regDetailId
	 * @param processId
	 * @return
	 */
	String saveClearDraftByWps(KmImissiveSendMain sendMain,String regDetailId,String processId)  throws Exception;

	/**
	 * 根据流程实例Id更新拟稿签发后去除草稿跟踪<br>
	 * @param sendMain
	 * @param regDetailId
	 * @param processId
	 * @param fileName
	 */
	void saveClearDraftResultByWps(KmImissiveSendMain sendMain,String regDetailId,String processId,String fileName) throws Exception;

	/**
	 * wps插入修订
	 * @param sendMain
	 * @param regDetailId
	 * @param fileName
	 * @param processId
	 * @return
	 */
	String saveRevisionsByWps(KmImissiveSendMain sendMain,String regDetailId, String fileName, String processId) throws Exception;

	/**
	 * wps插入修订后签发后去除修订跟踪<br>
	 * @param sendMain
	 * @param regDetailId
	 * @param fileName
	 * @param result
	 */
	void saveRevisionsResultByWps(KmImissiveSendMain sendMain, String regDetailId, String fileName, String result) throws Exception;


	/**
	 * Takes file id, type and key, while saveSetRedResultByWps takes a process id and file name
	 * instead.
	 */
	String saveSetRedByWps(KmImissiveSendMain sendMain,String docFileName, String fileId, String fdFileType, String fdFileKey) throws Exception;

	/**
	 * Both red-head methods take the send model first, unlike the sign service versions, which
	 * take an id and key.
	 */
	void saveSetRedResultByWps(KmImissiveSendMain sendMain,String processId, String fileName) throws Exception;

	/**
	 * 发文WPS文件的业务区域根据配置设置书签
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
	 * Named sendCircluationError as it stands. It takes the circulation form, not the send main
	 * form.
	 */
	void sendCircluationError(KmImissiveCirculationForm form, RequestContext requestContext) throws Exception;

	/**
	 * Same arguments as findLaTestAttMain. This one returns a String, the other the SysAttMain
	 * itself.
	 */
	String findLaTestAtt(String mainId, String fdKey) throws Exception;
	
	SysAttMain findLaTestAttMain(String mainId, String fdKey) throws Exception;


    /**
     * Declares no checked exception and returns a primitive int computed from the given string.
     */
    int getProcessType(String sourcecustomfield);


    /**
     * Takes a process id, while the sign service's getCurrentHandlers names its parameter mainId.
     */
    List<SysOrgElement> getCurrentHandlers(String processId) throws Exception;


    /**
     * Five String arguments follow the attachment. contentId comes before processId and userId,
     * and templateFileName before fileName, so positional mix-ups compile silently.
     */
    void doSaveDraftAddIn(SysAttMain att,String contentId, String processId,String userId, String templateFileName,
						  String fileName) throws Exception;

	/**
	 * 流程节点转批后更新处理人
	 * @param processId
	 * @throws Exception
	 */
	public void updateProcess(String processId) throws Exception;

	/**
	 * Declares no checked exception, unlike nearly every other method in this service.
	 */
	public JSONObject getbaseBookMarks(KmImissiveSendMainForm kmImissiveSendMainForm);
}
