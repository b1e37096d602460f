package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.km.imissive.dto.DataAttachment;
import com.selnotix.kmss.km.imissive.dto.DataAuditNote;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcContent;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataMissiveOfcMessage;
import com.selnotix.kmss.km.imissive.dto.DataUnitOrg;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveDRForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.restservice.KmImissiveSendToDecThread;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.km.imissive.util.ThreadPoolManager;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.Marshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

/**
 * 来文登记信息 服务类
 */
public class KmImissiveReceiveMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveReceiveMainService,ApplicationListener, IFileDataService, IArchFileDataService, IArchAutoFileDataService {

	private IKmImissiveRegService kmImissiveRegService;
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public void send(KmImissiveUnit unit, String fdNotifyType,
			String unitType, String fdDeliverType, List target,
			KmImissiveRegDetailList kmImissiveRegDetailList) throws Exception {
		// The main-unit template with flag 1 is the default. Only "copy" and "report" swap in
		// their own template with flag 2, so any other unitType, null included, is notified as a
		// main unit.
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-imissive:kmImissiveSendMain.notify4main");
		notifyContext.setFlag(1);
		if ("copy".equals(unitType)) {
			notifyContext = sysNotifyMainCoreService
					.getContext("km-imissive:kmImissiveSendMain.notify4copy");
			notifyContext.setFlag(2);
		} else if ("report".equals(unitType)) {
			notifyContext = sysNotifyMainCoreService
					.getContext("km-imissive:kmImissiveSendMain.notify4report");
			notifyContext.setFlag(2);
		}
		notifyContext.setNotifyType(fdNotifyType);
		// The key ties the notification to the receiving unit, e.g. unit id "abc" gives
		// "receiveFromSend" + "abc".
		notifyContext.setKey("receiveFromSend" + unit.getFdId());
		List targets = new ArrayList();
		if (target == null || target.isEmpty()) {
			// 未指定通知对象时，通知来源单位与目标单位之间的秘书
			KmImissiveUnit fromUnit = null;
			// The source unit depends on the reg type. "2" is what updateDeliver sets for a reg
			// made from a received document, and it takes the receive main's receiving unit. Any
			// other value takes the send main's send-to unit, so the matching main must be set on
			// the reg.
			KmImissiveReg kmImissiveReg = kmImissiveRegDetailList.getFdReg();
			if ("2".equals(kmImissiveReg.getFdRegType())) {
				fromUnit = kmImissiveReg.getFdReceiveMain().getFdReceiveUnit();
			} else {
				fromUnit = kmImissiveReg.getFdSendMain().getFdSendtoUnit();;
			}
			targets.addAll(SysUnitUtil.getSecretary4Notify(fromUnit, unit));
		} else {
			targets.addAll(target);
		}
		notifyContext.setNotifyTarget(targets);
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		// The subject gets a bracketed suffix, e.g. name "X" becomes "X(" + the "come" text + the
		// text for fdDeliverType + ")".
		String sourceDeliType = "("
				+ ResourceUtil.getString("kmImissiveSendMain.deleverType.come","km-imissive");
		sourceDeliType += ResourceUtil.getString("kmImissiveSendMain.deleverType." + fdDeliverType,"km-imissive") + ")";
		replaceMap.put("subject", kmImissiveRegDetailList.getFdReg().getFdName() + sourceDeliType);
		sysNotifyMainCoreService.send(kmImissiveRegDetailList, notifyContext, replaceMap);
	}

