package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveXformDataService;
import com.selnotix.kmss.km.imissive.synchro.KmImissiveWpsThread;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.Unmarshaller;
import net.sf.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Service for outgoing documents. It adds attachment bookmark replacement on save and sign-back
 * for registered incoming details to the shared main-document logic.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveSendMainService, ApplicationListener, IFileDataService, IArchFileDataService,
		IArchAutoFileDataService {
	/**
	 * Runs the WPS bookmark tasks queued by add. Each task gets the document id, model name,
	 * subject and the attachment id when there is one.
	 */
	private ThreadPoolTaskExecutor wpsThreadPool;
	protected IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;

	private static final Logger logger = LoggerFactory.getLogger(KmImissiveSendMainServiceImp.class);

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		KmImissiveSendMainForm kmImissiveSendMainForm = (KmImissiveSendMainForm) form;
		String fdId = super.add(form, requestContext);
		// Flush so the rows written by super.add are in the database before the attachment query
		// below runs.
		getBaseDao().getHibernateTemplate().flush();
		String contentKey;
		// A form value of "1" selects the "editonline" attachment key. Any other value, including
		// null, selects "mainonline".
		if ("1".equals(kmImissiveSendMainForm.getFdNeedContent())) {
			contentKey = "editonline";
		} else {
			contentKey = "mainonline";
		}
		// Final so the lambda below can capture it. Only the first attachment is ever used.
		final List atts = getSysAttMainService().findByModelKey(KmImissiveSendMain.class.getName(),
				kmImissiveSendMainForm.getFdId(), contentKey);
		if (logger.isDebugEnabled()) {
			logger.debug("start_KmImissiveSendMainServiceImp-add=======:" + atts.size());
		}
		if (atts.size() > 0) {
			SysAttMain sysAttMain = (SysAttMain) atts.get(0);
			String attId = sysAttMain.getFdId();
			if (logger.isDebugEnabled()) {
				logger.debug("start_KmImissiveSendMainServiceImp-add-attId=======:" + attId);
				logger.debug(
						"start_KmImissiveSendMainServiceImp-add-modelid=======:" + ((SysAttMain) atts.get(0)).getFdModelId());
				logger.debug("start_KmImissiveSendMainServiceImp-add-modelname=======:"
						+ ((SysAttMain) atts.get(0)).getFdModelName());
				logger.debug("start_KmImissiveSendMainServiceImp-add-fdID=======:" + fdId);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("是否书签替换？" + ImissiveUtil.judgeCloudOrOaassist());// 判断是否开启书签替换
		}
		if (ImissiveUtil.judgeCloudOrOaassist()) {// 书签替换
			if (logger.isDebugEnabled()) {
				logger.debug("书签替换");
			}
			// The task is submitted from a separate thread, so add returns without waiting for the
			// submission to the pool. The task receives only ids and strings, not the entity or
			// the form.
			new Thread(() -> {
				KmImissiveWpsThread thread = null;
				if (atts.size() > 0) {
					thread = new KmImissiveWpsThread(kmImissiveSendMainForm.getFdId(), getModelName(),
							kmImissiveSendMainForm.getDocSubject(), ((SysAttMain) atts.get(0)).getFdId());
				} else {
					// With no attachment, a task is still queued, just without an attachment id.
					logger.error("附件不存在！！！");
					thread = new KmImissiveWpsThread(kmImissiveSendMainForm.getFdId(), getModelName(),
							kmImissiveSendMainForm.getDocSubject());
				}
				wpsThreadPool.execute(thread);
			}).start();

		}
		if (atts.size() > 0) {
			SysAttMain sysAttMain = (SysAttMain) atts.get(0);
			String attId = sysAttMain.getFdId();
			if (logger.isDebugEnabled()) {
				logger.debug("end_KmImissiveSendMainServiceImp-add-attId=======:" + attId);
				logger.debug(
						"end_KmImissiveSendMainServiceImp-add-modelid=======:" + ((SysAttMain) atts.get(0)).getFdModelId());
				logger.debug("end_KmImissiveSendMainServiceImp-add-modelname=======:"
						+ ((SysAttMain) atts.get(0)).getFdModelName());
				logger.debug("end_KmImissiveSendMainServiceImp-add-fdID=======:" + fdId);
			}
		}
		return fdId;
	}

	@Override
	public void addSend(IExtendForm form, RequestContext requestContext) throws Exception {
		KmImissiveSendMainForm kmImissiveSendMainForm = (KmImissiveSendMainForm) form;
		// Documents from outside are created only after the remote centre accepts the sign.
		// Without a detail id, the document is saved with no sign callback.
		if ("1".equals(kmImissiveSendMainForm.getFdIsFromOut())) {
			if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDetailId())) {
				KmImissiveSendMain kmImissiveSendMain = this.findByRegDetailId(kmImissiveSendMainForm.getFdDetailId());
				// Defaults to the form id when no document exists yet for this detail. It is sent
				// to the remote centre as the receive id.
				String sendid="";
				if (kmImissiveSendMain==null) {
					sendid = kmImissiveSendMainForm.getFdId();
				} else {
					sendid = kmImissiveSendMain.getFdId();
				}
				KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
						.findByPrimaryKey(kmImissiveSendMainForm.getFdDetailId());

				List<SysUnitDataCenter> centers = this.getSysUnitDataCenterService().findAll();
				KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailListOuter.getFdUnit();
				String fdCenterCode = kmImissiveUnit.getFdCenterCode();
				// Only centres whose app key equals the unit's centre code and whose type is "0"
				// are contacted. Any data type other than "json" or "xml" leaves the result empty.
				if (centers != null && centers.size() > 0) {
					for (SysUnitDataCenter sysUnitDataCenter : centers) {
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						if(fdAppKey.equals(fdCenterCode)) {
							String fdType = sysUnitDataCenter.getFdType();
							if ("0".equals(fdType)) {
								String fdDataType = sysUnitDataCenter.getFdDataType();
								JSONObject resultJson = new JSONObject();
								if ("json".equals(fdDataType)) {
									String result = sendSignByReqType(kmImissiveRegDetailListOuter, "Sign",sendid,
											sysUnitDataCenter);
									// A null or empty reply leaves resultJson empty. In that case
									// nothing is saved and no exception is thrown.
									if(StringUtil.isNotNull(result)) {
										resultJson = JSONObject.fromObject(result);
									}
								} else if ("xml".equals(fdDataType)) {
									String result = sendSignXmlByReqType(kmImissiveRegDetailListOuter, "Sign",sendid, sysUnitDataCenter);
									if(StringUtil.isNotNull(result)) {
										Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
										DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
										resultJson = JAXBUtil.parserResult(dataResult);
									}
								}
								if(!resultJson.isEmpty()) {
									// Status must be the string "0". Any other value, including a
									// missing one, throws with the reply's "msg" field, so no
									// document is created and the detail is left as it was.
									if ("0".equals(resultJson.get("status"))) {
										if (kmImissiveSendMain==null) {
											// Calling this.add rather than super.add also runs the
											// bookmark replacement and returns the id the detail
											// is linked to.
											sendid = this.add(form, requestContext);
										}else {
											sendid = kmImissiveSendMain.getFdId();
										}
										
										kmImissiveRegDetailListOuter.setFdStatus("2");
										kmImissiveRegDetailListOuter.setFdSignType("1");
										kmImissiveRegDetailListOuter.setFdSigner(UserUtil.getUser());
										kmImissiveRegDetailListOuter.setFdSignTime(new Date());
										kmImissiveRegDetailListOuter.setFdReceiveId(sendid);
										kmImissiveRegDetailListOuterService.update(kmImissiveRegDetailListOuter);
										kmImissiveRegDetailListOuterService.deleteTodo(kmImissiveRegDetailListOuter);
										
									} else {
										throw new Exception((String) resultJson.get("msg"));
									}

								}
							}

						}
						
					}
				}
			}else {
				super.add(form, requestContext);
			}
		} else {
			// Saved first, so the new id exists before the detail is linked to it.
			String sendid = super.add(form, requestContext);
			if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDetailId())) {
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(kmImissiveSendMainForm.getFdDetailId());
				kmImissiveRegDetailList.setFdStatus("2");
				kmImissiveRegDetailList.setFdSignType("1");
				kmImissiveRegDetailList.setFdSigner(UserUtil.getUser());
				kmImissiveRegDetailList.setFdSignTime(new Date());
				kmImissiveRegDetailList.setFdReceiveId(sendid);
				kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
				kmImissiveRegDetailListService.deleteTodo(kmImissiveRegDetailList);
			}
			
		}
		
	}

	/**
	 * Looks up the xform data service by bean name on every call and returns its JSON unchanged.
	 */
	public com.alibaba.fastjson.JSONObject getXformBookMarks(KmImissiveSendMain kmImissiveSendMain,
			IExtendForm mainForm, HttpServletRequest request) {
		IKmImissiveXformDataService kmImissiveXformDataService = ((IKmImissiveXformDataService) SpringBeanUtil
				.getBean("kmImissiveXformDataService"));
		com.alibaba.fastjson.JSONObject json = kmImissiveXformDataService.getXformData(kmImissiveSendMain, mainForm,
				request);
		return json;
	}

	@Override
	public JSONObject getbaseBookMarks(KmImissiveSendMainForm kmImissiveSendMainForm) {
		JSONObject json = new JSONObject();
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getDocSubject())) {
			// The emptiness check is on getDocSubject, but the value written comes from
			// getDocSubjectBak.
			json.put("docsubject", kmImissiveSendMainForm.getDocSubjectBak());
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDocTypeStr())) {
			json.put("doctype", kmImissiveSendMainForm.getFdDocTypeStr());
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdSendtoUnitName())) {
			String unitName = kmImissiveSendMainForm.getFdSendtoUnitName();
			// When the joint flag is "2", the other sending units are appended after a ";". That
			// separator is kept as is, unlike the name lists further down.
			if ("2".equals(kmImissiveSendMainForm.getFdIsJoint())) {
				unitName = unitName + ";" + kmImissiveSendMainForm.getFdOtherSendUnitNames();
			}
			json.put("sendunit", unitName);// 发文单位
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDocNum())) {
			json.put("docnum", kmImissiveSendMainForm.getFdDocNum());// 发文字号
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdIdentification())) {
			json.put("identification", kmImissiveSendMainForm.getFdIdentification());// 打印标识
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDocFlow())) {
			json.put("docflow", kmImissiveSendMainForm.getFdDocFlow());// 文件呈批流程
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdCheckerName())) {
			json.put("checker", kmImissiveSendMainForm.getFdCheckerName());// 校对人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdEmergencyGradeStr())) {
			json.put("emergency", kmImissiveSendMainForm.getFdEmergencyGradeStr());// 紧急程度
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdSecretGradeStr())) {
			json.put("secretgrade", kmImissiveSendMainForm.getFdSecretGradeStr());// 密级程度
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdSignatureName())) {
			json.put("signature", kmImissiveSendMainForm.getFdSignatureName());// 签发人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDraftUnitName())) {
			json.put("draftunit", kmImissiveSendMainForm.getFdDraftUnitName());// 拟稿单位名称
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDraftDeptName())) {
			json.put("draftdept", kmImissiveSendMainForm.getFdDraftDeptName());// 拟稿部门名称
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDrafterName())) {
			json.put("drafter", kmImissiveSendMainForm.getFdDrafterName());// 拟稿人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDraftTime())) {
			json.put("drafttime", kmImissiveSendMainForm.getFdDraftTime());// 拟稿时间
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdDeadTime())) {
			json.put("deadtime", kmImissiveSendMainForm.getFdDeadTime());// 有效期限
		}

		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintUnitName())) {
			json.put("printunit", kmImissiveSendMainForm.getFdPrintUnitName());// 印发单位名称
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintTime())) {
			// "printtimen" holds the plain print time and "printtime" holds the numeric form. The
			// names differ from the getters.
			json.put("printtimen", kmImissiveSendMainForm.getFdPrintTime());// 印发日期_年
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintTimeNum())) {
			json.put("printtime", kmImissiveSendMainForm.getFdPrintTimeNum());// 印发日期_数字
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintTimeUpper())) {
			json.put("printtimecn", kmImissiveSendMainForm.getFdPrintTimeUpper());// 印发日期_中文
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdLevel())) {
			json.put("level", kmImissiveSendMainForm.getFdLevel());// 密集字段
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdVersion())) {
			json.put("version", kmImissiveSendMainForm.getFdVersion());// 版次
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdSecretYear())) {
			json.put("secretyear", kmImissiveSendMainForm.getFdSecretYear());// 密集字段_解密年限
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdContent())) {
			json.put("content", kmImissiveSendMainForm.getFdContent());// 内容
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getDocPublishTimeUpper())) {
			json.put("signdatecn", kmImissiveSendMainForm.getDocPublishTimeUpper());// 签发时间（中）
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getDocPublishTimeNum())) {
			json.put("signdate", kmImissiveSendMainForm.getDocPublishTimeNum());// 签发时间（数字）
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getDocPublishTime())) {
			// Same pattern as the print dates: "signdaten" holds the plain publish time.
			json.put("signdaten", kmImissiveSendMainForm.getDocPublishTime());// 签发时间（年）
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintNum())) {
			json.put("printnum", kmImissiveSendMainForm.getFdPrintNum());// 印数
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdPrintPageNum())) {
			json.put("printpagenum", kmImissiveSendMainForm.getFdPrintPageNum());// 印页数
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdCopytoNames())) {
			String copyToNames = kmImissiveSendMainForm.getFdCopytoNames();
			if (StringUtil.isNotNull(copyToNames)) {
				// Separators are shown as the Chinese enumeration comma, e.g. "A;B" becomes "A、B".
				copyToNames = copyToNames.replaceAll(";", "、");
			}
			json.put("copytounit", copyToNames);// 抄送单位
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdMaintoNames())) {
			String mainToNames = kmImissiveSendMainForm.getFdMaintoNames();
			if (StringUtil.isNotNull(mainToNames)) {
				mainToNames = mainToNames.replaceAll(";", "、");
			}
			json.put("maintounit", mainToNames);// 主送单位
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReporttoNames())) {
			String reportToNames = kmImissiveSendMainForm.getFdReporttoNames();
			if (StringUtil.isNotNull(reportToNames)) {
				reportToNames = reportToNames.replaceAll(";", "、");
			}
			json.put("reporttounit", reportToNames);// 上报单位
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdMissiveMpersonNames())) {
			String mPersonNames = kmImissiveSendMainForm.getFdMissiveMpersonNames();
			if (StringUtil.isNotNull(mPersonNames)) {
				mPersonNames = mPersonNames.replaceAll(";", "、");
			}
			json.put("maintoperson", mPersonNames);// 主送个人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdMissiveCpersonNames())) {
			String cPersonNames = kmImissiveSendMainForm.getFdMissiveCpersonNames();
			if (StringUtil.isNotNull(cPersonNames)) {
				cPersonNames = cPersonNames.replaceAll(";", "、");
			}
			json.put("copytoperson", cPersonNames);// 抄送个人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdMissiveRpersonNames())) {
			String rPersonNames = kmImissiveSendMainForm.getFdMissiveRpersonNames();
			if (StringUtil.isNotNull(rPersonNames)) {
				rPersonNames = rPersonNames.replaceAll(";", "、");
			}
			json.put("reporttoperson", rPersonNames);// 上报个人
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveOne())) {
			json.put("reserveone", kmImissiveSendMainForm.getFdReserveOne());// 预留1
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveTwo())) {
			json.put("reservetwo", kmImissiveSendMainForm.getFdReserveTwo());// 预留2
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveThree())) {
			json.put("reservethree", kmImissiveSendMainForm.getFdReserveThree());// 预留3
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveFour())) {
			json.put("reservefour", kmImissiveSendMainForm.getFdReserveFour());// 预留4
		}
		if (StringUtil.isNotNull(kmImissiveSendMainForm.getFdReserveFive())) {
			json.put("reservefive", kmImissiveSendMainForm.getFdReserveFive());// 预留5
		}
		// Every value becomes a string with single and double quotes turned into numeric entities,
		// e.g. O'Neil becomes O&#039;Neil. Only existing keys are overwritten, so the key set
		// being iterated does not change.
		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = json.get(key).toString();
			json.put(key, value.replaceAll("'", "&#039;").replaceAll("\"", "&#034;"));
		}
		return json;
	}

}
