package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendDRForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignRelation;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplate;
import com.selnotix.kmss.km.imissive.restservice.KmImissiveSendToDecThread;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.ThreadPoolManager;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

/**
 * Service for send documents: distributing, reporting and countersigning each create a
 * registration record, one detail record per target unit, and notifications or queue entries for
 * those units.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveSendMainService, ApplicationListener,
		IFileDataService, IArchFileDataService, IArchAutoFileDataService {

	private IKmImissiveRegService kmImissiveRegService;
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;

	/**
	 * deliverType "1" is distribution and "2" is reporting. Any other value is still registered,
	 * but neither the distributer nor the reporter fields are set below.
	 */
	@Override
	public void updateDeliver(String deliverType,
			KmImissiveSendDRForm kmImissiveSendDRForm,
			HttpServletRequest request) throws Exception {
		// 内部单位和外部单位分开
		List<KmImissiveUnit> fdMissiveMainto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveMaintoG = new ArrayList<KmImissiveUnitCategory>();
		List<KmImissiveUnit> fdMissiveCopyto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveCopytoG = new ArrayList<KmImissiveUnitCategory>();
		List<KmImissiveUnit> fdMissiveReportto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnitCategory> fdMissiveReporttoG = new ArrayList<KmImissiveUnitCategory>();
		List<KmImissiveUnit> fdMainExtto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> fdCopyExtto = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> fdReportExtto = new ArrayList<KmImissiveUnit>();

		String fdId = kmImissiveSendDRForm.getFdMainId();
		String fdNotifyType = kmImissiveSendDRForm.getFdNotifyType();
		String fdMaintoIds = kmImissiveSendDRForm.getFdMissiveMaintoIds();
		String fdCopytoIds = kmImissiveSendDRForm.getFdMissiveCopytoIds();
		String fdReporttoIds = kmImissiveSendDRForm.getFdMissiveReporttoIds();
		String fdMaintoGIds = kmImissiveSendDRForm.getFdMissiveMaintoGroupIds();
		String fdCopytoGIds = kmImissiveSendDRForm.getFdMissiveCopytoGroupIds();
		String fdReporttoGIds = kmImissiveSendDRForm
				.getFdMissiveReporttoGroupIds();
		String fdMaintoUnitGIds = kmImissiveSendDRForm
				.getFdMaintoUnitGroupIds();
		String fdCopytoUnitGIds = kmImissiveSendDRForm
				.getFdCopytoUnitGroupIds();
		String fdReporttoUnitGIds = kmImissiveSendDRForm
				.getFdReporttoUnitGroupIds();
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(
				fdId);
		// Both reader lists are read before any registration step runs and are assigned back to
		// the document further down, according to deliverType.
		List authDistributeReader = kmImissiveSendMain
				.getAuthDistributeReader();
		List authReportReader = kmImissiveSendMain.getAuthReportReader();
		// create reg main
		KmImissiveReg kmImissiveReg = new KmImissiveReg();
		// 传阅意见
		String opinion = kmImissiveSendDRForm.getFdReadOpinion();
		// A blank opinion or flag is stored as "0", so the registration never holds an empty value
		// for these three fields.
		if (StringUtil.isNotNull(opinion)) {
			kmImissiveReg.setFdReadReviewOpinion(opinion);
		} else {
			kmImissiveReg.setFdReadReviewOpinion("0");
		}

		String sendOpinion = kmImissiveSendDRForm.getFdDeliverOpinion();
		if (StringUtil.isNotNull(sendOpinion)) {
			kmImissiveReg.setFdReadSendOpinion(sendOpinion);
		} else {
			kmImissiveReg.setFdReadSendOpinion("0");
		}

		String attAuthFlag = kmImissiveSendDRForm.getFdAttAuthFlag();
		if (StringUtil.isNotNull(attAuthFlag)) {
			kmImissiveReg.setFdAttAuthFlag(attAuthFlag);
		} else {
			kmImissiveReg.setFdAttAuthFlag("0");
		}

		String fdAttStr = request.getParameter("fdAttStr");
		JSONArray json = JSONArray.fromObject(
				kmImissiveReg.getFdAttStr());
		if (json.size() > 0) {
			kmImissiveReg.setFdAttStr(fdAttStr);
		}

		String fdAuditNoteStr = request.getParameter("fdAuditNoteStr");
		JSONArray auditNoteJson = JSONArray.fromObject(
				kmImissiveReg.getFdAuditNoteIds());
		if (auditNoteJson.size() > 0) {
			kmImissiveReg.setFdAuditNoteIds(fdAuditNoteStr);
		}

		kmImissiveReg.setFdName(kmImissiveSendMain.getDocSubject());
		kmImissiveReg.setFdNo(kmImissiveSendMain.getFdDocNum());
		kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveSendMain));
		kmImissiveReg.setDocCreator(UserUtil.getUser());
		kmImissiveReg.setDocCreateTime(new Date());
		kmImissiveReg.setFdDeliverType(deliverType);
		kmImissiveReg.setFdSendMain(kmImissiveSendMain);
		// Reg type "1" marks a registration that comes from a send document. Reg type "2" would
		// read the receiving unit from a receive document instead.
		kmImissiveReg.setFdRegType("1");
		 //备注描述
		String fdDesc = request.getParameter("fdDesc");
		if (StringUtil.isNotNull(fdDesc)) {
			kmImissiveReg.setFdDesc(fdDesc);
		}
		// 从母公文获取附件信息
		addRegAtt(kmImissiveSendMain, kmImissiveReg,
				kmImissiveSendDRForm.getFdContentType(), fdAttStr, false);
		// 附件权限
		setAttAuth(kmImissiveSendMain, kmImissiveReg);
		kmImissiveRegService.add(kmImissiveReg);
		// 如果开启日志
		if (UserOperHelper.allowLogOper("updateDeliver", "*")) {
			// The log event type follows deliverType: "2" logs a report and every other value logs
			// a distribution.
			if ("2".equals(deliverType)) {
				UserOperHelper.setEventType(ResourceUtil.getString(
						"km-imissive:kmImissiveSendDR.logOper.updateReport"));
			} else {
				UserOperHelper.setEventType(ResourceUtil.getString(
						"km-imissive:kmImissiveSendDR.logOper.updateDistribute"));
			}
			UserOperHelper.setModelNameAndModelDesc(getModelName());
			UserOperContentHelper.putAdd(kmImissiveReg,
					new String[] { "fdReadReviewOpinion",
							"fdReadReviewOpinion", "fdAttAuthFlag", "fdName",
							"fdNo", "docCreator", "fdDeliverType", "fdSendMain",
							"fdRegType", "fdDesc" });
		}
		List<KmImissiveUnit> mainUnitList = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> copyUnitList = new ArrayList<KmImissiveUnit>();
		List<KmImissiveUnit> reportUnitList = new ArrayList<KmImissiveUnit>();

		JSONArray unitArr = new JSONArray();
		JSONArray unitArrInner = new JSONArray();
		UserAuthInfo userAuthInfo = UserUtil.getKMSSUser().getUserAuthInfo();
		// 根据分类 获取UNIT
		if (StringUtil.isNotNull(fdMaintoGIds)) {
			addReg4Cate(fdMaintoGIds, fdMissiveMaintoG, mainUnitList,
					fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdCopytoGIds)) {
			addReg4Cate(fdCopytoGIds, fdMissiveCopytoG, copyUnitList,
					fdNotifyType, deliverType, userAuthInfo);
		}
		if (StringUtil.isNotNull(fdReporttoGIds)) {
			addReg4Cate(fdReporttoGIds, fdMissiveReporttoG, reportUnitList,
					fdNotifyType, deliverType, userAuthInfo);
		}
		// 根据单位组为单位拓展发送单位
		if (StringUtil.isNotNull(fdMaintoUnitGIds)) {
			List<KmImissiveUnit> mGroupUnits = expandGroup2Units(fdMaintoUnitGIds,
					deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(mGroupUnits, mainUnitList);
		}
		if (StringUtil.isNotNull(fdCopytoUnitGIds)) {
			List<KmImissiveUnit> cGroupUnits = expandGroup2Units(fdCopytoUnitGIds,
					deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(cGroupUnits, copyUnitList);
		}
		if (StringUtil.isNotNull(fdReporttoUnitGIds)) {
			List<KmImissiveUnit> rGroupUnits = expandGroup2Units(fdReporttoUnitGIds,
					deliverType, userAuthInfo);
			ArrayUtil.concatTwoList(rGroupUnits, reportUnitList);
		} 
		// When fdPrescription is "1", every unit goes through addReg and is collected only into
		// unitArr. Otherwise addRegInner also fills unitArrInner, which has its own queue entry
		// and worker below.
		if ("1".equals(kmImissiveSendDRForm.getFdPrescription())) {
			// 主送单位添加&发送通知
			// 主送单位添加reg detail
			this.addReg(kmImissiveReg, fdMaintoIds, fdMissiveMainto, mainUnitList,
					fdNotifyType, "main", deliverType, unitArr);
			// 抄送单位添加reg detail
			this.addReg(kmImissiveReg, fdCopytoIds, fdMissiveCopyto, copyUnitList,
					fdNotifyType, "copy", deliverType, unitArr);
			// 呈报单位添加reg detail
			this.addReg(kmImissiveReg, fdReporttoIds, fdMissiveReportto,
					reportUnitList, fdNotifyType, "report", deliverType, unitArr);

		} else {
			// 外部单位添加reg detail
			// 主送单位添加&发送通知
			// 主送单位添加reg detail
			this.addRegInner(kmImissiveReg, fdMaintoIds, fdMissiveMainto,
					mainUnitList, fdNotifyType, "main", deliverType, unitArr,
					unitArrInner);
			// 抄送单位添加reg detail
			this.addRegInner(kmImissiveReg, fdCopytoIds, fdMissiveCopyto, copyUnitList,
					fdNotifyType, "copy", deliverType, unitArr, unitArrInner);
			// 呈报单位添加reg detail
			this.addRegInner(kmImissiveReg, fdReporttoIds, fdMissiveReportto,
					reportUnitList, fdNotifyType, "report", deliverType, unitArr,
					unitArrInner);
		}

		if ("1".equals(deliverType)) {
			kmImissiveSendMain.setFdDistributer(UserUtil.getUser());
			kmImissiveSendMain.setFdDistributeTime(new Date());
			kmImissiveSendMain.setAuthDistributeReader(authDistributeReader);
		}
		if ("2".equals(deliverType)) {
			kmImissiveSendMain.setFdReporter(UserUtil.getUser());
			kmImissiveSendMain.setFdReportTime(new Date());
			kmImissiveSendMain.setAuthReportReader(authReportReader);

		}
		// The document is saved before its registration to-dos are cancelled. Queue entries are
		// created only after that.
		super.update(kmImissiveSendMain);
		// 取消登记的待办
		cancelTodo(kmImissiveSendMain);

		if ("1".equals(kmImissiveSendDRForm.getFdPrescription())) {
			// 消息队列
			if (!unitArr.isEmpty() && unitArr.size() > 0) {
				this.addRegQu(kmImissiveReg, unitArr, "1");
			}
		} else {
			if (!unitArrInner.isEmpty() && unitArrInner.size() > 0) {
				// The inner units are queued with flag "0". The returned queue id is handed to the
				// worker so that the background send can refer to that entry.
				String reqQuId = this.addRegQu(kmImissiveReg, unitArrInner, "0");
				// The pool is started before the task is submitted. The task runs asynchronously,
				// so this method returns without waiting for the send.
				ThreadPoolManager thread = ThreadPoolManager.getInstance();
				thread.start();
				Runnable runnable = new KmImissiveSendToDecThread(unitArrInner,
						reqQuId);
				thread.submit(runnable);
			}
			if (!unitArr.isEmpty() && unitArr.size() > 0) {
				this.addRegQu(kmImissiveReg, unitArr, "1");
			}
		}
	}

	@Override
	public void addSign(KmImissiveSendMain kmImissiveSendMain,
			KmImissiveSignRelation signRela) throws Exception {
		JSONArray unitArr = new JSONArray();
		// create reg main
		KmImissiveReg kmImissiveReg = new KmImissiveReg();

		kmImissiveReg.setFdName(kmImissiveSendMain.getDocSubject());
		kmImissiveReg.setFdNo(kmImissiveSendMain.getFdDocNum());
		kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveSendMain));
		kmImissiveReg.setDocCreator(kmImissiveSendMain.getDocCreator());
		kmImissiveReg.setDocCreateTime(new Date());
		kmImissiveReg.setFdRegType("1");
		kmImissiveReg.setFdDeliverType("3");
		kmImissiveReg.setFdSendMain(kmImissiveSendMain);

		// 从母公文获取附件信息
		addRegAtt(kmImissiveSendMain, kmImissiveReg, "", "", true);

		kmImissiveRegService.add(kmImissiveReg);

		List<KmImissiveUnit> signToUnti = kmImissiveSendMain
				.getFdCounterSignDept();
		String notifyType = this.getNotifyType();
		if (StringUtil.isNull(notifyType)) {
			notifyType = "todo";
		}
		List authSignReaders = kmImissiveSendMain.getAuthSignReader();
		KmImissiveRegDetailList regDetailObj = null;

		// Every countersign unit gets a saved detail record first, including units that are
		// skipped below. The detail id is needed as fdBizId for external units.
		for (KmImissiveUnit kmImissiveUnit : signToUnti) {
			// 添加登记detail
			regDetailObj = this.creatRegDetail(kmImissiveReg, kmImissiveUnit, "");
			kmImissiveRegDetailListService.add(regDetailObj);
			// 性质为0的单位不发送
			if (kmImissiveUnit.getFdNature() != null && kmImissiveUnit.getFdNature() == 0) {
				continue;
			}
			// Units with nature 2 are not notified directly. They are collected as JSON entries,
			// with fdType always "main", and are queued once after the loop.
			if (kmImissiveUnit.getFdNature() != null && kmImissiveUnit.getFdNature() == 2) {
				// 处理外部单位一个单位一个单位发送
				JSONObject unitObj = new JSONObject();
				unitObj.put("fdCode", kmImissiveUnit.getFdCode());
				unitObj.put("fdName", kmImissiveUnit.getFdName());
				unitObj.put("fdDesc", kmImissiveUnit.getFdContent());
				unitObj.put("fdBizId", regDetailObj.getFdId());
				unitObj.put("fdType", "main");
				unitObj.put("fdCenterCode", kmImissiveUnit.getFdCenterCode());
				unitObj.put("fdAbsoluteCode",
						kmImissiveUnit.getFdAbsoluteCode());
				unitArr.add(unitObj);
				continue;
			}

			// 发送通知
			// 设置授权信息
			KmImissiveUnit fromUnit = null;
			// addSign always sets reg type "1", so here the source unit always comes from the send
			// document's sendto unit.
			if ("2".equals(kmImissiveReg.getFdRegType())) {
				fromUnit = kmImissiveReg.getFdReceiveMain().getFdReceiveUnit();
			} else {
				fromUnit = kmImissiveReg.getFdSendMain().getFdSendtoUnit();
			}
			// The secretaries linking the source unit and the target unit are added to the sign
			// readers before the notification goes out.
			ArrayUtil.concatTwoList(SysUnitUtil.getUnitSecretary(fromUnit,
					kmImissiveUnit), authSignReaders);
			this.send(kmImissiveUnit, notifyType, "", "3", null, regDetailObj);

		}

		// The accumulated sign readers are written back to the document, and the document is
		// updated before the sign relation is saved. External units are queued last with flag "1".
		kmImissiveSendMain.setAuthSignReader(authSignReaders);
		super.update(kmImissiveSendMain);
		this.getBaseDao().getHibernateTemplate().save(signRela);
		if (!unitArr.isEmpty() && unitArr.size() > 0) {
			this.addRegQu(kmImissiveReg, unitArr, "1");
		}
	}

	/**
	 * 将附件克隆到收文文档下
	 *
	 */
	public void setModelAtt(KmImissiveReceiveMain kmImissiveReceiveMain, List atts,
			String settingKey) throws Exception {
		// Each attachment in the list is passed through clone, and the result is rebound to the
		// receive document under settingKey. A null list throws here.
		Iterator iter = atts.iterator();
		while (iter.hasNext()) {
			SysAttMain sysAttMain = ((SysAttMain) iter.next());
			sysAttMain = clone(sysAttMain);
			sysAttMain.setFdModelId(kmImissiveReceiveMain.getFdId());
			sysAttMain.setFdModelName(KmImissiveReceiveMain.class.getName());
			sysAttMain.setFdKey(settingKey);
			this.getSysAttMainService().update(sysAttMain);
		}
	}

	/**
	 * 根据模版获取文档分类
	 */
	protected String getCategoryPath(KmImissiveTemplate fdTemplate) {
		// Builds the category path from the root down. For example, parents "A" above "B" above
		// category "C" give "A/B/C". A null template gives "". A category with no parent gives
		// just its own name.
		String templatePath = "";
		if (fdTemplate != null) {
			SysCategoryMain sysCategoryMain = fdTemplate
					.getDocCategory();
			SysCategoryBaseModel sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryMain
					.getFdParent();
			if (sysCategoryBaseModel != null) {
				do {
					// Each parent is prepended, so walking upward still leaves the root first in
					// the path.
					templatePath = new StringBuilder()
							.append(sysCategoryBaseModel.getFdName())
							.append("/").append(templatePath).toString();
					sysCategoryBaseModel = (SysCategoryBaseModel) sysCategoryBaseModel.getFdParent();
				} while (sysCategoryBaseModel != null);
				templatePath = new StringBuilder().append(templatePath)
						.append(sysCategoryMain.getFdName()).toString();
			} else {
				templatePath = sysCategoryMain.getFdName();
			}
		}
		return templatePath;
	}

}
