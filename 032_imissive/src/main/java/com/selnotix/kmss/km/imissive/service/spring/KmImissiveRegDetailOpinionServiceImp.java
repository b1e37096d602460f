/*
 * Records opinions on external-unit missive registration details and exchanges them with remote
 * data centers. The add override acts only for units whose nature is 2. It then either saves a
 * countersign opinion and queues an outbound request (delivery type "6"), or, for any delivery
 * type other than "3", sends a "Return" or "ReturnDoc" reply. The reply is sent as JSON or XML to
 * each data center whose app key matches the unit's center code and whose type is "0". The opinion
 * is saved only when that center answers with status "0". The build methods assemble the
 * countersign payload from the opinion's own attachments and its selected audit notes. Audit-note
 * attachments are appended into the same attachment list the caller passed in, so one list carries
 * both kinds.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.dto.DataAttachment;
import com.selnotix.kmss.km.imissive.dto.DataAuditNote;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetContent;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetMessage;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.model.KmImissiveOpinionOutQu;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOpinionOutQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailAuditNoteService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRestService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveRegDetailOpinionServiceImp extends BaseServiceImp
		implements IKmImissiveRegDetailOpinionService {
	private static final Logger logger = LoggerFactory
			.getLogger(KmImissiveRegDetailOpinionServiceImp.class);
	/**
	 * These collaborators are injected through the setters below. Record updates in addReturnOuter
	 * and addSignOpinion go through kmImissiveRegDetailListService, while addReturnDocOuter uses
	 * the outer-list service.
	 */
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	private IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;
	private IKmImissiveRegDetailAuditNoteService kmImissiveRegDetailAuditNoteService;
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	/**
	 * This field has no setter; code in this class reaches it only through
	 * getSysUnitDataCenterService, which fills it on first use.
	 */
	private ISysUnitDataCenterService sysUnitDataCenterService;

	public void setKmImissiveRegDetailListService(
			IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}

	public void setKmImissiveRegDetailListOuterService(
			IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
		this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
	}

	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	public void setKmImissiveRegDetailAuditNoteService(
			IKmImissiveRegDetailAuditNoteService kmImissiveRegDetailAuditNoteService) {
		this.kmImissiveRegDetailAuditNoteService = kmImissiveRegDetailAuditNoteService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * Resolves the "sysUnitDataCenterService" bean once and caches it in the field, so later calls
	 * skip the Spring lookup.
	 */
	public ISysUnitDataCenterService getSysUnitDataCenterService() {
		if (sysUnitDataCenterService == null) {
			sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil
					.getBean("sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}

	// 补充（收文 -反馈给发文或收文）
	public String sendBackByReqType(
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter,
			String fdReqType,
			KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion,
			SysUnitDataCenter sysUnitDataCenter) throws Exception {
		// The envelope carries the outer record's business id, the request type ("Return" or
		// "ReturnDoc" from the callers here) and the fixed source "km-imissive". bizData holds the
		// opinion text and its delivery type.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("fdBizId", kmImissiveRegDetailListOuter.getFdBizId());
		jsonObj.put("fdReqType", fdReqType);
		jsonObj.put("fdFromType", "km-imissive");
		JSONObject bizData = new JSONObject();
		bizData.put("fdDesc", kmImissiveRegDetailOpinion.getDocContent());
		bizData.put("fdDeliverType",
				kmImissiveRegDetailOpinion.getFdDeliverType());
		// Only a ReturnDoc request carries fdImissiveId, filled from the outer record's receive
		// id; a Return request leaves the key out entirely.
		if ("ReturnDoc".equals(fdReqType)) {
			bizData.put("fdImissiveId", kmImissiveRegDetailListOuter
					.getFdReceiveId());
		}
		jsonObj.put("bizData", bizData);
		// The REST service bean is fetched on every call. The raw response string from sendPost is
		// returned as is, and addReturnOuter and addReturnDocOuter parse it as JSON.
		IKmImissiveRestService kmImissiveRestService = (IKmImissiveRestService) SpringBeanUtil
				.getBean("kmImissiveRestService");
		return kmImissiveRestService.sendPost(jsonObj.toString(),
				sysUnitDataCenter);
	}

	// 补充（收文 -反馈给发文或收文），xml格式
	public String sendBackXmlByReqType(
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter,
			String fdReqType,
			KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion,
			SysUnitDataCenter sysUnitDataCenter) throws Exception {
		String retxmlStr;
		// Starts empty so that a failure anywhere in building, marshalling or posting returns ""
		// instead of an exception. Callers treat "" as no answer and save nothing.
		String result = "";
		try {
			// header
			DataMissiveRetEnvelope retEnvelope = new DataMissiveRetEnvelope();
			// The header mirrors the JSON variant: version "1.0", the request type and the fixed
			// source "km-imissive".
			retEnvelope.setFdVersion("1.0");
			retEnvelope.setFdReqType(fdReqType);
			retEnvelope.setFdFromType("km-imissive");
			// body
			List<DataMissiveRetEnvelopeBody> retBodyList = new ArrayList<DataMissiveRetEnvelopeBody>();
			DataMissiveRetEnvelopeBody retBody = new DataMissiveRetEnvelopeBody();
			// The body list holds exactly one entry, keyed by the outer record's business id.
			retBody.setFdUnid(kmImissiveRegDetailListOuter.getFdBizId());// 业务id
			DataMissiveRetMessage retMsg = new DataMissiveRetMessage();
			retMsg.setFdType("RET");
			// content
			DataMissiveRetContent retContent = new DataMissiveRetContent();
			// As in the JSON variant, the receive id is set only for ReturnDoc, here as the
			// content's fdUnid.
			if ("ReturnDoc".equals(fdReqType)) {
				retContent.setFdUnid(kmImissiveRegDetailListOuter
						.getFdReceiveId());
			}
			retContent.setFdContent(kmImissiveRegDetailOpinion.getDocContent());
			retContent
					.setFdDeliverType(kmImissiveRegDetailOpinion
							.getFdDeliverType());
			retMsg.setFdContent(retContent);
			// 组装
			retBody.setFdMessage(retMsg);
			retBodyList.add(retBody);
			retEnvelope.setFdBody(retBodyList);
			// 序列化为xml
			StringWriter retWriter = new StringWriter();
			// The envelope is marshalled to a string through JAXBUtil. That XML is posted together
			// with the request type and source, and the response is returned unparsed for the
			// caller to unmarshal as a DataResult.
			Marshaller retmarshaller = JAXBUtil
					.getMarshaller(DataMissiveRetEnvelope.class);
			retmarshaller.marshal(retEnvelope, retWriter);
			retxmlStr = retWriter.toString();
			IKmImissiveRestService kmImissiveRestService = (IKmImissiveRestService) SpringBeanUtil
					.getBean("kmImissiveRestService");
			result = kmImissiveRestService.sendPostXml(retxmlStr, fdReqType,
					"km-imissive", sysUnitDataCenter);
		} catch (Exception e) {
			// The exception is only printed, never rethrown, so result keeps whatever it held
			// before the failure, normally "".
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 收文反馈给发文
	 * 
	 */
	public String addReturnOuter(KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion)
			throws Exception {
		// Stays "" unless a matching data center accepts the reply and the opinion is saved.
		String rtnVal = "";
		KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailOpinion.getFdUnit();
		// Units of any nature other than 2 fall straight through, so nothing is sent or saved and
		// "" is returned.
		if (2 == kmImissiveUnit.getFdNature()) {
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
					.findByPrimaryKey(kmImissiveRegDetailOpinion
							.getFdDetailId());
			// A missing outer record or delivery type "3" also ends the call with "" and no save.
			if (kmImissiveRegDetailListOuter != null
					&& !"3".equals(kmImissiveRegDetailOpinion
							.getFdDeliverType())) {
				// Every configured data center is scanned. The loop does not stop at the first
				// match, so each center whose app key equals the unit's center code and whose type
				// is "0" gets its own send.
				List<SysUnitDataCenter> centers = getSysUnitDataCenterService()
						.findAll();
				String fdCenterCode = kmImissiveUnit.getFdCenterCode();
				if (centers != null && centers.size() > 0) {
					for (SysUnitDataCenter sysUnitDataCenter : centers) {
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						if (!fdAppKey.equals(fdCenterCode)) {
							continue;
						}
						String fdType = sysUnitDataCenter.getFdType();
						if ("0".equals(fdType)) {

							String fdDataType = sysUnitDataCenter
									.getFdDataType();
							JSONObject resultJson = new JSONObject();
							// The center's data type picks the wire format. Any value other than
							// "json" or "xml" leaves resultJson empty, so the center is skipped
							// silently.
							if ("json".equals(fdDataType)) {
								String result = sendBackByReqType(
										kmImissiveRegDetailListOuter,
										"Return",
										kmImissiveRegDetailOpinion,
										sysUnitDataCenter);
								if (StringUtil.isNotNull(result)) {
									resultJson = JSONObject.fromObject(result);
								}
							} else if ("xml".equals(fdDataType)) {
								String result = sendBackXmlByReqType(
										kmImissiveRegDetailListOuter,
										"Return",
										kmImissiveRegDetailOpinion,
										sysUnitDataCenter);
								if (StringUtil.isNotNull(result)) {
									// The XML reply is unmarshalled to a DataResult, then
									// converted by JAXBUtil.parserResult into a JSONObject. The
									// status and msg keys are read from it just as for a JSON
									// reply.
									Unmarshaller resultUnmarshaller = JAXBUtil
											.getUnMarshaller(DataResult.class);
									DataResult dataResult = (DataResult) resultUnmarshaller
											.unmarshal(new StringReader(result));
									resultJson = JAXBUtil
											.parserResult(dataResult);
								}
							}

							// An empty reply (no body, a swallowed XML failure, or an unknown
							// format) triggers neither the save nor the exception.
							if (!resultJson.isEmpty()) {
								// The check is a string comparison, so only a status value equal
								// to the string "0" counts as accepted; for example {"status":"0"}
								// saves the opinion.
								if ("0".equals(resultJson.get("status"))) {
									// super.add is used instead of this.add so the save does not
									// re-enter the add override of this class and its routing.
									rtnVal = super.add(kmImissiveRegDetailOpinion);
									// The outer record is moved to status "3" only after the
									// opinion itself was stored.
									kmImissiveRegDetailListOuter.setFdStatus("3");
									kmImissiveRegDetailListService
											.update(kmImissiveRegDetailListOuter);
									// The pending to-do for this record is removed; its key is
									// "outReceiveFromSend" followed by the fdId of the outer
									// record's unit.
									sysNotifyMainCoreService.getTodoProvider()
											.removeTodo(
													kmImissiveRegDetailListOuter,
													"outReceiveFromSend"
															+ kmImissiveRegDetailListOuter
																	.getFdUnit()
																	.getFdId());
								} else {
									// Any other status aborts with the remote msg text as the
									// exception message, and the opinion is not saved.
									throw new Exception((String) resultJson.get("msg"));
								}
							}
						}
					}
				}
			}
		}
		return rtnVal;
	}

	/**
	 * 收文反馈给其他收文
	 * 
	 */
	public String addReturnDocOuter(
			KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion) throws Exception {
		// Follows the same center matching and format choice as addReturnOuter but sends request
		// type "ReturnDoc". Its success handling also differs.
		String rtnVal = "";
		KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailOpinion.getFdUnit();
		if (2 == kmImissiveUnit.getFdNature()) {
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
					.findByPrimaryKey(kmImissiveRegDetailOpinion
							.getFdDetailId());
			if (kmImissiveRegDetailListOuter != null
					&& !"3".equals(kmImissiveRegDetailOpinion
							.getFdDeliverType())) {
				List<SysUnitDataCenter> centers = getSysUnitDataCenterService()
						.findAll();
				String fdCenterCode = kmImissiveUnit.getFdCenterCode();
				if (centers != null && centers.size() > 0) {
					for (SysUnitDataCenter sysUnitDataCenter : centers) {
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						if (!fdAppKey.equals(fdCenterCode)) {
							continue;
						}
						String fdType = sysUnitDataCenter.getFdType();
						if ("0".equals(fdType)) {

							String fdDataType = sysUnitDataCenter.getFdDataType();
							JSONObject resultJson = new JSONObject();
							if ("json".equals(fdDataType)) {
								String result = sendBackByReqType(
										kmImissiveRegDetailListOuter,
										"ReturnDoc",
										kmImissiveRegDetailOpinion,
										sysUnitDataCenter);
								if (StringUtil.isNotNull(result)) {
									resultJson = JSONObject.fromObject(result);
								}
							} else if ("xml".equals(fdDataType)) {
								String result = sendBackXmlByReqType(
										kmImissiveRegDetailListOuter,
										"ReturnDoc",
										kmImissiveRegDetailOpinion,
										sysUnitDataCenter);
								if (StringUtil.isNotNull(result)) {
									Unmarshaller resultUnmarshaller = JAXBUtil
											.getUnMarshaller(DataResult.class);
									DataResult dataResult = (DataResult) resultUnmarshaller
											.unmarshal(new StringReader(result));
									resultJson = JAXBUtil
											.parserResult(dataResult);
								}
							}

							// Unlike addReturnOuter, a non-"0" status raises no exception here;
							// the method just returns "" without saving.
							if (!resultJson.isEmpty()) {
								if ("0".equals(resultJson.get("status"))) {
									rtnVal = super
											.add(kmImissiveRegDetailOpinion);
									// Success moves the outer record to status "4" rather than the
									// "3" used for a plain Return.
									kmImissiveRegDetailListOuter
											.setFdStatus("4");
									kmImissiveRegDetailListOuterService
											.update(kmImissiveRegDetailListOuter);
									// The receive document named by the outer record's receive id
									// is flagged as returned.
									KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService
											.findByPrimaryKey(kmImissiveRegDetailListOuter
													.getFdReceiveId());
									kmImissiveReceiveMain.setFdIsReturn(true);
									kmImissiveReceiveMainService
											.update(kmImissiveReceiveMain);
								}
							}
						}
					}
				}
			}
		}
		return rtnVal;
	}

	// --------------补充内容线下，补充内容线上 ------------

	/**
	 * 补充线上
	 * 
	 */
	public String addSignOpinion(KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion)
			throws Exception {
		String rtnVal = "";
		KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailOpinion
				.getFdUnit();
		// The outer-record side effect happens only for nature 2 units. The opinion itself is
		// saved below for every unit.
		if (2 == kmImissiveUnit.getFdNature()) {
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
					.findByPrimaryKey(kmImissiveRegDetailOpinion
							.getFdDetailId());
			// Status "7" is set only when the outer record's registered delivery type is "3"; any
			// other registered type leaves the record unchanged.
			if ("3".equals(kmImissiveRegDetailListOuter.getFdRegDeliverType())) {
				kmImissiveRegDetailListOuter.setFdStatus("7");
				kmImissiveRegDetailListService.update(kmImissiveRegDetailListOuter);
			}
		}
		// super.add stores the opinion directly and avoids this class's add override, which would
		// route back into addOuter.
		rtnVal = super.add(kmImissiveRegDetailOpinion);
		// 更新KmImissiveReceiveMain的补充标记
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService
				.findByPrimaryKey(kmImissiveRegDetailOpinion.getFdImissiveId(),
						KmImissiveReceiveMain.class, true);
		// The sign-opinion flag is set on the receive document only when it is found; a missing
		// document does not stop the call.
		if (kmImissiveReceiveMain != null) {
			kmImissiveReceiveMain.setFdIsWriteSignOpinion(true);
			kmImissiveReceiveMainService.update(kmImissiveReceiveMain);
		}
		return rtnVal;
	}

	/**
	 * 收文的外部流转 2=外部单位
	 * 
	 */
	private String addOuter(KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion)
			throws Exception {

		String rtnVal = "";
		// Routes an external-unit opinion by its delivery type. Type "6" becomes a countersign,
		// other types except "3" become a return, and type "3" or a missing outer record saves
		// nothing and returns "".
		KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
				.findByPrimaryKey(kmImissiveRegDetailOpinion.getFdDetailId());
		if (kmImissiveRegDetailListOuter != null
				&& "6".equals(kmImissiveRegDetailOpinion.getFdDeliverType())) {
			// The opinion is saved before the queue entry is built, so its fdId is read only after
			// the save.
			rtnVal = this.addSignOpinion(kmImissiveRegDetailOpinion);
			KmImissiveOpinionOutQu kmImissiveOpinionOutQu = new KmImissiveOpinionOutQu();
			kmImissiveOpinionOutQu.setFdOpinionId(kmImissiveRegDetailOpinion
					.getFdId());
			kmImissiveOpinionOutQu.setDocSubject(kmImissiveRegDetailListOuter
					.getFdRegName());
			// The queue entry starts at status "-1" with request type "CounterSignOpinion", the
			// same request type that buildSendDecData and buildSendXmlDecData put in their
			// payloads.
			kmImissiveOpinionOutQu.setFdStatus("-1");
			kmImissiveOpinionOutQu.setDocCreateTime(new Date());
			kmImissiveOpinionOutQu.setFdReqType("CounterSignOpinion");
			IKmImissiveOpinionOutQuService kmImissiveOpinionOutQuService = (IKmImissiveOpinionOutQuService) SpringBeanUtil
					.getBean("kmImissiveOpinionOutQuService");
			kmImissiveOpinionOutQuService.add(kmImissiveOpinionOutQu);
		} else if (kmImissiveRegDetailListOuter != null
				&& !"3".equals(kmImissiveRegDetailOpinion.getFdDeliverType())) {
			// An empty receive id selects a Return to the sender. A present one selects a
			// ReturnDoc, which also flags that receive document. For example, type "1" with no
			// receive id goes to addReturnOuter.
			if (StringUtil.isNull(kmImissiveRegDetailListOuter
					.getFdReceiveId())) {
				rtnVal = this.addReturnOuter(kmImissiveRegDetailOpinion);
			} else {
				rtnVal = this.addReturnDocOuter(kmImissiveRegDetailOpinion);
			}

		}
		return rtnVal;
	}

	/**
	 * 新增意见，仅处理外部单位
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The model is cast without a check, so callers must pass a KmImissiveRegDetailOpinion.
		KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion = (KmImissiveRegDetailOpinion) modelObj;
		String rtnVal = "";
		KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailOpinion
				.getFdUnit();
		// Units of any other nature, for example 1, save nothing, and "" is returned.
		if (2 == kmImissiveUnit.getFdNature()) {// 公文单位性质为外部单位
			rtnVal = addOuter(kmImissiveRegDetailOpinion);
		}
		return rtnVal;
	}

	@Override
	public List<KmImissiveRegDetailOpinion> findByDetailAndType(
			String fdDetailId, String fdDeliverType) throws Exception {

		// This empty list is replaced by the query result below.
		List<KmImissiveRegDetailOpinion> opinionList = new ArrayList<KmImissiveRegDetailOpinion>();

		// 1.构造hql
		HQLInfo hqlInfo = new HQLInfo();
		// The condition refers to the kmImissiveRegDetailOpinion alias and binds the detail id as
		// a named parameter.
		String whereBlock = "kmImissiveRegDetailOpinion.fdDetailId =:fdDetailId";

		// A non-empty type filters by exact match. A null or empty type does not mean "all": it
		// returns only opinions whose delivery type is empty or null.
		if (StringUtil.isNotNull(fdDeliverType)) {
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							"kmImissiveRegDetailOpinion.fdDeliverType = :fdDeliverType");
			hqlInfo.setParameter("fdDeliverType", fdDeliverType);
		} else {
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							"(kmImissiveRegDetailOpinion.fdDeliverType = '' or kmImissiveRegDetailOpinion.fdDeliverType is null)");
		}

		// Results come newest first by creation time.
		hqlInfo.setOrderBy("kmImissiveRegDetailOpinion.docCreateTime desc");
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdDetailId", fdDetailId);

		// 2.执行hql
		opinionList = this.findList(hqlInfo);

		return opinionList;
	}

	/**
	 * 获取意见
	 *
	 * @param fdMainId
	 * @param fdDeliverType
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getOpinion(String fdMainId, String fdDeliverType)
			throws Exception {

		List rtnList = new ArrayList();
		// The main id is used as the detail id, so these are the opinions recorded against that
		// detail record.
		List<KmImissiveRegDetailOpinion> l = findByDetailAndType(fdMainId,
				fdDeliverType);
		// The audit notes of every matching opinion are concatenated into one flat list, keeping
		// the newest-first order of the opinions.
		for (KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion : l) {
			List auditNoteList = kmImissiveRegDetailOpinion.getFdAuditNoteList();
			if (auditNoteList.size() > 0) {
				rtnList.addAll(auditNoteList);
			}
		}

		return rtnList;
	}

	/**
	 * Resolved lazily from the "sysAttMainService" bean through the getter below, like
	 * sysUnitDataCenterService.
	 */
	private ISysAttMainCoreInnerService sysAttMainService = null;

	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	// ----------构建JSON内容体------------

	public JSONArray buildAttJson(KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion,
			String decFileType) throws Exception {
		// 1.补充内容附件
		List contentAttlist = getSysAttMainService().findByModelKey(
				"com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion",
				kmImissiveRegDetailOpinion.getFdId(), "opinionAtt");
		// Only attachments stored under the key "opinionAtt" for this opinion are read; with none,
		// an empty array is returned.
		JSONArray attArr = new JSONArray();
		if (contentAttlist.isEmpty() || contentAttlist.size() <= 0) {
			return attArr;
		}
		for (int i = 0; i < contentAttlist.size(); i++) {
			SysAttMain sysAttMain = (SysAttMain) contentAttlist.get(i);
			JSONObject attObj = new JSONObject();
			attObj.put("fdAttId", sysAttMain.getFdId());
			attObj.put("fdName", sysAttMain.getFdFileName());
			// The key is always "opinionAtt", whatever key the stored attachment has.
			attObj.put("fdKey", "opinionAtt");//作为附件key，方便接收单方取附件
			attObj.put("fdAttType", sysAttMain.getFdAttType());
			// "base64" embeds the file content and "rest" adds a download URL. Any other value
			// sends the metadata only, without the file.
			if ("base64".equals(decFileType)) {
				attObj
						.put(
								"fdBase64Binary",
								ImissiveUtil
										.getBase64FromInputStream(getSysAttMainService()
												.getInputStream(
														sysAttMain.getFdId())));
			} else if ("rest".equals(decFileType)) {
				String fdAttUrl = getSysAttMainService().getRestDownloadUrl(
						sysAttMain.getFdId()); // 使用rest方式获取附件
				attObj.put("fdAttUrl", fdAttUrl);
			}
			attArr.add(attObj);
		}
		return attArr;
	}

	/**
	 * 构建xml附件数据
	 * 
	 * @param kmImissiveRegDetailOpinion
	 * @return
	 * @throws Exception
	 */
	public List<DataAttachment> buildAttXml(
			KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion)
			throws Exception {
		// 1.补充内容附件
		List contentAttlist = getSysAttMainService().findByModelKey(
				"com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailOpinion",
				kmImissiveRegDetailOpinion.getFdId(), "opinionAtt");
		// Unlike the JSON variant, there is no file-type switch here: every attachment is always
		// embedded as base64.
		List<DataAttachment> attList = new ArrayList<DataAttachment>();
		if (contentAttlist.isEmpty() || contentAttlist.size() <= 0) {
			return attList;
		}
		for (int i = 0; i < contentAttlist.size(); i++) {
			SysAttMain sysAttMain = (SysAttMain) contentAttlist.get(i);
			DataAttachment att = new DataAttachment();
			att.setFdUUid(sysAttMain.getFdId());
			att.setFdName(sysAttMain.getFdFileName());
			att.setFdSize(sysAttMain.getFdSize().intValue());
			// The extension is taken from the file name, for example "report.pdf" gives "pdf"; a
			// name without a dot gives an empty extension.
			att.setFdExtName(FilenameUtils
					.getExtension(sysAttMain.getFdFileName()));
			att.setFdKey("opinionAtt");// 作为附件key，方便接收单方取附件
			att.setFdAttType(sysAttMain.getFdAttType());
			att.setFdBase64Binary(ImissiveUtil
					.getBase64FromInputStream(getSysAttMainService()
							.getInputStream(sysAttMain.getFdId())));//base64编码
			attList.add(att);
		}
		return attList;
	}

	// ----------调单信息 流程接收意见审批审批信息 ------------
	public JSONArray buildAuditNoteJson(KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion,
			JSONArray jsonAttArr, String decFileType) throws Exception {
		JSONArray auditNoteArr = new JSONArray();
		// The selected audit notes come as a comma-separated id string. For example "a,b" is split
		// into two ids and looked up together.
		String fdAuditNoteIds = kmImissiveRegDetailOpinion.getFdAuditNoteIds();
		// A null or empty id string yields an empty array without any service lookup.
		if (!StringUtil.isNotNull(fdAuditNoteIds)) {
			return auditNoteArr;
		} else {
			String[] idArr = fdAuditNoteIds.split(",");
			ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
					.getBean("lbpmAuditNoteService");
			List fdAuditNoteList = lbpmAuditNoteService.findByPrimaryKeys(idArr);
			if (fdAuditNoteList.size() <= 0 || fdAuditNoteList.isEmpty()) {
				return auditNoteArr;
			}
			for (int i = 0; i < fdAuditNoteList.size(); i++) {
				LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) fdAuditNoteList
						.get(i);
				JSONObject auditNoteObj = new JSONObject();
				// The audit note id is written twice, as fdId and as fdApprovalRecodeId.
				auditNoteObj.put("fdId", lbpmAuditNote.getFdId());
				String fdApprovalRecodeId = lbpmAuditNote.getFdId();
				auditNoteObj.put("fdApprovalRecodeId", fdApprovalRecodeId);
				auditNoteObj.put("fdApprovalTime", DateUtil.convertDateToString(
						lbpmAuditNote.getFdCreateTime(),
						DateUtil.PATTERN_DATETIME));
				auditNoteObj.put("fdApprover", lbpmAuditNote.getFdHandler()
						.getFdName());
				// The department is the name of the handler's parent, or "" when the handler has
				// no parent.
				auditNoteObj
						.put(
								"fdApproverDept",
								lbpmAuditNote.getFdHandler().getFdParent() != null ? lbpmAuditNote
										.getFdHandler().getFdParent()
										.getFdName()
										: "");
				auditNoteObj.put("fdContent", lbpmAuditNote.getFdAuditNote());
				// Each note is tagged with the opinion's delivery type and the receive document's
				// id, class name and unit code, so every note in one call shares these values.
				auditNoteObj.put("fdOpinionType",
						kmImissiveRegDetailOpinion.getFdDeliverType());
				List commonAttList = new ArrayList();
				auditNoteObj.put("fdModelId", kmImissiveRegDetailOpinion
						.getFdImissiveId());
				auditNoteObj.put("fdModelName", KmImissiveReceiveMain.class
						.getName());
				auditNoteObj.put("fdUnitCode", kmImissiveRegDetailOpinion.getFdUnit()
						.getFdCode());
				// 获取该收文的所有附件，根据关键字筛选出当前步骤的附件
				commonAttList = getSysAttMainService().findAttListByModel(
						KmImissiveReceiveMain.class.getName(),
						kmImissiveRegDetailOpinion.getFdImissiveId());
				if (commonAttList != null && commonAttList.size() > 0) {
					for (int j = 0; j < commonAttList.size(); j++) {
						SysAttMain att = (SysAttMain) commonAttList.get(j);
						// 获取附件的关键字
						String fdKey = att.getFdKey();
						// An attachment belongs to this note when its key contains the note id or
						// the note's workitem id. For example, with note id "N1", the key "x_N1"
						// is kept.
						if (fdKey.indexOf(lbpmAuditNote.getFdId()) <= -1
								&& fdKey.indexOf(lbpmAuditNote
										.getFdWorkitemId()) <= -1) {
							continue;
						}
						JSONObject attObj = new JSONObject();
						attObj.put("fdAttId", att.getFdId());
						attObj.put("fdName", att.getFdFileName());
						attObj.put("fdAttType", att.getFdAttType());
						attObj.put("fdKey", fdKey);
						if ("base64".equals(decFileType)) {
							attObj
									.put(
											"fdBase64Binary",
											ImissiveUtil
													.getBase64FromInputStream(getSysAttMainService()
															.getInputStream(
																	att
																			.getFdId())));
						} else if ("rest".equals(decFileType)) {
							String fdAttUrl = getSysAttMainService()
									.getRestDownloadUrl(att.getFdId()); // 使用rest方式获取附件
							attObj.put("fdAttUrl", fdAttUrl);
						}

						// Matching attachments go into the caller's jsonAttArr, not into the note
						// object. An attachment matching two notes is added twice.
						jsonAttArr.add(attObj);
					}
				}
				auditNoteArr.add(auditNoteObj);
			}
		}
		return auditNoteArr;
	}

	/**
	 * 构建调单xml数据
	 * 
	 * @param kmImissiveRegDetailOpinion
	 * @param attList
	 * @throws Exception
	 */
	public List<DataAuditNote> buildAuditNoteXml(
			KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion, List<DataAttachment> attList)
			throws Exception {
		// Builds the same per-note data as buildAuditNoteJson, but as DataAuditNote objects with
		// every attachment base64 encoded.
		List<DataAuditNote> auditNotes = new ArrayList<DataAuditNote>();
		String fdAuditNoteIds = kmImissiveRegDetailOpinion.getFdAuditNoteIds();
		if (!StringUtil.isNotNull(fdAuditNoteIds)) {
			return auditNotes;
		} else {
			String[] idArr = fdAuditNoteIds.split(",");
			ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
					.getBean("lbpmAuditNoteService");
			// The notes are looked up by the split ids; an empty lookup returns the empty list.
			List fdAuditNoteList = lbpmAuditNoteService.findByPrimaryKeys(idArr);
			if (fdAuditNoteList.size() <= 0 || fdAuditNoteList.isEmpty()) {
				return auditNotes;
			}
			for (int i = 0; i < fdAuditNoteList.size(); i++) {
				LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) fdAuditNoteList
						.get(i);
				DataAuditNote auditNote = new DataAuditNote();
				auditNote.setFdUnid(lbpmAuditNote.getFdId());
				String fdApprovalRecodeId = lbpmAuditNote.getFdId();
				auditNote.setFdApprovalRecodeId(fdApprovalRecodeId);
				auditNote.setFdApprovalTime(DateUtil.convertDateToString(
						lbpmAuditNote.getFdCreateTime(),
						DateUtil.PATTERN_DATETIME));
				auditNote.setFdApprover(lbpmAuditNote.getFdHandler().getFdName());
				auditNote
						.setFdApproverDept(lbpmAuditNote.getFdHandler()
								.getFdParent() != null ? lbpmAuditNote
								.getFdHandler().getFdParent().getFdName() : "");
				auditNote.setFdContent(lbpmAuditNote.getFdAuditNote());
				auditNote.setFdOpinionType(kmImissiveRegDetailOpinion.getFdDeliverType());
				auditNote.setFdModelId(kmImissiveRegDetailOpinion.getFdImissiveId());
				auditNote.setFdModelName(KmImissiveReceiveMain.class.getName());
				auditNote.setFdUnitCode(kmImissiveRegDetailOpinion.getFdUnit().getFdCode());
				// This initial list is discarded and replaced by the attachment lookup below.
				List commonAttList = new ArrayList();
				// 获取该收文的所有附件，根据关键字筛选出当前步骤的附件
				commonAttList = getSysAttMainService().findAttListByModel(
						KmImissiveReceiveMain.class.getName(),
						kmImissiveRegDetailOpinion.getFdImissiveId());
				if (commonAttList != null && commonAttList.size() > 0) {
					for (int j = 0; j < commonAttList.size(); j++) {
						SysAttMain sysAttMain = (SysAttMain) commonAttList
								.get(j);
						// 获取附件的关键字
						String fdKey = sysAttMain.getFdKey();
						// The same key rule applies: the key must contain the note id or its
						// workitem id.
						if (fdKey.indexOf(lbpmAuditNote.getFdId()) <= -1
								&& fdKey.indexOf(lbpmAuditNote
										.getFdWorkitemId()) <= -1) {
							continue;
						}
						DataAttachment att = new DataAttachment();
						att.setFdUUid(sysAttMain.getFdId());
						att.setFdName(sysAttMain.getFdFileName());
						att.setFdSize(sysAttMain.getFdSize().intValue());
						att.setFdExtName(FilenameUtils.getExtension(sysAttMain
								.getFdFileName()));
						att.setFdKey(fdKey);// 作为附件key，方便接收单方取附件
						att.setFdAttType(sysAttMain.getFdAttType());
						att
								.setFdBase64Binary(ImissiveUtil
										.getBase64FromInputStream(getSysAttMainService()
												.getInputStream(
														sysAttMain.getFdId())));
						// Each match is appended to the attList the caller passed in, so that list
						// grows with audit-note attachments as a side effect.
						attList.add(att);
					}
				}

				auditNotes.add(auditNote);
			}
		}
		return auditNotes;
	}

	@Override
	public JSONObject buildSendDecData(
			KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion,
			String fdFileType) throws Exception {
		// If the outer record cannot be found, an empty JSON object is returned.
		JSONObject jsonObj = new JSONObject();
		KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
				.findByPrimaryKey(kmImissiveRegDetailOpinion
						.getFdDetailId());
		if (kmImissiveRegDetailListOuter != null) {
			jsonObj.put("fdBizId", kmImissiveRegDetailListOuter.getFdBizId());
			// Unlike the return replies, the countersign payload adds auditNotes and attachments
			// to the business id, request type and bizData.
			jsonObj.put("fdReqType", "CounterSignOpinion");
			jsonObj.put("fdFromType", "km-imissive");
			JSONObject bizData = new JSONObject();
			bizData.put("fdDesc", kmImissiveRegDetailOpinion.getDocContent());
			bizData.put("fdDeliverType", kmImissiveRegDetailOpinion
					.getFdDeliverType());
			jsonObj.put("bizData", bizData);
			JSONArray attJsonArr = new JSONArray();
			// 构建补充意见附件
			attJsonArr = this.buildAttJson(kmImissiveRegDetailOpinion,
					fdFileType);
			JSONArray auditNoteJson = new JSONArray();
			// 构建调单
			auditNoteJson = this.buildAuditNoteJson(
					kmImissiveRegDetailOpinion, attJsonArr, fdFileType);
			jsonObj.put("auditNotes", auditNoteJson);
			jsonObj.put("attachments", attJsonArr);// 调单附件也放这里

		}
		return jsonObj;
	}

	@Override
	public String buildSendXmlDecData(
			KmImissiveRegDetailOpinion kmImissiveRegDetailOpinion) throws Exception {

		// Stays "" when the outer record is missing or any step fails.
		String result = "";
		try {
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
					.findByPrimaryKey(kmImissiveRegDetailOpinion
							.getFdDetailId());
			if (kmImissiveRegDetailListOuter != null) {
				// header
				DataMissiveRetEnvelope retEnvelope = new DataMissiveRetEnvelope();
				retEnvelope.setFdVersion("1.0");
				retEnvelope.setFdReqType("CounterSignOpinion");
				retEnvelope.setFdFromType("km-imissive");
				// body
				List<DataMissiveRetEnvelopeBody> retBodyList = new ArrayList<DataMissiveRetEnvelopeBody>();
				DataMissiveRetEnvelopeBody retBody = new DataMissiveRetEnvelopeBody();
				retBody.setFdUnid(kmImissiveRegDetailListOuter.getFdBizId());// 业务id
				DataMissiveRetMessage retMsg = new DataMissiveRetMessage();
				retMsg.setFdType("RET");
				// content
				DataMissiveRetContent retContent = new DataMissiveRetContent();
				retContent.setFdContent(kmImissiveRegDetailOpinion
						.getDocContent());
				retContent.setFdDeliverType(kmImissiveRegDetailOpinion
						.getFdDeliverType());
				retMsg.setFdContent(retContent);
				// 补充意见附件及调单
				List<DataAttachment> attList = this.buildAttXml(kmImissiveRegDetailOpinion);
				List<DataAuditNote> auditNotes = this.buildAuditNoteXml(
						kmImissiveRegDetailOpinion, attList);
				retMsg.setFdAttachments(attList);
				retMsg.setAuditNotes(auditNotes);
				// 组装
				retBody.setFdMessage(retMsg);
				retBodyList.add(retBody);
				retEnvelope.setFdBody(retBodyList);
				// 序列化为xml
				StringWriter retWriter = new StringWriter();
				Marshaller retmarshaller = JAXBUtil
						.getMarshaller(DataMissiveRetEnvelope.class);
				retmarshaller.marshal(retEnvelope, retWriter);
				// The returned XML is only built, never sent here. Sending is left to the caller.
				result = retWriter.toString();
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so the caller receives "" instead of an
			// exception.
			e.printStackTrace();
		}
		return result;
	}

}