	/**
	 * 创建传阅数据
	 *
	 * @param kmImissiveReceiveMain
	 * @param kmImissiveReg
	 * @param unitArr
	 * @param fdReqType
	 * @return
	 * @throws Exception
	 */
	public JSONObject buildMainJson(KmImissiveReceiveMain kmImissiveReceiveMain, KmImissiveReg kmImissiveReg, JSONArray unitArr, String fdReqType) throws Exception {

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("fdBizMainId", kmImissiveReceiveMain.getFdId());
		jsonObj.put("docSubject", kmImissiveReceiveMain.getDocSubject());
		// A missing receive number or creator is sent as "" so the keys are always present.
		jsonObj.put("fdNumber", StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum()) ? kmImissiveReceiveMain.getFdReceiveNum() : "");
		// This is the time the JSON was built, in epoch milliseconds, not the document's own
		// creation time.
		jsonObj.put("fdCreateTime", new Date().getTime());
		jsonObj.put("fdCreatorName", kmImissiveReg.getDocCreator() != null ? kmImissiveReg.getDocCreator().getFdName() : "");
		jsonObj.put("fdFromType", "km-imissive");
		//发送人信息
		JSONObject fdProducer = new JSONObject();
		// The producer is always sent as an empty object.
		jsonObj.put("producer", fdProducer);
		jsonObj.put("fdReqType", fdReqType);
		JSONObject bizData = new JSONObject();
		bizData = buildBaseData(kmImissiveReceiveMain, kmImissiveReg,unitArr);
		jsonObj.put("bizData", bizData);
		return jsonObj;
	}


	/**
	 * 创建要传阅的信息，json格式
	 *
	 * @param kmImissiveReg
	 * @param unitArr
	 * @param fdFileType
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject buildReceiveDecData(KmImissiveReg kmImissiveReg, JSONArray unitArr, String fdFileType) throws Exception {

		KmImissiveReceiveMain kmImissiveReceiveMain = kmImissiveReg.getFdReceiveMain();
		JSONObject jsonObj = new JSONObject();

		String fdDeliverType = kmImissiveReg.getFdDeliverType();
		String fdReqType = "";
		// "1" maps to Distribute and "2" to Report. Any other deliver type leaves fdReqType as an
		// empty string.
		if ("1".equals(fdDeliverType)) {
			fdReqType = "Distribute";
		}
		if ("2".equals(fdDeliverType)) {
			fdReqType = "Report";
		}

		jsonObj = buildMainJson(kmImissiveReceiveMain, kmImissiveReg, unitArr, fdReqType);
		JSONArray attJsonArr = new JSONArray();
		//附件信息
		attJsonArr = buildAttJson(kmImissiveReg, fdFileType);
		//构造办文意见
		if ("1".equals(kmImissiveReg.getFdReadSendOpinion())) {
			JSONArray auditNoteJson = new JSONArray();
			auditNoteJson = buildAuditNoteJson(kmImissiveReg, attJsonArr, fdFileType);
			jsonObj.put("auditNotes", auditNoteJson);
		}
		jsonObj.put("attachments", attJsonArr);
		return jsonObj;
	}
	/**
	 * 构造传阅报文
	 *
	 * @param kmImissiveReg
	 * @param unitArr
	 * @throws Exception
	 */
	@Override
	public String buildReceiveXmlDecData(KmImissiveReg kmImissiveReg, JSONArray unitArr) throws Exception {

		KmImissiveReceiveMain kmImissiveReceiveMain = kmImissiveReg.getFdReceiveMain();
		String fdDeliverType = kmImissiveReg.getFdDeliverType();
		String fdReqType = "";
		// Same deliver-type mapping as buildReceiveDecData: unknown values give an empty request
		// type.
		if ("1".equals(fdDeliverType)) {
			fdReqType = "Distribute";
		}
		if ("2".equals(fdDeliverType)) {
			fdReqType = "Report";
		}

		DataMissiveOfcEnvelope envelope = new DataMissiveOfcEnvelope();
		envelope.setFdVersion("1.0");
		//请求类型：Distribute（传阅）或 Report（上报）
		envelope.setFdReqType(fdReqType);
		envelope.setFdFromType("km-imissive");
		List<DataMissiveOfcEnvelopeBody> bodyList = new ArrayList<DataMissiveOfcEnvelopeBody>();
		DataMissiveOfcEnvelopeBody envelopeBody = new DataMissiveOfcEnvelopeBody();
		envelopeBody.setFdUnid(kmImissiveReceiveMain.getFdId());
		StringBuilder sb = new StringBuilder();
		List<DataUnitOrg> receiverList = new ArrayList<DataUnitOrg>();
		// Each unit object becomes one receiver, and a missing key becomes "" rather than null.
		// Names are joined with a trailing ";", e.g. units A and B give "A;B;", and an empty array
		// gives "".
		for (int i = 0; i < unitArr.size(); i++) {
			JSONObject object = unitArr.getJSONObject(i);
			DataUnitOrg fdReceiver = new DataUnitOrg();
			//接收单位名称，以;号隔开
			sb.append(object.containsKey("fdName") ? object.getString("fdName") : "").append(";");
			fdReceiver.setFdUnid(object.containsKey("fdCode") ? object.getString("fdCode") : "");
			//机构名称（处室名称）
			fdReceiver.setFdName(object.containsKey("fdName") ? object.getString("fdName") : "");
			//机构描述（处室描述）
			fdReceiver.setFdDec(object.containsKey("fdDesc") ? object.getString("fdDesc") : "");
			//机构unid
			fdReceiver.setFdBizId(object.containsKey("fdBizId") ? object.getString("fdBizId") : "");
			//机构类别（Unit:单位，Dept:部门(处室)，Org:机关）
			fdReceiver.setFdUnitType(object.containsKey("fdType") ? object.getString("fdType") : "");
			//fdCenterCode（主办编号）
			fdReceiver.setFdCenterCode(object.containsKey("fdCenterCode") ? object.getString("fdCenterCode") : "");
			//fdAbsoluteCode(编号) 用/隔开
			fdReceiver.setFdAbsoluteCode(object.containsKey("fdAbsoluteCode") ? object.getString("fdAbsoluteCode") : "");
			receiverList.add(fdReceiver);
		}
		//接收单位列表
		envelopeBody.setFdReceivers(receiverList);
		//fdMessage
		DataMissiveOfcMessage fdMessage = new DataMissiveOfcMessage();
		//公文类型：OFC(公文),FILE(附件)
		fdMessage.setFdType("OFC");
		//fdMessage 中 fdContent参数
		DataMissiveOfcContent fdContent = new DataMissiveOfcContent();
		fdContent.setFdSecret(StringUtil.isNotNull(kmImissiveReceiveMain.getFdSecretGradeStr()) ? kmImissiveReceiveMain.getFdSecretGradeStr() : "");
		fdContent.setFdEmergency(StringUtil.isNotNull(kmImissiveReceiveMain.getFdEmergencyGradeStr()) ? kmImissiveReceiveMain.getFdEmergencyGradeStr() : "");
		fdContent.setFdCreateTime(new Date());
		fdContent.setFdNumber(StringUtil.isNotNull(kmImissiveReceiveMain.getFdDocNum()) ? kmImissiveReceiveMain.getFdDocNum() : "");
		fdContent.setFdReceiver(sb.toString());
		fdContent.setDocSubject(kmImissiveReceiveMain.getDocSubject());
		//正文业务类型，1：公文发文 、2：公文收文签报、3:公文传阅、4:文件传输
		fdContent.setFdBizType("2");
		Map<String, String> extMap = buildBaseData(kmImissiveReceiveMain, kmImissiveReg);
		fdContent.setFdExtContent(extMap);
		//构造附件报文
		List<DataAttachment> attList = bulidAttXml(kmImissiveReg);
		// fdMessage 中 auditNotes的参数
		if ("1".equals(kmImissiveReg.getFdReadSendOpinion())) {
			List<DataAuditNote> auditNotes = buildAuditNoteXml(kmImissiveReg, attList);
			fdMessage.setAuditNotes(auditNotes);
		}
		//设置fdMessage中的fdAttachments
		fdMessage.setFdAttachments(attList);
		//设置fdMessage中的fdContent
		fdMessage.setFdContent(fdContent);
		//设置报文的body
		envelopeBody.setFdMessage(fdMessage);
		// The envelope always carries exactly one body, however many receivers it lists.
		bodyList.add(envelopeBody);
		envelope.setFdBody(bodyList);
		StringWriter stringWriter = new StringWriter();

		// Any marshalling failure is thrown to the caller instead of returning partial XML.
		Marshaller marshaller = JAXBUtil.getMarshaller(DataMissiveOfcEnvelope.class);
		marshaller.marshal(envelope, stringWriter);
		String xmlStr = stringWriter.toString();
		return xmlStr;
	}


	/**
	 * 来文传阅或上报：生成登记记录并分发到所选单位。
	 *
	 */
	@Override
	public void updateDeliver(String deliverType, KmImissiveReceiveDRForm kmImissiveReceiveDRForm,
							  HttpServletRequest request) throws Exception {
		List<KmImissiveUnit> fdMissiveMainto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveMaintoG = new ArrayList<KmImissiveUnitCategory>();

		List<KmImissiveUnit> fdMissiveCopyto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveCopytoG = new ArrayList<KmImissiveUnitCategory>();

		List<KmImissiveUnit> fdMissiveReportto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveReporttoG = new ArrayList<KmImissiveUnitCategory>();
		List<KmImissiveUnit> fdMissiveCirculation = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveCirculationG = new ArrayList<KmImissiveUnitCategory>();


		String fdId = kmImissiveReceiveDRForm.getFdMainId();
		String fdNotifyType = kmImissiveReceiveDRForm.getFdNotifyType();
		String fdMaintoIds = kmImissiveReceiveDRForm.getFdMissiveMaintoIds();
		String fdCopytoIds = kmImissiveReceiveDRForm.getFdMissiveCopytoIds();
		String fdReporttoIds = kmImissiveReceiveDRForm.getFdMissiveReporttoIds();
		String fdMaintoGIds = kmImissiveReceiveDRForm.getFdMissiveMaintoGroupIds();
		String fdCopytoGIds = kmImissiveReceiveDRForm.getFdMissiveCopytoGroupIds();
		String fdReporttoGIds = kmImissiveReceiveDRForm.getFdMissiveReporttoGroupIds();
		String fdMaintoUnitGIds = kmImissiveReceiveDRForm.getFdMaintoUnitGroupIds();
		String fdCopytoUnitGIds = kmImissiveReceiveDRForm.getFdCopytoUnitGroupIds();
		String fdReporttoUnitGIds = kmImissiveReceiveDRForm.getFdReporttoUnitGroupIds();
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) this.findByPrimaryKey(fdId);
		KmImissiveReg kmImissiveReg = new KmImissiveReg();
		//传阅意见
		String opinion = kmImissiveReceiveDRForm.getFdReadOpinion();
		// Each of the three flags defaults to "0" when the form leaves it empty, so later checks
		// for "1" treat a missing value as off.
		if (StringUtil.isNotNull(opinion)) {
			kmImissiveReg.setFdReadReviewOpinion(opinion);
		} else {
			kmImissiveReg.setFdReadReviewOpinion("0");
		}
		//草拟意见
		String sendOpinion = kmImissiveReceiveDRForm.getFdDeliverOpinion();
		if (StringUtil.isNotNull(sendOpinion)) {
			kmImissiveReg.setFdReadSendOpinion(sendOpinion);
		} else {
			kmImissiveReg.setFdReadSendOpinion("0");
		}
		//附件权限
		String attAuthFlag = kmImissiveReceiveDRForm.getFdAttAuthFlag();
		if (StringUtil.isNotNull(attAuthFlag)) {
			kmImissiveReg.setFdAttAuthFlag(attAuthFlag);
		} else {
			kmImissiveReg.setFdAttAuthFlag("0");
		}
		//将修改的签报和附件信息放入登记表中
		String fdAttStr = request.getParameter("fdAttStr");
		JSONArray json = JSONArray.fromObject(kmImissiveReg.getFdAttStr());
		if (json.size() > 0) {
			kmImissiveReg.setFdAttStr(fdAttStr);
		}
		//将修改的办文意见id 放入登记表中
		String fdAuditNoteStr = request.getParameter("fdAuditNoteStr");
		JSONArray auditNoteJson = JSONArray.fromObject(kmImissiveReg.getFdAuditNoteIds());
		if (auditNoteJson.size() > 0) {
			kmImissiveReg.setFdAuditNoteIds(fdAuditNoteStr);
		}
		// fdRegType "2" is what send() reads to pick the receive main's receiving unit as the
		// source unit.
		kmImissiveReg.setFdName(kmImissiveReceiveMain.getDocSubject());
		kmImissiveReg.setFdNo(kmImissiveReceiveMain.getFdReceiveNum());
		kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveReceiveMain));
		kmImissiveReg.setDocCreator(UserUtil.getUser());
		kmImissiveReg.setDocCreateTime(new Date());
		kmImissiveReg.setFdDeliverType(deliverType);
		kmImissiveReg.setFdReceiveMain(kmImissiveReceiveMain);
		kmImissiveReg.setFdRegType("2");
		String fdDesc = request.getParameter("fdDesc");
		if (StringUtil.isNotNull(fdDesc)) {
			kmImissiveReg.setFdDesc(fdDesc);
		}
		// Attachments and their access rights are set before the reg is added, so they are stored
		// with it. The reg must exist before the addReg and addRegQu calls below use it.
		this.addRegAtt(kmImissiveReceiveMain, kmImissiveReg,
				kmImissiveReceiveDRForm.getFdContentType(), fdAttStr);
		this.setAttAuth(kmImissiveReceiveMain, kmImissiveReg);
		kmImissiveRegService.add(kmImissiveReg);
		//写入系统操作日志
		if (UserOperHelper.allowLogOper("updateDeliver", "*")) {
			if ("2".equals(deliverType)) {
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:kmImissiveReceiveDR.logOper.updateReport"));
			} else {
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:kmImissiveReceiveDR.logOper.updateDistribute"));
			}
			UserOperHelper.setModelNameAndModelDesc(this.getModelName());
			UserOperContentHelper.putAdd(kmImissiveReg, new String[]{"fdReadReviewOpinion", "fdReadSendOpinion", "fdAttAuthFlag", "fdName", "fdNo", "docCreator", "fdDeliverType", "fdReceiveMain", "fdRegType", "fdDesc"});
		}


		List<KmImissiveUnit> mainUnitList = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> copyUnitList = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> reportUnitList = new ArrayList<KmImissiveUnit>();
		JSONArray unitArr = new JSONArray();
		JSONArray unitArrInner = new JSONArray();
		//获取当前用户信息
		UserAuthInfo userAuthInfo = UserUtil.getKMSSUser().getUserAuthInfo();
		// The category and group expansions must run before the addReg calls below, because they
		// fill the per-role unit lists that addReg and addRegInner then distribute to alongside
		// the directly chosen ids.
		if (StringUtil.isNotNull(fdMaintoGIds)) {
			addReg4Cate(fdMaintoGIds, fdMissiveMaintoG, mainUnitList, fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdCopytoGIds)) {
			addReg4Cate(fdCopytoGIds, fdMissiveCopytoG, copyUnitList, fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdReporttoGIds)) {
			addReg4Cate(fdReporttoGIds, fdMissiveReporttoG, reportUnitList, fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdMaintoUnitGIds)) {
			List<KmImissiveUnit> mGroupUnits = expandGroup2Units(fdMaintoUnitGIds, deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(mGroupUnits, mainUnitList);
		}
		if (StringUtil.isNotNull(fdCopytoUnitGIds)) {
			List<KmImissiveUnit> cGroupUnits = expandGroup2Units(fdCopytoUnitGIds, deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(cGroupUnits, copyUnitList);
		}
		if (StringUtil.isNotNull(fdReporttoUnitGIds)) {
			List<KmImissiveUnit> rGroupUnits = expandGroup2Units(fdReporttoUnitGIds, deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(rGroupUnits, reportUnitList);
		}
		// Only "1" means public. Any other value, null included, takes the confidential branch,
		// where addRegInner also collects the units that may see opinions into unitArrInner.
		if ("1".equals(kmImissiveReceiveDRForm.getFdPrescription())) { //公开

			this.addReg(kmImissiveReg, fdMaintoIds, fdMissiveMainto, mainUnitList,
					fdNotifyType, "main", deliverType, unitArr);

			this.addReg(kmImissiveReg, fdCopytoIds, fdMissiveCopyto, copyUnitList,
					fdNotifyType, "copy", deliverType, unitArr);

			this.addReg(kmImissiveReg, fdReporttoIds, fdMissiveReportto, reportUnitList,
					fdNotifyType, "report", deliverType, unitArr);
		} else { //默认机密
			//处理主、抄、报，返回本单位可以看到意见的单位
			this
					.addRegInner(kmImissiveReg, fdMaintoIds, fdMissiveMainto, mainUnitList,
							fdNotifyType, "main", deliverType, unitArr, unitArrInner);

			this
					.addRegInner(kmImissiveReg, fdCopytoIds, fdMissiveCopyto, copyUnitList,
							fdNotifyType, "copy", deliverType, unitArr, unitArrInner);

			this
					.addRegInner(kmImissiveReg, fdReporttoIds, fdMissiveReportto, reportUnitList,
							fdNotifyType, "report", deliverType, unitArr, unitArrInner);

		}

		// Public mode queues every unit with flag "1". Confidential mode queues the inner units
		// with flag "0" first, then queues the rest with flag "1".
		if ("1".equals(kmImissiveReceiveDRForm.getFdPrescription())) {//公开
			if (!unitArr.isEmpty() && unitArr.size() > 0) {
				addRegQu(kmImissiveReg, unitArr, "1");
			}
		} else {//默认机密
			if (!unitArrInner.isEmpty() && unitArrInner.size() > 0) {
				//记录内部传阅单位，另起线程
				String reqQuId = addRegQu(kmImissiveReg, unitArrInner, "0");
				ThreadPoolManager thread = ThreadPoolManager.getInstance();
				thread.start();
				Runnable runnable = new KmImissiveSendToDecThread(unitArrInner, reqQuId);
				thread.submit(runnable);
			}
			if (!unitArr.isEmpty() && unitArr.size() > 0) {
				addRegQu(kmImissiveReg, unitArr, "1");
			}
		}


	}

}
