package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataResultOfc;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailAuditNote;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailAuditNoteService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailOpinionService;
import com.selnotix.kmss.km.imissive.util.DownloadUtil;
import com.selnotix.kmss.sys.unit.util.HttpUtil;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

import sun.misc.BASE64Decoder;

/**
 * 登记明细服务接口实现
 */
public class KmImissiveRegDetailListOuterServiceImp extends BaseServiceImp implements IKmImissiveRegDetailListOuterService {

	private static final Logger logger = LoggerFactory.getLogger(KmImissiveRegDetailListOuterServiceImp.class);

	/**
	 * Notification service used by send, addSendUrge and deleteTodo; it is set by injection
	 * through its setter.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * Finds the receiving unit by center code and the source unit by unit code in
	 * saveRegDetailListInner.
	 */
	private IKmImissiveUnitService kmImissiveUnitService;

	/**
	 * Filled lazily from the Spring context, so read it through getSysUnitDataCenterUnitService,
	 * never directly, since it may still be null.
	 */
	private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}


	public void setKmImissiveUnitService(IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	/**
	 * Resolves the bean named sysUnitDataCenterUnitService on first call and caches it in the
	 * field, so later calls reuse that instance.
	 */
	public ISysUnitDataCenterUnitService getSysUnitDataCenterUnitService() {
		if (sysUnitDataCenterUnitService == null) {
			sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService) SpringBeanUtil
					.getBean("sysUnitDataCenterUnitService");
		}
		return sysUnitDataCenterUnitService;
	}

	/**
	 * 保存附件到公文
	 * @param fdModelId
	 * @param fdModelName
	 * @param att
	 * @throws Exception
	 */
	private void doSaveAtt(JSONObject att,String fdModelId, String fdModelName) throws Exception{
		// Stores one attachment for the record whose id is fdModelId. An inline fdBase64Binary
		// payload takes precedence over fdAttUrl, and an entry with neither key is ignored. In
		// both branches fdAttType defaults to "byte" and the content type is derived from the file
		// name.
		String fdName = att.getString("fdName");
		String fdKey = att.getString("fdKey");
		if(att.containsKey("fdBase64Binary")) {
			String fdBase64Binary =  att.getString("fdBase64Binary");
			SysAttMain sysAttMain = new SysAttMain();
			sysAttMain.setFdKey(fdKey);
			sysAttMain.setFdFileName(fdName);
			sysAttMain.setFdModelId(fdModelId);
			sysAttMain.setFdModelName(fdModelName);
			sysAttMain.setFdCreatorId(UserUtil.getUser().getFdId());
			sysAttMain.setFdContentType(FileMimeTypeUtil.getContentType(fdName));
			sysAttMain.setFdAttType(att.get("fdAttType")!=null?att.getString("fdAttType"):"byte");
			if (sysAttMain.getDocCreateTime() == null) {
				sysAttMain.setDocCreateTime(new Date());
			}
			// The decoded bytes are wrapped in a ByteArrayInputStream, whose available() equals
			// the buffer length, so fdSize is the decoded size; for example, 12 base64 characters
			// without padding decode to 9 bytes and give 9.0.
			byte[] buffer = new BASE64Decoder().decodeBuffer(fdBase64Binary);
			InputStream in = new ByteArrayInputStream(buffer);
			sysAttMain.setInputStream(in);
			sysAttMain.setFdSize(Double.valueOf(in.available()));
			// The attachment service is looked up by bean name on each call, and the creator is
			// the current user.
			ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService");
			sysAttMainService.add(sysAttMain);
		}else if(att.containsKey("fdAttUrl")) {
			String fdAttUrl = att.getString("fdAttUrl");
			String contentType = FileMimeTypeUtil.getContentType(fdName);
			String attType = att.get("fdAttType")!=null?att.getString("fdAttType"):"byte";
			// The URL branch hands fetching and saving the file to DownloadUtil with the same key,
			// name and type values.
			DownloadUtil.addAttFile(fdModelId, fdModelName, fdKey, fdName, contentType, attType, fdAttUrl);
		}
	}

	/**
	 * Walks datas[i].bizData.consumers and stores the whole data item once per consumer whose
	 * fdBizId is non-empty and not yet stored. For example, one item with consumers a and b, where
	 * a already exists, gives addCount 1 and existCount 1. Consumers without fdBizId count toward
	 * neither total. fdCenterCode is passed through to locate the receiving unit.
	 */
	public JSONObject saveRegDetailListBatch(String reqBody, String fdCenterCode) throws Exception {
		JSONObject rtn = new JSONObject();
		int addCount = 0;
		int existCount = 0;
		JSONObject json = JSONObject.fromObject(reqBody);
		List<SysUnitDataCenterUnit> centerUnits = getSysUnitDataCenterUnitService().findAll();
		// With no data center units configured, no data is read and both counts stay 0.
		if(!CollectionUtils.isEmpty(centerUnits)){
			if(json.get("datas")!=null) {
				JSONArray jsonArr = JSONArray.fromObject(json.get("datas"));
				for(int i=0;i<jsonArr.size();i++) {
					// The element's string form is also what saveRegDetailListInner receives, so
					// it must carry the document under "data".
					JSONObject dataObj = JSONObject.fromObject(jsonArr.getString(i));
					if(dataObj.get("bizData")!=null) {
						JSONObject bizData = JSONObject.fromObject(dataObj.get("bizData"));
						if(bizData.get("consumers")!=null){
							JSONArray consumers = JSONArray.fromObject(bizData.get("consumers"));
							for(int j=0;j<consumers.size();j++){
								JSONObject customer = (JSONObject)consumers.get(j);
								String fdCode = customer.getString("fdCode");
								String fdBizId = (String) customer.get("fdBizId");
								if(StringUtil.isNotNull(fdBizId)) {
									String fdType = (String) customer.get("fdType");
									KmImissiveRegDetailListOuter regDetailListOuter = findByBizId(fdBizId);
									if(regDetailListOuter==null) {
										// An exception here, such as an unknown unit code, ends
										// the loop and reaches the caller, so later consumers are
										// not processed.
										saveRegDetailListInner(jsonArr.getString(i), fdBizId,fdType,fdCenterCode,fdCode);
										addCount++;
									}else {
										existCount++;
									}
								}
							}
						}
					}
				}
			}
		}
		// The result JSON holds just these two counters.
		rtn.put("addCount", addCount);
		rtn.put("existCount", existCount);
		return rtn;
	}

	/**
	 * 添加意见
	 * @param auditNoteArr
	 * @param kmImissiveRegDetailListOuter
	 * @param fdOpinionType
	 * @throws Exception
	 */
	private void addRegDetailListOpinion(JSONArray auditNoteArr,KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter,String fdOpinionType)throws Exception{
		//添加意见
		KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion = new KmImissiveRegDetailOpinion();
		// One opinion is created per call, copying unit and registration type from the record and
		// linking to it by the record's fdId, so the record must already be saved; fdOpinionType
		// becomes the opinion's deliver type.
		kmImissiveRegDetailOpinion.setFdUnit(kmImissiveRegDetailListOuter.getFdUnit()!=null?kmImissiveRegDetailListOuter.getFdUnit():null);
		kmImissiveRegDetailOpinion.setFdRegType(kmImissiveRegDetailListOuter.getFdRegType());
		kmImissiveRegDetailOpinion.setFdDeliverType(fdOpinionType);
		kmImissiveRegDetailOpinion.setDocCreateTime(new Date());
		kmImissiveRegDetailOpinion.setFdDetailId(kmImissiveRegDetailListOuter.getFdId());
		IKmImissiveRegDetailOpinionService kmImissiveRegDetailOpinionService = (IKmImissiveRegDetailOpinionService) SpringBeanUtil.getBean("kmImissiveRegDetailOpinionService");
		// The opinion is written through the base DAO directly, before any audit note references
		// it.
		kmImissiveRegDetailOpinionService.getBaseDao().add(kmImissiveRegDetailOpinion);
		//添加审批记录
		IKmImissiveRegDetailAuditNoteService kmImissiveRegDetailAuditNoteService = (IKmImissiveRegDetailAuditNoteService) SpringBeanUtil.getBean("kmImissiveRegDetailAuditNoteService");
		// Each array element becomes one audit note tied to that opinion; fdApprovalTime is parsed
		// with DateUtil.PATTERN_DATETIME.
		for(Object obj:auditNoteArr) {
			JSONObject json = (JSONObject) obj;
			KmImissiveRegDetailAuditNote auditNote = new KmImissiveRegDetailAuditNote();
			auditNote.setFdOpinion(kmImissiveRegDetailOpinion);
			auditNote.setFdApprovalRecodeId(json.getString("fdApprovalRecodeId"));
			auditNote.setFdApprovalTime(DateUtil.convertStringToDate(json.getString("fdApprovalTime"),DateUtil.PATTERN_DATETIME));
			auditNote.setFdApprover(json.getString("fdApprover"));
			auditNote.setFdApproverDept(json.getString("fdApproverDept"));
			auditNote.setFdContent(json.getString("fdContent"));
			kmImissiveRegDetailAuditNoteService.add(auditNote);
		}

	}

	/**
	 * Builds and saves one registration record from the data object in reqBody, for the unit found
	 * by unitCode with type 2 under fdCenterCode. Returns the new record's id, or an empty string
	 * when data or bizData is missing. Throws a RuntimeException when the unit is not found,
	 * before anything is saved.
	 */
	public String saveRegDetailListInner(String reqBody,String fdBizId,String fdType,String fdCenterCode,String unitCode)throws Exception {
		String rtnVal = "";
		JSONObject json = JSONObject.fromObject(reqBody);
		KmImissiveUnit kmImissiveUnit = kmImissiveUnitService.findByCenterCode(unitCode,2,fdCenterCode);
		if(kmImissiveUnit!=null) {
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = new KmImissiveRegDetailListOuter();
			if(json.get("data")!=null) {
				JSONObject data = JSONObject.fromObject(json.get("data"));
				String fdReqType = data.getString("fdReqType");
				String fdNumber = data.getString("fdNumber");
				String docSubject = data.getString("docSubject");
				if(data.get("bizData")!=null) {
					String fdRegDeliverType = "";//传阅类型分 派发 转报 回签
					String fdOpinionType = "";//意见类型
					JSONObject bizData = JSONObject.fromObject(data.get("bizData"));
					String fdBizType = (String) bizData.get("fdBizType");
					kmImissiveRegDetailListOuter.setFdRegName(docSubject);
	            	kmImissiveRegDetailListOuter.setDocCreateTime(new Date());
	            	// fdReqType maps to the same code for both deliver type and opinion type:
	            	// Distribute gives "1", Report "2" and CounterSign "3"; any other value leaves
	            	// both empty.
	            	if("Distribute".equals(fdReqType)){
	            		fdRegDeliverType = "1";
	            		fdOpinionType = "1";
	            	}
	            	if("Report".equals(fdReqType)){
	            		fdRegDeliverType = "2";
	            		fdOpinionType = "2";
            		}
	            	if("CounterSign".equals(fdReqType)){
	            		fdRegDeliverType = "3";
	            		fdOpinionType = "3";
            		}
	            	// Missing read opinions are stored as empty strings rather than null.
	            	kmImissiveRegDetailListOuter.setFdReadReviewOpinion(bizData.get("fdReadReviewOpinion")!=null ? (String)bizData.get("fdReadReviewOpinion") : "");
	            	kmImissiveRegDetailListOuter.setFdReadSendOpinion(bizData.get("fdReadSendOpinion")!=null ? (String)bizData.get("fdReadSendOpinion") : "");
	            	kmImissiveRegDetailListOuter.setFdRegDeliverType(fdRegDeliverType);
	            	kmImissiveRegDetailListOuter.setFdRegType(fdBizType);
	            	kmImissiveRegDetailListOuter.setFdRegNo(fdNumber);
	            	// The full bizData, including its consumers list, is kept on the record as
	            	// JSON text.
	            	kmImissiveRegDetailListOuter.setFdJson(bizData.toString());
	        		kmImissiveRegDetailListOuter.setFdStatus("1");//待领取
	        		kmImissiveRegDetailListOuter.setFdUnit(kmImissiveUnit);//设置当前系统单位
	        		//设置源登记单位
	        		JSONObject producer = data.getJSONObject("producer");
	        		String ProducerCode = producer.getString("fdCode");
	        		String fdAbsoluteCode = "";
	        		// fdAbsoluteCode is optional and defaults to an empty string.
	        		if(producer.containsKey("fdAbsoluteCode")){
	        			fdAbsoluteCode = producer.getString("fdAbsoluteCode");
        			}
	        		KmImissiveUnit fdFromUnit = kmImissiveUnitService.findByUnitCode(ProducerCode,2,fdAbsoluteCode);
	        		// When no source unit matches, fdFromUnit stays unset, and that null is what
	        		// the secretary lookup below receives.
	        		if(fdFromUnit!=null) {
	        			kmImissiveRegDetailListOuter.setFdFromUnit(fdFromUnit);
	        		}
	        		List orgList = new ArrayList();
	        		// fdOrg receives the secretaries returned for the source and receiving units.
	        		ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(fdFromUnit,kmImissiveUnit), orgList);
	        		kmImissiveRegDetailListOuter.setFdOrg(orgList);
					kmImissiveRegDetailListOuter.setFdBizId(fdBizId);
					kmImissiveRegDetailListOuter.setFdType(fdType);
					// 发送通知待办
					this.send(kmImissiveUnit,"todo",null,kmImissiveRegDetailListOuter);
					//保存
					rtnVal = this.add(kmImissiveRegDetailListOuter);
					//取附件数据
					if (data.get("attachments") != null) {
						// Attachments need the id returned by add, so this step follows the save.
						// A non-empty list also turns on the no-copy, no-download and no-print
						// flags on the record.
						JSONArray attachments = JSONArray.fromObject(data.get("attachments"));
						if (!attachments.isEmpty() && attachments.size()>0) {
			                //设置防拷贝、防打印、防下载
			                kmImissiveRegDetailListOuter.setAuthAttNocopy(true);
			                kmImissiveRegDetailListOuter.setAuthAttNodownload(true);
			                kmImissiveRegDetailListOuter.setAuthAttNoprint(true);

							for(int i=0;i<attachments.size();i++) {
								JSONObject att = attachments.getJSONObject(i);
								// Each attachment is stored under the record's id and this model's
								// class name.
								doSaveAtt(att,rtnVal,"com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter");
							}
						}
					}
					// Audit notes are optional; when present, one opinion of the mapped
					// fdOpinionType is created for them.
					if (data.get("auditNotes") != null) {
						JSONArray auditnotes = JSONArray.fromObject(data.get("auditNotes"));
						if (!auditnotes.isEmpty() && auditnotes.size()>0) {
							this.addRegDetailListOpinion(auditnotes,kmImissiveRegDetailListOuter,fdOpinionType);
						}
					}
				}
			}
		}else {
			// Raised when the receiving unit is absent, so callers get an error rather than an
			// empty id.
			throw new RuntimeException("单位编码为:"+ unitCode+"的单位不存在，请确认该单位是否已从数据交换中心同步且有效！");
		}
		return rtnVal;
	}

	/**
	 * Handles one pushed request. It returns quietly if fdBizId is already stored; otherwise it
	 * stores the document once for each consumer entry whose fdBizId matches. Unlike the batch
	 * path, the consumer's code must belong to a configured data center unit, or a
	 * RuntimeException is thrown. Nothing is returned to say what was saved.
	 */
	@Override
	public void saveRegDetailList(String reqBody,String fdBizId,String fdCenterCode) throws Exception {
		KmImissiveRegDetailListOuter regDetailListOuter = findByBizId(fdBizId);
		if(regDetailListOuter!=null) {
			//返回重复
			return;
		}
		JSONObject json = JSONObject.fromObject(reqBody);
		if(json.get("data")!=null) {
			JSONObject datas = JSONObject.fromObject(json.get("data"));
			if(datas.get("bizData")!=null) {
				JSONObject bizData = JSONObject.fromObject(datas.get("bizData"));
				if(bizData.get("consumers")!=null){//消费方存在
					JSONArray consumers = JSONArray.fromObject(bizData.get("consumers"));
					for(int i=0;i<consumers.size();i++){
						JSONObject customer = consumers.getJSONObject(i);
						String fdCode = customer.getString("fdCode");
						// Only consumer entries carrying this business id are processed; others in
						// the same request are ignored.
						if(fdBizId.equals((String) customer.get("fdBizId"))) {
							SysUnitDataCenterUnit centerUnit = getSysUnitDataCenterUnitService().findByUnitCode(fdCode);
							if(centerUnit==null){
								throw new RuntimeException("只能接收本系统单位编码："+fdCode+"的公文，当前数据对应的单位为："+customer.get("fdCode"));
							}
							// reqBody is passed whole, so it must hold the document under "data",
							// as saveRegDetailListInner reads it.
							saveRegDetailListInner(reqBody,fdBizId,(String) customer.get("fdType"),fdCenterCode,fdCode);
						}
					}

				}
			}
		}
	}

	/**
	 * Duplicate check for both save paths: returns the first record whose fdBizId equals the
	 * argument, or null when none is stored.
	 */
	@Override
	public KmImissiveRegDetailListOuter findByBizId(String fdBizId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveRegDetailListOuter.fdBizId=:fdBizId");
		hqlInfo.setParameter("fdBizId", fdBizId);
		KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) this.findFirstOne(hqlInfo);
		return kmImissiveRegDetailListOuter!=null?kmImissiveRegDetailListOuter:null;
	}

	/**
	 * Sends an urge notice about the record to the secretaries of its source and receiving units.
	 * It is keyed by "urgeSign" plus the record id and uses the record name as subject.
	 */
	@Override
	public void addSendUrge(KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter) throws Exception{
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMain.urge.notify");
		notifyContext.setFlag(2);
		notifyContext.setKey("urgeSign"+kmImissiveRegDetailListOuter.getFdId());
		String fdNotifyType = ResourceUtil.getKmssConfigString("kmss.notify.type.default");
		if (StringUtil.isNull(fdNotifyType)) {
			fdNotifyType = "todo";
		}
		notifyContext.setNotifyType(fdNotifyType);
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		//触发待办时，查询来文单位秘书
		targets.addAll(SysUnitUtil.getSecretary4Notify(kmImissiveRegDetailListOuter.getFdFromUnit(),kmImissiveRegDetailListOuter.getFdUnit()));
		notifyContext.setNotifyTarget(targets);
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("subject", kmImissiveRegDetailListOuter.getFdRegName());
		sysNotifyMainCoreService.send(kmImissiveRegDetailListOuter, notifyContext, replaceMap);
	}

	/**
	 * Sends the receive notification for a record to unit, using the main template with flag 1 by
	 * default. When fdType is "copy" or "report" it uses that template with flag 2. A null or
	 * empty target list falls back to the secretaries of the record's source unit and of unit.
	 */
	public void send(KmImissiveUnit unit,String fdNotifyType,List target,KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-imissive:kmImissiveSendMain.notify4main");
		notifyContext.setFlag(1);
		if("copy".equals(kmImissiveRegDetailListOuter.getFdType())) {
			notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMain.notify4copy");
			notifyContext.setFlag(2);
		}else if("report".equals(kmImissiveRegDetailListOuter.getFdType())) {
			notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMain.notify4report");
			notifyContext.setFlag(2);
		}
		notifyContext.setNotifyType(fdNotifyType);
		ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
		// The key is "outReceiveFromSend" plus the unit id, and deleteTodo rebuilds it from the
		// record's fdUnit; saveRegDetailListInner passes the same unit it stores as fdUnit.
		notifyContext.setKey("outReceiveFromSend"+unit.getFdId());
		List targets = new ArrayList();
		//触发待办时，查询来文单位秘书
		if(target==null || target.isEmpty())
			targets.addAll(SysUnitUtil.getSecretary4Notify(kmImissiveRegDetailListOuter.getFdFromUnit(),unit));
		else
			targets.addAll(target);

		notifyContext.setNotifyTarget(targets);
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		// The subject is the registration name followed by a bracketed label built from two
		// resource strings; the second key ends in the deliver type code, so "1" selects
		// kmImissiveSendMain.deleverType.1.
		String sourceDeliType = new StringBuilder("(").append(ResourceUtil.getString("kmImissiveSendMain.deleverType.come", "km-imissive") ).append(ResourceUtil.getString("kmImissiveSendMain.deleverType."+kmImissiveRegDetailListOuter.getFdRegDeliverType(), "km-imissive")).append(")").toString();
		replaceMap.put("subject", new StringBuilder(String.valueOf(kmImissiveRegDetailListOuter.getFdRegName())).append(sourceDeliType).toString());
		sysNotifyMainCoreService.send(kmImissiveRegDetailListOuter, notifyContext, replaceMap);
	}

	@Override
	public void deleteTodo(KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter) throws Exception{
		sysNotifyMainCoreService.getTodoProvider().removeTodo(kmImissiveRegDetailListOuter,"outReceiveFromSend"+kmImissiveRegDetailListOuter.getFdUnit().getFdId());
	}


	/**
	 * 批量接收数据
	 */
	@Override
	public JSONObject batchReceive(String fdTime, SysUnitDataCenter sysUnitDataCenter, String fdUnitCode) throws Exception{
		// Fetches data for fdUnitCode after fdTime and stores it through saveRegDetailListBatch,
		// returning that method's counts. fdTime must match DateUtil.PATTERN_DATETIME and is sent
		// as epoch milliseconds. The center's app key serves as the center code. Errors are
		// logged, not thrown, and leave rtn as an empty object if the save did not finish.
		JSONObject rtn = new JSONObject();
		Date d = DateUtil.convertStringToDate(fdTime,DateUtil.PATTERN_DATETIME);
		String fdDataType = sysUnitDataCenter.getFdDataType();
		String fdDomain = sysUnitDataCenter.getFdDomain();
		String url = null;
		// The data type picks the endpoint, datas for json and datasXml for xml; only these two
		// types are handled.
		if("json".equals(fdDataType)){
			url = new StringBuilder().append(fdDomain).append("/api/sys-dec/sysDecRestService/datas?unitCode=").append(fdUnitCode).append("&time=").append(d.getTime()).toString();
		}else if("xml".equals(fdDataType)){
			url = new StringBuilder().append(fdDomain).append("/api/sys-dec/sysDecRestService/datasXml?unitCode=").append(fdUnitCode).append("&time=").append(d.getTime()).toString();
		}
		CloseableHttpResponse response = null;
		String result = "";
		CloseableHttpClient client = HttpUtil.createHttpClient(url);
		try {
			Map<String, String> headerMap = new HashMap<String, String>();
			if("json".equals(fdDataType)){
				headerMap.put("Content-Type", "application/json");
			}else if("xml".equals(fdDataType)){
				headerMap.put("Content-Type", "application/xml");
			}
			// The Authorization header value is derived from the center's settings by
			// SysUnitUtil.getDecBase64.
			headerMap.put("Authorization", SysUnitUtil.getDecBase64(sysUnitDataCenter));
			response = HttpUtil.doSynchGet(client, url, headerMap);
			HttpEntity httpEntity = response.getEntity();
			result = EntityUtils.toString(httpEntity);
			if(StringUtil.isNotNull(result)){
				if("json".equals(fdDataType)){
					JSONObject resultJson = JSONObject.fromObject(result);
					// Status "0" marks a successful response; any other status saves nothing and
					// returns an empty object.
					if("0".equals(resultJson.get("status"))){
						rtn = this.saveRegDetailListBatch(result,sysUnitDataCenter.getFdAppkey());
					}
				}else if("xml".equals(fdDataType)){
					// XML responses are unmarshalled into DataResultOfc, and each envelope is
					// parsed to JSON to build the same datas shape the json path receives.
					Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResultOfc.class);
					DataResultOfc dataResultOfc = (DataResultOfc) resultUnmarshaller.unmarshal(new StringReader(result));
					if("0".equals(dataResultOfc.getStatus())){
						JSONObject object = new JSONObject();
						JSONArray array = new JSONArray();
						List<DataMissiveOfcEnvelope> envelopes = dataResultOfc.getOfcEnvelopes();
						for (DataMissiveOfcEnvelope dataMissiveOfcEnvelope : envelopes) {
							JSONObject json = JAXBUtil.parserOfc(dataMissiveOfcEnvelope);
							// Like the json datas: the consumers in the top-level bizData, the document under "data"
							JSONObject item = new JSONObject();
							item.put("bizData", json.get("bizData"));
							item.put("data", json);
							array.add(item);
						}
						object.put("datas", array);
						rtn = this.saveRegDetailListBatch(object.toString(),sysUnitDataCenter.getFdAppkey());
					}
				}
			}
		} catch (Exception e) {
			logger.error("",e);
			logger.error(new StringBuilder().append("接口调用出错：").append(url).append("\n result:").append(result).toString());
		} finally {
			// Response and client are closed in every case; response is still null when the
			// request itself threw.
			if (response != null) {
				response.close();
			}
			client.close();
		}
		return rtn;
	}
}
