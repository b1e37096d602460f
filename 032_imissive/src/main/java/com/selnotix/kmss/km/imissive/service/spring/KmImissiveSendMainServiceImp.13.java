package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveSendMainService, ApplicationListener,
		IFileDataService, IArchFileDataService, IArchAutoFileDataService {
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;

	private static final Logger logger = LoggerFactory
			.getLogger(KmImissiveSendMainServiceImp.class);

	@Override
	public Map<String, ?> listPortlet(RequestContext request) throws Exception {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		JSONArray datas = new JSONArray();
		Page page = Page.getEmptyPage();
		String myFlow = request.getParameter("myFlow");
		HQLInfo hqlInfo = new HQLInfo();
		String param = request.getParameter("rowsize");
		int rowsize = 6;
		if (!StringUtil.isNull(param)) {
			// Defaults to 6 rows. A non-numeric rowsize makes parseInt throw
			// NumberFormatException.
			rowsize = Integer.parseInt(param);
		}
		if (StringUtil.isNotNull(myFlow)) {
			getMyFlowDate(request, myFlow, hqlInfo);
			// 排序
			String orderByFiled = request.getParameter("orderByFiled");
			String orderByType = request.getParameter("orderByType");
			// Only docCreateTime and fdEmergencyGrade are mapped to sort columns, and the raw
			// request value is never placed into the HQL.
			if (StringUtil.isNotNull(orderByFiled)) {
				String orderByStr = "";
    			if("docCreateTime".equals(orderByFiled)){
    				orderByStr = "kmImissiveSendMain.docCreateTime ";
    			}else if("fdEmergencyGrade".equals(orderByFiled)){
    				orderByStr = "kmImissiveSendMain.fdEmergencyGrade.fdOrder ";
    			}
				if ("down".equals(orderByType)){
					orderByStr+= " desc ";
				}else if ("up".equals(orderByType)){
					orderByStr+= " asc";
				}
				hqlInfo.setOrderBy(orderByStr);
			} else {
				// With myFlow present, the default order is newest created first. Without myFlow,
				// the order is by publish time below.
				hqlInfo.setOrderBy("kmImissiveSendMain.docCreateTime desc");
			}
		} else {
			hqlInfo.setOrderBy("kmImissiveSendMain.docPublishTime desc");
		}
		String latest = request.getParameter("latest");
		if (StringUtil.isNotNull(latest) && "true".equals(latest)) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ",
					" kmImissiveSendMain.docStatus ='30'"));
		}
		hqlInfo.setRowSize(rowsize);
		// The total count is not queried, so the returned page carries no row total.
		hqlInfo.setGetCount(false);
		String scope = request.getParameter("scope");
		// A scope of "no", or no scope at all, adds no creation-time limit.
		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ",
					"kmImissiveSendMain.docCreateTime > :fdStartTime"));
			hqlInfo.setParameter("fdStartTime",
					PortletTimeUtil.getDateByScope(scope));
		}

		String fdCategoryId = request.getParameter("fdCategoryId");
		if (!StringUtil.isNull(fdCategoryId)) {
			// The category condition goes in front of the existing where block, and any earlier
			// conditions stay joined with "and".
			hqlInfo.setWhereBlock(StringUtil.linkString(

					CategoryUtil.buildChildrenWhereBlock(fdCategoryId, null,
							"kmImissiveSendMain.fdTemplate", hqlInfo),
					" and ", hqlInfo.getWhereBlock()));
		}
		page = findPage(hqlInfo);
		// Read logging gets the rows only when the first element is a model object.
		if (UserOperHelper.allowLogOper("listPortlet", this.getModelName())
				&& !ArrayUtil.isEmpty(page.getList())
				&& page.getList().get(0) instanceof IBaseModel) {
			UserOperContentHelper.putFinds(page.getList());
		}
		List rtnList = page.getList();
		for (int i = 0; i < rtnList.size(); i++) {
			// Every row is cast to KmImissiveSendMain. The query is on this service's model.
			KmImissiveSendMain send = (KmImissiveSendMain) rtnList.get(i);
			JSONObject data = new JSONObject();
			data.put("text", send.getDocSubject());
			// When the document number is empty, a localized placeholder text is shown instead.
			data.put("fdDocNum", StringUtil.isNotNull(send.getFdDocNum()) ? send
					.getFdDocNum() : ResourceUtil
					.getString("km-imissive:kmImissiveSendMain.docNum.info"));
			data.put(
					"fdDraftTime",
					DateUtil.convertDateToString(send.getFdDraftTime(), "date",
							ResourceUtil.getLocaleByUser()));
			request.isCloud();
			datas.add(data);
		}
		rtnMap.put("datas", datas);
		rtnMap.put("page", page);
		return rtnMap;

	}

	/**
	 * myFlow accepts two spellings for each filter: executed/approved, unExecuted/approval,
	 * myCreate/create. Any other value leaves the query unfiltered and logs an empty event type.
	 */
	private void getMyFlowDate(RequestContext request, String myFlow,
			HQLInfo hqlInfo) throws Exception {

		String eventType = "";
		if ("executed".equals(myFlow) || "approved".equals(myFlow)) {// 我已审批
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.myapproved");
			SysFlowUtil.buildLimitBlockForMyApproved(
					"kmImissiveSendMain", hqlInfo);
		} else if ("unExecuted".equals(myFlow) || "approval".equals(myFlow)) {// 待我审批
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.myapproval");
			SysFlowUtil.buildLimitBlockForMyApproval(
					"kmImissiveSendMain", hqlInfo);
		} else if ("myCreate".equals(myFlow) || "create".equals(myFlow)) {
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.create.my");
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveSendMain.docCreator.fdId=:creatorId");
			// "My created" is limited to documents whose creator is the current user.
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
			hqlInfo.setWhereBlock(whereBlock);
		}
		if (UserOperHelper.allowLogOper("listPortlet", this.getModelName())) {
			UserOperHelper.setEventType(eventType);
		}
	}

	@Override
	public void updateDeadTimeAdvice(SysQuartzJobContext context)
			throws Exception {
		// The job parameter must be a JSON object with an fdMainId key. If the key is missing,
		// getString throws. If no record has that id, the job does nothing.
		JSONObject parameter = JSONObject.fromObject(context.getParameter());
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) this
				.findByPrimaryKey(parameter.getString("fdMainId"),
						KmImissiveSendMain.class.getName(), true);
		if (kmImissiveSendMain != null) {
			// 找到相关的子表数据
			HQLInfo hqlInfo = new HQLInfo();
			// The status "7" exclusion pairs with the loop below, which sets each handled row to
			// "7". A rerun of the job for the same record therefore touches only rows not handled
			// yet.
			String whereBlock = "kmImissiveRegDetailList.fdReg.fdDeliverType=:fdDeliverType and kmImissiveRegDetailList.fdReg.fdRegType=:fdRegType and (kmImissiveRegDetailList.fdStatus !=:fdStatus1)";
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveRegDetailList.fdReg.fdSendMain.fdId=:fdMainId");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdMainId", kmImissiveSendMain.getFdId());
			hqlInfo.setParameter("fdDeliverType", "4");
			hqlInfo.setParameter("fdRegType", "1");
			hqlInfo.setParameter("fdStatus1", "7");

			List<KmImissiveRegDetailList> result = this.findList(hqlInfo);
			// updateAwakeAdvice runs only when at least one row was returned, so a run with
			// nothing left to process sends no reminder.
			if (result.size() > 0) {
				for (KmImissiveRegDetailList kmImissiveRegDetailList : result) {
					// 自动会签退回
					KmImissiveReturnOpinion kro = new KmImissiveReturnOpinion();
					kro.setFdDetailId(kmImissiveRegDetailList.getFdId());
					kro.setFdUnit(kmImissiveRegDetailList.getFdUnit());
					kro.setFdRegType(kmImissiveRegDetailList.getFdReg()
							.getFdRegType());
					kro.setFdDeliverType("4");
					kro.setDocContent("无意见");
					// The opinion record is added before the row's status changes, so every row
					// marked "7" here has a matching opinion.
					kmImissiveReturnOpinionService.add(kro);
					// 修改子项状态为已退回
					kmImissiveRegDetailList.setFdStatus("7");
					kmImissiveRegDetailListService.update(kmImissiveRegDetailList);
				}
				updateAwakeAdvice(kmImissiveSendMain);
			}
		}
	}
	
	@Override
	public String saveRevisionsByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName,String fileName) throws Exception {
		String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack"; // 痕迹版模块名
		String fdId= kmImissiveSendMain.getFdId();
		String fdModelName= getModelName();
		List atts = getSysAttMainService().findByModelKey(fdModelName, fdId, fdKey);
		if(atts != null && atts.size()>0) {
			// Only the first attachment stored under fdKey is used.
			SysAttMain sysAttMain = (SysAttMain)atts.get(0);
			if(SysAttWpsCenterUtil.isEnable()) {//使用WPS center
				logger.info("底稿保存");
				// In the Center branch, the snapshot is taken from the stored attachment (no URL).
				// It is taken before the cleaning call, so the track keeps the content as it was
				// at that point.
				doSaveDraftName(sysAttMain,"revisionNodeAtt", trackModelName, fdId, "6",nodeName,fileName,null);//痕迹稿快照保存
				String wpsId = SysAttWpsCenterUtil.wpsCenterOperateClean(sysAttMain,UserUtil.getUser().getFdId(),"1");
				if(StringUtil.isNotNull(wpsId)) {
					return wpsId;
				}
			}else if(SysAttWpsCloudUtil.isEnable()) {//使用WPS Cloud
				String wpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
				if(StringUtil.isNotNull(wpsDownloadUrl)) {
					if(logger.isDebugEnabled()) {
						logger.debug("wps最新文档下载地址："+wpsDownloadUrl);
					}
					logger.info("底稿保存");
					// In the Cloud branch, the snapshot content is read from the latest WPS
					// download URL. No snapshot is made when that URL is empty.
					doSaveDraftName(sysAttMain,"revisionNodeAtt", trackModelName, fdId, "6",nodeName,fileName,wpsDownloadUrl);
					//修改文档
					
					
					String fdFileId=sysAttMain.getFdFileId()+new Date().getTime();
					String ext=FilenameUtils.getExtension(sysAttMain.getFdFileName());
					String wpsId = SysAttWpsCloudUtil.opRevisions(wpsDownloadUrl, fdFileId, ext, fdId, fdModelName);
					if(StringUtil.isNotNull(wpsId)) {
						return wpsId;
					}
				}
			}
		}	
		// Returns null when there is no attachment, when neither WPS integration is enabled, or
		// when no WPS id came back.
		return null;
	}

	@Override
	public void saveRevisionsResultByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName,String fdDownloadUrl) throws Exception {
		String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack"; // 痕迹版模块名
		String fdId= kmImissiveSendMain.getFdId();
		List atts = getSysAttMainService().findByModelKey(this.getModelName(), fdId, fdKey);
		if(atts != null && atts.size()>0) {
			SysAttMain sysAttMain = (SysAttMain)atts.get(0);
		
			//痕迹稿替换
			logger.info("痕迹稿替换");
			// saveAtt leaves the attachment unchanged when the URL is empty. The sync below runs
			// only for WPS Cloud.
			saveAtt(sysAttMain, fdDownloadUrl);
			if(SysAttWpsCloudUtil.isEnable()){
				SysAttWpsCloudUtil.syncAttToAddByMainId(sysAttMain.getFdId());	
			}
			
		}			
	}
	
	@Override
	public String saveClearDraftByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName) throws Exception {
		String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack"; // 痕迹版模块名
		String fdId= kmImissiveSendMain.getFdId();
		String fdModelName= getModelName();
		List atts = getSysAttMainService().findByModelKey(fdModelName, fdId, fdKey);
		if(atts != null && atts.size()>0) {
			SysAttMain sysAttMain = (SysAttMain)atts.get(0);
			if(SysAttWpsCenterUtil.isEnable()) {//使用WPS center
				logger.info("底稿保存");
				doSaveDraft(sysAttMain,"revisionAtt", trackModelName, fdId, "1",nodeName,null);//痕迹稿快照保存
				String wpsId = SysAttWpsCenterUtil.wpsCenterOperateClean(sysAttMain,UserUtil.getUser().getFdId(),"1");
				if(StringUtil.isNotNull(wpsId)) {
					return wpsId;
				}
			}else if(SysAttWpsCloudUtil.isEnable()) {//使用WPS Cloud
				String wpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
				if(StringUtil.isNotNull(wpsDownloadUrl)) {
					if(logger.isDebugEnabled()) {
						logger.debug("wps最新文档下载地址："+wpsDownloadUrl);
					}
					logger.info("底稿保存");
					doSaveDraft(sysAttMain,"revisionAtt", trackModelName, fdId, "1",nodeName,wpsDownloadUrl);
					//修改文档
					String fdFileId=sysAttMain.getFdFileId()+new Date().getTime();
					String ext=FilenameUtils.getExtension(sysAttMain.getFdFileName());
					String wpsId = SysAttWpsCloudUtil.opRevisions(wpsDownloadUrl, fdFileId, ext, fdId, fdModelName);
					if(StringUtil.isNotNull(wpsId)) {
						return wpsId;
					}
				}
			}			
		}	
		return null;
	}

	@Override
	public void saveClearDraftResultByWps(KmImissiveSendMain kmImissiveSendMain, String fdKey, String nodeName,String fdDownloadUrl) throws Exception {
		String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack"; // 痕迹版模块名
		String fdId= kmImissiveSendMain.getFdId();
		List atts = getSysAttMainService().findByModelKey(this.getModelName(), fdId, fdKey);
		if(atts != null && atts.size()>0) {
			SysAttMain sysAttMain = (SysAttMain)atts.get(0);
			//清稿保存
			logger.info("清稿保存");
			// The clean-draft snapshot (type "2") is saved before the attachment content is
			// replaced with the downloaded file.
			doSaveDraft(sysAttMain,"clearAtt", trackModelName, fdId, "2",nodeName,fdDownloadUrl);
			logger.info("清稿替换");
			saveAtt(sysAttMain, fdDownloadUrl);
			if(SysAttWpsCloudUtil.isEnable()){
				SysAttWpsCloudUtil.syncAttToAddByMainId(sysAttMain.getFdId());	
			}
			
		}			
	}
	
	private void saveAtt(SysAttMain sysAttMain,String wpsUrl) throws Exception {
		// An empty URL means no update. Otherwise the stream source depends on which WPS
		// integration is enabled.
		if(StringUtil.isNotNull(wpsUrl)) {
			InputStream in = null;
			if(SysAttWpsCenterUtil.isEnable()) {//使用WPS center
				in = SysAttWpsCenterUtil.downloadByUrl(wpsUrl);
			}else if(SysAttWpsCloudUtil.isEnable()) {//使用WPS Cloud
				in = FileDowloadUtil.getFileInputStream(wpsUrl);
			}
			sysAttMain.setInputStream(in);
			getSysAttMainService().update(sysAttMain);
		}		
	}
	
	/**
	 * The method clones the attachment, optionally fills the clone from the URL, then renames it
	 * for the key. It then creates a track record and points the clone at that record through
	 * fdModelId.
	 */
	private void doSaveDraftName(SysAttMain sysAttMain, String key,
			String modelName, String fdMainId,String type,String fdNodeName,String fileName,String wpsUrl) throws Exception {
		// 底稿保存
		SysAttMain cloneAtt = clone(sysAttMain);
		
		if(StringUtil.isNotNull(wpsUrl)) {
			InputStream in = null;
			in = FileDowloadUtil.getFileInputStream(wpsUrl);
			Integer fileLength = in.available();
			cloneAtt.setInputStream(in);
			// The stored size is taken from available() on the fresh download stream.
			cloneAtt.setFdSize(Double.valueOf(fileLength.toString()));
		}
		
		cloneAtt.setFdKey(key);
		cloneAtt.setFdModelName(modelName);
		String fdFileName = getAttNewName(cloneAtt, key);
		cloneAtt.setFdFileName(fdFileName);

		// addTrack needs the clone's id, and the clone's model id can only be set from the track
		// id it returns.
		String fdTrackId = getKmImissiveAttTrackService().addTrack(fdMainId, cloneAtt.getFdId(), fileName, type,fdNodeName);
		cloneAtt.setFdModelId(fdTrackId);
		getSysAttMainService().update(cloneAtt);
	}
	/**
	 * The stream is written under the configured resource path in a "wps" folder. The folder is
	 * created if it is missing.
	 */
	private void downloadFile(InputStream in) throws Exception {
		String dirPath = ResourceUtil.getKmssConfigString("kmss.resource.path").replace("/", "//")+"//wps";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileType =".doc";
		// 生成时间形式的文件名称
		String dateFile = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME);
		// Dashes and colons in the timestamp become underscores, so the file name has no colons.
		dateFile = dateFile.replaceAll("-", "_").replaceAll(":", "_");
		// 时间+扩展名组成新的文件名称
		String fileName = "WPS返回的正文(" + dateFile + ")" + fileType;
		String path = dirPath + "//" + fileName;
		File storeFile = new File(path);
		try {
            BufferedInputStream bis = new BufferedInputStream(in);
            FileOutputStream fis = new FileOutputStream(storeFile);
            int count = 0;
            byte[] buffer = new byte[1024];
            // 分段传输下载文件
            while ((count = bis.read(buffer, 0, 1024)) != -1) {
                fis.write(buffer, 0, count);
            }
            fis.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void doSaveDraftAddIn(SysAttMain sysAttMain, String key, String modelName,
			String fdMainId, String type, String fdNodeName) throws Exception {
		// 底稿保存
		SysAttMain cloneAtt = ImissiveUtil.clone(sysAttMain);
		cloneAtt.setFdKey(key);
		cloneAtt.setFdModelName(modelName);
		String fdFileName = this.getAttNewName(cloneAtt, key);
		cloneAtt.setFdFileName(fdFileName);
		// The clone is saved under its new key and name before the track record is created. It is
		// then updated again with the track id.
		getSysAttMainService().update(cloneAtt);
		// 痕迹稿快照保存
		String fdTrackId = getKmImissiveAttTrackService().addTrack(fdMainId, cloneAtt.getFdId(), cloneAtt.getFdFileName(), type,fdNodeName);
		cloneAtt.setFdModelId(fdTrackId);
		getSysAttMainService().update(cloneAtt);
	}
}
