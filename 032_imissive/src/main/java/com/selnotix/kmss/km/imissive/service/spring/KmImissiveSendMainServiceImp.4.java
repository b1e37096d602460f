package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.converter.cache.CallNumberCache;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberLock;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.synchro.KmImissiveWpsThread;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import net.sf.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Service for outgoing documents. While saving, add and update reserve the document number in two
 * ways: through a CallNumberCache entry keyed "<number>_gwSend", and through a component lock on
 * the document.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveSendMainService, ApplicationListener,
		IFileDataService, IArchFileDataService, IArchAutoFileDataService {

	private ThreadPoolTaskExecutor wpsThreadPool;

	/**
	 * 流程化编号生成流水号更新
	 */
	protected ISysNumberFlowService sysNumberFlowService;

	private static final Logger logger = LoggerFactory
			.getLogger(KmImissiveSendMainServiceImp.class);

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) modelObj;
		KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(
				kmImissiveSendMain.getFdId());
		String rtnVal = "";
		String numberVal = "";
		try {
			// 新增时，检查唯一性
			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())
					&& !checkUniqueNum(kmImissiveSendMain.getFdId(),
							kmImissiveSendMain.getFdTemplate().getFdId(),
							kmImissiveSendMain.getFdDocNum())) {
				throw new Exception("编号已被占用");
			}

			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())) {
				// The suffix keeps these keys apart from other keys in the same cache. For
				// example, number "A-12" becomes "A-12_gwSend".
				numberVal = kmImissiveSendMain.getFdDocNum() + "_gwSend";
				// If an entry already exists, another save is holding this number, so this one
				// fails. The finally block removes the entry, so it lasts only for this call.
				String fdModelId = CallNumberCache.getInstance().get(numberVal);
				if (StringUtil.isNotNull(fdModelId)) {
					logger.error("编号已被占用_send_add");
					throw new RuntimeException("编号已被占用");
				} else {
					CallNumberCache.getInstance().put(numberVal,
							kmImissiveSendMain.getFdId());
				}
				// 锁文档
				getComponentLockService().tryLock(kmImissiveNumberLock,
						kmImissiveSendMain.getFdDocNum());
			}
			// 获取流程化编号的流水号并更新
			String fdDocNum = kmImissiveSendMain.getFdDocNum();
			String fdFlowNo = kmImissiveSendMain.getFdFlowNo();
			String fdNoRule = kmImissiveSendMain.getFdNoRule();
			String fdNumberMainId = kmImissiveSendMain.getFdNumberMainId();
			if (StringUtil.isNotNull(fdDocNum)
					&& StringUtil.isNotNull(fdFlowNo)
					&& StringUtil.isNotNull(fdNoRule)
					&& StringUtil.isNotNull(fdNumberMainId)) {
				ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
						.getBean("sysNumberMainFlowService");
				SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService
						.findByPrimaryKey(fdNumberMainId,
								SysNumberMainFlow.class, true);
				String fdYearNo = kmImissiveSendMain.getFdYearNo();
				Calendar cal = Calendar.getInstance();
				int nowYear = cal.get(Calendar.YEAR);
				// The flow counter only moves forward. With a stored 7 and fdFlowNo "9", it
				// becomes 9. With fdFlowNo "5" or "7", it stays 7. A non-numeric fdFlowNo or
				// fdYearNo throws NumberFormatException, which lands in the catch below.
				if (sysNumberMainFlow != null && sysNumberMainFlow
						.getFdFlowNum() != Integer.parseInt(fdFlowNo)) {
					// A document dated in another year never changes the counter. A blank year
					// counts as the current year.
					if (StringUtil.isNull(fdYearNo) || (Integer
							.parseInt(fdYearNo) == nowYear)) {
						if (sysNumberMainFlow.getFdFlowNum() < Integer
								.parseInt(fdFlowNo)) {
							int number = Integer.parseInt(fdFlowNo);
							sysNumberMainFlowService
									.updateFlowNo(sysNumberMainFlow, number);
						}
					}
				}
			}
			if (kmImissiveSendMain.getFdDrafter() == null) {
				kmImissiveSendMain.setFdDrafter(UserUtil.getUser());
			}
			if (kmImissiveSendMain.getFdDraftTime() == null) {
				kmImissiveSendMain.setFdDraftTime(new Date());
			}

			// 发文发布时间（大写）
			if (kmImissiveSendMain.getDocPublishTime() != null) {
				Date date = kmImissiveSendMain.getDocPublishTime();
				String publishTimeUpper = DateUtil.convertDateToString(date,
						"date", null);
				String publishTimeNum = DateUtil.convertDateToString(date,
						"date", null);
				// Both strings start as the same formatted date. Only a "zh" locale turns them
				// into two different Chinese forms. Any other locale stores the same plain date in
				// both fields.
				if ("zh".equals(
						UserUtil.getKMSSUser().getLocale().getLanguage())) {
					publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
					publishTimeNum = ImissiveUtil.transferDateToChinese(
							publishTimeNum);
				}
				kmImissiveSendMain.setDocPublishTimeUpper(publishTimeUpper);
				kmImissiveSendMain.setDocPublishTimeNum(publishTimeNum);
			}

			String fdFolwId = kmImissiveSendMain.getFdTemplate()
					.getFdFlowId();
			if (StringUtil.isNotNull(fdFolwId)) {
				// 生成流程编号
				String fdDocFlow = sysNumberFlowService
						.generateFlowNumberByType(kmImissiveSendMain,
								fdFolwId, true);
				kmImissiveSendMain.setFdDocFlow(fdDocFlow);
			}

			// 公文单位唯一标识
			try {
				String fdIdentification = ImissiveUtil
						.generateUniqueIdentification(kmImissiveSendMain);
				if (StringUtil.isNotNull(fdIdentification)) {
					kmImissiveSendMain.setFdIdentification(fdIdentification);
				}
			} catch (Exception e) {
				logger.error("add_generateUniqueIdentification() error:{}", e);
			}

			rtnVal = super.add(kmImissiveSendMain);
			// The lock is released right after persisting, so it covers only the save itself.
			getComponentLockService().unLock(kmImissiveNumberLock);

			// 草稿不同起草环节
			String docStatus = kmImissiveSendMain.getDocStatus();
			if (!"10".equals(docStatus)) {
				// 添加起草的附件 正文和附件/主内容附件状态轨迹
				addAtt(kmImissiveSendMain, "originalAtt", "0",
						ResourceUtil.getString(
								"kmImissiveAttTrack.fdNodeName.satrt",
								"km-imissive"));
			}

			// 摘要的新增，即为发起
			String fdModelId = kmImissiveSendMain.getFdModelId();
			String fdModelName = kmImissiveSendMain.getFdModelName();
			if (StringUtil.isNotNull(fdModelId)
					&& StringUtil.isNotNull(fdModelName)
					&& "com.selnotix.kmss.km.imeeting.model.KmImeetingMain"
							.equals(fdModelName)) {
				IMeetingTopicProvider provider = KmImissiveExtPluginUtil
						.getTopicProviderByKey("gkp");
				// Both calls set the flag for this document. Only the last argument differs: true
				// for a non-draft, false for status "10".
				if (!"10".equals(docStatus)) {
					provider.updateMeetingSymmaryFlag(fdModelId,
							"com.selnotix.kmss.km.imeeting.model.KmImeetingMain",
							kmImissiveSendMain.getFdId(), true, true);
				} else {
					provider.updateMeetingSymmaryFlag(fdModelId,
							"com.selnotix.kmss.km.imeeting.model.KmImeetingMain",
							kmImissiveSendMain.getFdId(), true, false);
				}
			}
		} catch (Exception e) {
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
			logger.error("编号或已被占用！");
			logger.error("add error:{}", e);
			throw e;
		} finally {
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
		}
		return rtnVal;
	}

    @Override
    public void addWpsBookMarks(String fdModelId, String fdModelName,
            String type, String fdAttId) throws Exception {
        // The context is created here without an incoming request. Its getRequest() is what gets
        // passed on to getXformBookMarks.
        RequestContext requestContext = new RequestContext();
        KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(
                fdModelId, KmImissiveSendMain.class, true);
        KmImissiveSendMainForm kmImissiveSendMainForm = new KmImissiveSendMainForm();
        kmImissiveSendMainForm = (KmImissiveSendMainForm) convertModelToForm(
                kmImissiveSendMainForm, kmImissiveSendMain, requestContext);

        // 获得系统书签, 构建书签
        JSONObject baseBookMarks = getbaseBookMarks(kmImissiveSendMainForm);
        com.alibaba.fastjson.JSONObject xformBookMarks = getXformBookMarks(
                kmImissiveSendMain, kmImissiveSendMainForm,
                requestContext.getRequest());
        JSONObject bookMarks = ImissiveUtil.combineJson(baseBookMarks,
                xformBookMarks);
        String contentKey = "";
        // fdNeedContent "1" selects the "editonline" attachment key. Any other value, including
        // null, selects "mainonline".
        if ("1".equals(kmImissiveSendMain.getFdNeedContent())) {
            contentKey = "editonline";
        } else {
            contentKey = "mainonline";
        }
        // 如果是发起则修改文件名称
        if ("addIn".equals(type)) {
            List atts = getSysAttMainService().findByModelKey(
                    KmImissiveSendMain.class.getName(),
                    kmImissiveSendMain.getFdId(), contentKey);
            if (atts != null && atts.size() > 0) {
                SysAttMain sysAttMain = (SysAttMain) atts.get(0);
                if ("addIn".equals(type) && "editonline".equals(contentKey)) {
                    String fileName = sysAttMain.getFdFileName();
                    String suffix = fileName
                            .substring(fileName.lastIndexOf(".") + 1);
                    sysAttMain.setFdFileName(
                            kmImissiveSendMain.getDocSubject() + "." + suffix);
                    getSysAttMainService().update(sysAttMain);
                }
            }
            return;
        }
        addWpsBookMarks(kmImissiveSendMain, contentKey, bookMarks, type,
                fdAttId);
    }

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// The number fields come from request parameters, not the form. The counter is touched
		// only when the submitted number differs from the stored one.
		String fdDocNum = requestContext.getParameter("fdDocNum");
		String fdFlowNo = requestContext.getParameter("fdFlowNo");
		String fdNoRule = requestContext.getParameter("fdNoRule");
		String fdNumberMainId = requestContext.getParameter("fdNumberMainId");
		KmImissiveSendMainForm kmImissiveSendMainForm = (KmImissiveSendMainForm) form;
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(
				kmImissiveSendMainForm.getFdId(), KmImissiveSendMain.class,
				true);
		String fdDocNum_old = kmImissiveSendMain.getFdDocNum();
		if (StringUtil.isNotNull(fdDocNum)
				&& !fdDocNum.equals(fdDocNum_old)
				&& StringUtil.isNotNull(fdFlowNo)
				&& StringUtil.isNotNull(fdNoRule)
				&& StringUtil.isNotNull(fdNumberMainId)) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
					.getBean("sysNumberMainFlowService");
			SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService
					.findByPrimaryKey(fdNumberMainId,
							SysNumberMainFlow.class, true);
			String fdYearNo = kmImissiveSendMain.getFdYearNo();
			Calendar cal = Calendar.getInstance();
			int nowYear = cal.get(Calendar.YEAR);
			if (sysNumberMainFlow != null && sysNumberMainFlow
					.getFdFlowNum() != Integer.parseInt(fdFlowNo)) {
				if (StringUtil.isNull(fdYearNo)
						|| (Integer
								.parseInt(fdYearNo) == nowYear)) {
					if (sysNumberMainFlow.getFdFlowNum() < Integer
							.parseInt(fdFlowNo)) {
						int number = Integer.parseInt(fdFlowNo);
						sysNumberMainFlowService
								.updateFlowNo(sysNumberMainFlow, number);
					}
				}
			}
		}

		String fdModelName = kmImissiveSendMain.getFdModelName();
		String fdCurModelId = kmImissiveSendMainForm.getFdModelId();
		String fdOldModelId = kmImissiveSendMain.getFdModelId();
		// 关联会议，更新摘要信息
		if (StringUtil.isNotNull(fdOldModelId)
				&& StringUtil.isNotNull(fdCurModelId)) {
			// When the link moves to another meeting, the flag is cleared on the old meeting and
			// set on the new one. No document id is passed in either call.
			if ("com.selnotix.kmss.km.imeeting.model.KmImeetingMain"
					.equals(fdModelName)) {
				if (!fdCurModelId.equals(fdOldModelId)) {
					IMeetingTopicProvider provider = KmImissiveExtPluginUtil
							.getTopicProviderByKey("gkp");
					provider
							.updateMeetingSymmaryFlag(fdOldModelId,
									"com.selnotix.kmss.km.imeeting.model.KmImeetingMain",
									null, false, false);
					provider
							.updateMeetingSymmaryFlag(fdCurModelId,
									"com.selnotix.kmss.km.imeeting.model.KmImeetingMain",
									null, true, false);
				}
			}
		}
		// The WPS thread is queued only after the form has been saved. It runs asynchronously on
		// wpsThreadPool, so its failures do not reach this caller.
		super.update(form, requestContext);
		KmImissiveWpsThread thread = new KmImissiveWpsThread(
				kmImissiveSendMainForm.getFdId(), getModelName(),
				kmImissiveSendMainForm.getDocSubject());
		wpsThreadPool.execute(thread);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) modelObj;
		KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(
				kmImissiveSendMain.getFdId());
		String numberVal = "";
		try {
			
			// 修改时，检查唯一性
			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())
					&& !checkUniqueNum(kmImissiveSendMain.getFdId(),
							kmImissiveSendMain.getFdTemplate().getFdId(),
							kmImissiveSendMain.getFdDocNum())) {
				throw new Exception("编号已被占用");
			}
			
			if (StringUtil.isNotNull(kmImissiveSendMain.getFdDocNum())) {
				numberVal = kmImissiveSendMain.getFdDocNum() + "_gwSend";
				String fdModelId = CallNumberCache.getInstance().get(numberVal);
				if (StringUtil.isNotNull(fdModelId)) {
					logger.error("编号已被占用_send_update");
					throw new Exception("编号已被占用");
				} else {
					CallNumberCache.getInstance().put(numberVal,
							kmImissiveSendMain.getFdId());
				}

				// 锁文档
				getComponentLockService().tryLock(kmImissiveNumberLock,
						kmImissiveSendMain.getFdDocNum());
			}
			// The alteror and alter time are overwritten on every update.
			kmImissiveSendMain.setDocAlteror(UserUtil.getUser());
			kmImissiveSendMain.setDocAlterTime(new Date());

			// 发文发布时间（大写）
			if (kmImissiveSendMain.getDocPublishTime() != null) {
				Date date = kmImissiveSendMain.getDocPublishTime();
				String publishTimeUpper = DateUtil.convertDateToString(date,
						"date", null);
				String publishTimeNum = DateUtil.convertDateToString(date,
						"date", null);
				if ("zh".equals(
						UserUtil.getKMSSUser().getLocale().getLanguage())) {
					publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
					publishTimeNum = ImissiveUtil.transferDateToChinese(
							publishTimeNum);
				}
				kmImissiveSendMain.setDocPublishTimeUpper(publishTimeUpper);
				kmImissiveSendMain.setDocPublishTimeNum(publishTimeNum);
			}

			// 公文单位唯一标识
			try {
				String fdIdentification = ImissiveUtil
						.generateUniqueIdentification(kmImissiveSendMain);
				if (StringUtil.isNotNull(fdIdentification)) {
					kmImissiveSendMain.setFdIdentification(fdIdentification);
				}
			} catch (Exception e) {
				// A failure here is printed and ignored, and the update continues.
				e.printStackTrace();
			}
			super.update(kmImissiveSendMain);
			getComponentLockService().unLock(kmImissiveNumberLock);

			// 监督的修改为非监督，则删除监督项
			if (!kmImissiveSendMain.getFdIsSupervised()) {
				ISuperviseProvider provider = KmImissiveExtPluginUtil
						.getSuperviseProviderByKey("gkp");
				if (provider != null) {
					provider.deleteSupervise(kmImissiveSendMain.getFdId(),
							KmImissiveSendMain.class.getName());
				}
			}
			// 草稿不同起草环节
			String docStatus = kmImissiveSendMain.getDocStatus();
			if (!"10".equals(docStatus)) {
				// 添加起草的附件 正文和附件/主内容附件状态轨迹
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock("kmImissiveAttTrack.fdMainId=:fdMainId and kmImissiveAttTrack.fileType=:fileType");
				hql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
				hql.setParameter("fileType", "0");
				KmImissiveAttTrack kmImissiveAttTrack = (KmImissiveAttTrack) getKmImissiveAttTrackService()
						.findFirstOne(hql);
				// 判断未起草即添加状态和附件
				if (kmImissiveAttTrack == null) {
					addAtt(kmImissiveSendMain, "originalAtt", "0",
							ResourceUtil.getString(
									"kmImissiveAttTrack.fdNodeName.satrt",
									"km-imissive"));
				}
			}

			// 修改权限
			HQLInfo attTrackHql = new HQLInfo();
			attTrackHql.setWhereBlock("kmImissiveAttTrack.fdMainId=:fdMainId");
			attTrackHql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
			List<KmImissiveAttTrack> attTracklist = getKmImissiveAttTrackService()
					.findList(attTrackHql);
			// Every track of the document has its permissions recomputed against the document just
			// saved, and is then persisted.
			if (attTracklist.size() > 0) {
				for (KmImissiveAttTrack kmImissiveAttTrack : attTracklist) {
					getKmImissiveAttTrackService().setAttTrackAuth(
							kmImissiveAttTrack, kmImissiveSendMain);
					getKmImissiveAttTrackService().update(kmImissiveAttTrack);
				}
			}
		} catch (Exception e) {
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
			logger.error("编号或已被占用！");
			logger.error("update error:{}", e);
			throw e;
		} finally {
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
		}
	}

}
