/*
 * Records receipt and reply opinions against registration detail rows and moves the linked detail,
 * receive main and send main records forward as opinions arrive. add filters by the opinion unit's
 * nature and hands off to addInner, which uses the deliver type to pick the sign-opinion, advice
 * or reply path. Each path sets a status code on the detail before or after persisting the opinion
 * through the base service. saveSignOpinion builds an opinion from a JSON request body, then
 * stores its attachments (inline base64 or by URL) and its audit notes under the new opinion id.
 * Query methods list opinions by detail id and deliver type, or by the detail ids of registrations
 * that belong to one main document.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveAuditNote;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAuditNoteService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.DownloadUtil;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

import sun.misc.BASE64Decoder;

/**
 * 回执意见主文档 服务器实现
 */
public class KmImissiveReturnOpinionServiceImp extends BaseServiceImp implements
		IKmImissiveReturnOpinionService {

	/**
	 * Setter-injected collaborators shared by the add paths and saveSignOpinion; they must be set
	 * before any of those methods run.
	 */
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	private IKmImissiveAuditNoteService kmImissiveAuditNoteService;
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	/**
	 * Cached after the first call to getSysUnitDataCenterUnitService; not set by any setter here.
	 */
	private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;
	/**
	 * Looked up from the Spring context on every call rather than held in a field, so each use
	 * fetches the bean again.
	 */
	public IKmImissiveReceiveMainService getKmImissiveReceiveMainService() {
		return (IKmImissiveReceiveMainService) SpringBeanUtil
				.getBean("kmImissiveReceiveMainService");
	}

	public IKmImissiveSendMainService getKmImissiveSendMainService() {
		return (IKmImissiveSendMainService) SpringBeanUtil
				.getBean("kmImissiveSendMainService");
	}

	public void setKmImissiveRegDetailListService(
			IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}

	public void setKmImissiveAuditNoteService(
			IKmImissiveAuditNoteService kmImissiveAuditNoteService) {
		this.kmImissiveAuditNoteService = kmImissiveAuditNoteService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	public ISysUnitDataCenterUnitService getSysUnitDataCenterUnitService() {
		// The bean is fetched only on first use and reused for later calls.
		if (sysUnitDataCenterUnitService == null) {
			sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService) SpringBeanUtil
					.getBean("sysUnitDataCenterUnitService");
		}
		return sysUnitDataCenterUnitService;

	}
	/**
	 * 收文处理意见添加内部方法
	 * @param kmImissiveReturnOpinion
	 * @param kmImissiveRegDetailList
	 * @throws Exception
	 */
	public String addAdviceInner(
			KmImissiveReturnOpinion kmImissiveReturnOpinion,
			KmImissiveRegDetailList kmImissiveRegDetailList) throws Exception {

			// Status "4" marks the detail as replied to; the receive main named by the detail's
			// fdReceiveId is then flagged as returned, so that id must name an existing record.
			kmImissiveRegDetailList.setFdStatus("4");
			kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
		
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService()
					.findByPrimaryKey(kmImissiveRegDetailList.getFdReceiveId());
			kmImissiveReceiveMain.setFdIsReturn(true);
			getKmImissiveReceiveMainService().update(kmImissiveReceiveMain);
		// The opinion is saved last through BaseServiceImp.add, which skips this class's
		// overridden add and its unit-nature filter.
		return super.add(kmImissiveReturnOpinion);

	}
	
	/*保存回复意见，登记明细状态置为4*/
	@Override
	public String addReturnDocInner(
			KmImissiveReturnOpinion kmImissiveReturnOpinion,
			KmImissiveRegDetailList kmImissiveRegDetailList) throws Exception {
			// Same steps as addAdviceInner; addInner picks this method when the detail already
			// carries a receive id.
			kmImissiveRegDetailList.setFdStatus("4");
			kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService()
					.findByPrimaryKey(kmImissiveRegDetailList.getFdReceiveId());
			kmImissiveReceiveMain.setFdIsReturn(true);
			getKmImissiveReceiveMainService().update(kmImissiveReceiveMain);
		return super.add(kmImissiveReturnOpinion);
	}

	/**
	 * 收文处理意见添加内部方法
	 * @param kmImissiveReturnOpinion
	 * @param kmImissiveRegDetailList
	 * @throws Exception
	 */
	@Override
	public String addReturnInner(
			KmImissiveReturnOpinion kmImissiveReturnOpinion,
			KmImissiveRegDetailList kmImissiveRegDetailList) throws Exception {

		
			// Status "3" marks the reply; unlike the status "4" paths, no receive main is touched
			// here because addInner chooses this method only when fdReceiveId is empty.
			kmImissiveRegDetailList.setFdStatus("3");
			kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
			// 删除待办
			sysNotifyMainCoreService.getTodoProvider().removeTodo(
					kmImissiveRegDetailList,
					"receiveFromSend"+kmImissiveRegDetailList.getFdUnit().getFdId());

			// 发待阅
			if (kmImissiveRegDetailList.getDocCreator() != null) {
				NotifyContext notifyContext = sysNotifyMainCoreService
						.getContext("km-imissive:kmImissive.tree.title");
				notifyContext.setKey("returnOpinion");
				notifyContext.setNotifyType("todo");
				notifyContext.setFlag(2);
				notifyContext.setSubject(ResourceUtil.getString(
						"kmImissiveReturnOpinion.notify.subject",
						"km-imissive"));
				List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
				targets.add(kmImissiveRegDetailList.getDocCreator());
				notifyContext.setNotifyTarget(targets);
				// Values for the placeholders in the localized subject: the registration name and
				// the replying unit's name.
				HashMap<String, Object> replaceMap = new HashMap<String, Object>();
				replaceMap.put("subject", kmImissiveRegDetailList.getFdReg().getFdName());
				replaceMap.put("unit", kmImissiveRegDetailList.getFdUnit().getFdName());
				sysNotifyMainCoreService.send(kmImissiveReturnOpinion,
						notifyContext, replaceMap);
			}
		return super.add(kmImissiveReturnOpinion);
	}
	
	/**
	 * Cached attachment service, filled on first use by getSysAttMainService.
	 */
	private ISysAttMainCoreInnerService sysAttMainService = null;

	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}
	/**
	 * 流程节点审批记录添加至回执意见里面，审批记录中附件，一并添加至回执意见
	 * @param kmImissiveReturnOpinion
	 * @throws Exception
	 */
	public void addAuditNote(KmImissiveReturnOpinion kmImissiveReturnOpinion)
			throws Exception {
		// Comma-separated ids of workflow audit notes chosen for copying; a null or empty value
		// makes the method do nothing.
		String fdAuditNoteIds = kmImissiveReturnOpinion.getFdAuditNoteIds();
		if (StringUtil.isNotNull(fdAuditNoteIds)) {
			String idArr[] = fdAuditNoteIds.split(",");
			ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
					.getBean("lbpmAuditNoteService");
			List fdAuditNoteList = lbpmAuditNoteService
					.findByPrimaryKeys(idArr);
			// When none of the ids match a stored note, nothing is copied.
			if (fdAuditNoteList.size() <= 0 || fdAuditNoteList.isEmpty()) {
				return;
			}

			for (int i = 0; i < fdAuditNoteList.size(); i++) {
				LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) fdAuditNoteList
						.get(i);
				String fdApprovalRecodeId = lbpmAuditNote.getFdId();
				// Each workflow note becomes one KmImissiveAuditNote owned by the opinion, so the
				// opinion must already be saved and carry its id.
				KmImissiveAuditNote auditNote = new KmImissiveAuditNote();
				auditNote.setFdApprovalRecodeId(fdApprovalRecodeId);
				auditNote.setFdApprovalTime(lbpmAuditNote.getFdCreateTime());
				auditNote.setFdApprover(lbpmAuditNote.getFdHandler().getFdName());
				// An empty department name is stored when the handler has no parent element.
				auditNote.setFdApproverDept(lbpmAuditNote.getFdHandler()
						.getFdParent() != null ? lbpmAuditNote.getFdHandler()
						.getFdParent().getFdName() : "");
				auditNote.setFdContent(lbpmAuditNote.getFdAuditNote());
				auditNote.setFdOpinion(kmImissiveReturnOpinion);
				kmImissiveAuditNoteService.add(auditNote);
				// The receive main's attachments are loaded again for every audit note, because
				// the key match below depends on the note.
				List commonAttList = new ArrayList();
				commonAttList = getSysAttMainService().findAttListByModel(
						KmImissiveReceiveMain.class.getName(),
						kmImissiveReturnOpinion.getFdImissiveId());

				if (commonAttList != null && commonAttList.size() > 0) {
					for (int j = 0; j < commonAttList.size(); j++) {
						SysAttMain att = (SysAttMain) commonAttList.get(j);
						String fdKey = att.getFdKey();
						// An attachment counts as part of this note when its key contains the note
						// id or the note's workitem id.
						if (fdKey.indexOf(lbpmAuditNote
								.getFdId()) > -1 || fdKey.indexOf(
										lbpmAuditNote
										.getFdWorkitemId()) > -1) {
							// The clone, not the attachment read from the receive main, is pointed
							// at the opinion's id and model class before it is saved.
							SysAttMain cloneAtt = ImissiveUtil.clone(att);
							cloneAtt.setFdModelId(kmImissiveReturnOpinion
									.getFdId());
							cloneAtt.setFdModelName(ModelUtil
									.getModelClassName(kmImissiveReturnOpinion));
							getSysAttMainService().update(cloneAtt);
						}
					}
				}
			}
		}
	}

	/**
	 * 收文处理意见添加内部方法
	 * 
	 * @param kmImissiveReturnOpinion
	 * @throws Exception
	 */
	private String addInner(
			KmImissiveReturnOpinion kmImissiveReturnOpinion) throws Exception {
		// Stays empty when no branch saves anything, which happens when the detail is not found or
		// the deliver type is "3".
		String rtnVal = "";
		KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService
				.findByPrimaryKey(kmImissiveReturnOpinion.getFdDetailId());
		if (kmImissiveRegDetailList != null
				&& "6".equals(kmImissiveReturnOpinion.getFdDeliverType())) {

			// 签发意见
			rtnVal = this.addSignOpinion(kmImissiveReturnOpinion);
			// Runs after addSignOpinion has saved the opinion, so the copied notes and attachments
			// can refer to its id.
			addAuditNote(kmImissiveReturnOpinion);

		} else if (kmImissiveRegDetailList != null
				&& "7".equals(kmImissiveReturnOpinion.getFdDeliverType())) {
			// 阅文拟办
			kmImissiveRegDetailList.setFdStatus("7");
			kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService()
					.findByPrimaryKey(
							kmImissiveRegDetailList.getFdReceiveId());
			// Deliver type "7" (reading advice) sets detail status "7" and flags the receive main
			// as advised.
			kmImissiveReceiveMain.setFdIsAdvice(true);
			getKmImissiveReceiveMainService().update(kmImissiveReceiveMain);
			KmImissiveReg kmImissiveReg = kmImissiveRegDetailList.getFdReg();
			if ("1".equals(kmImissiveReg.getFdRegType())) {
				KmImissiveSendMain sendMain = kmImissiveReg.getFdSendMain();
				int inCount = kmImissiveRegDetailListService.getAdviceEndCount(
						sendMain.getFdId(), "1", "4");
				// For a send registration, the send main is woken once the count returned by
				// getAdviceEndCount reaches its number of main recipients; for example, with 3
				// recipients and a count of 3, updateAwakeAdvice runs.
				if (inCount >= sendMain.getFdMissiveMainto().size()) {
					getKmImissiveSendMainService().updateAwakeAdvice(sendMain);
				}
			}
			// Returns here, so this branch never runs the sign-registration check below.
			return super.add(kmImissiveReturnOpinion);

		} else {

			if (kmImissiveRegDetailList != null
					&& !"3".equals(kmImissiveReturnOpinion.getFdDeliverType())) {
				if(StringUtil.isNull(kmImissiveRegDetailList.getFdReceiveId())){
				// 收文主办
				rtnVal= this.addReturnInner(
						kmImissiveReturnOpinion, kmImissiveRegDetailList);
				}else{
					rtnVal= this.addReturnDocInner(
							kmImissiveReturnOpinion, kmImissiveRegDetailList);
				}

				// 签报唤醒发文
				if ("3".equals(kmImissiveRegDetailList.getFdReg()
						.getFdDeliverType())) {
					KmImissiveSendMain sendMain = kmImissiveRegDetailList
							.getFdReg().getFdSendMain();
					if (sendMain != null) {
						IKmImissiveSendMainService kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil
								.getBean("kmImissiveSendMainService");
						int inCount = kmImissiveRegDetailListService
								.getSignEndCount(sendMain.getFdId(), "1", "3");
						if (inCount >= sendMain.getSignUnitCount()) {
							kmImissiveSendMainService
									.updateAwakeSign(sendMain);
						}
					}
				}

			}
		}
		return rtnVal;
	}

	/**
	 * 添加签发意见
	 * 
	 */
	public String addSignOpinion(KmImissiveReturnOpinion kmImissiveReturnOpinion)
			throws Exception {
		String rtnVal = "";
		KmImissiveUnit kmImissiveUnit = kmImissiveReturnOpinion.getFdUnit();
		// Units with nature 2 skip the status change; otherwise the detail moves to status "7"
		// only when its registration's deliver type is "3".
		if(2 != kmImissiveUnit.getFdNature().intValue()) {
			KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService
					.findByPrimaryKey(kmImissiveReturnOpinion.getFdDetailId());
			if ("3".equals(kmImissiveRegDetailList.getFdReg().getFdDeliverType())) {
				kmImissiveRegDetailList.setFdStatus("7");
				kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
			}
		}
		// Saved before the receive main lookup, so the opinion is kept even when no receive main
		// matches.
		rtnVal = super.add(kmImissiveReturnOpinion);
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService()
				.findByPrimaryKey(kmImissiveReturnOpinion.getFdImissiveId(),
						KmImissiveReceiveMain.class, true);
		// A null lookup just skips the sign-opinion flag, so fdImissiveId may also name a send
		// main.
		if (kmImissiveReceiveMain != null) {
			kmImissiveReceiveMain.setFdIsWriteSignOpinion(true);
			getKmImissiveReceiveMainService().update(kmImissiveReceiveMain);
		}
		return rtnVal;
	}

	/**
	 * 公文处理意见添加
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveReturnOpinion kmImissiveReturnOpinion = (KmImissiveReturnOpinion) modelObj;
		String rtnVal = "";
		KmImissiveUnit kmImissiveUnit = kmImissiveReturnOpinion.getFdUnit();
		// Opinions from units with nature 2 are neither routed nor saved, and "" is returned. The
		// unit and its nature must both be set, since intValue is called on the nature.
		if(2 != kmImissiveUnit.getFdNature().intValue()) {
			rtnVal = addInner(kmImissiveReturnOpinion);
		}

		return rtnVal;
	}

	/**
	 * 以回文登记明细的方式添加意见 收文登记做处理登记 （不用做重复判断）
	 */
	@Override
	public String addOpinion(KmImissiveReturnOpinion kmImissiveReturnOpinion)
			throws Exception {

		return super.add(kmImissiveReturnOpinion);
	}

	@Override
	public JSONObject loadOpinionById(String fdDetailId) throws Exception {
		// Stays empty when the detail has no untyped opinion.
		JSONObject jsonObject = new JSONObject();
		List kmImissiveReturnOpinionList = findOpinionsByDetailId(fdDetailId);
		if (kmImissiveReturnOpinionList.size() > 0) {
			// The list is sorted newest first, so this is the latest opinion whose deliver type is
			// empty or null.
			KmImissiveReturnOpinion kmImissiveReturnOpinion = (KmImissiveReturnOpinion) kmImissiveReturnOpinionList
					.get(0);
			jsonObject.put("fdContent",
					kmImissiveReturnOpinion.getDocContent());
			jsonObject.put("fdUnitName",
					kmImissiveReturnOpinion.getFdUnit().getFdName());
			jsonObject.put("docCreateTime", DateUtil.convertDateToString(
					kmImissiveReturnOpinion.getDocCreateTime(),
					DateUtil.PATTERN_DATETIME));
			jsonObject.put("docCreator",
					kmImissiveReturnOpinion.getDocCreator().getFdName());
		}
		return jsonObject;
	}
	@Override
	public List<KmImissiveReturnOpinion> findOpinionsByDetailId(String fdDetailId)
			throws Exception {
		// Passing "" limits the result to opinions without a deliver type.
		return findByDetailAndType(fdDetailId, "");
	}

	@Override
	public List<KmImissiveReturnOpinion> findByDetailAndType(String fdDetailId,
			String fdDeliverType) throws Exception {
		List<KmImissiveReturnOpinion> opinionList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveReturnOpinion.fdDetailId =:fdDetailId";
		// A given type must match exactly; with no type, only rows whose type is empty or null
		// match, so typed opinions are never mixed in.
		if (StringUtil.isNotNull(fdDeliverType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveReturnOpinion.fdDeliverType = :fdDeliverType");
			hqlInfo.setParameter("fdDeliverType", fdDeliverType);
		} else {
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							"(kmImissiveReturnOpinion.fdDeliverType = '' or kmImissiveReturnOpinion.fdDeliverType is null)");
		}
		hqlInfo.setOrderBy("kmImissiveReturnOpinion.docCreateTime desc");
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdDetailId", fdDetailId);
		opinionList = findList(hqlInfo);
		return opinionList;
	}
	
	
	
	private void doSaveAtt(JSONObject att, String fdModelId,
			String fdModelName) throws Exception {

		// net.sf.json getString throws when a key is absent, so every attachment entry needs
		// fdName and fdKey.
		String fdName = att.getString("fdName");
		String fdKey = att.getString("fdKey");
		
		// Inline base64 content wins when both forms are present; an entry with neither saves
		// nothing.
		if (att.containsKey("fdBase64Binary")) {
			String fdBase64Binary = att.getString("fdBase64Binary");
			SysAttMain sysAttMain = new SysAttMain();
			sysAttMain.setFdKey(fdKey);
			sysAttMain.setFdFileName(fdName);
			sysAttMain.setFdModelId(fdModelId);
			sysAttMain.setFdModelName(fdModelName);
			sysAttMain.setFdCreatorId(UserUtil.getUser().getFdId());
			sysAttMain.setFdContentType(FileMimeTypeUtil.getContentType(fdName));
			// The attachment type defaults to "byte" when the entry does not give one.
			sysAttMain .setFdAttType(att.get("fdAttType") != null ? att.getString("fdAttType") : "byte");
			if (sysAttMain.getDocCreateTime() == null) {
				sysAttMain.setDocCreateTime(new Date());
			}
			// 解码，
			BASE64Decoder base64Decoder = new BASE64Decoder();
			byte[] buffer = base64Decoder.decodeBuffer(fdBase64Binary);

			InputStream in = new ByteArrayInputStream(buffer);
			sysAttMain.setInputStream(in);
			// For a ByteArrayInputStream, available() is the decoded length before any read; for
			// example, 4 base64 characters decode to 3 bytes, giving a size of 3.0.
			sysAttMain.setFdSize(Double.valueOf((double) in.available()));
			ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
			sysAttMainService.add(sysAttMain);
		} else if (att.containsKey("fdAttUrl")) {
			String fdAttUrl = att.getString("fdAttUrl");
			String contentType = FileMimeTypeUtil.getContentType(fdName);
			String attType = att.get("fdAttType") != null ? att.getString("fdAttType") : "byte";
			// URL-based attachments are fetched and stored by DownloadUtil under the same model
			// id, model name and key.
			DownloadUtil.addAttFile(fdModelId, fdModelName, fdKey, fdName, contentType, attType,  fdAttUrl);
		}
	}
	@Override
	public void saveSignOpinion(String reqBody, String fdBizId) throws Exception {
		// The detail is read before the body is parsed; its registration provides the reg type,
		// unit and main document for the new opinion.
		KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService
				.findByPrimaryKey(fdBizId);
		JSONObject json = JSONObject.fromObject(reqBody);
		List<SysUnitDataCenterUnit> centerUnits = getSysUnitDataCenterUnitService().findAll();
		// With no data-center units configured, the whole request is ignored and nothing is saved.
		if (!CollectionUtils.isEmpty(centerUnits)) {							
			KmImissiveReturnOpinion kmImissiveReturnOpinion = new KmImissiveReturnOpinion();
			// Both the data and bizData objects are required; without either one, nothing is
			// written.
			if (json.get("data") != null) {
				JSONObject data = JSONObject.fromObject(json.get("data"));
				if (data.get("bizData") != null) {
					JSONObject bizData = JSONObject.fromObject(data.get("bizData"));
					String fdDesc = bizData.get("fdDesc") != null ? bizData.getString("fdDesc")
							: "";
					String fdDeliverType = bizData.get("fdDeliverType") != null
							? bizData.getString("fdDeliverType") : "";
					kmImissiveReturnOpinion.setDocContent(fdDesc);
					kmImissiveReturnOpinion.setFdDetailId(fdBizId);
					kmImissiveReturnOpinion.setFdDeliverType(fdDeliverType);
					kmImissiveReturnOpinion.setFdRegType(kmImissiveRegDetailList
							.getFdReg().getFdRegType());
	
					kmImissiveReturnOpinion.setFdUnit(kmImissiveRegDetailList
							.getFdUnit());
					// Reg type "2" links the opinion to the receive main, and any other type links
					// it to the send main, which must then exist.
					if ("2".equals(kmImissiveRegDetailList.getFdReg()
							.getFdRegType())) {
						kmImissiveReturnOpinion.setFdImissiveId(kmImissiveRegDetailList
								.getFdReg().getFdReceiveMain().getFdId());
					} else {
						kmImissiveReturnOpinion.setFdImissiveId(kmImissiveRegDetailList
								.getFdReg().getFdSendMain().getFdId());
					}
					// Saved through the DAO, so none of the routing in add or addInner runs here;
					// the returned id owns the attachments below.
					String rtnVal = getBaseDao().add(kmImissiveReturnOpinion);
	
					// Status "7" is set here without checking the registration's deliver type.
					kmImissiveRegDetailList.setFdStatus("7");
					kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
					JSONArray jsonAttachments = new JSONArray();
					if (data.containsKey("attachments")) {
						jsonAttachments = JSONArray.fromObject(data.get("attachments"));
						if (!jsonAttachments.isEmpty()
								&& jsonAttachments.size() > 0) {
	
							for (int i = 0; i < jsonAttachments.size(); i++) {
	
								JSONObject att = jsonAttachments.getJSONObject(i);
	
								// The model name literal must stay equal to
								// KmImissiveReturnOpinion's class name for the attachments to load
								// with the opinion.
								doSaveAtt(	att,
										rtnVal,
										"com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion");
	
							}
						}
					}
	
					JSONArray auditNoteArr = new JSONArray();
					if (data.containsKey("auditNotes")) {
						auditNoteArr = JSONArray.fromObject(data.get("auditNotes"));
						// 处理审批记录
						for (Object obj : auditNoteArr) {
							// Each element must be a JSON object; getString throws on any missing
							// field.
							JSONObject jsonO = (JSONObject) obj;
							KmImissiveAuditNote auditNote = new KmImissiveAuditNote();
							auditNote.setFdOpinion(kmImissiveReturnOpinion);
							auditNote.setFdApprovalRecodeId(jsonO
									.getString("fdApprovalRecodeId"));// 原审批记录ID
							// The approval time string has to follow DateUtil.PATTERN_DATETIME.
							auditNote.setFdApprovalTime(DateUtil.convertStringToDate(
									jsonO.getString("fdApprovalTime"),
									DateUtil.PATTERN_DATETIME));
							auditNote.setFdApprover(jsonO.getString("fdApprover"));// 原审批记录人员名字
							auditNote.setFdApproverDept(jsonO
									.getString("fdApproverDept"));
							auditNote.setFdContent(jsonO.getString("fdContent"));
	
							kmImissiveAuditNoteService.add(auditNote);
						}
					}
	
					KmImissiveReg kmImissiveReg = kmImissiveRegDetailList.getFdReg();
					// Only send registrations (type "1") can wake the send main, once the count
					// from getSignEndCount reaches getSignUnitCount.
					if ("1".equals(kmImissiveReg.getFdRegType())) {
						KmImissiveSendMain sendMain = kmImissiveReg.getFdSendMain();
						int inCount = kmImissiveRegDetailListService.getSignEndCount(
								sendMain.getFdId(), "1", "3");
						if (inCount >= sendMain.getSignUnitCount()) {
							getKmImissiveSendMainService().updateAwakeSign(sendMain);
						}
	
					}
				}
			}
		}
		
	}

	/**
	 * 通过正文id和类型得到回执登记明细
	 *
	 * @param fdMainId
	 * @param fdRegType
	 * @param fdDeliverType
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getRegDetailByMainAndType(String fdMainId, String fdRegType,
			String fdDeliverType) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "fdReg.fdDeliverType=:fdDeliverType and fdReg.fdRegType=:fdRegType";
		// Only detail ids are selected, which getSignOpinion feeds into an IN clause.
		hqlInfo.setSelectBlock("kmImissiveRegDetailList.fdId");
		hqlInfo.setJoinBlock(" left join kmImissiveRegDetailList.fdReg fdReg");
		// Reg type "1" filters by send main and "2" by receive main; other values add no main
		// filter.
		if ("1".equals(fdRegType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"fdReg.fdSendMain.fdId=:fdMainId");
		} else if ("2".equals(fdRegType)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"fdReg.fdReceiveMain.fdId=:fdMainId");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdMainId", fdMainId);
		hqlInfo.setParameter("fdDeliverType", fdDeliverType);
		hqlInfo.setParameter("fdRegType", fdRegType);
		return kmImissiveRegDetailListService.findList(hqlInfo);
	}

	/**
	 * 发文得到签发意见
	 *
	 * @param fdMainId
	 * @param fdRegType
	 * @param fdDeliverType
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getSignOpinion(String fdMainId, String fdRegType,
			String fdDeliverType) throws Exception {
		List l = this.getRegDetailByMainAndType(fdMainId, fdRegType, fdDeliverType);
		HQLInfo hqlInfo2 = new HQLInfo();
		// An always-false condition gives an empty result when no detail ids are found, instead of
		// building an IN clause with no values.
		String whereBlock2 = "1=2";
		if (l.size() > 0) {
			// Matches opinions whose fdDetailId is one of the found detail ids, newest first.
			whereBlock2 = HQLUtil.buildLogicIN(
					"kmImissiveReturnOpinion.fdDetailId", l);
		}
		hqlInfo2.setWhereBlock(whereBlock2);
		hqlInfo2.setOrderBy("kmImissiveReturnOpinion.docCreateTime desc");
		return findList(hqlInfo2);
	}

}
