package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertClient;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertClientService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

public class KmImissiveReceiveMainServiceImp extends KmImissiveMainServiceImp implements IKmImissiveReceiveMainService,
		ApplicationListener, IFileDataService, IArchFileDataService,
		IArchAutoFileDataService {
	
	private IKmsMultidocSubsideService kmsMultidocSubsideService;

	/**
	 * Copies every key of the two-argument map, then adds the subject, both grades and the
	 * consumer units; fdBizType "2" marks the data as a received document.
	 */
	public JSONObject buildBaseData(KmImissiveReceiveMain kmImissiveReceiveMain,
			KmImissiveReg kmImissiveReg, JSONArray unitArr)throws Exception {
		JSONObject baseData= new JSONObject();
		Map<String,String> map= buildBaseData(kmImissiveReceiveMain,kmImissiveReg);
		baseData.putAll(map);
		baseData.put("fdBizType", "2");//1:发文，2：收文
		baseData.put("docSubject", kmImissiveReceiveMain.getDocSubject());
		baseData.put("fdEmergencyGrade", StringUtil.isNotNull(kmImissiveReceiveMain.getFdEmergencyGradeStr())?kmImissiveReceiveMain.getFdEmergencyGradeStr():"");
		baseData.put("fdSecretGrade", StringUtil.isNotNull(kmImissiveReceiveMain.getFdSecretGradeStr())?kmImissiveReceiveMain.getFdSecretGradeStr():"");
		baseData.put("consumers", unitArr);
		return baseData;
	}
	
    /**
     * Most missing values become "" so their keys are always present, and dates use
     * DateUtil.PATTERN_DATE. The IDs, fdDeliverType, the two opinions and fdNeedContent are stored
     * as returned and may be null.
     */
    public Map<String, String> buildBaseData(KmImissiveReceiveMain kmImissiveReceiveMain,
			KmImissiveReg kmImissiveReg)throws Exception{
		Map<String, String> baseData= new HashMap<String,String>();
		baseData.put("fdBizMainId", kmImissiveReceiveMain.getFdId());//业务ID
		baseData.put("fdBizRegId", kmImissiveReg.getFdId());//业务注册文档ID
		baseData.put("fdDeliverType", kmImissiveReg.getFdDeliverType());//下发方式
		baseData.put("fdReadSendOpinion", kmImissiveReg.getFdReadSendOpinion());
		baseData.put("fdReadReviewOpinion", kmImissiveReg.getFdReadReviewOpinion());
		baseData.put("fdTableHead", StringUtil.isNotNull(kmImissiveReceiveMain.getFdTableHead())?kmImissiveReceiveMain.getFdTableHead():"");
		baseData.put("fdDocNum", StringUtil.isNotNull(kmImissiveReceiveMain.getFdDocNum())?kmImissiveReceiveMain.getFdDocNum():"");
		baseData.put("fdReceiveNum", StringUtil.isNotNull(kmImissiveReceiveMain.getFdReceiveNum())?kmImissiveReceiveMain.getFdReceiveNum():"");
		baseData.put("docFlow", kmImissiveReceiveMain.getFdDocFlow()!=null?kmImissiveReceiveMain.getFdDocFlow():"");
		baseData.put("fdDocType", StringUtil.isNotNull(kmImissiveReceiveMain.getFdDocTypeStr())?kmImissiveReceiveMain.getFdDocTypeStr():"");
		baseData.put("fdNeedContent", kmImissiveReceiveMain.getFdNeedContent());//必填阅读内容
		baseData.put("fdSendtoUnit", kmImissiveReceiveMain.getFdSendtoUnit()!=null?kmImissiveReceiveMain.getFdSendtoUnit().getFdName():"");
		baseData.put("fdReceiveUnit", kmImissiveReceiveMain.getFdReceiveUnit()!=null?kmImissiveReceiveMain.getFdReceiveUnit().getFdName():"");
		baseData.put("fdReceiveTime", kmImissiveReceiveMain.getFdReceiveTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getFdReceiveTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("fdOutSendto", kmImissiveReceiveMain.getFdOutSendto()!=null?kmImissiveReceiveMain.getFdOutSendto():"");
		baseData.put("fdSigner", kmImissiveReceiveMain.getFdSigner()!=null?kmImissiveReceiveMain.getFdSigner().getFdName():"");
		baseData.put("fdSignTime", kmImissiveReceiveMain.getFdSignTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getFdSignTime(), DateUtil.PATTERN_DATE):"");
		// A numeric share count becomes text, e.g. 3 gives "3".
		baseData.put("fdShareNum", kmImissiveReceiveMain.getFdShareNum()!=null?kmImissiveReceiveMain.getFdShareNum()+"":"");
		baseData.put("fdRecorder", kmImissiveReceiveMain.getFdRecorder()!=null?kmImissiveReceiveMain.getFdRecorder().getFdName():"");
		baseData.put("fdRecordTime", kmImissiveReceiveMain.getFdRecordTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getFdRecordTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("fdDeadTime", kmImissiveReceiveMain.getFdDeadTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getFdDeadTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("docPublishTime", kmImissiveReceiveMain.getDocPublishTime()!=null?DateUtil.convertDateToString(kmImissiveReceiveMain.getDocPublishTime(), DateUtil.PATTERN_DATE):"");
		baseData.put("docPublishTimeNum", kmImissiveReceiveMain.getDocPublishTimeNum()!=null?kmImissiveReceiveMain.getDocPublishTimeNum():"");
		baseData.put("docPublishTimeUpper", kmImissiveReceiveMain.getDocPublishTimeUpper()!=null?kmImissiveReceiveMain.getDocPublishTimeUpper():"");
		baseData.put("fdContent",StringUtil.isNotNull(kmImissiveReceiveMain.getFdContent())?kmImissiveReceiveMain.getFdContent():"");
		baseData.put("fdReserveOne",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveOne())?kmImissiveReceiveMain.getFdReserveOne():"");
		baseData.put("fdReserveTwo",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveTwo())?kmImissiveReceiveMain.getFdReserveTwo():"");
		baseData.put("fdReserveThree",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveThree())?kmImissiveReceiveMain.getFdReserveThree():"");
		baseData.put("fdReserveFour",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveFour())?kmImissiveReceiveMain.getFdReserveFour():"");
		baseData.put("fdReserveFive",StringUtil.isNotNull(kmImissiveReceiveMain.getFdReserveFive())?kmImissiveReceiveMain.getFdReserveFive():"");
		return baseData;
	}
	
	@Override
    public String getCount(Boolean isDraft) throws Exception {
		String count = "0";
		HQLInfo hql = new HQLInfo();
		hql.setGettingCount(true);
		String whereBlock = "kmImissiveReceiveMain.docStatus=:docStatus";
		//草稿 
		if(isDraft) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", " kmImissiveReceiveMain.docCreator.fdId=:createorId");
			hql.setParameter("docStatus", "10");
			hql.setParameter("createorId", UserUtil.getUser().getFdId());
		}else {
			hql.setParameter("docStatus", "30");
		}
		
		hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
            SysAuthConstant.AllCheck.DEFAULT);
		hql.setWhereBlock(whereBlock);
		
		List<Long> list = this.getBaseDao().findValue(hql);
		// With the count flag set, the result is a single row; an empty result still reports "0".
		if(list.size()>0) {
			count = list.get(0).toString();
		}else {
			count = "0";
		}
		
		return count;
	}

	
    @Override
    public Long getStatisticalCount(String type, Date startTime, Date endTime) throws Exception {
    	// Returns 0 when no row comes back or when anything in the try block throws, including a
    	// null type reaching the switch.
    	Long count = 0L;
    	try {
    		HQLInfo hql = new HQLInfo();
    		// The " 1=1 " base lets every later condition start with " and ", and it gives an
    		// unknown type a valid clause that counts without restriction.
    		hql.setWhereBlock(" 1=1 ");
    		hql.setGettingCount(true);
    		switch(type){
    		case "1":
    			String whereBlock = hql.getWhereBlock();
    			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveReceiveMain.docStatus != '00' and (kmImissiveReceiveMain.fdIsOffLine = :fdIsOffLine or kmImissiveReceiveMain.fdIsOffLine is null)");
    			hql.setWhereBlock(whereBlock);
    			hql.setParameter("fdIsOffLine", Boolean.FALSE);
    			hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
    	            SysAuthConstant.AllCheck.DEFAULT);
    			break;
    		case "2":
    			//待处理
    			SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveReceiveMain", hql);
    			hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
    	            SysAuthConstant.AllCheck.NO);
    			break;
    		case "3":
    			//已办理
    			SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveReceiveMain", hql);
    			hql.setCheckParam(SysAuthConstant.CheckType.AllCheck,
    	            SysAuthConstant.AllCheck.NO);
    			break;
    		default:break;
    		}
    		
    		StringBuffer whereBlock = new StringBuffer();
    		// The time filter is added after the switch, so it applies to whichever type ran. Both
    		// bounds are inclusive and either may be null; with both null nothing is appended.
    		if(startTime!=null||endTime!=null) {
    			whereBlock.append(" and myWorkitem.fdFinishDate is not null ");
    			if(startTime!=null) {
    				whereBlock.append(" and myWorkitem.fdFinishDate >= :startTime ");
    				hql.setParameter("startTime", startTime);
    			}
    			if(endTime!=null) {
    				whereBlock.append(" and myWorkitem.fdFinishDate <= :endTime ");
    				hql.setParameter("endTime", endTime);
    			}
    		}
    		
    		// Plain concatenation, because the appended text already starts with " and ".
    		hql.setWhereBlock(hql.getWhereBlock()+whereBlock.toString());
    		List<Long> list = this.getBaseDao().findValue(hql);
    		if(list.size()>0) {
    			count = list.get(0);
    		}
    			
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return count;
    }
	
    @Override
	public String addSubsideFileMainDoc(HttpServletRequest request,
            String fdId, KmsMultidocSubside subside) throws Exception {
    	
    	// Read once so that both the attachment handling and the conversion queue below follow the
    	// same path.
    	boolean defaultHandle = kmsMultidocSubsideService.isConvertByAspose();
    	
    	ISysFileConvertClientService sysFileConvertClientService = (ISysFileConvertClientService) SpringBeanUtil.getBean("sysFileConvertClientService");
    	sysFileConvertClientService.refreshClients(false);
    	
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
            "converterFullKey = :converterFullKey and avail = :avail ");
        // toPdfAlive is true only when an available client is registered under this key. Only the
        // default path reads it.
        hqlInfo.setParameter("converterFullKey", "toPDF-Aspose");
        hqlInfo.setParameter("avail", Boolean.TRUE);
        SysFileConvertClient sysFileConvertClient = (SysFileConvertClient) sysFileConvertClientService
            .findFirstOne(hqlInfo);
        Boolean toPdfAlive = false;
        if (sysFileConvertClient != null) {
            toPdfAlive = true;
        }
        
        KmImissiveReceiveMain mainModel = (KmImissiveReceiveMain) findByPrimaryKey(fdId);
        KmImissiveReceiveTemplate tempalte = mainModel.getFdTemplate();
        // The template's archive configurations; only the first one is used below.
        List list = kmsMultidocSubsideService.getCoreModels(tempalte, null);
        KmsMultidocKnowledge kmsMultidocKnowledge = new KmsMultidocKnowledge();
        kmsMultidocKnowledge.setSubModelId(fdId);// 主文档fdId
        kmsMultidocKnowledge.setSubModelName(
            "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain");
        // With a subside given, the subject and creator mappings from the template's first
        // configuration replace the ones it carries. Archiving then always runs and returns the
        // new knowledge id.
        if (subside != null) {
            if (list.size() > 0 && list != null) {
                KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list
                    .get(0);
                subside.setDocSubjectMapping(
                    kmsMultidocSubside.getDocSubjectMapping());
                subside.setDocCreatorMapping(
                    kmsMultidocSubside.getDocCreatorMapping());
            }
            kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, subside,mainModel);
            
            // fdSaveApproval is passed on so the print page can honour it.
            String url = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=printSubsideDoc&fdId="
                + mainModel.getFdId() + "&fdSaveApproval="
                + subside.getFdSaveApproval();
            // The archived page is named after the subject, e.g. "Notice" gives "Notice.html".
            String fileName = mainModel.getDocSubject() + ".html";
            if(defaultHandle){
            	addFilePrintPage(kmsMultidocKnowledge, request, url, fileName,toPdfAlive);
            	addFileAttachement(kmsMultidocKnowledge, mainModel,toPdfAlive);
            }else{
            	addFilePrintPageNew(kmsMultidocKnowledge, request, url, fileName);
                addFileAttachementNew(kmsMultidocKnowledge, mainModel);
            }
            
            // File fields, the print page and attachments are set on the knowledge before
            // addSubside. The main model is updated afterwards, and conversion is queued last.
            kmsMultidocSubsideService.addSubside(kmsMultidocKnowledge, request);
            update(mainModel);
            if(defaultHandle) {
	        	// On the default path, nothing is queued when no PDF client was found.
	        	if (toPdfAlive) {
	                kmsMultidocSubsideService.addToPdfConventerQueen(kmsMultidocKnowledge, request);
	            }
            }else {
            	kmsMultidocSubsideService.addToConventerQueen(kmsMultidocKnowledge, request);
            }
            return kmsMultidocKnowledge.getFdId();
        } else {
            // Without a subside, nothing is archived unless the template has a configuration, and
            // null is returned.
            if (list.size() > 0 && list != null) {
                KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list
                    .get(0);
                kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, kmsMultidocSubside,mainModel);
                String url = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=printSubsideDoc&fdId="
                    + mainModel.getFdId();
                // The cache entry is keyed by the MD5 of fdId. When a sign entry exists, its
                // printUrl is set to the receive print URL and stored back as a JSON string. The
                // page is then fetched through the shared subside action instead.
                String signKey = MD5Util.getMD5String(fdId);
                KmssCache cache = new KmssCache(KmsMultidocSubside.class);
                String signJsonStr = (String) cache.get(signKey);
                if (!StringUtil.isNull(signJsonStr)) {
                    com.alibaba.fastjson.JSONObject sign = (com.alibaba.fastjson.JSONObject) JSON
                        .parse(signJsonStr);
                    sign.put("printUrl", url);
                    cache.put(signKey, sign.toJSONString());
                    url = "/km/imissive/km_imissive_main/kmImissiveSubside.do?method=printSubsideDoc&fdId="
                        + fdId;
                }
                String fileName = mainModel.getDocSubject() + ".html";
                if(defaultHandle){
                	addFilePrintPage(kmsMultidocKnowledge, request, url, fileName,toPdfAlive);
                	addFileAttachement(kmsMultidocKnowledge, mainModel,toPdfAlive);
                }else{
                	addFilePrintPageNew(kmsMultidocKnowledge, request, url, fileName);
                    addFileAttachementNew(kmsMultidocKnowledge, mainModel);
                }
                kmsMultidocSubsideService.addSubside(kmsMultidocKnowledge,
                    request);
                update(mainModel);
                // Without a category, the document is still archived and the model updated, but
                // nothing is queued and null is returned.
                if (kmsMultidocSubside.getCategory() != null) {
                	if(defaultHandle) {
	  		   			if (toPdfAlive) {
	  		               kmsMultidocSubsideService.addToPdfConventerQueen(kmsMultidocKnowledge, request);
	  		            }
                	}else {
                		kmsMultidocSubsideService.addToConventerQueen(kmsMultidocKnowledge, request);
                	}
                    return kmsMultidocKnowledge.getFdId();
                }
            }
            return null;
        }
    }
}
