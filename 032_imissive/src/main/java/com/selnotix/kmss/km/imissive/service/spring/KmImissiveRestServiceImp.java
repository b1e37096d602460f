/*
 * Connects this module to a remote data-exchange service over HTTP, both sending to it and
 * handling its callbacks. The outbound methods build a URL from the data center's domain, add an
 * Authorization header from SysUnitUtil, post the body synchronously and return the response text,
 * or an empty string if the post or the read fails. The inbound method notifyMsg parses a JSON
 * body, reads fdReqType and hands the message to a private handler. Each handler either adds an
 * entry to a queue for later processing or updates the status of an existing detail record. Most
 * handlers report failure by returning a message string rather than throwing. The four service
 * fields are filled by setters and must be set before notifyMsg runs.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveOpinionInQu;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListQu;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOpinionInQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRestService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.unit.util.HttpUtil;
import com.selnotix.kmss.km.imissive.util.ImissiveType;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveRestServiceImp implements IKmImissiveRestService, ImissiveType {

	private static final Logger logger = LoggerFactory.getLogger(KmImissiveRestServiceImp.class);

	@Override
	public String sendPost(String content, SysUnitDataCenter sysUnitDataCenter) throws Exception {
	    // The fixed endpoint path is appended directly to fdDomain, so a domain stored with a
	    // trailing slash produces a double slash in the URL.
	    String url = sysUnitDataCenter.getFdDomain() + "/api/sys-dec/sysDecRestService/send"; 
		// The result stays "" when the post or the body read throws, because the catch below only
		// logs. Callers therefore see transport errors as an empty string, not as an exception.
		String result = "";
		org.apache.http.client.methods.CloseableHttpResponse response = null;
		// The client is created before the try, so if creation fails the exception goes straight
		// to the caller and the finally block never runs.
		org.apache.http.impl.client.CloseableHttpClient client = HttpUtil.createHttpClient(url);
		try {
			Map<String, String> headerMap = new HashMap<String, String>();
	        headerMap.put("Content-Type", "application/json");
	        // The same Authorization value, derived from the data center record, is sent by both
	        // post methods.
	        headerMap.put("Authorization", SysUnitUtil.getDecBase64(sysUnitDataCenter));
			response = HttpUtil.doSynchPost(client, url, content, headerMap);

			HttpEntity e = response.getEntity();
			// EntityUtils.toString reads the whole body using the charset from the response's
			// Content-Type, falling back to ISO-8859-1 in HttpCore 4 when the header names none.
			result = EntityUtils.toString(e);
		} catch (Exception e) {
			// The first call logs the stack trace. The second logs the URL and whatever result was
			// read before the failure, which is usually still "".
			logger.error("", e);
			logger.error("接口调用出错：" + url + "\n result:" + result + "\n错误信息:" + e.getMessage());
		} finally {
			// The response is null when doSynchPost threw, so only a response that was actually
			// obtained is closed. The client is then always closed, and an IOException from either
			// close escapes to the caller.
			if (response != null) {
				response.close();
			}
			client.close();
		}
		return result;
	}
	
	@Override
	public String sendPostXml(String content, String reqType, String fromType, SysUnitDataCenter sysUnitDataCenter) throws Exception {
	    // Unlike sendPost, the request kind and origin travel as query parameters, and the body is
	    // XML rather than JSON.
	    String url = sysUnitDataCenter.getFdDomain() + "/api/sys-dec/sysDecRestService/sendXml?reqType="+reqType+"&fromType="+fromType; 
		String result = "";
		org.apache.http.client.methods.CloseableHttpResponse response = null;
		org.apache.http.impl.client.CloseableHttpClient client = HttpUtil.createHttpClient(url);
		try {
			Map<String, String> headerMap = new HashMap<String, String>();
	        // The charset is declared explicitly for the XML body; sendPost declares none.
	        headerMap.put("Content-Type", "application/xml;charset=utf-8");
	        headerMap.put("Authorization", SysUnitUtil.getDecBase64(sysUnitDataCenter));
			response = HttpUtil.doSynchPost(client, url, content, headerMap);

			HttpEntity e = response.getEntity();
			result = EntityUtils.toString(e);
		} catch (Exception e) {
			logger.error("", e);
			logger.error("接口调用出错：" + url + "\n result:" + result + "\n错误信息:" + e.getMessage());
		} finally {
			if (response != null) {
				response.close();
			}
			client.close();
		}
		return result;
	}
	@Override
	public String sendGet(String content) throws Exception {
		return null;
	}

	@Override
	public String notifyMsg(String reqBody) throws Exception {
		String result = "success";
		// A malformed body makes fromObject throw here, before the try below, so the error is not
		// logged with the request type.
		JSONObject json = JSONObject.fromObject(reqBody);  
		// A missing fdFromType becomes "" so the equals check cannot fail on null.
		String fdFromType = json.get("fdFromType") != null ? json.getString("fdFromType") : "";
		// A callbackTest message returns success before fdReqType is read and before any record is
		// touched. This lets the sender check the callback without side effects.
		if("callbackTest".equals(fdFromType)) {
			result = "success";
			return result;
		}
		// Defaulting to "" keeps the string switch from throwing a NullPointerException. An absent
		// type then falls to the default branch and is rejected there.
		String fdReqType = json.get("fdReqType") != null ? json.getString("fdReqType") : "";
		try {
			switch (fdReqType) {
				// Distribute and CounterSign share one handler through fall-through, and Report
				// below reuses it as well. All three simply add an entry to the receiving queue.
				case "Distribute": // 分发
				case "CounterSign": // 会签
					result = handleDistribute(json);				
					break;
				case "Sign": // 签收
					result = handleSign(json);				
					break;
				case "Return": // 退回
					result = handleReturn(json);				
					break;
				case "ReturnDoc": // 退文
					result = handleReturnDoc(json);
					break;
				case "UrgeSign": // 催办签收
					result = handleUrgeSign(json);
					break;
				case "Cancel": // 取消
					result = handleCancel(json);
					break;
				case "SignOnly": // 直接签收
					result = handleSignOnly(json);				
					break;
				case "CounterSignOpinion":
					// 会签意见回写
					result = handleOpinion(json);
					break;
				case "Report": // 上报
					result = handleDistribute(json);
					break;
				default:
					// An unknown type is the one case this dispatcher itself throws for. The catch
					// below logs it and rethrows, so the caller gets an exception rather than a
					// result string.
					throw new Exception("不存在" + fdReqType);
			}

		} catch (Exception e) {
			// Exceptions that escape a handler are also logged and rethrown here. One example is a
			// getString on a missing key outside a handler's own try.
			logger.error("处理" + fdReqType + "发生异常", e);
			throw e;
		}

		return result;
	}
	
	public void setKmImissiveRegDetailListService(IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}

	public void setKmImissiveRegDetailListOuterService(
			IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService) {
		this.kmImissiveRegDetailListOuterService = kmImissiveRegDetailListOuterService;
	}

	public void setKmImissiveReturnOpinionService(IKmImissiveReturnOpinionService kmImissiveReturnOpinionService) {
		this.kmImissiveReturnOpinionService = kmImissiveReturnOpinionService;
	}

	public void setKmImissiveRegDetailListQuService(IKmImissiveRegDetailListQuService kmImissiveRegDetailListQuService) {
		this.kmImissiveRegDetailListQuService = kmImissiveRegDetailListQuService;
	}

	/**
	 * Looked up by fdBizId used as a primary key, by the handlers that change detail status.
	 */
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	/**
	 * Looked up by fdBizId to detect an existing outer record before queueing, urging or
	 * cancelling.
	 */
	private IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;
	private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;
	private IKmImissiveRegDetailListQuService kmImissiveRegDetailListQuService;

	// 分发：写入接收队列
	private String handleDistribute(JSONObject json) throws Exception {
		// The request is only queued here. If an outer record with this fdBizId already exists,
		// nothing is added and success is still returned, so the same fdBizId can be delivered
		// again without creating a duplicate.
		String rtnResult = "success";
		// getString throws when a key is absent. These reads and the lookup below sit outside the
		// try, so such a failure reaches notifyMsg and is rethrown instead of being turned into a
		// message.
		String fdBizId = json.getString("fdBizId");
		String fdReqType = json.getString("fdReqType");
		String docSubject = json.getString("docSubject");
		String fdCenterCode = json.getString("fdCenterCode");
		KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = kmImissiveRegDetailListOuterService
				.findByBizId(fdBizId);
		if (kmImissiveRegDetailListOuter != null) {
			logger.info("已存在fdBizId为" + fdBizId + "的kmImissiveRegDetailListOuter数据");
		} else {
			try {
				KmImissiveRegDetailListQu kmImissiveRegDetailListQu = new KmImissiveRegDetailListQu();
				kmImissiveRegDetailListQu.setDocCreateTime(new Date());
				kmImissiveRegDetailListQu.setFdBizId(fdBizId);
				kmImissiveRegDetailListQu.setFdReqType(fdReqType);
				kmImissiveRegDetailListQu.setDocSubject(docSubject);
				kmImissiveRegDetailListQu.setFdCenterCode(fdCenterCode);
				// A new queue entry starts with zero errors and status "-1", the same starting
				// values the opinion queue uses in handleOpinion.
				kmImissiveRegDetailListQu.setFdErrorTimes(0);
				kmImissiveRegDetailListQu.setFdStatus("-1");
				kmImissiveRegDetailListQuService.add(kmImissiveRegDetailListQu);
			} catch (Exception e) {
				e.printStackTrace();
				// The returned message uses the cause's message when there is one, otherwise the
				// exception's own message. The other handlers follow the same pattern.
				rtnResult = "数据保存到接收失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
			}
		}

		return rtnResult;
	}

	// 会签意见回写：写入意见队列
	private String handleOpinion(JSONObject json) throws Exception {
		// fdBizId is the detail record's primary key. When no detail matches, nothing happens and
		// success is returned. When a detail matches, it is set to status "6", and then an opinion
		// entry is queued unless an opinion already exists for this detail and deliver type.
		String rtnResult = "success";
		try {
			
			if (json.get("fdBizId") != null) {
				String fdBizId = json.getString("fdBizId");
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fdBizId);
				if (kmImissiveRegDetailList != null) {

					// The status is saved before the duplicate check, so a repeated opinion still
					// updates the status, though it adds no second queue entry.
					kmImissiveRegDetailList.setFdStatus("6");
					kmImissiveRegDetailListService.update(kmImissiveRegDetailList);

					String fdReqType = json.getString("fdReqType");
					String docSubject = json.getString("docSubject");
					String fdCenterCode = json.getString("fdCenterCode");
					String fdDeliverType = "";
					if (json.get("bizData") != null) {
						JSONObject fdBizData = JSONObject.fromObject(json.get("bizData"));
						// getString throws if bizData has no fdDeliverType. The outer catch turns
						// that into a failure message, even though the status above has already
						// been saved.
						fdDeliverType = fdBizData.getString("fdDeliverType");
					}
					
					//判断此意见是否已经存在
					List<KmImissiveReturnOpinion> opinionList = kmImissiveReturnOpinionService.findByDetailAndType(fdBizId, fdDeliverType);
					// The duplicate check matches on both fdBizId and fdDeliverType. With no
					// bizData, the type is "" and is matched as "".
					if (opinionList.size() > 0) {
						logger.warn("已存在fdBizId为" + fdBizId + "的意见数据");
					} else {
						try {
							// 会签
							KmImissiveOpinionInQu kmImissiveOpinionInQu = new KmImissiveOpinionInQu();
							kmImissiveOpinionInQu.setDocCreateTime(new Date());
							kmImissiveOpinionInQu.setFdBizId(fdBizId);
							kmImissiveOpinionInQu.setFdReqType(fdReqType);
							kmImissiveOpinionInQu.setFdDeliverType(fdDeliverType);			
							kmImissiveOpinionInQu.setDocSubject(docSubject);
							kmImissiveOpinionInQu.setFdCenterCode(fdCenterCode);
							kmImissiveOpinionInQu.setFdErrorTimes(0);				
							kmImissiveOpinionInQu.setFdStatus("-1");
							// The queue service is fetched from Spring by bean name at call time,
							// not injected like the fields above.
							IKmImissiveOpinionInQuService kmImissiveOpinionInQuService = (IKmImissiveOpinionInQuService) SpringBeanUtil.getBean("kmImissiveOpinionInQuService");
							kmImissiveOpinionInQuService.add(kmImissiveOpinionInQu);
							
						} catch (Exception e) {
							e.printStackTrace();
							// Only a failure to add the entry lands here; the status change above
							// stays.
							rtnResult = "意见队列保存失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
						}
					}
				}
			} else {
				rtnResult = "意见回写失败，fdBizId不能为空";
			}

		} catch (Exception e) {
			e.printStackTrace();
			rtnResult = "意见回写失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}
		
		return rtnResult;
	}

	private String handleUrgeSign(JSONObject json) throws Exception {
		// An urge is added only when the outer record exists, has an fdOrg, and its status is
		// neither "2" nor "3". Every other case returns success without doing anything.
		String result = "success";
		try {
			String fdBizId = json.getString("fdBizId");
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = kmImissiveRegDetailListOuterService.findByBizId(fdBizId);
			if(kmImissiveRegDetailListOuter != null) {
				if(kmImissiveRegDetailListOuter.getFdOrg() != null) {
					if(!"2".equals(kmImissiveRegDetailListOuter.getFdStatus()) && !"3".equals(kmImissiveRegDetailListOuter.getFdStatus())) {
						kmImissiveRegDetailListOuterService.addSendUrge(kmImissiveRegDetailListOuter);
					}	
				} 
			}
		} catch (Exception e) {
			// Unlike most handlers, this catch prints no stack trace, so the returned message is
			// the only trace of the failure.
			result = "催办签收失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}

		return result;
	}

	private String handleCancel(JSONObject json) throws Exception {
		// For an outer record, the pending to-do entries keyed by "outReceiveFromSend" plus the
		// unit id are cleared first, and then the status is set to "5". If there is no outer
		// record, the cancel applies to the receiving queue entry instead.
		String result = "success";
		try {
			String fdBizId = json.getString("fdBizId");
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = kmImissiveRegDetailListOuterService.findByBizId(fdBizId);
			if(kmImissiveRegDetailListOuter != null) {
				ISysNotifyMainCoreService sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
				// A null fdUnit makes this line throw before the status change. The catch then
				// returns a failure message, and the record stays unchanged.
				sysNotifyMainCoreService.getTodoProvider().clearTodoPersons(kmImissiveRegDetailListOuter, "outReceiveFromSend" + kmImissiveRegDetailListOuter.getFdUnit().getFdId(), null, null);
				kmImissiveRegDetailListOuter.setFdStatus("5");
				kmImissiveRegDetailListOuterService.update(kmImissiveRegDetailListOuter);
			}else {
				//如果没有kmImissiveRegDetailListOuter就在接收队列里找
				KmImissiveRegDetailListQu kmImissiveRegDetailListQu = kmImissiveRegDetailListQuService.findByBizId(fdBizId);
				if(kmImissiveRegDetailListQu != null) {
					//状态为"1"的不取消
					if(!"1".equals(kmImissiveRegDetailListQu.getFdStatus())) {
						kmImissiveRegDetailListQu.setFdStatus("2");
						kmImissiveRegDetailListQuService.update(kmImissiveRegDetailListQu);	
					}
				}
			}
		} catch (Exception e) {
			result = "取消失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}

		return result;
	}

	private String handleSign(JSONObject json) throws Exception {
		// Sign sets status "2" and copies fdSignType and fdReceiveId from bizData, storing "" for
		// any that is absent. Without bizData, both fields keep their old values.
		String result = "success";
		try {

			if (json.get("fdBizId") != null) {
				String fdBizId = json.getString("fdBizId");
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fdBizId);
				if (kmImissiveRegDetailList != null) {
					kmImissiveRegDetailList.setFdStatus("2");
					if (json.get("bizData") != null) {
						JSONObject fdBizData = JSONObject.fromObject(json.get("bizData"));
						kmImissiveRegDetailList.setFdSignType(fdBizData.get("fdSignType") != null ? fdBizData.getString("fdSignType") : "");
						kmImissiveRegDetailList.setFdReceiveId(fdBizData.get("fdReceiveId") != null ? fdBizData.getString("fdReceiveId") : "");
					}
					kmImissiveRegDetailListService.update(kmImissiveRegDetailList);					
				}
			} else {
				result = "签收失败，fdBizId不能为空";
			}

		} catch (Exception e) {
			result = "签收失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}

		return result;
	}

	private String handleSignOnly(JSONObject json) throws Exception {
		// Sets the same status "2" as handleSign but reads no bizData, so the sign type and
		// receive id are left untouched.
		String result = "success";
		try {

			if (json.get("fdBizId") != null) {
				String fdBizId = json.getString("fdBizId");
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fdBizId);
				if (kmImissiveRegDetailList != null) {
					kmImissiveRegDetailList.setFdStatus("2");
					kmImissiveRegDetailListService.update(kmImissiveRegDetailList);				
				}
			} else {
				result = "直接签收失败，fdBizId不能为空";
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "直接签收失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}

		return result;
	}

	private String handleReturn(JSONObject json) throws Exception {
		// Return sets status "3", saves it, and then records a return opinion. Failures in the
		// opinion and follow-up steps are only printed by the inner catch, so the result stays
		// success even if the opinion was not saved.
		String result = "success";

		try {

			if (json.get("fdBizId") != null) {
				String fdBizId = json.getString("fdBizId");
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fdBizId);
				if (kmImissiveRegDetailList != null) {
					kmImissiveRegDetailList.setFdStatus("3");
					kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
					try {
						KmImissiveReturnOpinion returnOpinion = new KmImissiveReturnOpinion();
						returnOpinion.setFdDetailId(fdBizId);
						returnOpinion.setFdUnit(kmImissiveRegDetailList.getFdUnit());
						// A detail with no fdReg throws here. The inner catch swallows it after
						// the status change has already been saved.
						returnOpinion.setFdRegType(kmImissiveRegDetailList.getFdReg().getFdRegType());
						if (json.get("bizData") != null) {
							JSONObject fdBizData = JSONObject.fromObject(json.get("bizData"));
							String fdDeliverType = fdBizData.get("fdDeliverType") != null ? fdBizData.getString("fdDeliverType") : "";
							returnOpinion.setFdDeliverType(fdDeliverType);
							returnOpinion.setDocContent(fdBizData.get("fdDesc") != null ? fdBizData.getString("fdDesc") : "");
     					}
						// The deliver type copied to the opinion is read from bizData. The check
						// below reads it from the registration instead.
						kmImissiveReturnOpinionService.addOpinion(returnOpinion);
						// When the registration's deliver type is "3" and it has a send main,
						// ended signatures are counted through getSignEndCount. updateAwakeSign
						// runs once that count reaches the send main's sign unit count: with a
						// sign unit count of 3, a count of 3 or more triggers it and 2 does not.
						if ("3".equals(kmImissiveRegDetailList.getFdReg().getFdDeliverType())) {
							KmImissiveSendMain sendMain = kmImissiveRegDetailList.getFdReg().getFdSendMain();
							if (sendMain != null) {
								IKmImissiveSendMainService kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
								int inCount = kmImissiveRegDetailListService.getSignEndCount(sendMain.getFdId(), "1", "3");
								if (inCount >= sendMain.getSignUnitCount()) {
									kmImissiveSendMainService.updateAwakeSign(sendMain);																	
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				result = "退回失败，fdBizId不能为空";
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "退回失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}

		return result;
	}

	private String handleReturnDoc(JSONObject json) throws Exception {
		// ReturnDoc follows the same steps as handleReturn, with status "4" in place of "3". It
		// also stores fdImissiveId from bizData on the opinion, using "" when absent.
		String result = "success";

		try {

			if (json.get("fdBizId") != null) {
				String fdBizId = json.getString("fdBizId");
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fdBizId);
				if (kmImissiveRegDetailList != null) {
					kmImissiveRegDetailList.setFdStatus("4");
					kmImissiveRegDetailListService.update(kmImissiveRegDetailList);

					try {
						KmImissiveReturnOpinion returnOpinion = new KmImissiveReturnOpinion();
						returnOpinion.setFdDetailId(fdBizId);
						returnOpinion.setFdUnit(kmImissiveRegDetailList.getFdUnit());
						returnOpinion.setFdRegType(kmImissiveRegDetailList.getFdReg().getFdRegType());
						if (json.get("bizData") != null) {
							JSONObject fdBizData = JSONObject.fromObject(json.get("bizData"));
							String fdDeliverType = fdBizData.get("fdDeliverType") != null ? fdBizData.getString("fdDeliverType") : "";
							returnOpinion.setFdDeliverType(fdDeliverType);
							returnOpinion.setDocContent(fdBizData.get("fdDesc") != null ? fdBizData.getString("fdDesc") : "");
							// This is the only field that differs from the opinion built in
							// handleReturn.
							returnOpinion.setFdImissiveId(fdBizData.get("fdImissiveId") != null ? fdBizData.getString("fdImissiveId") : "");
     					}
						kmImissiveReturnOpinionService.addOpinion(returnOpinion);
						if ("3".equals(kmImissiveRegDetailList.getFdReg().getFdDeliverType())) {
							KmImissiveSendMain sendMain = kmImissiveRegDetailList.getFdReg().getFdSendMain();
							if (sendMain != null) {
								IKmImissiveSendMainService kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
								// Uses the same count and threshold as handleReturn, so a returned
								// document and a returned item advance the send main the same way.
								int inCount = kmImissiveRegDetailListService.getSignEndCount(sendMain.getFdId(), "1", "3");
								if (inCount >= sendMain.getSignUnitCount()) {
									kmImissiveSendMainService.updateAwakeSign(sendMain);																	
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				result = "退文失败，fdBizId不能为空";
			}

		} catch (Exception e) {
			result = "催办签收失败，错误信息:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		}

		return result;
	}
}
