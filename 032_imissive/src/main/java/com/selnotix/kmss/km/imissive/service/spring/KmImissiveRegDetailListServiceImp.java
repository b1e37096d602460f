package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelope;
import com.selnotix.kmss.km.imissive.dto.DataMissiveRetEnvelopeBody;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRestService;
import com.selnotix.kmss.km.imissive.util.ImissiveConstants;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveRegDetailListServiceImp extends BaseServiceImp
		implements IKmImissiveRegDetailListService {

	private static Logger logger = LoggerFactory
			.getLogger(KmImissiveRegDetailListServiceImp.class);
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	private IKmImissiveRegService kmImissiveRegService;
	private ISysUnitDataCenterService sysUnitDataCenterService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public void setKmImissiveRegService(
			IKmImissiveRegService kmImissiveRegService) {
		this.kmImissiveRegService = kmImissiveRegService;
	}

	/**
	 * Looks the bean up by name on the first call and keeps it in the field for later calls.
	 */
	public ISysUnitDataCenterService getSysUnitDataCenterService() {
		if (sysUnitDataCenterService == null) {
			sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil
					.getBean("sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}

	private ISysAttMainCoreInnerService sysAttMainService = null;

	/**
	 * Uses the same lazy lookup as the data center service, here for the attachment service.
	 */
	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	@Override
	public void deleteTodo(KmImissiveRegDetailList kmImissiveRegDetailList)
			throws Exception {
		sysNotifyMainCoreService.getTodoProvider().removeTodo(
				kmImissiveRegDetailList,
				"receiveFromSend"
						+ kmImissiveRegDetailList.getFdUnit()
								.getFdId());
	}
	
	/**
	 * 内外系统交互通信机制-发送方式
	 * @param kmImissiveRegDetailList
	 * @param fdReqType
	 * @param sysUnitDataCenter
	 * @return
	 * @throws Exception
	 */
	private String sendByReqType(KmImissiveRegDetailList kmImissiveRegDetailList,
			String fdReqType, SysUnitDataCenter sysUnitDataCenter) throws Exception {
		// The remote side gets only the row id as fdBizId, the request type and a fixed source
		// type. Callers parse the returned string as JSON.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("fdBizId", kmImissiveRegDetailList.getFdId());
		jsonObj.put("fdReqType", fdReqType);
		jsonObj.put("fdFromType", "km-imissive");
		IKmImissiveRestService kmImissiveRestService = (IKmImissiveRestService) SpringBeanUtil.getBean("kmImissiveRestService");
		return kmImissiveRestService.sendPost(jsonObj.toString(), sysUnitDataCenter);
	}
	
	/**
	 * xml方式回写
	 * @param kmImissiveRegDetailList
	 * @param fdReqType
	 * @param sysUnitDataCenter
	 * @return
	 * @throws Exception
	 */
	private String sendXmlByReqType(KmImissiveRegDetailList kmImissiveRegDetailList,
			String fdReqType, SysUnitDataCenter sysUnitDataCenter) throws Exception {
		// The envelope holds exactly one body entry, which carries the row id. Callers unmarshal
		// the reply string into a DataResult.
		DataMissiveRetEnvelope retEnvelope = new DataMissiveRetEnvelope();
		retEnvelope.setFdVersion("1.0");
		retEnvelope.setFdReqType(fdReqType);
		retEnvelope.setFdFromType("km-imissive");
		List<DataMissiveRetEnvelopeBody> retBodyList = new ArrayList<DataMissiveRetEnvelopeBody>();
		DataMissiveRetEnvelopeBody retBody = new DataMissiveRetEnvelopeBody();
		retBody.setFdUnid(kmImissiveRegDetailList.getFdId());
		retBodyList.add(retBody);
		retEnvelope.setFdBody(retBodyList);
		StringWriter retWriter = new StringWriter();
		Marshaller retmarshaller = JAXBUtil.getMarshaller(DataMissiveRetEnvelope.class);
		retmarshaller.marshal(retEnvelope, retWriter);
		String retxmlStr = retWriter.toString();
		IKmImissiveRestService kmImissiveRestService = (IKmImissiveRestService) SpringBeanUtil.getBean("kmImissiveRestService");
		return kmImissiveRestService.sendPostXml(retxmlStr, fdReqType,"km-imissive", sysUnitDataCenter);
	}

	@Override
	public String addUrgeSign(HttpServletRequest request) throws Exception {
		// rtn is never reset to "success", so after several ids it holds the message of the last
		// failure, even if later ids succeeded.
		String rtn = "success";
		String[] ids = request.getParameterValues("List_Selected");
		
		// All data centers are loaded once before the loop, and every selected row is matched
		// against this same list.
		List<SysUnitDataCenter> centers = getSysUnitDataCenterService().findAll();
		for (int i = 0; i < ids.length; i++) {
			KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) findByPrimaryKey(
					ids[i]);
			if (UserOperHelper.allowLogOper("addUrgeSign", getModelName())) {
				UserOperContentHelper.putFind(kmImissiveRegDetailList);
			}
			//获取当前主密送收到的单位
			KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailList.getFdUnit();
			//判断是否来自信息中心
			if(kmImissiveUnit.getFdNature() != null && kmImissiveUnit.getFdNature().intValue() == 2
					&& ("0".equals(kmImissiveRegDetailList.getFdStatus()) || "1".equals(kmImissiveRegDetailList.getFdStatus()))) {
				//来自信息中心后续处理步骤
				//获取信息中心配置
				String fdCenterCode = kmImissiveUnit.getFdCenterCode();
				// Only nature-2 units with status "0" or "1" reach this branch. A nature-2 unit
				// with any other status falls through to the local branch below.
				if(centers != null && centers.size() > 0) {
					// There is no break, so every center whose app key matches is sent its own
					// request.
					for (SysUnitDataCenter sysUnitDataCenter : centers) {
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						//比较两个中心点code
						if(!fdAppKey.equals(fdCenterCode)) {
							continue;
						}else {
							String fdType = sysUnitDataCenter.getFdType();
							// Centers whose type is not "0" are passed over without any request or
							// message.
							if("0".equals(fdType)) {//集成方式为restful
								String fdDataType = sysUnitDataCenter.getFdDataType();
								JSONObject resultJson = new JSONObject();
								if("json".equals(fdDataType)){//通信方式为json方式，采用内外系统交互机制接口，根据请求类型处理
									String result = sendByReqType(kmImissiveRegDetailList, "UrgeSign", sysUnitDataCenter);
									if(StringUtil.isNotNull(result)) {
										resultJson = JSONObject.fromObject(result);
									}
								} else if("xml".equals(fdDataType)) {//xml方式回写
									String result = sendXmlByReqType(kmImissiveRegDetailList, "UrgeSign", sysUnitDataCenter);
									if(StringUtil.isNotNull(result)) {
										Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
										DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
										resultJson = JAXBUtil.parserResult(dataResult);
									}
								}
								// An empty or missing reply leaves resultJson empty, so the row is
								// not updated and rtn stays as it was.
								if(!resultJson.isEmpty()){
									String status = "0";
									// The status is compared as the string "0". For example,
									// {"status":"0"} raises the count, while
									// {"status":"1","msg":"busy"} sets rtn to "busy".
									if(status.equals(resultJson.get("status"))) {
										Integer count = kmImissiveRegDetailList
												.getFdRemindeCount();
										// A null count counts as 0, so the first urge stores 1.
										if (count == null) {
											count = 0;
										}
										count += 1;
										kmImissiveRegDetailList.setFdRemindeCount(count);
										update(kmImissiveRegDetailList);
									}else {
										rtn = resultJson.get("msg") != null? resultJson.getString("msg"):"";
									}
								}
							}
						}
					}
				}
			}else {
				//来自普通单位
				try {
					//若发送组织或人员不为空
					if (kmImissiveRegDetailList.getFdOrg() != null
							&& ("0".equals(kmImissiveRegDetailList.getFdStatus()) || "1"
									.equals(kmImissiveRegDetailList.getFdStatus()))) {
						// A notice goes out only when the row has an org and its status is "0" or
						// "1".
						send(kmImissiveRegDetailList);
					}
					// The count still rises when no notice was sent, for example for a row without
					// an org, or a nature-2 row with status "2".
					Integer count = kmImissiveRegDetailList.getFdRemindeCount();
					if (count == null) {
						count = 0;
					}
					count += 1;
					kmImissiveRegDetailList.setFdRemindeCount(count);
					update(kmImissiveRegDetailList);
				}
				catch(Exception e) {
					// The exception's message is returned in place of the exception, and the loop
					// moves on to the next id.
					rtn = e.getMessage();
				}
			}
		}
		return rtn;
	}
	
	@Override
	public String deleteDR(HttpServletRequest request) throws Exception {
		String fdId = request.getParameter("fdId");
		return deleteDRById(fdId);
	}

	/**
	 * 向对应单位的秘书发送催办通知
	 */
	@Override
	public void send(KmImissiveRegDetailList kmImissiveRegDetailList)
			throws Exception {

		NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
				"km-imissive:kmImissiveSendMain.urge.notify");
		notifyContext.setFlag(2);
		notifyContext.setKey("urgeSign"
				+ kmImissiveRegDetailList.getFdId());
		String fdNotifyType = ResourceUtil.getKmssConfigString("kmss.notify.type.default");
		if(StringUtil.isNull(fdNotifyType)) {
			fdNotifyType="todo";
		}
		notifyContext.setNotifyType(fdNotifyType);
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		// 获取需通知的秘书
		KmImissiveUnit fromUnit = null;
		KmImissiveReg kmImissiveReg = kmImissiveRegDetailList.getFdReg();
		// For reg type "2" the source unit is the receiving main's unit. For any other type it is
		// the send main's send-to unit.
		if ("2".equals(kmImissiveReg.getFdRegType())) {
			fromUnit = kmImissiveReg.getFdReceiveMain()
					.getFdReceiveUnit();
		} else {
			fromUnit = kmImissiveReg.getFdSendMain().getFdSendtoUnit();
		}
		
		// The secretaries to notify are worked out from both the source unit and this row's own
		// unit.
		targets.addAll(SysUnitUtil.getSecretary4Notify(fromUnit,
				kmImissiveRegDetailList.getFdUnit()));
		
		notifyContext.setNotifyTarget(targets);
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("subject", kmImissiveRegDetailList.getFdReg()
				.getFdName());
		sysNotifyMainCoreService.send(kmImissiveRegDetailList,
				notifyContext, replaceMap);
	}

	@Override
	public String deleteListDR(HttpServletRequest request) throws Exception {
		String rtn = "success";
		// Ids are cancelled in order, and the loop stops at the first one that does not return
		// "success". That id's message is returned and the rest are left untouched.
		String[] fdIds = request.getParameterValues("fdIds");
		// 删除list选中的项
		if (fdIds != null && fdIds.length > 0) {
			List<String> fdIdsList = Arrays.asList(fdIds);
			if (fdIdsList != null && fdIdsList.size() > 0) {
				for (String fdId : fdIdsList) {
					// 删除拟办数据
					rtn = deleteDRById(fdId);
					if(!"success".equals(rtn)) {
						break;
					}
				}
			}
		} else {
			rtn = "IDs is null";
		}
		return rtn;
	}
	
	/**
	 * 根据fdId删除拟办信息（处理类型为5）
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	private String deleteDRById(String fdId) throws Exception{
		// Cancelling never removes the row; it sets the status to "5". Unlike urging, the nature-2
		// path here does not check the current status first.
		String rtn = "success";
		// A missing row returns a message that contains the given id, rather than throwing.
		KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) findByPrimaryKey(fdId);
		if(kmImissiveRegDetailList != null) {
			
			List<SysUnitDataCenter> centers = getSysUnitDataCenterService().findAll();
			//获取当前主密送收到的单位
			KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailList.getFdUnit();
			//判断是否来自信息中心
			if(kmImissiveUnit.getFdNature() != null && kmImissiveUnit.getFdNature().intValue() == 2) {
				//来自信息中心后续处理步骤
				//获取信息中心配置
				String fdCenterCode = kmImissiveUnit.getFdCenterCode();
				if(centers != null && centers.size() > 0) {
					for (SysUnitDataCenter sysUnitDataCenter : centers) {
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						//比较两个中心点code
						if(!fdAppKey.equals(fdCenterCode)) {
							continue;
						}else {
							String fdType = sysUnitDataCenter.getFdType();
							if("0".equals(fdType)) {//集成方式为restful
								String fdDataType = sysUnitDataCenter.getFdDataType();
								JSONObject resultJson = new JSONObject();
								if("json".equals(fdDataType)){//通信方式为json方式，采用内外系统交互机制接口，根据请求类型处理
									String result = sendByReqType(kmImissiveRegDetailList, "Cancel", sysUnitDataCenter);
									if(StringUtil.isNotNull(result)) {
										resultJson = JSONObject.fromObject(result);
									}
								} else if("xml".equals(fdDataType)) {//xml方式回写
									String result = sendXmlByReqType(kmImissiveRegDetailList, "Cancel", sysUnitDataCenter);
									if(StringUtil.isNotNull(result)) {
										Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
										DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
										resultJson = JAXBUtil.parserResult(dataResult);
									}
								}
								if(!resultJson.isEmpty()){
									String status = "0";
									if(status.equals(resultJson.get("status"))) {
										// The status changes only after the remote reply has
										// status "0". Any other reply leaves the row as it was and
										// returns its msg.
										kmImissiveRegDetailList.setFdStatus("5");
										update(kmImissiveRegDetailList);
									}else {
										rtn = resultJson.get("msg") != null? resultJson.getString("msg"):"";
									}
								}
							}
						}
					}
				}
			}else {
				//来自普通单位后续处理步骤
				try {
					// 清除待办
					sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(
							kmImissiveRegDetailList,
							"receiveFromSend"
									+ kmImissiveRegDetailList.getFdUnit()
											.getFdId(),
							null, null);
					if (UserOperHelper.allowLogOper("deleteDR",
							getModelName())) {
						UserOperContentHelper.putDelete(kmImissiveRegDetailList);
					}
					kmImissiveRegDetailList.setFdStatus("5");
					update(kmImissiveRegDetailList);
					
				}catch(Exception e) {
					// If clearing, logging or updating fails, the message is returned. The status
					// change may not be saved.
					rtn = e.getMessage();
				}
			}
		}else {
			rtn = "不存在fdBizId为"+ fdId +"的数据";
		}
		return rtn;
	}

	@Override
	public int getSignEndCount(String fdMainId, String fdRegType,
			String fdDeliverType) throws Exception {
		int count = 0;
		// Signing counts as finished for statuses 3, 4 and 7, and the result is the size of the
		// matching list.
		List countResult = findByRegTypeAndMain(fdMainId, fdRegType, fdDeliverType, "3,4,7");
		if(countResult.size() > 0) {
			count = countResult.size();
		}
		return count;
	}
	
	@Override
	public int getAdviceEndCount(String fdMainId, String fdRegType,
			String fdDeliverType) throws Exception {
		int count = 0;
		// Only status 7 is counted here.
		List countResult = findByRegTypeAndMain(fdMainId, fdRegType, fdDeliverType, "7");
		if(countResult.size() > 0) {
			count = countResult.size();
		}
		return count;
	}
	
	@Override
	public List findByRegTypeAndMain(String fdMainId, String fdRegType, String fdDeliverType,
			String status) throws Exception {
		// The query joins the registration so it can filter on its deliver type, reg type and main
		// document.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "fdReg.fdDeliverType=:fdDeliverType and fdReg.fdRegType=:fdRegType ";
		hqlInfo.setJoinBlock(" left join kmImissiveRegDetailList.fdReg fdReg");
		// Reg type "1" filters by the send main and "2" by the receive main. Any other type adds
		// no main filter.
		if ("1".equals(fdRegType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "fdReg.fdSendMain.fdId=:fdMainId");
		}else if("2".equals(fdRegType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "fdReg.fdReceiveMain.fdId=:fdMainId");
		}
		if (StringUtil.isNotNull(status)) {
			// A comma list becomes an IN clause. For example, "3,4,7" gives fdStatus IN
			// ('3','4','7'). A null or blank status adds no status filter.
			String[] statusArr = status.split(",");
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							HQLUtil
									.buildLogicIN(
											"kmImissiveRegDetailList.fdStatus",
											java.util.Arrays.asList(statusArr)));
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdMainId", fdMainId);
		hqlInfo.setParameter("fdDeliverType", fdDeliverType);
		hqlInfo.setParameter("fdRegType", fdRegType);
		return this.findList(hqlInfo);
	}

	@Override
	public List<SysAttMain> getImissiveSignAtts(String fdModelId)
			throws Exception {
		List<SysAttMain> sysAttMainList = new ArrayList<SysAttMain>();
		// Keys are tried in the order they are listed. The result holds every attachment of the
		// first key that has any, newest first, or an empty list when no key has one.
		for (String fdKey : ImissiveConstants.SIGN_ATT_FD_KEYS) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysAttMain.fdModelId = :fdModelId and "
					+ "sysAttMain.fdModelName = :fdModelName and "
					+ "sysAttMain.fdKey = :fdKey"
					+ " order by sysAttMain.docCreateTime desc");
			hqlInfo.setParameter("fdModelId", fdModelId);
			hqlInfo.setParameter("fdModelName",
					"com.selnotix.kmss.km.imissive.model.KmImissiveReg");
			hqlInfo.setParameter("fdKey", fdKey);
			List<SysAttMain> atts = getSysAttMainService()
					.findList(hqlInfo);
			if (CollectionUtils.isNotEmpty(atts)) {
				sysAttMainList.addAll(atts);
				break;
			}
		}
		return sysAttMainList;
	}
}
