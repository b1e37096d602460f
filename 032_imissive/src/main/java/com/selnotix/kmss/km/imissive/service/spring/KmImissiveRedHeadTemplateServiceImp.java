/*
 * Builds the fill instructions a WPS add-in uses to apply a red-head template and bookmarks to a
 * document attachment, and records draft snapshots of that attachment at the red-head and
 * clean-draft stages. Each entry point looks up the document's attachments by model name, model id
 * and attachment key, and works only on the first one. Nothing is done when there are none.
 * Snapshot writes go to the send-main service with a track model, a tag and a status code. After
 * its snapshot, the clean-draft path also rewrites the attachment from its stored file. Both
 * collaborating services are fetched from Spring on first use.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.service.IKmImissiveRedHeadTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.json.simple.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveRedHeadTemplateServiceImp extends SysSimpleCategoryServiceImp implements IKmImissiveRedHeadTemplateService{

	private static Logger logger = LoggerFactory.getLogger(KmImissiveRedHeadTemplateServiceImp.class);

	private ISysAttMainCoreInnerService sysAttMainService = null;

	/**
	 * Looked up by bean name on the first call and cached in the field, so later calls reuse the
	 * same instance.
	 */
	private ISysAttMainCoreInnerService getSysAttMainService() {
		if(sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	private IKmImissiveSendMainService kmImissiveSendMainService = null;
	private IKmImissiveSendMainService getKmImissiveSendMainService() {
		if(kmImissiveSendMainService == null) {
			kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil.getBean("kmImissiveSendMainService");
		}
		return kmImissiveSendMainService;
	}

	//保存红头
	@Override
	public JSONArray saveSetRedByWps(String modelId,String fdKey,String nodeName,String fdTemplateModelId, String books, String fdModelName) throws Exception {
		//获取 model
		String templateModelName =null;
		// Sign documents take their template from the sign red-head template model. Every other
		// model name, including null, falls to the general red-head template model.
		if("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdModelName)) {
			templateModelName ="com.selnotix.kmss.km.imissive.model.KmImissiveSignRedHeadTemplate";
		}else {
			templateModelName ="com.selnotix.kmss.km.imissive.model.KmImissiveRedHeadTemplate";
		}
		JSONObject json = new JSONObject();
		JSONArray fillDatas=new JSONArray();
		// The template must have at least one attachment under the "editonline" key, and the first
		// one supplies the download URL.
		List<SysAttMain> redAtt = getSysAttMainService().findByModelKey(templateModelName, fdTemplateModelId, "editonline");
		SysAttMain sysAttMainRed = redAtt.get(0);
		//获取红头模板的下载地址
		String tempDownloadUrl = getSysAttMainService().getRestDownloadUrl(sysAttMainRed.getFdId(),"kmImissive");
		// The appended flag marks the URL for the WPS add-in. The result is always the first
		// element of the returned array, in the form {"tempUrl": ...}.
		tempDownloadUrl +="&from=wpsOAasisst";
		json.put("tempUrl", tempDownloadUrl);
		fillDatas.add(json);
		//对红头填充请求对象

		JSONObject fillData1 = new JSONObject();
		// The "redhead" marker always comes second, right after the template URL, whether or not
		// bookmarks are added below.
		fillData1.put("bookmark","redhead");
		fillDatas.add(fillData1);
		//对书签填充进行封装
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(fdModelName, modelId, fdKey);
		// Bookmark entries are added only when the document has an attachment under fdKey and
		// books is non-empty. Only the keys of the books JSON are used and its values are ignored.
		// For example, books {"title":"x","date":"y"} yields [{tempUrl}, {bookmark:redhead},
		// {bookmark:title}, {bookmark:date}], with the bookmarks in the parsed object's key order.
		if(atts!=null && atts.size()>0) {
			if(StringUtil.isNotNull(books)) {
				JSONObject bookObj = JSONObject.fromObject(books);
				Iterator sIterator = bookObj.keySet().iterator();
		          while (sIterator.hasNext()) {
		              String key = (String) sIterator.next();
		              JSONObject fillData = new JSONObject();
		              fillData.put("bookmark",key);
		              fillDatas.add(fillData);
		          }
			}
			logger.info("填充信息2:"+fillDatas);

		}
		return fillDatas;
	}

	//保存书签相关信息
	@Override
	public JSONArray saveSetBookByWps(String modelId,String fdKey,String books, String fdModelName) throws Exception {
		JSONArray fillDatas=new JSONArray();
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(fdModelName, modelId, fdKey);
		// Unlike saveSetRedByWps, the "redhead" entry here is added only together with the
		// bookmarks. With no attachment or empty books the result is an empty array.
		if(atts!=null && atts.size()>0) {
			if(StringUtil.isNotNull(books)) {
				JSONObject bookObj = JSONObject.fromObject(books);
				Iterator sIterator = bookObj.keySet().iterator();
				JSONObject fillData1 = new JSONObject();
				fillData1.put("bookmark","redhead");
				fillDatas.add(fillData1);
		          while (sIterator.hasNext()) {
		              String key = (String) sIterator.next();
		              JSONObject fillData = new JSONObject();
		              fillData.put("bookmark",key);
		              fillDatas.add(fillData);
		          }
			}
			logger.info("填充信息:"+fillDatas);

		}
		return fillDatas;
	}

	//保存红头正式稿
	@Override
	public void saveSetRedAttTrac(String modelId,String fdKey,String nodeName, String fdModelName) throws Exception {
		String trackModelName ="com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack";
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(fdModelName, modelId, fdKey);
		if(atts!=null && atts.size()>0) {
			// Only the first attachment under fdKey is snapshotted.
			SysAttMain sysAttMain = atts.get(0);
			logger.info("获取wps最新文档并保存到底稿");

			logger.info("底稿保存");
			//保存 底稿，红头定稿，状态 4
			getKmImissiveSendMainService().doSaveDraft(sysAttMain,"redheadAtt",trackModelName,modelId,"4",nodeName);
			logger.info("保存痕迹稿成功...");
		}
	}
	/**
	 * 清稿后保存附件记录
	 */
	@Override
	public void saveClearDraftAttTrac(String modelId,String fdKey,String nodeName, String fdModelName) throws Exception {
		String trackModelName ="com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack";
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(fdModelName, modelId, fdKey);
		if(atts!=null && atts.size()>0) {
			SysAttMain sysAttMain = atts.get(0);
			logger.info("清稿后保存");
			//保存清稿前的文档，状态2
			getKmImissiveSendMainService().doSaveDraftAddIn(sysAttMain,"clearAtt",trackModelName,modelId,"2",nodeName);
			logger.info("清稿替换");
			//保存清稿版的文档，替换清稿前文档
			saveAtt(sysAttMain);
		}
	}

	//保存wps最新文档
	private void saveAtt(SysAttMain sysAttMain) throws Exception {
		// Fetches the bean afresh here instead of through the cached getter. Both use the
		// "sysAttMainService" bean name.
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService");
		//1.获取文档信息
		SysAttFile sysAsttFile = sysAttMainService.getFile(sysAttMain.getFdId());
		logger.info("获取清稿最新文档地址:"+sysAsttFile.getFdFilePath());
		// Reads the stored file by its path through the file-location proxy and attaches the
		// stream, so update writes that content back into the attachment record.
		InputStream in = SysFileLocationUtil.getProxyService().readFile(sysAsttFile.getFdFilePath());
		sysAttMain.setInputStream(in);
		getSysAttMainService().update(sysAttMain);
	}

	@Override
	public void saveClearDraftInit(String modelId, String fdKey, String nodeName, String fdModelName) throws Exception {
		String trackModelName ="com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack";
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(fdModelName, modelId, fdKey);
		if(atts!=null && atts.size()>0) {
			SysAttMain sysAttMain = atts.get(0);
			logger.info("清稿底稿保存");
			//保存红头定稿初始版本，1
			getKmImissiveSendMainService().doSaveDraftAddIn(sysAttMain,"revisionAtt",trackModelName,modelId,"1",nodeName);
		}
	}
}
