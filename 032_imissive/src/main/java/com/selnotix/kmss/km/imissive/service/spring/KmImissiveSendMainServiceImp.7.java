package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.km.imissive.dto.DataAttachment;
import com.selnotix.kmss.km.imissive.dto.DataAuditNote;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcContent;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcMessage;
import com.selnotix.kmss.km.imissive.dto.DataUnitOrg;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.bind.Marshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

/**
 * Send-side missive service: builds the outgoing exchange payload for one distribution record,
 * either as JSON (buildSendDecData) or as an XML envelope (buildSendXmlDecData), from the same
 * base fields.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveSendMainService,ApplicationListener,IFileDataService,IArchFileDataService,IArchAutoFileDataService{

	 //构建基本信息
	public JSONObject buildBaseData(KmImissiveSendMain kmImissiveSendMain, KmImissiveReg kmImissiveReg, JSONArray unitArr)throws Exception{
		JSONObject baseData = new JSONObject();
		
		Map<String, String> map = buildBaseData(kmImissiveSendMain, kmImissiveReg);
		
		// Copies every string field first; the keys added below do not occur in that map, so
		// nothing here is overwritten.
		baseData.putAll(map);
		
		baseData.put("fdBizType","1");//业务类型,固定为1
		baseData.put("docSubject",kmImissiveSendMain.getDocSubject());    							// 公文标题
		baseData.put("fdEmergencyGrade",StringUtil.isNotNull(kmImissiveSendMain.getFdEmergencyGradeStr())? kmImissiveSendMain.getFdEmergencyGradeStr() : "");//紧急程度
		baseData.put("fdSecretGrade",StringUtil.isNotNull(kmImissiveSendMain.getFdSecretGradeStr())? kmImissiveSendMain.getFdSecretGradeStr() : "");//密级
		// The receiving units are passed through as given; this method neither reads nor checks
		// them.
		baseData.put("consumers", unitArr);   //送文单位列表
		
		return baseData;
	}
	
	/**
	 * Flat string map shared by the JSON bizData and the XML ext content. Absent values become ""
	 * except the two opinion flags, which default to "0". The main and registration ids, deliver
	 * type and need-content flag are put as returned, so they may be null.
	 */
	public Map<String, String> buildBaseData(KmImissiveSendMain kmImissiveSendMain, KmImissiveReg kmImissiveReg)throws Exception{
		Map<String, String> baseData = new HashMap<String, String>();
		baseData.put("fdBizMainId",kmImissiveSendMain.getFdId());    						// 发文主记录ID
		baseData.put("fdBizRegId",kmImissiveReg.getFdId());    							    // 分发记录ID
		baseData.put("fdDeliverType",kmImissiveReg.getFdDeliverType());                     // 发文类型:1:送文分发; 2:送文报送; 3送文呈批
		// Defaulting to "0" means a null or empty flag is treated as "do not transmit", the same
		// test buildSendDecData makes with "1".equals.
		baseData.put("fdReadSendOpinion",StringUtil.isNotNull(kmImissiveReg.getFdReadSendOpinion())? kmImissiveReg.getFdReadSendOpinion() : "0");//是否传送来文单位的拟办意见
		baseData.put("fdReadReviewOpinion",StringUtil.isNotNull(kmImissiveReg.getFdReadReviewOpinion())? kmImissiveReg.getFdReadReviewOpinion() : "0");//是否借阅处室或主要领导拟办意见
		
		baseData.put("fdTableHead",StringUtil.isNotNull(kmImissiveSendMain.getFdTableHead())? kmImissiveSendMain.getFdTableHead() : "");//版头
		baseData.put("fdDocNum",StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())? kmImissiveSendMain.getFdDocNum() : "");//文件本级编号
		// Checked only for null, so an empty doc flow passes through as is, unlike the isNotNull
		// fields.
		baseData.put("docFlow",kmImissiveSendMain.getFdDocFlow()!=null ? kmImissiveSendMain.getFdDocFlow() : "");
		baseData.put("fdDocType",StringUtil.isNotNull(kmImissiveSendMain.getFdDocTypeStr()) ? kmImissiveSendMain.getFdDocTypeStr() : "");// 公文类别
		baseData.put("fdNeedContent",kmImissiveSendMain.getFdNeedContent());    			// 是否需要正文
		baseData.put("fdSendtoUnit",kmImissiveSendMain.getFdSendtoUnit()!=null ? kmImissiveSendMain.getFdSendtoUnit().getFdName() : "");    			// 发文单位
		baseData.put("fdIsJoint",kmImissiveSendMain.getFdIsJoint()!=null ? kmImissiveSendMain.getFdIsJoint() : "");    				// 是否联合发文
		baseData.put("docDept",kmImissiveSendMain.getDocDept()!=null ? kmImissiveSendMain.getDocDept().getFdName() : "");    				// 主办部门
		baseData.put("fdDraftUnit",kmImissiveSendMain.getFdDraftUnit()!=null ? kmImissiveSendMain.getFdDraftUnit().getFdName() : "");    			// 拟稿单位
		baseData.put("fdDrafter",kmImissiveSendMain.getFdDrafter()!=null ? kmImissiveSendMain.getFdDrafter().getFdName() : "");    			// 拟文人
		
		// Dates are formatted with DateUtil.PATTERN_DATE (no time part); the Num/Upper variants
		// are stored strings copied unchanged.
		baseData.put("fdDraftTime",kmImissiveSendMain.getFdDraftTime()!=null ? DateUtil.convertDateToString(kmImissiveSendMain.getFdDraftTime(), DateUtil.PATTERN_DATE) : "");    				// 拟文日期
		baseData.put("fdPrintUnit",kmImissiveSendMain.getFdPrintUnit()!=null ? kmImissiveSendMain.getFdPrintUnit().getFdName() : "");    			// 印发单位
		baseData.put("fdPrintTime",kmImissiveSendMain.getFdPrintTime()!=null ? DateUtil.convertDateToString(kmImissiveSendMain.getFdPrintTime(), DateUtil.PATTERN_DATE) : "");    				// 印发日期
		baseData.put("fdPrintTimeNum",kmImissiveSendMain.getFdPrintTimeNum()!=null ? kmImissiveSendMain.getFdPrintTimeNum() : "");      // 印发日期(数字)
		baseData.put("fdPrintTimeUpper",kmImissiveSendMain.getFdPrintTimeUpper()!=null ? kmImissiveSendMain.getFdPrintTimeUpper() : "");// 印发日期(汉字)
		// Appending "" turns the count into text so the map stays String-valued, e.g. 3 becomes
		// "3".
		baseData.put("fdPrintNum",kmImissiveSendMain.getFdPrintNum()!=null ? kmImissiveSendMain.getFdPrintNum()+"" : "");    				// 印发份数
		baseData.put("fdPrintPageNum",kmImissiveSendMain.getFdPrintPageNum()!=null ? kmImissiveSendMain.getFdPrintPageNum()+"" : "");// 印发页数
		
		baseData.put("fdVersion",kmImissiveSendMain.getFdVersion()!=null ? kmImissiveSendMain.getFdVersion() : "");    					// 版本
		
		baseData.put("fdSecretYear",kmImissiveSendMain.getFdSecretYear()!=null ? kmImissiveSendMain.getFdSecretYear() : "");    				// 保密年限
		baseData.put("fdLevel",kmImissiveSendMain.getFdLevel()!=null ? kmImissiveSendMain.getFdLevel() : "");//级别
				
		baseData.put("fdDeadTime",kmImissiveSendMain.getFdDeadTime()!=null ? DateUtil.convertDateToString(kmImissiveSendMain.getFdDeadTime(), DateUtil.PATTERN_DATE) : "");    				// 办理期限
		
		
		baseData.put("fdSignature",kmImissiveSendMain.getFdSignature()!=null ? kmImissiveSendMain.getFdSignature().getFdName() : "");    				// 签发人
		baseData.put("fdChecker",kmImissiveSendMain.getFdChecker()!=null ? kmImissiveSendMain.getFdChecker().getFdName() : "");    				// 核稿人
		baseData.put("docPublishTime",kmImissiveSendMain.getDocPublishTime()!=null ? DateUtil.convertDateToString(kmImissiveSendMain.getDocPublishTime(), DateUtil.PATTERN_DATE) : "");    				// 发文日期
		baseData.put("docPublishTimeNum",kmImissiveSendMain.getDocPublishTimeNum()!=null ? kmImissiveSendMain.getDocPublishTimeNum() : "");  // 发文日期(数字)
		baseData.put("docPublishTimeUpper",kmImissiveSendMain.getDocPublishTimeUpper()!=null ? kmImissiveSendMain.getDocPublishTimeUpper() : "");  // 发文日期(汉字)
		baseData.put("fdContent",StringUtil.isNotNull(kmImissiveSendMain.getFdContent())? kmImissiveSendMain.getFdContent() : "");    					// 主题词
		baseData.put("fdReserveOne",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveOne())? kmImissiveSendMain.getFdReserveOne() : "");    				// 备用１
		baseData.put("fdReserveTwo",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveTwo())? kmImissiveSendMain.getFdReserveTwo() : "");    				// 备用２
		baseData.put("fdReserveThree",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveThree())? kmImissiveSendMain.getFdReserveThree() : "");		//备用３
		baseData.put("fdReserveFour",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveFour())? kmImissiveSendMain.getFdReserveFour() : "");			//备用４
		baseData.put("fdReserveFive",StringUtil.isNotNull(kmImissiveSendMain.getFdReserveFive())? kmImissiveSendMain.getFdReserveFive() : "");			//备用５
		return baseData;
	}
	
	public JSONObject buildMainJson(KmImissiveSendMain kmImissiveSendMain,KmImissiveReg kmImissiveReg,JSONArray unitArr,String fdReqType)throws Exception{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("fdBizMainId",kmImissiveSendMain.getFdId());
		jsonObj.put("docSubject",kmImissiveSendMain.getDocSubject());
		jsonObj.put("fdNumber",StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())? kmImissiveSendMain.getFdDocNum() : "");
		Date date =new Date();
		// Epoch milliseconds at build time, not the document's own creation time.
		jsonObj.put("fdCreateTime", date.getTime());
		jsonObj.put("fdCreatorName", kmImissiveReg.getDocCreator()!=null?kmImissiveReg.getDocCreator().getFdName():""); //创建人
		jsonObj.put("fdFromType", "km-imissive"); //来源类型
		JSONObject fdProducer = new JSONObject();
		// The send-to unit is read without a null check here, so it must be set before calling;
		// buildBaseData alone falls back to "".
		KmImissiveUnit kmImissiveUnit = kmImissiveSendMain.getFdSendtoUnit();
		fdProducer.put("fdCode", kmImissiveUnit.getFdCode()); 				//发文单位组织架构编号
		fdProducer.put("fdName", kmImissiveUnit.getFdName());    			//发文单位名字
		jsonObj.put("producer", fdProducer); 	//消息所属应用方
		jsonObj.put("fdReqType", fdReqType); 	//请求类型
		JSONObject bizData = new JSONObject();
		
		
		bizData = buildBaseData(kmImissiveSendMain,kmImissiveReg,unitArr);
		jsonObj.put("bizData",bizData);
		return jsonObj;
	}
		
	@Override
	public JSONObject buildSendDecData(KmImissiveReg kmImissiveReg,JSONArray unitArr,String fdFileType)throws Exception {
		KmImissiveSendMain kmImissiveSendMain = kmImissiveReg.getFdSendMain();
		JSONObject jsonObj = new JSONObject();
		String fdDeliverType = kmImissiveReg.getFdDeliverType();
		String fdReqType = "" ;
		// Deliver type 1/2/3 maps to Distribute/Report/CounterSign; any other value leaves the
		// request type as "" and the payload is still built.
		if("1".equals(fdDeliverType)){
			fdReqType = "Distribute";
		}
		if("2".equals(fdDeliverType)){
			fdReqType = "Report";
		}
		if("3".equals(fdDeliverType)){
			fdReqType = "CounterSign";
		}
		jsonObj = buildMainJson(kmImissiveSendMain,kmImissiveReg,unitArr,fdReqType);
		JSONArray attJsonArr = new JSONArray();
		// Attachments are built before the audit notes because the notes builder receives the
		// attachment array.
		attJsonArr = buildAttJson(kmImissiveReg,fdFileType);
		
		// Audit notes are included only when the flag is exactly "1"; null, "0" or any other value
		// omits the key entirely.
		if("1".equals(kmImissiveReg.getFdReadSendOpinion())){//是否传送拟办意见
			JSONArray auditNoteJson = new JSONArray();
			auditNoteJson = buildAuditNoteJson(kmImissiveReg,attJsonArr,fdFileType);
			jsonObj.put("auditNotes", auditNoteJson); 	//拟办意见
		}
		jsonObj.put("attachments", attJsonArr); 		//附件列表
		return jsonObj;
	}
	
	@Override
	public String buildSendXmlDecData(KmImissiveReg kmImissiveReg,JSONArray unitArr)throws Exception {
		KmImissiveSendMain kmImissiveSendMain = kmImissiveReg.getFdSendMain();
		String fdDeliverType = kmImissiveReg.getFdDeliverType();
		String fdReqType = "" ;
		// Same deliver-type mapping as the JSON path; both must be kept in step.
		if("1".equals(fdDeliverType)){
			fdReqType = "Distribute";
		}
		if("2".equals(fdDeliverType)){
			fdReqType = "Report";
		}
		if("3".equals(fdDeliverType)){
			fdReqType = "CounterSign";
		}
		
		DataMissiveOfcEnvelope envelope = new DataMissiveOfcEnvelope();
		// Envelope version is fixed at "1.0" regardless of the document's own fdVersion.
		envelope.setFdVersion("1.0");
		envelope.setFdReqType(fdReqType);
		envelope.setFdFromType("km-imissive");
		//envelope body
		List<DataMissiveOfcEnvelopeBody> bodyList = new ArrayList<DataMissiveOfcEnvelopeBody>();
		DataMissiveOfcEnvelopeBody envelopeBody = new DataMissiveOfcEnvelopeBody();
		envelopeBody.setFdUnid(kmImissiveSendMain.getFdId());
		//发文单位
		KmImissiveUnit kmImissiveUnit = kmImissiveSendMain.getFdSendtoUnit();
		DataUnitOrg fdSender = new DataUnitOrg();
		fdSender.setFdUnid(kmImissiveUnit.getFdCode()); 				//发文单位组织架构编号
		fdSender.setFdName(kmImissiveUnit.getFdName());    				//发文单位名字
		fdSender.setFdDec(kmImissiveUnit.getFdContent());				//发文单位描述
		envelopeBody.setFdSender(fdSender);
		//收文单位名称
		StringBuilder sb = new StringBuilder();
		
		

		//fdReceivers
		List<DataUnitOrg> receiverList = new ArrayList<DataUnitOrg>();
		// Each unit entry may lack keys; a missing key becomes "". Note fdDesc feeds setFdDec and
		// fdType feeds setFdUnitType.
		for(int i=0;i<unitArr.size();i++){
			JSONObject object = unitArr.getJSONObject(i);
			DataUnitOrg fdReceiver = new DataUnitOrg();
			// Names are each followed by ";", so units A and B give "A;B;", and an unnamed unit
			// adds just ";".
			sb.append(object.containsKey("fdName")?object.getString("fdName"):"").append(";");
			fdReceiver.setFdUnid(object.containsKey("fdCode")?object.getString("fdCode"):"");
			fdReceiver.setFdName(object.containsKey("fdName")?object.getString("fdName"):"");
			fdReceiver.setFdDec(object.containsKey("fdDesc")?object.getString("fdDesc"):"");
			fdReceiver.setFdBizId(object.containsKey("fdBizId")?object.getString("fdBizId"):"");
			fdReceiver.setFdUnitType(object.containsKey("fdType")?object.getString("fdType"):"");
			fdReceiver.setFdCenterCode(object.containsKey("fdCenterCode")?object.getString("fdCenterCode"):"");
			fdReceiver.setFdAbsoluteCode(object.containsKey("fdAbsoluteCode")?object.getString("fdAbsoluteCode"):"");
			receiverList.add(fdReceiver);
		}
		envelopeBody.setFdReceivers(receiverList);
		
		//message
		DataMissiveOfcMessage fdMessage = new DataMissiveOfcMessage();
		fdMessage.setFdType("OFC");
		
		//content
		DataMissiveOfcContent fdContent = new DataMissiveOfcContent();
		
		fdContent.setFdSecret(StringUtil.isNotNull(kmImissiveSendMain.getFdSecretGradeStr())? kmImissiveSendMain.getFdSecretGradeStr() : "");//密级
		fdContent.setFdEmergency(StringUtil.isNotNull(kmImissiveSendMain.getFdEmergencyGradeStr())? kmImissiveSendMain.getFdEmergencyGradeStr() : "");//紧急程度
		// Creation time is taken now, at XML build time.
		fdContent.setFdCreateTime(new Date());
		fdContent.setFdNumber(StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())? kmImissiveSendMain.getFdDocNum() : "");
		fdContent.setFdSender(kmImissiveUnit.getFdName());
		fdContent.setFdReceiver(sb.toString());
		fdContent.setDocSubject(kmImissiveSendMain.getDocSubject());
		fdContent.setFdBizType("1");
		
		//fd_ext_content
		Map<String, String> extMap = buildBaseData(kmImissiveSendMain,kmImissiveReg);
		fdContent.setFdExtContent(extMap);
		
		
		//attachment
		List<DataAttachment> attList = bulidAttXml(kmImissiveReg);
		
		//拟办意见
		if("1".equals(kmImissiveReg.getFdReadSendOpinion())){
			List<DataAuditNote> auditNotes = buildAuditNoteXml(kmImissiveReg,attList);
			fdMessage.setAuditNotes(auditNotes);
		}
		
		//添加附件列表
		fdMessage.setFdAttachments(attList);
		
		//添加内容
		fdMessage.setFdContent(fdContent);
		
		
		envelopeBody.setFdMessage(fdMessage);
		// Exactly one body per envelope, for this send main record.
		bodyList.add(envelopeBody);
		envelope.setFdBody(bodyList);
		
		StringWriter stringWriter = new StringWriter();
		// Marshals the whole envelope into an in-memory string; any JAXB error propagates to the
		// caller.
		Marshaller marshaller = JAXBUtil.getMarshaller(DataMissiveOfcEnvelope.class);
		marshaller.marshal(envelope,stringWriter);
		String xmlStr = stringWriter.toString();
		return xmlStr;
		
	}
}
