package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveConvertService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.synchro.KmImissiveWpsThread;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowRefuse;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import net.sf.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Receive-document service. It reacts to workflow events on receive documents, assigns receive
 * numbers, sends circulation notices and keeps the WPS document and bookmarks in step.
 */
public class KmImissiveReceiveMainServiceImp extends KmImissiveMainServiceImp implements IKmImissiveReceiveMainService, ApplicationListener,IFileDataService,IArchFileDataService,IArchAutoFileDataService  {
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveReceiveMainServiceImp.class);
	
	private ThreadPoolTaskExecutor wpsThreadPool;

	//送文登记单据
	protected IKmImissiveRegDetailListService kmImissiveRegDetailListService;

	private IKmImissiveNumberService kmImissiveNumberService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null)
			return;
		Object obj = event.getSource();
		if (!(obj instanceof KmImissiveReceiveMain))
			return;
		if (event instanceof Event_SysFlowFinish 
				|| event instanceof Event_SysFlowDiscard) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) obj;
			
			//发布时间
			if (kmImissiveReceiveMain.getDocPublishTime() == null) {
				kmImissiveReceiveMain.setDocPublishTime(new Date());
			}
			// Only finish forces status "30". A discard runs the numbering and notice steps only
			// if the document is already at "30".
			if (event instanceof Event_SysFlowFinish 
					&& (!kmImissiveReceiveMain.getDocStatus().equals("30"))) {
				kmImissiveReceiveMain.setDocStatus("30");
			}
			// Every failure below, including the RuntimeException from generateUniqueNum, is
			// logged here and does not reach the event publisher.
			try {
				if (kmImissiveReceiveMain.getDocStatus().equals("30")) {
					// 流水号码
					if (StringUtil.isNull(kmImissiveReceiveMain.getFdReceiveNum())) {
						SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp)((ISysNumberMainMappService) SpringBeanUtil.getBean("sysNumberMainMappService"))
							.getSysNumberMainMapp(KmImissiveReceiveMain.class.getName() , kmImissiveReceiveMain.getFdTemplate().getFdId());
						String tempNumFromDb = "";
						String virtualNumber = "";
						// A mapping of type "3" skips the temporary number lookup.
						if (sysNumberMainMapp != null && !"3".equals(sysNumberMainMapp.getFdType())) {
							// 获取临时号
							tempNumFromDb = kmImissiveNumberService.getTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), kmImissiveReceiveMain);
						}
						// When there is no mapping but fdNumberMainId is set, this block is still
						// entered. tempNumFromDb stays empty then, so the number comes from
						// generateUniqueNum.
						if ((sysNumberMainMapp != null && !"3".equals(sysNumberMainMapp.getFdType())) ||
								StringUtil.isNotNull(kmImissiveReceiveMain.getFdNumberMainId())) {
							if (StringUtil.isNotNull(tempNumFromDb)) {
								// A stored temporary number is split on "#": element 1 is the flow
								// number and element 2 the number main id. For example, with rule
								// "R-@flow@" and element 1 "12", the receive number is "R-12".
								virtualNumber = generateVirtualNumByNumberId(kmImissiveReceiveMain, sysNumberMainMapp.getFdNumber().getFdId());
								String[] docArr = tempNumFromDb.split("#");
								kmImissiveReceiveMain.setFdNoRule(virtualNumber);
								kmImissiveReceiveMain.setFdFlowNo(docArr[1]);
								kmImissiveReceiveMain.setFdReceiveNum(virtualNumber.replace("@flow@", docArr[1]));
								kmImissiveReceiveMain.setFdNumberMainId(docArr[2]);
								// The temporary number is removed once consumed, so it cannot be
								// handed out a second time.
								kmImissiveNumberService.deleteTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), tempNumFromDb);
							} else {
								// The result uses the layout "rule#flow#mainId". An empty result
								// leaves all number fields unset.
								String docNum = generateUniqueNum(kmImissiveReceiveMain);
								if (StringUtil.isNotNull(docNum)) {
									String[] docArr = docNum.split("#");
									kmImissiveReceiveMain.setFdNoRule(docArr[0]);
									kmImissiveReceiveMain.setFdFlowNo(docArr[1]);
									kmImissiveReceiveMain.setFdReceiveNum(docArr[0].replace("@flow@", docArr[1]));
									kmImissiveReceiveMain.setFdNumberMainId(docArr[2]);
								}
							}
						}
					}
					// 送阅单：有处理结果时生成反馈意见，否则通知单位秘书
					if("4".equals(kmImissiveReceiveMain.getFdDeliverType())) {
						if(StringUtil.isNotNull(kmImissiveReceiveMain.getFdHandleResult())) {
							// fdIsAdvice is set before the opinion is added, so a later event on
							// the same document does not add a second opinion.
							if(!kmImissiveReceiveMain.getFdIsAdvice()) {
								kmImissiveReceiveMain.setFdIsAdvice(true);
								this.addAdviceOpinion(kmImissiveReceiveMain);
							}
						} else {
							kmImissiveReceiveMain.setFdIsAdvice(false);
							//更新通知
							this.updateNotifyAdvice(kmImissiveReceiveMain);
						}
					}

					// Topic progress is updated only on finish, and fdIsTopiced is saved only when
					// a "gkp" provider exists.
					if (event instanceof Event_SysFlowFinish) {
						//更新会议议题进度
						IMeetingTopicProvider provider = KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
						if(provider != null ) {
							provider.updateTopicProcess(kmImissiveReceiveMain.getFdId(), getModelName());
							kmImissiveReceiveMain.setFdIsTopiced(true);
							getBaseDao().update(kmImissiveReceiveMain);
						}
					}
					// 更新电子文档
					KmImissiveWpsThread thread = new KmImissiveWpsThread(kmImissiveReceiveMain.getFdId(),getModelName(), kmImissiveReceiveMain.getDocSubject());
					//将任务交给wps线程池
					wpsThreadPool.execute(thread);

					//外部传阅收文通知回复意见
					if(kmImissiveReceiveMain.getFdIsFromOut()&& "3".equals(kmImissiveReceiveMain.getFdDeliverType())) {
						this.updateNotifyOpinion(kmImissiveReceiveMain);
					}

				}
				// A discard removes the topic whatever the document status.
				if (event instanceof Event_SysFlowDiscard) {
					deleteTopic(kmImissiveReceiveMain);
				}
			} catch (Exception e) {
				logger.error("公文处理发布时间是出错",  e);
			}
		}else if (event instanceof Event_SysFlowRefuse) {
			try {
			   KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) obj;
			   // On refuse, the keys of all sign attachments are updated in one call, and the
			   // convert show flag is reset.
			   List<SysAttMain> imissiveSignAtts = super.getImissiveSignAtts(kmImissiveReceiveMain);
			   if(imissiveSignAtts.size() > 0) {
					 ArrayList<String> fdIds=new ArrayList<>();
					 for (SysAttMain sysAttMain : imissiveSignAtts) {
					     String fdId = sysAttMain.getFdId();
					     fdIds.add(fdId);
					}
				    super.updateAttsKey(fdIds);
			   }
			   //更新转化文档的显示标记
			   IKmImissiveConvertService kmImissiveConvertService=(IKmImissiveConvertService) SpringBeanUtil.getBean("kmImissiveConvertService");
			   kmImissiveConvertService.updateConvertShowFlag(KmImissiveReceiveMain.class.getName(), kmImissiveReceiveMain.getFdId(), "", null);
			} catch (Exception e) {
				logger.error("收文处理驳回事件时出错",  e);
			}
		
		}
	}

	/**
	 * 转阅单发送修改传阅意见通知
	 * 
	 * @param kmImissiveReceiveMain
	 * @throws Exception
	 */
	private void updateNotifyAdvice(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
		//单位秘书
		KmImissiveUnit kmImissiveUnit = kmImissiveReceiveMain.getFdReceiveUnit();
		List orgList = new ArrayList();
		ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(kmImissiveReceiveMain.getFdSendtoUnit(),kmImissiveUnit), orgList);
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMain.advice.opinion");
		// 推送待办
		notifyContext.setKey("adviceOpinion");
		notifyContext.setNotifyType("todo");
		notifyContext.setFlag(2);
		List<SysOrgElement> targets = new ArrayList();
		targets.addAll(orgList);
		notifyContext.setNotifyTarget(targets);// 接收通知的人员集合
		HashMap<String, Object> replaceMap = new HashMap<String, Object>();
		replaceMap.put("subject",kmImissiveReceiveMain.getDocSubject());
		sysNotifyMainCoreService.send(kmImissiveReceiveMain, notifyContext, replaceMap);
	}

	/**
	 * 为转阅单增加反馈意见
	 * 
	 * @param kmImissiveReceiveMain
	 * @throws Exception
	 */
	private void addAdviceOpinion(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
		// The opinion is created only if the register detail exists. The send-main check at the
		// end runs either way.
		KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList)kmImissiveRegDetailListService.findByPrimaryKey(kmImissiveReceiveMain.getFdDetailId(),
										KmImissiveRegDetailList.class,true);
		if(kmImissiveRegDetailList != null) {
			KmImissiveReturnOpinion kro = new KmImissiveReturnOpinion();
			kro.setFdDetailId(kmImissiveReceiveMain.getFdDetailId());
			kro.setFdUnit(kmImissiveRegDetailList.getFdUnit());
			kro.setFdRegType(kmImissiveRegDetailList.getFdReg().getFdRegType());
			// 传阅
			kro.setFdDeliverType("7");
			kro.setDocContent(kmImissiveReceiveMain.getFdHandleResult());
			getKmImissiveReturnOpinionService().getBaseDao().add(kro);
			List fdHandleResultAtts = getSysAttMainService().findByModelKey(
					KmImissiveReceiveMain.class.getName(),
					kmImissiveReceiveMain.getFdId(), "fdHandleResultAtt");
			if (fdHandleResultAtts.size() > 0) {
				Iterator iter = fdHandleResultAtts.iterator();
				while (iter.hasNext()) {
					// Each result attachment is cloned and rebound to the new opinion under key
					// "opinionAtt", so the receive document keeps its own copies.
					SysAttMain sysAttMain = ImissiveUtil.clone((SysAttMain) iter.next());
					sysAttMain.setFdModelId(kro.getFdId());
					sysAttMain
							.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion");
					sysAttMain.setFdKey("opinionAtt");
					getSysAttMainService().update(sysAttMain);
				}
			}
			//更新意见状态
			kmImissiveRegDetailList.setFdStatus("7");
			kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
		}
		KmImissiveSendMain sendMain = (KmImissiveSendMain)getKmImissiveSendMainService().findByPrimaryKey(
							kmImissiveReceiveMain.getFdMainId(), KmImissiveSendMain.class, true);
		// Once the count of finished advice reaches the number of main-to units, the send
		// document's advice is woken. With 3 main-to units this happens on the third.
		int inCount = kmImissiveRegDetailListService.getAdviceEndCount(sendMain.getFdId(), "1", "4");
		// 全部主送单位已处理完成时唤醒意见
		if(inCount >= sendMain.getFdMissiveMainto().size()) {
			this.getKmImissiveSendMainService().updateAwakeAdvice(sendMain);
		}
	}

	/**
	 * 外部传阅的收文，发送回复意见的待办通知
	 * 
	 * @param kmImissiveReceiveMain
	 * @throws Exception
	 */
	private void updateNotifyOpinion(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
		//单位秘书
		KmImissiveUnit kmImissiveUnit = kmImissiveReceiveMain.getFdReceiveUnit();
		List orgList = new ArrayList();
		ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(kmImissiveReceiveMain.getFdSendtoUnit(),kmImissiveUnit), orgList);
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMain.countersign.opinion");
		// 推送待办
		notifyContext.setKey("countersignOpinion");
		notifyContext.setNotifyType("todo");
		notifyContext.setFlag(2);
		List<SysOrgElement> targets = new ArrayList();
		targets.addAll(orgList);
		notifyContext.setNotifyTarget(targets);// 接收通知的人员集合
		HashMap<String, Object> replaceMap = new HashMap<String, Object>();
		replaceMap.put("subject",kmImissiveReceiveMain.getDocSubject());
		sysNotifyMainCoreService.send(kmImissiveReceiveMain, notifyContext, replaceMap);
	}
	
	/**
	 * 验证公文流水号的唯一性
	 * 
	 * @param fdId
	 *            文档ID
	 * @param docNum
	 *            公文编号
	 * @return 公文编号是否唯一
	 * @throws Exception
	 */
	@Override
	public Boolean checkUniqueNum(String fdId, String TempId, String docNum)
			throws Exception {
		// 验证，如果公文编号已存在则向前台返回相关信息
		// 单引号转义，防止拼接查询被注入
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain)this
				.findFirstOne(" kmImissiveReceiveMain.fdReceiveNum = '"
						+ (docNum == null ? null : docNum.replace("'", "''"))
						+ "' and kmImissiveReceiveMain.docStatus != '00' "
						+ "and kmImissiveReceiveMain.fdId <> '"
						+ (fdId == null ? null : fdId.replace("'", "''")) + "'", "");
		if (kmImissiveReceiveMain != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 生成唯一的公文编号
	 * 
	 * @param kmImissiveReceiveMain
	 * @return 公文编号
	 * @throws Exception
	 */
	private String generateUniqueNum(KmImissiveReceiveMain kmImissiveReceiveMain)
			throws Exception {
		String fdDocNum = "";
		String uniqueNum = "";
		uniqueNum = productNum(kmImissiveReceiveMain);
		fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		int i = 0;
		// At most 100 candidates are checked. A warning is logged from the second duplicate
		// onward, and after the hundredth a RuntimeException is thrown. The raw "rule#flow#mainId"
		// value is returned, but the formatted number is what gets checked.
		do {
			if (checkUniqueNum(kmImissiveReceiveMain.getFdId(),
					kmImissiveReceiveMain.getFdTemplate().getFdId(),
					fdDocNum)) {
				return uniqueNum;
			}
			if (++i > 1) {
				logger.warn("编号重复：number:"
						+ fdDocNum
						+ " mian:"
						+ kmImissiveReceiveMain.getFdId()
						+ " temp:"
						+ kmImissiveReceiveMain.getFdTemplate().getFdId());
			}
			uniqueNum = productNum(kmImissiveReceiveMain);
			fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		} while (i < 100);
		throw new RuntimeException();
	}

	/**
	 * 传阅单返回时发送通知
	 * 
	 * @param kmImissiveSendMain
	 * @throws Exception
	 */
	private void send(KmImissiveSendMain kmImissiveSendMain,
					String fdNotifyType) throws Exception {
		NotifyContext notifyContext = null;
		notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissiveSendMainReturn.notify");
		// 推送待办
		notifyContext.setNotifyType(fdNotifyType);
		notifyContext.setFlag(1);
		// The key holds the send document id, so each document gets its own notice. The only
		// target is the distributer.
		notifyContext.setKey("missiveSendReturn"+kmImissiveSendMain.getFdId());
		List targets = new ArrayList();
		targets.add(kmImissiveSendMain.getFdDistributer());
		notifyContext.setNotifyTarget(targets);// 接收通知的人员集合
		HashMap<String, String> replaceMap = new HashMap<String, String>();
		replaceMap.put("subject", kmImissiveSendMain.getDocSubject());
		sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext,
				replaceMap);
	}

	@Override
	public void update(IExtendForm form,RequestContext requestContext) throws Exception {
		String fdReceiveNum = requestContext.getParameter("fdReceiveNum");
		String fdFlowNo = requestContext.getParameter("fdFlowNo");
		String fdNoRule = requestContext.getParameter("fdNoRule");
		String fdNumberMainId = requestContext.getParameter("fdNumberMainId");
		KmImissiveReceiveMainForm kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm)form;
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain)findByPrimaryKey(kmImissiveReceiveMainForm.getFdId(),KmImissiveReceiveMain.class,true);
		// The stored number is read before super.update overwrites it.
		String fdReceiveNum_old = kmImissiveReceiveMain.getFdReceiveNum();
		// 公文编号可能已发生变化
		if(StringUtil.isNotNull(fdReceiveNum) && !fdReceiveNum.equals(fdReceiveNum_old)
				&& StringUtil.isNotNull(fdFlowNo) && StringUtil.isNotNull(fdNoRule) && StringUtil.isNotNull(fdNumberMainId)) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
			SysNumberMainFlow  sysNumberMainFlow= (SysNumberMainFlow)sysNumberMainFlowService.findByPrimaryKey(
					fdNumberMainId,SysNumberMainFlow.class,true);
			String fdYearNo = kmImissiveReceiveMain.getFdYearNo();
			// 自动同步流水号
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			// The stored flow number only moves forward, and only when the document's year is
			// empty or the current year. For example, stored 5 and requested 8 sets it to 8, while
			// requested 3 leaves it at 5. A non-numeric fdFlowNo or fdYearNo throws
			// NumberFormatException.
			if(sysNumberMainFlow != null
					&& sysNumberMainFlow.getFdFlowNum().intValue() != Integer.parseInt(fdFlowNo)
					&& (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear)
					&& sysNumberMainFlow.getFdFlowNum().intValue() < Integer.parseInt(fdFlowNo)) {
				int number = Integer.parseInt(fdFlowNo);
				sysNumberMainFlowService.updateFlowNo(sysNumberMainFlow, number);
			}
		}
		super.update(form, requestContext);
		// The saved changes are flushed before the WPS task is queued, since that task runs on
		// another thread.
		this.getBaseDao().getHibernateTemplate().flush();
		// 更新电子文档
		KmImissiveWpsThread thread = new KmImissiveWpsThread(kmImissiveReceiveMainForm.getFdId(),getModelName(), kmImissiveReceiveMainForm.getDocSubject());
		//将任务交给wps线程池
		wpsThreadPool.execute(thread);
	}

	@Override
	public void addWpsBookMarks(String fdModelId,String fdModelName,String type,String fdAttId) throws Exception {
		RequestContext requestContext = new RequestContext();
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) this
					.findByPrimaryKey(fdModelId,KmImissiveReceiveMain.class, true);

		KmImissiveReceiveMainForm kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm) convertModelToForm(
					null,kmImissiveReceiveMain, requestContext);

		JSONObject baseBookMarks = this.getbaseBookMarks(kmImissiveReceiveMainForm);
		// 获取自定义书签 扩展
		com.alibaba.fastjson.JSONObject xformBookMarks = this
					.getXformBookMarks(kmImissiveReceiveMain,kmImissiveReceiveMainForm, requestContext.getRequest());

		JSONObject bookMarks = ImissiveUtil.combineJson(baseBookMarks,xformBookMarks);
		// "1" in fdNeedContent selects the "editonline" attachment; any other value selects
		// "mainonline".
		String contentKey = "";
		// 按是否需要正文选择正文附件的key
		if("1".equals(kmImissiveReceiveMain.getFdNeedContent()))
			contentKey = "editonline";
		else
			contentKey = "mainonline";
		
		// "addIn" only renames the first content attachment and returns without writing bookmarks.
		if("addIn".equals(type)) {
			List atts = getSysAttMainService().findByModelKey(
							KmImissiveReceiveMain.class.getName(),
							kmImissiveReceiveMain.getFdId(), contentKey);
			if(atts != null && atts.size() > 0) {
				SysAttMain sysAttMain = (SysAttMain)atts.get(0);
				// 在线编辑正文按文档标题重命名
				if("addIn".equals(type) && "editonline".equals(contentKey)) {
					String fileName = sysAttMain.getFdFileName();
					// The suffix is the text after the last dot, so "a.docx" with title "T"
					// becomes "T.docx". A name without a dot keeps the whole name as its suffix.
					String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
					sysAttMain.setFdFileName(kmImissiveReceiveMain.getDocSubject() + "." + suffix);
					getSysAttMainService().update(sysAttMain);
				}
			}
			return;
		}

		this.addWpsBookMarks(kmImissiveReceiveMain, contentKey, bookMarks,type,fdAttId);
	}
	

}
