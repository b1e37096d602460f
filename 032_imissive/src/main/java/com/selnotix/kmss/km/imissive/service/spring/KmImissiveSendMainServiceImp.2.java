package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

/**
 * Service for outgoing (send) missives. It adds recipient notifications, document-number checks,
 * attachment tracking and a forced process pass on top of the shared missive service.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveSendMainService, ApplicationListener,IFileDataService,IArchFileDataService,IArchAutoFileDataService {
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	private static final Logger logger = org.slf4j.LoggerFactory
			.getLogger(KmImissiveSendMainServiceImp.class);

    public void updateSendToPerson(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        //主送
        ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
        SysOrgPerson sysOrgPerson=kmImissiveSendMain.getDocCreator();
        // When a drafter is set, the drafter is reloaded by id and replaces the creator as the
        // notice sender.
        if (kmImissiveSendMain.getFdDrafter() != null) {
            sysOrgPerson = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(kmImissiveSendMain.getFdDrafter().getFdId());
        }
        if (kmImissiveSendMain.getFdMissiveMperson() != null) {
            // Each group needs its own context because key, subject and replacement key differ.
            // The replacement key reuses the context key as its prefix, for example "mainPerson"
            // and "mainPerson.subject".
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissive.tree.title");
            notifyContext.setKey("mainPerson");
            notifyContext.setNotifyType("todo");
            notifyContext.setDocCreator(sysOrgPerson);
            notifyContext.setFlag(2);
            notifyContext.setSubject(ResourceUtil.getString("kmImissiveSendMain.mainPerson.document", "km-imissive"));
            // Targets go into a new list, so the notice never holds the model's own collection.
            List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
            targets.addAll(kmImissiveSendMain.getFdMissiveMperson());
            notifyContext.setNotifyTarget(targets);
            HashMap<String, Object> replaceMap = new HashMap<String, Object>();
            replaceMap.put("mainPerson.subject", kmImissiveSendMain.getDocSubject());
            sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext, replaceMap);
        }

        //抄送
        if (kmImissiveSendMain.getFdMissiveCperson() != null) {
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissive.tree.title");
            notifyContext.setKey("copyPerson");
            notifyContext.setNotifyType("todo");
            notifyContext.setDocCreator(sysOrgPerson);
            notifyContext.setFlag(2);
            notifyContext.setSubject(ResourceUtil.getString("kmImissiveSendMain.copyPerson.document", "km-imissive"));
            List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
            targets.addAll(kmImissiveSendMain.getFdMissiveCperson());
            notifyContext.setNotifyTarget(targets);
            HashMap<String, Object> replaceMap = new HashMap<String, Object>();
            replaceMap.put("copyPerson.subject", kmImissiveSendMain.getDocSubject());
            sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext, replaceMap);
        }

        //报送
        if (kmImissiveSendMain.getFdMissiveRperson() != null) {
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissive.tree.title");
            notifyContext.setKey("reportPerson");
            notifyContext.setNotifyType("todo");
            notifyContext.setDocCreator(sysOrgPerson);
            notifyContext.setFlag(2);
            notifyContext.setSubject(ResourceUtil.getString("kmImissiveSendMain.reportPerson.document", "km-imissive"));
            List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
            targets.addAll(kmImissiveSendMain.getFdMissiveRperson());
            notifyContext.setNotifyTarget(targets);
            HashMap<String, Object> replaceMap = new HashMap<String, Object>();
            replaceMap.put("reportPerson.subject", kmImissiveSendMain.getDocSubject());
            sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext, replaceMap);
        }

    }

	/**
	 * Sends with the meeting module's notify context and always names the creator, not the
	 * drafter, as sender. Send failures are printed and swallowed, so the caller carries on.
	 */
	private void sendSummaryToMeetingPerson(List<SysOrgElement> targets, KmImissiveSendMain kmImissiveSendMain)
			throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imeeting:kmImeetingSummary.summary.notify");
		notifyContext.setKey("kmImeetingSummaryKey");
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		notifyContext.setNotifyTarget(targets);
		notifyContext.setDocCreator(kmImissiveSendMain.getDocCreator());
		NotifyReplace notifyReplace = new NotifyReplace();
		notifyReplace.addReplaceText("km-imeeting:kmImeetingSummary.fdName", kmImissiveSendMain.getDocSubject());
		try {
			sysNotifyMainCoreService.sendNotify(kmImissiveSendMain, notifyContext, notifyReplace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when no other document with a status other than "00" uses docNum.
	 * String.valueOf turns a null argument into the text "null", which is then compared as an
	 * ordinary value.
	 */
	@Override
	public Boolean checkUniqueNum(String fdId, String TempId, String docNum) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmImissiveSendMain.fdDocNum = :docNum"
				+ "  and kmImissiveSendMain.docStatus != '00' and kmImissiveSendMain.fdId <> :fdId ");
		hqlInfo.setParameter("docNum", String.valueOf(docNum));
		hqlInfo.setParameter("fdId", String.valueOf(fdId));
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findFirstOne(hqlInfo);
		if (kmImissiveSendMain != null) {
			return false;
		}
		return true;
	}
	//自动生成编号，最多重试100次
	private String generateUniqueNum(KmImissiveSendMain kmImissiveSendMain)throws Exception{
		String fdDocNum="";
		String uniqueNum ="";
		uniqueNum = getdocNum(kmImissiveSendMain);
		fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		// i counts duplicates. The first duplicate is not logged; warnings start from the second.
		// After 100 duplicates a new number is still drawn but never checked, and a
		// RuntimeException without a message is thrown.
		int i=0;
		do{
			// The template must be non-null here.
			if(checkUniqueNum(kmImissiveSendMain.getFdId(),kmImissiveSendMain.getFdTemplate().getFdId(),fdDocNum)){
				break;
			}else if(++i>1){
				logger.warn(new StringBuilder().append("编号重复：number:").append(fdDocNum).append(" mian:")
						.append(kmImissiveSendMain.getFdId()).append(" temp:").append(kmImissiveSendMain.getFdTemplate().getFdId()).toString());
			}
			uniqueNum = getdocNum(kmImissiveSendMain);
			fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		}while(i<100);
		if(i>=100){
			throw new RuntimeException();
		}
		return uniqueNum;
	}

	/**
	 * Returns the first attachment for the model and key, or null when there is none.
	 */
	private SysAttMain findAtt(String fdModelId, String fdModelName, String fdKey)
			throws Exception {
		List list = getSysAttMainService().findByModelKey(fdModelName,fdModelId,fdKey);
		if (list.size() > 0) {
			return (SysAttMain) list.get(0);
		}
		return null;
	}

	/**
	 * Newest attachment id for the model id and key, or null. No model name is filtered, so any
	 * model type with the same id matches.
	 */
	@Override
	public String findLaTestAtt(String fdModelId, String fdKey)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" where 1=1 ");
		hqlInfo.setOrderBy("sysAttMain.docCreateTime desc");
		hqlInfo.setWhereBlock(" sysAttMain.fdModelId=:fdModelId "
				+ " and sysAttMain.fdKey=:fdKey");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdKey", fdKey);
		SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findFirstOne(hqlInfo);
		if(sysAttMain!=null)
			return sysAttMain.getFdId();
		return null;
	}

	/**
	 * Same query as findLaTestAtt, but returns the whole attachment.
	 */
	@Override
	public SysAttMain findLaTestAttMain(String fdModelId, String fdKey)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" where 1=1 ");
		hqlInfo.setOrderBy("sysAttMain.docCreateTime desc");
		hqlInfo.setWhereBlock(" sysAttMain.fdModelId=:fdModelId "
				+ " and sysAttMain.fdKey=:fdKey");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdKey", fdKey);
		SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findFirstOne(hqlInfo);
		if(sysAttMain!=null)
			return sysAttMain;
		return null;
	}

	@Override
	public void addAtt(KmImissiveSendMain kmImissiveSendMain, String fdKey, String fileType,String nodeName) throws Exception {
		// A fdNeedContent of "0" uses the "mainonline" body; any other value, including null, uses
		// "editonline".
		String attKey = "editonline";
		if("0".equals(kmImissiveSendMain.getFdNeedContent())){
			attKey = "mainonline";
		}
		SysAttMain sysAttMain = findAtt(kmImissiveSendMain.getFdId(),
                "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain", attKey);
		if(sysAttMain != null){
			SysAttMain originalAtt = clone(sysAttMain);
			// The WPS copy is fetched only when fdNeedContent is exactly "1". Its size is taken
			// from available() on the stream.
			if(SysAttWpsCloudUtil.isEnable()&&"1".equals(kmImissiveSendMain.getFdNeedContent())) {
				String wpsUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
				if (StringUtil.isNotNull(wpsUrl)) {
					InputStream in = null;
					in = FileDowloadUtil.getFileInputStream(wpsUrl);
					Integer fileLength = in.available();
					originalAtt.setInputStream(in);
					originalAtt.setFdSize(Double.valueOf(fileLength.toString()));
				}
			}
			String attFileName = originalAtt.getFdFileName();
			// The file name must contain a dot, or substring gets -1 and throws. For "draft.docx",
			// fdName is "draft" and the suffix is ".docx".
			String fdName = attFileName.substring(0,attFileName.lastIndexOf("."));
			String attFileSuffix = attFileName.substring(attFileName.lastIndexOf("."));
			StringBuffer fileName = new StringBuffer();
			// fileType "0", "3", "5" and "6" give a prefix. Any other value gives none, and the
			// name then starts with "_".
			if("0".equals(fileType)){
				fileName.append(ResourceUtil.getString("sysAttMain.originalDraft", "sys-attachment"));
			}
			if("3".equals(fileType)){
				fileName.append(ResourceUtil.getString("sysAttMain.finalDraft", "sys-attachment"));
			}
			if("5".equals(fileType)){
				fileName.append(ResourceUtil.getString("nodename.modify", "km-imissive"));
			}
			if("6".equals(fileType)){
				fileName.append(ResourceUtil.getString("nodename.noderevision", "km-imissive"));
			}
			//文件名加上上传人
			fileName.append("_");
			fileName.append(UserUtil.getUser().getFdName());
			fileName.append("_");
			// Placeholder body names are matched case-insensitively and replaced by the document
			// subject.
			if(StringUtil.isNull(fdName) ||"editonline".equals(fdName.toLowerCase())||"mainonline".equals(fdName.toLowerCase())){
				fdName = kmImissiveSendMain.getDocSubject();
			}
			fileName.append(fdName);
			fileName.append("_");
			// The result is prefix_user_name_timestamp.suffix. Any '-', ' ' or ':' in the
			// timestamp is turned into '_' below.
			fileName.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME)).append(attFileSuffix);
			//文件名中的非法字符替换为下划线或单引号
			String _fdFileName = fileName.toString();
			// These replacements run over the whole name, including the user name and suffix.
			// "a/b:c" becomes "a_b_c", and '"', '<' and '>' become a single quote.
			_fdFileName = _fdFileName.replaceAll("[/\\\\:*?|]","_");
			_fdFileName = _fdFileName.replaceAll("[\"<>]","\'");
			_fdFileName = _fdFileName.replaceAll(" ","_");
			_fdFileName = _fdFileName.replaceAll("-","_");
			KmImissiveAttTrack kmImissiveAttTrack = new KmImissiveAttTrack();
			kmImissiveAttTrack.setFdMainId(kmImissiveSendMain.getFdId());
			kmImissiveAttTrack.setFileId(originalAtt.getFdId());
			kmImissiveAttTrack.setFileName(_fdFileName);
			kmImissiveAttTrack.setFileType(fileType);
            kmImissiveAttTrack.setFdNodeName(nodeName);
			kmImissiveAttTrack.setDocCreator(kmImissiveSendMain.getDocCreator());
			kmImissiveAttTrack.setDocCreateTime(new Date());
			//设置附件控制字段的值
			getKmImissiveAttTrackService().setAttTrackAuth(kmImissiveAttTrack, kmImissiveSendMain);

			// fileType "6" sets no event type.
			if("0".equals(kmImissiveAttTrack.getFileType())){
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:nodename.original"));
			}
			if("3".equals(kmImissiveAttTrack.getFileType())){
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:nodename.final"));
			}
			if("5".equals(kmImissiveAttTrack.getFileType())){
				UserOperHelper.setEventType(ResourceUtil.getString("km-imissive:nodename.modify"));
			}
			UserOperContentHelper.putAdd(kmImissiveAttTrack, new String[] {
					"fdMainId", "fileId", "fileName", "fileType", "fdNodeName",
					"docCreator", "docCreateTime" ,"authAttNodownload",
					"authAttNocopy", "authAttNoprint", "authAttDownloads",
					"authAttCopys", "authAttPrints"});

			// The track record is saved first because its new id becomes the copy's model id. The
			// copy is then re-keyed from the missive to the track record.
			String fdAttTrackId = getKmImissiveAttTrackService().add(kmImissiveAttTrack);
			originalAtt.setFdFileName(_fdFileName);
			originalAtt.setFdModelId(fdAttTrackId);
			originalAtt.setFdKey(fdKey);
			originalAtt.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack");
			getSysAttMainService().update(originalAtt);
		}
	}

	/**
	 * Matches on fdDetailIdOa; returns the first match or null.
	 */
	@Override
	public KmImissiveSendMain findByRegDetailId(String fdDetailId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveSendMain.fdDetailIdOa=:fdDetailId");
		hqlInfo.setParameter("fdDetailId", fdDetailId);
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findFirstOne(hqlInfo);
		if(kmImissiveSendMain != null){
			return kmImissiveSendMain;
		}else{
			return null;
		}
	}

	/**
	 * Pushes the missive's process through with an "admin_pass" operation. The process is looked
	 * up by the missive's own id and must exist with at least one node.
	 */
	@Override
	public void updateProcess(String fdMainId) throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) findByPrimaryKey(fdMainId);
		IBackgroundAuthService backgroundAuthService = (IBackgroundAuthService)SpringBeanUtil.getBean("backgroundAuthService");
		ILbpmProcessService lbpmProcessService = (ILbpmProcessService)SpringBeanUtil.getBean("lbpmProcessService");
		ISysWfMainForm wfForm = null;
		wfForm = (ISysWfMainForm) convertModelToForm((IExtendForm) wfForm,
				kmImissiveSendMain, new RequestContext());
		SysWfBusinessForm businessForm = wfForm.getSysWfBusinessForm();
		LbpmProcess process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(kmImissiveSendMain.getFdId());
		// Only the first node in the list is used as the task.
		LbpmNode node = (LbpmNode) process.getFdNodes().get(0);
		String taskId = node.getFdId();
		String activeType = node.getFdActivityType();
		// Ids are inserted into the JSON without escaping.
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append("{\"taskId\":\"");
		paramBuilder.append(taskId);
		paramBuilder.append("\",\"processId\":\"");
		paramBuilder.append(process.getFdId());
		paramBuilder.append("\",\"activityType\":\"");
		paramBuilder.append(activeType);
		paramBuilder.append("\",\"operationType\":\"admin_pass\",\"param\":{\"operationName\":\"终审通过\",");
		paramBuilder.append("\"auditNote\":\"管理员终审通过!\"}}");
		businessForm.setFdParameterJson(paramBuilder.toString());
		// The run parameter shadows the outer businessForm; it is whatever switchUser hands to the
		// Runner.
		backgroundAuthService.switchUser("a", new Runner() {
			@Override
			public Object run(Object businessForm) throws Exception {
				ILbpmProcessService lbpmProcessService = (ILbpmProcessService)SpringBeanUtil.getBean("lbpmProcessService");
				lbpmProcessService.updateByPanel((LbpmProcessForm) businessForm);
				return null;
			}
		}, businessForm);

	}

}
