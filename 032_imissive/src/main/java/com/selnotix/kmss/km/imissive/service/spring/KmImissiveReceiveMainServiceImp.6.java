package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveReceiveMainDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.operation.ImissiveShowAuditNote;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.util.DisplayStringUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteDataShow;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.Date;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.hibernate.query.Query;
import org.springframework.context.ApplicationListener;

public class KmImissiveReceiveMainServiceImp extends KmImissiveMainServiceImp
		implements
			IKmImissiveReceiveMainService, ApplicationListener, IFileDataService, IArchFileDataService, IArchAutoFileDataService {

	private ILbpmProcessService lbpmProcessService;

	private ISysFormTemplateService sysFormTemplateService;

	/*
	 * 根据收文查询审批意见
	 */
	@Override
	public String getAuditNoteByReview(KmImissiveReceiveMain receiveMain)
			throws Exception {
		// 根据收文查询出当前流程Id
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("lbpmProcess.fdModelId =:fdModelId");
		hqlInfo.setParameter("fdModelId", receiveMain.getFdId());
		LbpmProcess lbpmProcess = (LbpmProcess) lbpmProcessService.findFirstOne(hqlInfo);
		if (lbpmProcess != null) {
			String processId = lbpmProcess.getFdId();
			// 查询已经选择模板id
			KmImissiveReceiveTemplate receiveTemplate = receiveMain.getFdTemplate();
			// 查询出审批流程节点名词
			HQLInfo hqlInfoXfrom = new HQLInfo();
			hqlInfoXfrom.setWhereBlock("sysFormTemplate.fdModelId =:fdModelId");
			// The form template is linked by the receive template's id, so the document must have
			// a template.
			hqlInfoXfrom.setParameter("fdModelId", receiveTemplate.getFdId());
			SysFormTemplate sysFormTemplate = (SysFormTemplate) sysFormTemplateService.findFirstOne(hqlInfoXfrom);
			if (sysFormTemplate != null) {
				String displayJsp = sysFormTemplate.getFdDisplayJsp();
				List<Map<String, String>> auditNodes = DisplayStringUtil
						.getParamsMap(displayJsp);
				JSONObject opinioJson = new JSONObject();
				// Each entry must carry "value" and "exhibitionDataClass", or toString throws. The
				// second is used as a Spring bean name.
				for (Map map : auditNodes) {
					ImissiveShowAuditNote showAuditNoteTaghow = new ImissiveShowAuditNote(
							processId, map.get("value").toString());
					AuditNoteDataShow auditNoteDataShow = (AuditNoteDataShow) SpringBeanUtil
							.getBean(map.get("exhibitionDataClass").toString());
					// The tag must be set before getAuditNoteData, which reads the process and
					// node from it.
					auditNoteDataShow.setShowAuditNoteTag(showAuditNoteTaghow);
					List<LbpmAuditNote> sysWfAuditNotes = auditNoteDataShow.getAuditNoteData();
					for (LbpmAuditNote note : sysWfAuditNotes) {
						String picPath = getPicPath(note);
						// accumulate turns a repeated handler name into a JSON array, so one
						// handler with several notes keeps them all. Each value is the note text,
						// then "_pic_", then the picture paths, e.g.
						// "Agree_pic_/sys/...&fdId=a;/sys/...&fdId=b", or "Agree_pic_" when there
						// is no signature.
						opinioJson.accumulate(note.getFdHandler().getFdName(),
								note.getFdAuditNote() + "_pic_" + picPath);
					}
				}
				return opinioJson.toString();
			}
		}
		// null means the document has no process or its template has no form.
		return null;
	}

	/**
	 * Signature images are attachments whose fdKey is the note id plus "_qz", e.g. "abc" gives
	 * "abc_qz". Their download URLs are joined with ";". Returns "" when the note has no id or no
	 * attachment matches.
	 */
	private String getPicPath(LbpmAuditNote lbpmAuditNote) throws Exception {
		String picPathsQZ = "";
		String fdNodeId = lbpmAuditNote.getFdId();
		if (StringUtil.isNotNull(fdNodeId)) {// 签章
			String fdNodeId_qz = fdNodeId + "_qz";
			String hqlQZ = "from com.selnotix.kmss.sys.attachment.model.SysAttMain sysAttMain where sysAttMain.fdKey =:fdNodeId_qz";
			Query queryQZ = this.getBaseDao().getHibernateSession().createQuery(hqlQZ);
			queryQZ.setParameter("fdNodeId_qz", fdNodeId_qz);
			List<SysAttMain> listQZ = queryQZ.list();
			if (!listQZ.isEmpty()) {
				for (int i = 0; i < listQZ.size(); i++) {
					SysAttMain sysAttMain = listQZ.get(i);
					if (sysAttMain != null) {
						if ("".equals(picPathsQZ)) {
							picPathsQZ = "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="
									+ sysAttMain.getFdId();
						} else {
							picPathsQZ += ";"
									+ "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="
									+ sysAttMain.getFdId();
						}
					}
				}
				return picPathsQZ;
			} else {
				return picPathsQZ;
			}
		} else {
			return picPathsQZ;
		}
	}

	/*
	 * 修改签报文号
	 */
	@Override
	public void updateSignReceivesDocNum(
			KmImissiveSendMain kmImissiveSendMain) throws Exception {// 签报文号
		HQLInfo receiveSql = new HQLInfo();
		receiveSql.setWhereBlock(
				"kmImissiveReceiveMain.fdMainId =:fdMainId and kmImissiveReceiveMain.fdDeliverType =:fdDeliverType");
		receiveSql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
		// Only receive records of this send document with delivery type "3" take its document
		// number.
		receiveSql.setParameter("fdDeliverType", "3");
		List<KmImissiveReceiveMain> receiveSqlList = findList(receiveSql);
		// 所有签报文一致
		for (KmImissiveReceiveMain receiveMain : receiveSqlList) {
			receiveMain.setFdDocNum(kmImissiveSendMain.getFdDocNum());
			super.update(receiveMain);
		}
	}

	@Override
	public void updateForFiling(String id)throws Exception {
		KmImissiveReceiveMain main = (KmImissiveReceiveMain) findByPrimaryKey(id);
		// Only a document in status "30" that is not filed yet gets filed, so repeat calls change
		// nothing.
		if (!"30".equals(main.getDocStatus()) || "00".equals(main.getDocStatus()) || main.getFdIsFiling()) {
			return;
		}
		// Any one of the three filing log permissions is enough to record the change.
		if (UserOperHelper.allowLogOper("filing", this.getModelName())
				|| UserOperHelper.allowLogOper("fileDoc", "*")
				|| UserOperHelper.allowLogOper("fileDocAll", "*")) {
			UserOperContentHelper.putUpdate(main.getFdId(),
					main.getDocSubject(), this.getModelName());
		}
		main.setFdIsFiling(Boolean.TRUE);
		main.setFdFilinger(UserUtil.getUser());
		main.setFdFilingTime(new Date());
		super.update(main);
	}

	@Override
	public void updateForFiling(String[] ids) throws Exception {
		// Each id is checked on its own. Ineligible ones are skipped, not reported.
		for (int i = 0; i < ids.length; i++) {
			this.updateForFiling(ids[i]);
		}
	}

	@Override
	public int updateDucmentTemplate(String ids, String templateId) throws Exception {
		if (UserOperHelper.allowLogOper("changeTemplate", this.getModelName())) {
			String[] idArr = ids.split(",");
			for (int i = 0; i < idArr.length; i++) {
				KmImissiveReceiveMain main = (KmImissiveReceiveMain) findByPrimaryKey(
						idArr[i]);
				// The old template id is logged here, so this must run before the DAO update below
				// overwrites it.
				UserOperContentHelper.putUpdate(main)
						.putSimple("fdTemplateId",
								main.getFdTemplate().getFdId(),
								templateId);
			}
		}
		// The update runs whether or not logging is allowed. ids is the same comma-separated list
		// that was split above.
		return ((IKmImissiveReceiveMainDao) getBaseDao()).updateDocumentTemplate(ids, templateId);
	}
	
	private void addDeliverPdfByConfig(KmImissiveReceiveMain kmImissiveReceiveMain, KmImissiveReg kmImissiveReg,
			SysAttMain att) throws Exception {
		String pdfType = KmImissiveConfigUtil.getPdfTypeConfig();
		// Values other than "1" to "5" leave the attachment unconverted.
		if ("1".equals(pdfType)) {
			addDeliverPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("2".equals(pdfType)) {
			addDeliverWpsPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("3".equals(pdfType)) {
			addDeliverWpsCenterPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("4".equals(pdfType)){
			addDeliverDianJuPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("5".equals(pdfType)) {
			addDeliverFoxitPdf(kmImissiveReg, kmImissiveReceiveMain, att);
		}
	}

	private void addDeliverOfdByConfig(KmImissiveReceiveMain kmImissiveReceiveMain, KmImissiveReg kmImissiveReg,
			SysAttMain att) throws Exception {
		String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
		// Unlike the PDF setting, "2" selects addDeliverOfd and "1" the WPS converter. Values
		// other than "1" to "5" convert nothing.
		if ("2".equals(ofdType)) {
			addDeliverOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("1".equals(ofdType)) {
			addDeliverWpsOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("3".equals(ofdType)) {
			addDeliverWpsCenterOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("4".equals(ofdType)) { // 点聚
			addDeliverDianJuOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		} else if ("5".equals(ofdType)) { // 福昕
			addDeliverFoxitOfd(kmImissiveReg, kmImissiveReceiveMain, att);
		}
	}

}
