/*
 * Manages KmImissiveSignMain records: building new drafts from a template, saving and updating
 * them under a document-number guard, previewing, reserving and reassigning numbers through
 * sysNumberFlowService, filling WPS bookmarks and red headers, reacting to workflow finish,
 * discard and refuse events, and passing records to subside, archive and portal features. A save
 * that carries a document number first checks the database for another live record holding it. It
 * then claims the number in the shared CallNumberCache while synchronized on the cache class, and
 * then takes a component lock keyed by the record id; both are released when the save ends.
 * Bookmark refreshes run as KmImissiveWpsThread tasks on the injected wpsThreadPool. Attachment,
 * lock, number-flow and archive services are looked up from Spring by bean name, either once and
 * cached in a field or on each call.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.component.locker.interfaces.ConcurrencyException;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.converter.cache.CallNumberCache;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSignMainDao;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberLock;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveConvertService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveNumberService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveXformDataService;
import com.selnotix.kmss.km.imissive.synchro.KmImissiveWpsThread;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.sys.archives.config.SysArchivesConfig;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.archives.model.SysArchivesParamModel;
import com.selnotix.kmss.sys.archives.service.ISysArchivesFileTemplateService;
import com.selnotix.kmss.sys.archives.util.SysArchivesUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.BookMarkUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.FileDowloadUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertClient;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertClientService;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowRefuse;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.CollectionUtils;

/**
 * Extends the shared imissive main service and listens for every Spring application event, but
 * onApplicationEvent acts only when the event source is a KmImissiveSignMain. The subside and
 * archive interfaces it implements are served by addSubsideFileMainDoc, addArchFileModel and
 * addArchAutoFileModel.
 */
public class KmImissiveSignMainServiceImp extends
		KmImissiveMainServiceImp implements IKmImissiveSignMainService,
		ApplicationListener, IFileDataService, IArchFileDataService, IArchAutoFileDataService {

    private static Logger logger = LoggerFactory
			.getLogger(KmImissiveSignMainServiceImp.class);


	/**
	 * Executor that receives KmImissiveWpsThread tasks from add(form), update(form) and the
	 * flow-finish event handler. It is set only through the setter, and those callers call execute
	 * on it directly, so it must be injected before any of them runs.
	 */
	private ThreadPoolTaskExecutor wpsThreadPool;

    public void setWpsThreadPool(ThreadPoolTaskExecutor wpsThreadPool) {
        this.wpsThreadPool = wpsThreadPool;
    }

    private ISysWfProcessSubService sysWfProcessSubService;
    public void setSysWfProcessSubService(ISysWfProcessSubService sysWfProcessSubService) {
        this.sysWfProcessSubService = sysWfProcessSubService;
    }

    /**
     * Loads the template in initBizModelSetting and getNumber. Its setter sits further down in the
     * class, beside the other number and attachment setters.
     */
    private IKmImissiveSignTemplateService kmImissiveSignTemplateService;

	/**
	 * Used only by the flow-finish handler, which reads a number saved in the database for the
	 * rule and deletes it once that number has been put on the document.
	 */
	private IKmImissiveNumberService kmImissiveNumberService;

	public void setKmImissiveNumberService(IKmImissiveNumberService kmImissiveNumberService) {
		this.kmImissiveNumberService = kmImissiveNumberService;
	}

	public void setKmsMultidocSubsideService(IKmsMultidocSubsideService kmsMultidocSubsideService) {
		this.kmsMultidocSubsideService = kmsMultidocSubsideService;
	}

	/**
	 * Supplies the Aspose switch, the core subside configurations of a template and the subside,
	 * field and converter-queue operations used by addSubsideFileMainDoc.
	 */
	private IKmsMultidocSubsideService kmsMultidocSubsideService;

	/**
	 * Fetched from Spring under the bean name "sysAttMainService" on the first
	 * getSysAttMainService call and kept afterwards, so every attachment lookup in this class goes
	 * through that getter and never reads the field directly.
	 */
	private ISysAttMainCoreInnerService sysAttMainService = null;
	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	/**
	 * Builds the unsaved model for a new-document page. Without fdTemplateId it returns null.
	 * Otherwise it copies the template's form flag, reader list and content flag, and fills
	 * drafter, checker, draft department and draft time from the current user and the current
	 * moment.
	 */
	@Override
	protected IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		String fdTemplateId = requestContext.getParameter("fdTemplateId");
		if (!StringUtil.isNotNull(fdTemplateId)) {
			return null;
		}
		// The source model link is copied only when both fdModelId and fdModelName are present; if
		// only one is given, neither is set.
		String fdModelId = requestContext.getParameter("fdModelId");
		String fdModelName = requestContext.getParameter("fdModelName");

		KmImissiveSignMain kmImissiveSignMain = new KmImissiveSignMain();
		if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
			kmImissiveSignMain.setFdModelId(fdModelId);
			kmImissiveSignMain.setFdModelName(fdModelName);
		}

		if (StringUtil.isNotNull(fdTemplateId)) {
		    KmImissiveSignTemplate kmImissiveSignTemplate = (KmImissiveSignTemplate)kmImissiveSignTemplateService
					.findByPrimaryKey(fdTemplateId);
			// 使用模板的属性值
			kmImissiveSignMain.setFdTemplate(kmImissiveSignTemplate);
			kmImissiveSignMain.setFdUseForm(kmImissiveSignTemplate.getFdUseForm());
			// The template's reader collection is copied into a new ArrayList, so adding or
			// removing readers on the document does not change the template's collection.
			kmImissiveSignMain.setAuthAppRecReaders(new ArrayList<>(
					kmImissiveSignTemplate.getAuthTmpAppRecReaders()));
			kmImissiveSignMain.setFdNeedContent(
					kmImissiveSignTemplate.getFdNeedContent());

			// 填充申请人、部门
			kmImissiveSignMain.setFdDrafter(UserUtil.getUser());
			// The draft department is the current user's parent element, or null when the user has
			// no parent.
			SysOrgElement dept = UserUtil.getUser().getFdParent()==null?null:UserUtil.getUser().getFdParent();
			kmImissiveSignMain.setFdDraftDept(dept);
			kmImissiveSignMain.setFdChecker(UserUtil.getUser());
			kmImissiveSignMain.setFdDraftTime(new Date());

			// An extend file path is set only when the template's form flag is Boolean.TRUE; a
			// null flag counts as false, and XFormUtil resolves the path under the key
			// "signMainDoc".
			if (Boolean.TRUE.equals(kmImissiveSignTemplate.getFdUseForm())) {
				kmImissiveSignMain.setExtendFilePath(XFormUtil.getFileName(
						kmImissiveSignTemplate, "signMainDoc"));
			}
		}
		return kmImissiveSignMain;
	}

	/**
	 * Passes form initialisation to dispatchCoreService, using the document's template as the
	 * source and "signMainDoc" as both the template key and the main key.
	 */
	@Override
	protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		 // form初始化
        KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) model;
        dispatchCoreService.initFormSetting(form, "signMainDoc",
                kmImissiveSignMain.getFdTemplate(), "signMainDoc",
                requestContext);	
	}



	/**
	 * Returns true when no other record (a different fdId) whose status is not '00' already has
	 * docNum. TempId is not used in the query. The first matching record is enough to return
	 * false.
	 */
	@Override
	public Boolean checkUniqueNum(String fdId,String TempId,String docNum) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmImissiveSignMain.fdDocNum = :docNum and kmImissiveSignMain.docStatus != '00' and kmImissiveSignMain.fdId <> :fdId ");
		// String.valueOf turns a null argument into the text "null", so a null fdId makes the id
		// condition compare against that literal, and every other record with the number counts as
		// a duplicate.
		hqlInfo.setParameter("docNum", String.valueOf(docNum));
		hqlInfo.setParameter("fdId", String.valueOf(fdId));
		KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) this.findFirstOne(hqlInfo);
		if (kmImissiveSignMain != null) {
			return false;
		}
		return true;
	}

	/**
	 * Generates a number with an empty number id and false as the third argument. When logging of
	 * "generateNum" is allowed, it records an add entry for the document. The generated string is
	 * returned as given, without a uniqueness check.
	 */
	@Override
	public String getdocNum(KmImissiveSignMain kmImissiveSignMain) throws Exception {
		String fdFileNo = "";
		fdFileNo = sysNumberFlowService.generateFlowNumberByType(kmImissiveSignMain,
				"", false);
		if (UserOperHelper.allowLogOper("generateNum", this.getModelName())) {
			UserOperContentHelper.putAdd(kmImissiveSignMain.getFdId(), kmImissiveSignMain.getDocSubject(), this.getModelName());
		}
		return fdFileNo;
	}

	//生成非当年值
	@SuppressWarnings("unchecked")
	private String initdocNumByNumberIdWithYear(KmImissiveSignMain kmImissiveSignMain,String fdNumberId,String fdYearNo)  throws Exception{
		// Previews a number for a year other than the current one. The service returns
		// "virtual#length#flowId"; the method replaces the middle part with one more than the
		// highest flow number already used in that year for the same rule. For a past year it
		// reads two maxima: records without fdYearNo are filtered by docCreateTime, and records
		// with fdYearNo by fdNoCreateTime; the larger wins. Example: maxima "007" and "012" give
		// 12, then "13", padded by getLenNum to the configured length. The result is then checked
		// for uniqueness.
		String fdDocNum = "";
		String uniqueNum = "";
		String fdFlowNo = "0";
		uniqueNum = sysNumberFlowService.generateFlowNumberByTypeWithYear(kmImissiveSignMain, fdNumberId, false,fdYearNo);
		// The service string must contain at least three '#'-separated parts, otherwise the index
		// access below throws ArrayIndexOutOfBoundsException.
		String[] uniqueNumArr = uniqueNum.split("#");
		String fdVirtualNum = uniqueNumArr[0];
		String fdNumLen = uniqueNumArr[1];
		String fdFlowId =  uniqueNumArr[2];
        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);


		Calendar startCal = Calendar.getInstance();
		// Calendar months start at zero, so 0 is January and 11 is December. Both ends of the
		// range are exclusive in the queries, so a record stamped exactly at a boundary second is
		// not counted.
		startCal.set(Integer.parseInt(fdYearNo), 0, 1, 0, 0, 0);
		Calendar endCal = Calendar.getInstance();
		endCal.set(Integer.parseInt(fdYearNo), 11, 31, 23, 59, 59);

		String hql = "";
		String hql2 = "";
		// Integer.parseInt throws NumberFormatException for a non-numeric fdYearNo, and the
		// exception passes to the caller.
		if(Integer.parseInt(fdYearNo )<nowYear){
			// fdFlowNo is stored as a string, so max() follows the database's string ordering;
			// flow numbers padded to one fixed length compare the same as numbers.
			hql = "select max(kmImissiveSignMain.fdFlowNo) from " +
					"com.selnotix.kmss.km.imissive.model.KmImissiveSignMain kmImissiveSignMain where  "
					+ "kmImissiveSignMain.fdFlowNo is not null and "+ "kmImissiveSignMain.fdNumberMainId=:fdNumberMainId and "+
					"kmImissiveSignMain.docStatus != '00' and " +
					"kmImissiveSignMain.docCreateTime>:startDate and  kmImissiveSignMain.docCreateTime<:endDate and "+
					"kmImissiveSignMain.fdYearNo is null";

			hql2 = "select max(kmImissiveSignMain.fdFlowNo) from " +
					"com.selnotix.kmss.km.imissive.model.KmImissiveSignMain kmImissiveSignMain where  "
					+ "kmImissiveSignMain.fdFlowNo is not null and "
					+ "kmImissiveSignMain.fdNumberMainId=:fdNumberMainId and "
					+ "kmImissiveSignMain.docStatus != '00' and "
					+ "kmImissiveSignMain.fdNoCreateTime>:startDate and  kmImissiveSignMain.fdNoCreateTime<:endDate and "
					+ "kmImissiveSignMain.fdYearNo is not null";
			Query query1 = getBaseDao().getHibernateSession().createQuery(hql);
			query1.setString("fdNumberMainId", fdFlowId);
			query1.setTimestamp("startDate", startCal.getTime());
			query1.setTimestamp("endDate", endCal.getTime());
			List rtnList = query1.list();

			Query query2 = getBaseDao().getHibernateSession().createQuery(hql2);
			query2.setString("fdNumberMainId", fdFlowId);
			query2.setTimestamp("startDate", startCal.getTime());
			query2.setTimestamp("endDate", endCal.getTime());
			List rtnList2 = query2.list();

			String tempFlowNo1 = null;
			String tempFlowNo2 = null;
			if (rtnList.size() > 0) {
				tempFlowNo1 = (String) rtnList.get(0);
			}
			if (rtnList2.size() > 0) {
				tempFlowNo2 = (String) rtnList2.get(0);
			}
			// When both queries found a maximum, the two strings are compared as integers. When
			// only one did, that one is used. When neither did, fdFlowNo stays "0", so the next
			// number is 1.
			if(tempFlowNo1 != null && tempFlowNo2 != null){
				fdFlowNo = Integer.parseInt(tempFlowNo1)>Integer.parseInt(tempFlowNo2)?tempFlowNo1:tempFlowNo2;
			}else{
				if (tempFlowNo1 != null) {
					fdFlowNo = tempFlowNo1;
				}
				if (tempFlowNo2 != null) {
					fdFlowNo = tempFlowNo2;
				}
			}
		}else{
			// For the current or a future year only records that store fdNoCreateTime in that year
			// are considered.
			hql = "select max(kmImissiveSignMain.fdFlowNo) from "
					+ "com.selnotix.kmss.km.imissive.model.KmImissiveSignMain kmImissiveSignMain where  "
					+ "kmImissiveSignMain.fdFlowNo is not null and "
					+ "kmImissiveSignMain.fdNumberMainId=:fdNumberMainId and "
					+ "kmImissiveSignMain.docStatus != '00' and " + "kmImissiveSignMain.fdNoCreateTime>:startDate and  "
					+ "kmImissiveSignMain.fdNoCreateTime<:endDate";
			Query query1 = getBaseDao().getHibernateSession().createQuery(hql);
			query1.setString("fdNumberMainId", fdFlowId);
			query1.setTimestamp("startDate", startCal.getTime());
			query1.setTimestamp("endDate", endCal.getTime());
			List rtnList = query1.list();
			if (rtnList.size() > 0) {
				fdFlowNo = (String) rtnList.get(0);

			}
		}

		// max() over no rows returns a single null row, which sets fdFlowNo to null; both that
		// case and the initial "0" lead to 1.
		int xx = fdFlowNo != null ? Integer.parseInt(fdFlowNo) + 1 : 1;
		fdFlowNo = xx + "";
		if (StringUtil.isNotNull(fdNumLen)) {
			fdFlowNo = getLenNum(Integer.parseInt(fdNumLen), fdFlowNo);
		}
		// The string is rebuilt in the same three-part shape the service returned, because
		// ImissiveUtil.formatNumber and the callers expect that shape.
		uniqueNum = fdVirtualNum + "#" + fdFlowNo + "#" + fdFlowId;
		fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		int i = 0;
        String fdDocId = "";
        if(kmImissiveSignMain!=null) {
        	fdDocId = kmImissiveSignMain.getFdId();
        }
		// On a collision the method asks the service for a fresh year number instead of
		// incrementing the computed flow. That regenerated string replaces uniqueNum without the
		// year-range maximum applied.
		while (true) {
			if(this.checkUniqueNum(fdDocId, "", fdDocNum)){
				break;
			}
			i++;
			// Only the second and later collisions are logged; the first retry is silent.
			if (i > 1) {
				logger.warn("编号重复：number:" + fdDocNum );
			}
			uniqueNum = sysNumberFlowService.generateFlowNumberByTypeWithYear(kmImissiveSignMain, fdNumberId, false,
					fdYearNo);
			fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
			// After 100 retries a RuntimeException with no message stops the loop.
			if (i >= 100) {
				throw new RuntimeException();
			}
		}

		return uniqueNum;
	}




	/**
	 * Request entry for number preview. It loads the document named by fdId, and a non-blank
	 * fdYearNo different from the current year selects the year-aware path; a blank fdYearNo or
	 * the current year uses the regular path.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String initdocNumByNumberId(HttpServletRequest request) throws Exception{
		String fdPreviewNum ="";
		String fdId=request.getParameter("fdId");
		String fdNumberId=request.getParameter("fdNumberId");
		String fdYearNo=request.getParameter("fdYearNo");
		KmImissiveSignMain kmImissiveSignMain=(KmImissiveSignMain) findByPrimaryKey(fdId, KmImissiveSignMain.class, true);

        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        // Integer.parseInt on a non-numeric fdYearNo throws here, before any number is generated.
        if(StringUtil.isNotNull(fdYearNo) && Integer.parseInt(fdYearNo)!= nowYear){
        	fdPreviewNum = initdocNumByNumberIdWithYear(
					kmImissiveSignMain, fdNumberId, fdYearNo);
        }else{
        	fdPreviewNum = initdocNumByNumberId(kmImissiveSignMain, fdNumberId);
        }
		return fdPreviewNum;
	}

	/**
	 * Generates a number for the given rule, retries until checkUniqueNum accepts its formatted
	 * form, and returns the raw "virtual#flow#id" string. A null document is accepted; the id then
	 * stays empty for the uniqueness query.
	 */
	@Override
	public String initdocNumByNumberId(KmImissiveSignMain kmImissiveSignMain,String fdNumberId)  throws Exception{
		String fdDocNum = "";
		String uniqueNum = "";
		uniqueNum = sysNumberFlowService.generateFlowNumberByType(kmImissiveSignMain, fdNumberId, false);
		fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
		int i = 0;
        String fdDocId = "";
        if(kmImissiveSignMain!=null) {
        	fdDocId = kmImissiveSignMain.getFdId();
        }
		while (true) {
			if (this.checkUniqueNum(fdDocId, "", fdDocNum)) {
				// Only an accepted number is registered through addTempNumber; the year-aware
				// preview does not make this call.
				addTempNumber(fdNumberId,uniqueNum);
				break;
			}
			i++;
			if (i > 1) {
				logger.warn("编号重复：number:" + fdDocNum);
			}
			uniqueNum = sysNumberFlowService.generateFlowNumberByType(kmImissiveSignMain, fdNumberId, false);
			fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
			// Like the other generators, it gives up with a RuntimeException after 100 rejected
			// candidates.
			if (i >= 100) {
				throw new RuntimeException();
			}
		}
		return uniqueNum;
	}
	//生成含flow的虚拟号
	@Override
	public String generateVirtualNumByNumberId(KmImissiveSignMain kmImissiveSignMain,String fdNumberId) throws Exception {
		// The returned rule text contains the "@flow@" placeholder, which getNumber and the
		// flow-finish handler replace with a flow number.
		return sysNumberFlowService.generateVirtualNumberByType(kmImissiveSignMain, fdNumberId);
	}

	/**
	 * Builds JSON describing the number rule mapped to a template: rule name (falling back to a
	 * default label), virtual value, current flow counter, number id, optional limits and
	 * "fdUnuseNum". "fdUnuseNum" is a semicolon-separated list of numbers between the rule's start
	 * value and the counter that no live record uses. Example: counter 5, start 0, used flows "1",
	 * "2" and "4", and candidates "1" to "5" give the rule text with 3 and with 5, joined by ';'.
	 * Without a mapping the JSON is empty.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getNumber (String fdId,String fdLimitValue) throws Exception{
		JSONObject s = new JSONObject();
		KmImissiveSignTemplate  kmImissiveSignTemplate = (KmImissiveSignTemplate)kmImissiveSignTemplateService.findByPrimaryKey(
				fdId);
		SysNumberMainMapp sysNumberMainMapp = getNumberMainMapp(
				"com.selnotix.kmss.km.imissive.model.KmImissiveSignMain", kmImissiveSignTemplate.getFdId());
		if (sysNumberMainMapp != null && sysNumberMainMapp.getFdNumber() != null) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil.getBean("sysNumberMainFlowService");
			SysNumberMainFlow sysNumberMainFlow = null;
			sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(
                    sysNumberMainMapp.getFdNumber().getFdId(),fdLimitValue, false);
			if(sysNumberMainFlow!=null){
				s.put("fdName",StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName())?sysNumberMainFlow.getFdNumberMain().getFdName():"自定义编号规则");
				s.put("fdVirtualNumberValue",sysNumberMainFlow.getFdVirtualNumberValue());
				s.put("fdFlowNum",sysNumberMainFlow.getFdFlowNum());
				s.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());
				// hehe comes from the inherited calculatDate; when it is non-empty and "cycle" is
				// true, only records created after its "start" date count as used.
				Map hehe= calculatDate(sysNumberMainFlow);
				List rtnList = new ArrayList();
				String hql ="";
				List minlist = new ArrayList();
				hql = "select kmImissiveSignMain.fdFlowNo from com.selnotix.kmss.km.imissive.model.KmImissiveSignMain kmImissiveSignMain where  "
						+ "kmImissiveSignMain.fdFlowNo is not null and "
						+ "kmImissiveSignMain.fdNumberMainId=:fdNumberMainId and " + "kmImissiveSignMain.docStatus != '00'"
						;
				if(!hehe.isEmpty() && (boolean) hehe.get("cycle")){
					hql = hql + " and " + "kmImissiveSignMain.docCreateTime>:startDate" ;
				}
				Query query1 = getBaseDao().getHibernateSession().createQuery(hql);
				query1.setParameter("fdNumberMainId", sysNumberMainFlow.getFdId());
				if(!hehe.isEmpty() && (boolean) hehe.get("cycle")){
					query1.setParameter("startDate", (Date)hehe.get("start"));
				}
				rtnList = query1.list();
				if (rtnList.size() > 0) {
					for(int x = 0; x < rtnList.size(); x++) {
						// Blank flow values are skipped; any other non-numeric value makes
						// parseInt throw.
						if(StringUtil.isNotNull((String)rtnList.get(x))) {
							minlist.add(Integer.parseInt((String)rtnList.get(x)));
						};
							
					}
				}

				//处理局部
				int maxNum = 0;
				List lh = new ArrayList();
				String virtualNum = generateVirtualNumByNumberId(null, sysNumberMainMapp.getFdNumber().getFdId());
                int maxFlowNum  = sysNumberMainFlow.getFdFlowNum();
                int maxNum1 = 0;
                // maxNum is the larger of the flow counter and the smallest used flow, but only
                // when the counter is positive; with a zero or negative counter it stays 0, so no
                // candidate qualifies and the list is empty.
                if (minlist.size() > 0 && maxFlowNum > 0){
                    maxNum1 = (int) Collections.min(minlist);
                    maxNum = maxFlowNum > maxNum1? maxFlowNum : maxNum1 ;
                }else if (maxFlowNum > 0) {
                    maxNum = sysNumberMainFlow.getFdFlowNum();
                }
				List aa = new ArrayList();
				aa = sysNumberFlowService.generateFlowNumberWithoutCustom(sysNumberMainMapp.getFdNumber().getFdId(),fdLimitValue);
				int fdStartFlowNum = sysNumberFlowService.getStartFlowNumber(sysNumberMainFlow);
				for(int i = 0;i < aa.size();i++) {
					String t = (String) aa.get(i);
					int tempNum = Integer.parseInt(t);
					// rtnList holds the stored strings, so a candidate counts as used only if its
					// text matches exactly, padding included.
					if(fdStartFlowNum < tempNum && tempNum <= maxNum && !rtnList.contains(t)) {
						lh.add(virtualNum.replaceAll("@flow@",t));
					}
				}
				//处理未编号的重号
				List others = new ArrayList();
				// Records whose rule text equals virtualNum may hold numbers whose flow is not
				// stored on them; their doc numbers are collected here and removed from the
				// candidate list.
				hql = "select kmImissiveSignMain.fdDocNum from com.selnotix.kmss.km.imissive.model.KmImissiveSignMain kmImissiveSignMain where  "
						+ "kmImissiveSignMain.fdNoRule = :fdNoRule and " + "kmImissiveSignMain.docStatus != '00'"
						;
				Query query2 = getBaseDao().getHibernateSession().createQuery(hql);
				query2.setParameter("fdNoRule", virtualNum);
				others  = query2.list();
				for(int j = 0;j < others.size();j++) {
					String t = (String) others.get(j);
					// List.remove(Object) removes one occurrence; the candidate list is built from
					// distinct candidate flows.
					if(lh.indexOf(t) > -1) {
						lh.remove(t);
					}

				}
				//转换为字符串
				String rtn = "";
				StringBuilder sBuilder = new StringBuilder();
				for(int i = 0; i < lh.size(); i++) {
					sBuilder.append(lh.get(i) + ";");
				}
				rtn = sBuilder.toString();
				// The last ';' is cut off; a one-character result is also turned into an empty
				// string.
				s.put("fdUnuseNum",rtn.length() > 1 ? rtn.substring(0,rtn.length() -1)  : "");
				if(StringUtil.isNotNull(sysNumberMainFlow.getFdLimits()))
					s.put("fdLimits",sysNumberMainFlow.getFdLimits());
				return s;
			}else{
				// When no flow exists for fdLimitValue, the flow with an empty limit value
				// supplies the header fields, and no "fdUnuseNum" or "fdLimits" is added.
				sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(
						sysNumberMainMapp.getFdNumber().getFdId(), "", false);
				s.put("fdName",StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName())?sysNumberMainFlow.getFdNumberMain().getFdName():"自定义编号规则");
				s.put("fdVirtualNumberValue",sysNumberMainFlow.getFdVirtualNumberValue());
				s.put("fdFlowNum",sysNumberMainFlow.getFdFlowNum());
				s.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());
			}
		}
		return s;

	}

	/**
	 * Returns true when any record, whatever its status and including this one, already holds
	 * fdDocNum, and then changes nothing. Otherwise it sets number, rule and flow on the loaded
	 * model, saves it through the parent update, and returns false. The change log entry names the
	 * number field "fdReceiveNum".
	 */
	@Override
	public boolean updateDocNum(String fdId,String fdDocNum,String fdNoRule,String fdFlowNo) throws Exception{
		KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain)findByPrimaryKey(fdId);
		if (UserOperHelper.allowLogOper("updateDocNum", getModelName())) {
			UserOperContentHelper.putUpdate(kmImissiveSignMain).putSimple(
					"fdReceiveNum", kmImissiveSignMain.getFdDocNum(), fdDocNum).putSimple("fdNoRule",
					kmImissiveSignMain.getFdNoRule(), fdNoRule).putSimple(
					"fdFlowNo", kmImissiveSignMain.getFdFlowNo(), fdFlowNo);
		}
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveSignMain.fdDocNum = :fdDocNum";
		hqlInfo.setParameter("fdDocNum", fdDocNum);
		hqlInfo.setWhereBlock(whereBlock);
		KmImissiveSignMain obj = (KmImissiveSignMain)findFirstOne(hqlInfo);
		if (obj == null) {
			kmImissiveSignMain.setFdDocNum(fdDocNum);
			kmImissiveSignMain.setFdNoRule(fdNoRule);
			kmImissiveSignMain.setFdFlowNo(fdFlowNo);
			super.update(kmImissiveSignMain);
			return false;
		}else {
			return  true;
		}
	}

	/**
	 * Assigns a number chosen in the page and answers JSON with "isRepeat" and "flag". A blank
	 * fdId yields both "false". A number equal to the stored one yields flag "true" with no write.
	 * Otherwise, holding the component lock, it checks other live records, writes six columns with
	 * a bulk HQL update, and may raise the rule's flow counter.
	 */
	@Override
	public String updateDocNum(HttpServletRequest request) throws Exception {
		String fdId  =  request.getParameter("fdId");
		String fdDocNum  =  request.getParameter("fdDocNum");
		String fdFlowNo  =  request.getParameter("fdFlowNo");
		String fdNoRule  =  request.getParameter("fdNoRule");
		String fdNumberMainId  =  request.getParameter("fdNumberMainId");
		String  fdYearNo = request.getParameter("fdYearNo");
		String isRepeat = "false";
		String 	flag= "false";
		int  m = 0;
		if(StringUtil.isNotNull(fdId)) {
			KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(fdId);
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain)findByPrimaryKey(fdId);
			// fdNoCreateTime defaults to the document's creation time. With fdYearNo it becomes
			// the current moment with only the year replaced, so month, day and time come from
			// now.
			Date fdNoCreateTime = kmImissiveSignMain.getDocCreateTime();
			if(StringUtil.isNotNull(fdYearNo)) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, Integer.parseInt(fdYearNo));
				fdNoCreateTime = cal.getTime();
			}
			String fdDocNum_old = kmImissiveSignMain.getFdDocNum();
			// An unchanged number is reported as success without taking the lock or checking for
			// duplicates.
			if(StringUtil.isNotNull(fdDocNum_old) && fdDocNum_old.equals(fdDocNum)){
				flag="true";
			}else{
				// tryLock throws ConcurrencyException when the lock cannot be taken, and that case
				// is logged and rethrown. Any other failure is logged, the lock is released, and
				// the error is rethrown.
				try {
					//加锁
					getComponentLockService().tryLock(kmImissiveNumberLock,fdDocNum);
					HQLInfo hqlInfo = new HQLInfo();
					// Unlike the four-argument updateDocNum, this check ignores records in status
					// '00' and the document itself.
					String whereBlock = " kmImissiveSignMain.fdDocNum = :fdDocNum  and kmImissiveSignMain.docStatus != '00'  and kmImissiveSignMain.fdId <> :fdId";
					hqlInfo.setParameter("fdDocNum", fdDocNum);
					hqlInfo.setParameter("fdId", fdId);
					hqlInfo.setWhereBlock(whereBlock);
					KmImissiveSignMain obj = (KmImissiveSignMain)findFirstOne(hqlInfo);
					if (obj == null) {
						if (UserOperHelper.allowLogOper("saveDocNum", getModelName())) {
							UserOperContentHelper.putUpdate(fdId,kmImissiveSignMain.getDocSubject(), getModelName()).putSimple(
									"fdDocNum", kmImissiveSignMain.getFdDocNum(), fdDocNum).putSimple(
									"fdFlowNo", kmImissiveSignMain.getFdFlowNo(), fdFlowNo).putSimple(
									"fdNoRule", kmImissiveSignMain.getFdNoRule(), fdNoRule).putSimple(
									"fdNumberMainId", kmImissiveSignMain.getFdNumberMainId(), fdNumberMainId);
						}
						// The bulk update goes to the database directly; the kmImissiveSignMain
						// object loaded above keeps its old values in memory.
						String hql = " update  KmImissiveSignMain kmImissiveSignMain set kmImissiveSignMain.fdDocNum = :fdDocNum, "
						+ "kmImissiveSignMain.fdFlowNo = :fdFlowNo, kmImissiveSignMain.fdNoRule = :fdNoRule, kmImissiveSignMain.fdNumberMainId = :fdNumberMainId ,"
						+ "kmImissiveSignMain.fdYearNo = :fdYearNo, "
						+ "kmImissiveSignMain.fdNoCreateTime = :fdNoCreateTime where fdId = :kmImissiveSignMain";
						Query query = getBaseDao().getHibernateSession().createQuery(hql);
						query.setString("fdDocNum", fdDocNum);
						query.setString("fdFlowNo", fdFlowNo);
						query.setString("fdNoRule",fdNoRule );
						query.setString("fdNumberMainId",fdNumberMainId );
						// setDate binds a date-only value, so the time part of fdNoCreateTime is
						// not written.
						query.setDate("fdNoCreateTime",fdNoCreateTime );
						query.setString("fdYearNo",fdYearNo );
						query.setString("kmImissiveSignMain",kmImissiveSignMain.getFdId() );
						m = query.executeUpdate();
						ISysNumberMainFlowService  sysNumberMainFlowService = (ISysNumberMainFlowService)SpringBeanUtil.getBean("sysNumberMainFlowService");
						SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow)sysNumberMainFlowService.findByPrimaryKey(fdNumberMainId, SysNumberMainFlow.class, true);
                        Calendar cal = Calendar.getInstance();
                        int nowYear = cal.get(Calendar.YEAR);
						// The rule counter moves only forward, and only for a blank fdYearNo or
						// the current year. Example: counter 12 and fdFlowNo "15" set it to 15;
						// "10" leaves it at 12, and any fdYearNo for another year leaves it
						// untouched.
						if (StringUtil.isNotNull(fdFlowNo)
								&& sysNumberMainFlow!=null
								&& sysNumberMainFlow.getFdFlowNum() != Integer.parseInt(fdFlowNo)
								&& (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear)
								&& sysNumberMainFlow.getFdFlowNum() < Integer.parseInt(fdFlowNo)) {
							int number = Integer.parseInt(fdFlowNo);
							sysNumberMainFlowService
									.updateFlowNo(sysNumberMainFlow, number);
						}
					}else {
						// A duplicate leaves m at 0, so the answer is isRepeat "true" with flag
						// "false".
						isRepeat = "true";
					}
					if(m>0) {
						flag = "true";
					}
					//unLock
					getComponentLockService().unLock(kmImissiveNumberLock);
				}catch (ConcurrencyException e) {
					logger.error("编号已被占用");
					logger.error("updateDocNum error",e);
					throw e;
				}catch (Exception e){
					logger.error("updateDocNum error",e);
					getComponentLockService().unLock(kmImissiveNumberLock);
					throw e;
				}
			}
		}
		// Both values are the strings "true" or "false", not JSON booleans.
		JSONObject json = new JSONObject();
		json.put("isRepeat",isRepeat);
		json.put("flag",flag);
		return json.toString();
	}
    /**
     * Fetched from Spring as "componentLockService" on the first getComponentLockService call and
     * cached; the field is package-visible and read only through that getter here.
     */
    IComponentLockService componentLockService = null;
    private IComponentLockService getComponentLockService(){
        if(componentLockService == null){
            componentLockService = (IComponentLockService)SpringBeanUtil.getBean("componentLockService");
        }
        return componentLockService;
    }

	/**
	 * wps
	 */
	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// Saves the form through the parent add, then finds the record's "editonline" attachment.
		// When ImissiveUtil.judgeCloudOrOaassist() is true it queues a bookmark refresh, passing
		// the attachment id when one exists. The id from the parent add is returned whether or not
		// the refresh is queued.
		KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm) form;
		String fdId = super.add(form, requestContext);

		// Flushing writes the pending inserts before the attachment query below, so attachments
		// saved with the form can be found by model id.
		getBaseDao().getHibernateTemplate().flush();

		// The lookup uses the form's fdId; the id returned by the parent add is only logged.
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(
				KmImissiveSignMain.class.getName(),
				kmImissiveSignMainForm.getFdId(), "editonline");

		if(logger.isDebugEnabled()){
			logger.debug("start_KmImissiveSignMainServiceImp-add=======:" + atts.size());
		}

		if(atts.size()>0){
			SysAttMain sysAttMain = atts.get(0);
			String attId = sysAttMain.getFdId();
			if(logger.isDebugEnabled()){
				logger.debug("start_KmImissiveSignMainServiceImp-add-attId=======:" + attId);
				logger.debug("start_KmImissiveSignMainServiceImp-add-modelid=======:" + sysAttMain.getFdModelId());
				logger.debug("start_KmImissiveSignMainServiceImp-add-modelname=======:" + sysAttMain.getFdModelName());
				logger.debug("start_KmImissiveSignMainServiceImp-add-fdID=======:" + fdId);
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("是否书签替换？" + ImissiveUtil.judgeCloudOrOaassist());
		}
		if (ImissiveUtil.judgeCloudOrOaassist()) {
			logger.debug("书签替换");

			//wps
			new Thread(()->{
				KmImissiveWpsThread thread;
				if (atts.size() > 0) {
					thread = new KmImissiveWpsThread(kmImissiveSignMainForm.getFdId(),
							getModelName(),
							kmImissiveSignMainForm.getDocSubject(),atts.get(0).getFdId());
				} else {
					logger.error("附件不存在！！！");
					thread = new KmImissiveWpsThread(kmImissiveSignMainForm.getFdId(),
							getModelName(),
							kmImissiveSignMainForm.getDocSubject());
				}
				wpsThreadPool.execute(thread);
			}).start();
		}
		if(atts.size()>0){
			SysAttMain sysAttMain = atts.get(0);
			String attId = sysAttMain.getFdId();
			if(logger.isDebugEnabled()){
				logger.debug("end_KmImissiveSignMainServiceImp-add-attId=======:" + attId);
				logger.debug("end_KmImissiveSignMainServiceImp-add-modelid=======:" + sysAttMain.getFdModelId());
				logger.debug("end_KmImissiveSignMainServiceImp-add-modelname=======:" + sysAttMain.getFdModelName());
				logger.debug("end_KmImissiveSignMainServiceImp-add-fdID=======:" + fdId);
			}
		}

		return fdId;
	}

	@Override
	public void addWpsBookMarks(String fdModelId, String fdModelName,String type,String fdAttId) throws Exception {
        // Resolves bookmarks for a record and writes them into its content attachment. For type
        // "addIn" it only renames the attachment and returns. Any other type converts the model to
        // a form, merges base and form-field bookmarks, and passes them to the five-argument
        // overload with fdAttId as a fallback attachment.
        RequestContext requestContext = new RequestContext();
		KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) this.findByPrimaryKey(fdModelId, KmImissiveSignMain.class, true);
		String contentKey = "";
		// The attachment key is "editonline" only when fdNeedContent is "1"; otherwise the empty
		// key is used for the lookup.
		if("1".equals(kmImissiveSignMain.getFdNeedContent())){
            contentKey = "editonline";
		}
		if("addIn".equals(type)){
			List<SysAttMain> atts = getSysAttMainService().findByModelKey(
					KmImissiveSignMain.class.getName(),
					kmImissiveSignMain.getFdId(), contentKey);

			if(atts!=null && atts.size()>0){
				SysAttMain sysAttMain = atts.get(0);
				if("addIn".equals(type)&& "editonline".equals(contentKey)){
					String fileName = sysAttMain.getFdFileName();
					// The part after the last dot is kept as the suffix. Example: "draft.docx" on
					// a record titled "Budget" becomes "Budget.docx". A name with no dot makes
					// lastIndexOf return -1, so the whole name is used as the suffix.
					String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
					sysAttMain.setFdFileName(kmImissiveSignMain.getDocSubject()+"."+suffix);
					getSysAttMainService().update(sysAttMain);
				}
			}
			return;
		}
		// A fresh RequestContext is used, so the form conversion and the form-field lookup get
		// that context's request, not the caller's.
		KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm)convertModelToForm(null, kmImissiveSignMain, requestContext);
		JSONObject baseBookMarks = this.getbaseBookMarks(kmImissiveSignMainForm);
		com.alibaba.fastjson.JSONObject xformBookMarks = this.getXformBookMarks(kmImissiveSignMain, kmImissiveSignMainForm, requestContext.getRequest());
		// base and form-field values are merged by ImissiveUtil.combineJson before being handed to
		// the writer.
		JSONObject bookMarks = ImissiveUtil.combineJson(baseBookMarks, xformBookMarks);
		this.addWpsBookMarks(kmImissiveSignMain, contentKey, bookMarks, type,fdAttId);

	}
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Saves a new record under the number guard. A non-blank fdDocNum must pass
		// checkUniqueNum, be free in CallNumberCache under the key "<number>_gwSign", and get the
		// component lock. The method then raises the rule's flow counter when needed, fills the
		// publish-date texts and the document flow number, and calls the parent add. The cache key
		// and lock are freed on every exit.
		KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) modelObj;
		KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(
				kmImissiveSignMain.getFdId());
		String rtnVal = "";
		String numberVal = "";
		try {
			// 校验编号是否被占用
			if (StringUtil.isNotNull(kmImissiveSignMain.getFdDocNum())
					&& !this.checkUniqueNum(kmImissiveSignMain.getFdId(),
							kmImissiveSignMain.getFdTemplate().getFdId(),
							kmImissiveSignMain.getFdDocNum())) {
				throw new Exception("编号已被占用");
			}
			// The cache key is reserved only for a non-blank number, so records without a number
			// skip both the cache and the lock.
			if(StringUtil.isNotNull(kmImissiveSignMain.getFdDocNum())){
				numberVal =  kmImissiveSignMain.getFdDocNum()+"_gwSign";
				// Synchronizing on the cache class makes the get and put one step for every caller
				// in this JVM that uses the same block, so two saves of the same number cannot
				// both find the key empty.
				synchronized (CallNumberCache.class) {
					String fdModelId = CallNumberCache.getInstance().get(numberVal);
					if(StringUtil.isNotNull(fdModelId)){
						logger.error("编号已被占用_sign_add");
						// numberVal is cleared before throwing, so the catch and finally blocks do
						// not remove the key owned by the save that holds it.
						numberVal = "";
						throw new Exception("编号已被占用");
					}
					// The key maps to this record's id and stays until the finally block removes
					// it, so it only guards saves that overlap in time.
					CallNumberCache.getInstance().put(numberVal,kmImissiveSignMain.getFdId());
				}

				//加锁
				getComponentLockService().tryLock(kmImissiveNumberLock,kmImissiveSignMain.getFdDocNum());
			}

			String fdDocNum = kmImissiveSignMain.getFdDocNum();
			String fdFlowNo = kmImissiveSignMain.getFdFlowNo();
			String fdNoRule = kmImissiveSignMain.getFdNoRule();
			String fdNumberMainId = kmImissiveSignMain.getFdNumberMainId();
			// The flow counter is considered only when number, flow, rule and rule id are all
			// present.
			if (StringUtil.isNotNull(fdDocNum) && StringUtil.isNotNull(fdFlowNo)
					&& StringUtil.isNotNull(fdNoRule)&& StringUtil.isNotNull(fdNumberMainId)) {
				ISysNumberMainFlowService  sysNumberMainFlowService = (ISysNumberMainFlowService)SpringBeanUtil.getBean("sysNumberMainFlowService");
				SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow)sysNumberMainFlowService.findByPrimaryKey(fdNumberMainId, SysNumberMainFlow.class, true);
				String  fdYearNo = kmImissiveSignMain.getFdYearNo();
                Calendar cal = Calendar.getInstance();
                int nowYear = cal.get(Calendar.YEAR);
				// Same forward-only rule as in updateDocNum: counter 12 with fdFlowNo "20" becomes
				// 20, and a stored fdYearNo for another year leaves it unchanged.
				if (sysNumberMainFlow!=null && sysNumberMainFlow.getFdFlowNum() != Integer.parseInt(fdFlowNo)
						&& (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear)
						&& sysNumberMainFlow.getFdFlowNum() < Integer.parseInt(fdFlowNo)) {
					int number = Integer.parseInt(fdFlowNo);
					sysNumberMainFlowService
							.updateFlowNo(sysNumberMainFlow, number);
				}
			}
			// Both texts start from the same "date" formatting. For a user whose locale language
			// is "zh", one is passed through cnDate and the other through transferDateToChinese.
			if (kmImissiveSignMain.getDocPublishTime() != null) {
                Date date = kmImissiveSignMain.getDocPublishTime();
                String publishTimeUpper = DateUtil.convertDateToString(
						date, "date", null);
                String publishTimeNum = DateUtil.convertDateToString(
						date, "date", null);
				if ("zh".equals(UserUtil.getKMSSUser().getLocale().getLanguage())) {
					publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
					publishTimeNum = ImissiveUtil.transferDateToChinese(publishTimeNum);
				}
				kmImissiveSignMain.setDocPublishTimeUpper(publishTimeUpper);
				kmImissiveSignMain.setDocPublishTimeNum(publishTimeNum);

			}
			//流水号
			String fdFolwId = kmImissiveSignMain.getFdTemplate().getFdFlowId();
			// A template with a flow id also gets a document flow number, generated with true as
			// the third argument, unlike the preview paths that pass false.
			if(StringUtil.isNotNull(fdFolwId)){
				String fdDocFlow = sysNumberFlowService
                        .generateFlowNumberByType(kmImissiveSignMain, fdFolwId, true);
				kmImissiveSignMain.setFdDocFlow(fdDocFlow);
			}
			// The lock is released right after the parent add, and again in the finally block; a
			// record without a number never took it.
			rtnVal = super.add(kmImissiveSignMain);
			//unLock
			getComponentLockService().unLock(kmImissiveNumberLock);
		}catch (Exception e){
			//unLock
			getComponentLockService().unLock(kmImissiveNumberLock);
			// The catch block frees the lock and the cache key, logs, and rethrows the original
			// exception; the finally block then runs the same release again.
			CallNumberCache.getInstance().remove(numberVal);
			logger.error("编号或已被占用！");
			logger.error("add error:{}",e);
			throw	e;
		}finally {
			//unLock
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
		}

		return rtnVal;
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// Updates from a form. When the request carries a new number with flow, rule and rule id,
		// the rule's flow counter may be raised first, using the year stored on the record rather
		// than a year from the request. After the parent update and a flush, a bookmark refresh is
		// queued every time, with no WPS mode check.
		String fdDocNum  =  requestContext.getParameter("fdDocNum");
		String fdFlowNo  =  requestContext.getParameter("fdFlowNo");
		String fdNoRule  =  requestContext.getParameter("fdNoRule");
		String fdNumberMainId  =  requestContext.getParameter("fdNumberMainId");
		KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm) form;
        KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain)findByPrimaryKey(kmImissiveSignMainForm.getFdId(), KmImissiveSignMain.class, true);
	    String fdDocNum_old = kmImissiveSignMain.getFdDocNum();
	    // A number equal to the stored one skips the counter update, so resaving a record does not
	    // move the counter.
	    if(StringUtil.isNotNull(fdDocNum) && !fdDocNum.equals(fdDocNum_old) && StringUtil.isNotNull(fdFlowNo)
				&& StringUtil.isNotNull(fdNoRule)&& StringUtil.isNotNull(fdNumberMainId)){
	    	ISysNumberMainFlowService  sysNumberMainFlowService = (ISysNumberMainFlowService)SpringBeanUtil.getBean("sysNumberMainFlowService");
			SysNumberMainFlow sysNumberMainFlow = (SysNumberMainFlow)sysNumberMainFlowService.findByPrimaryKey(fdNumberMainId, SysNumberMainFlow.class, true);
			String  fdYearNo = kmImissiveSignMain.getFdYearNo();
            Calendar cal = Calendar.getInstance();
            int nowYear = cal.get(Calendar.YEAR);
	    	if (sysNumberMainFlow!=null && sysNumberMainFlow.getFdFlowNum() != Integer.parseInt(fdFlowNo)
					&& sysNumberMainFlow.getFdFlowNum() < Integer.parseInt(fdFlowNo)
					&& (StringUtil.isNull(fdYearNo) || Integer.parseInt(fdYearNo) == nowYear)) {
				int number = Integer.parseInt(fdFlowNo);
				sysNumberMainFlowService
						.updateFlowNo(sysNumberMainFlow, number);
			}
	    }
		super.update(form, requestContext);

		// Flushing before queueing makes the saved values visible to the worker task.
		getBaseDao().getHibernateTemplate().flush();
		// 更新了签报正文，替换书签
		KmImissiveWpsThread thread = new KmImissiveWpsThread(kmImissiveSignMainForm.getFdId(),getModelName(),kmImissiveSignMainForm.getDocSubject());
		wpsThreadPool.execute(thread);
	}


	/**
	 * Writes bookmark values into the record's content attachment under fdAttKey. If none is found
	 * and fdAttId is given, that attachment is re-linked to this record first; a failure there is
	 * logged and the method continues. WPS center mode is checked before WPS cloud mode, and with
	 * neither enabled nothing is written.
	 */
	public void addWpsBookMarks(KmImissiveSignMain kmImissiveSignMain, String fdAttKey, JSONObject bookMarkInfo,String type,String fdAttId) throws Exception {
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(
				KmImissiveSignMain.class.getName(),
				kmImissiveSignMain.getFdId(), fdAttKey);
		if(logger.isDebugEnabled()){
			logger.debug("fdAttKey={}",fdAttKey);
			logger.debug("kmImissiveSignMain.fdId={}",kmImissiveSignMain.getFdId());
			logger.debug("atts.size={}",atts.size());
		}
		// The fallback sets the attachment's model id to this record and saves it, so later
		// lookups by model key find it.
		if(ArrayUtil.isEmpty(atts)){
			try{
				logger.error("附件为空！！！");
				logger.error("尝试使用补救办法，fdAttId={}",fdAttId);
				if(StringUtil.isNotNull(fdAttId)){
					logger.error("开始补救！！！");
					atts = new ArrayList<>();
					SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findByPrimaryKey(fdAttId,SysAttMain.class.getName(),true);
					logger.error("sysAttMain.getFdModelId={}",sysAttMain.getFdModelId());
					sysAttMain.setFdModelId(kmImissiveSignMain.getFdId());
					logger.error("sysAttMain.getFdModelId={}",sysAttMain.getFdModelId());
					getSysAttMainService().update(sysAttMain);
					logger.error("补救完成！！！");
					atts.add(sysAttMain);
					logger.error("恢复atts！！！");
				}
			}catch (Exception e){
                logger.error("补救失败",e);
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("atts.size={}",atts.size());
		}
		// Only the first attachment is used.
		if (atts != null && atts.size() > 0) {
			SysAttMain sysAttMain = atts.get(0);
			// In WPS center mode the bookmark names come from the stored file, and the write is
			// skipped when the file has none.
			if (SysAttWpsCenterUtil.isEnable()) {
				String fileExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
				List<String> bookMarkList = BookMarkUtil.getBookMarkList(this.getSysAttMainService().getInputStream(sysAttMain), fileExt);
				if(bookMarkList.size() > 0) {
					this.addWpsBookMarks(sysAttMain, bookMarkList, bookMarkInfo);
				}
			}else if (SysAttWpsCloudUtil.isEnable()) {
				// A Linux WPS preview gets the values without a bookmark scan. Otherwise the
				// latest file is downloaded from WPS to read its bookmarks, and a blank download
				// URL ends the method.
				Boolean isLinux = SysAttWpsCloudUtil.checkWpsPreviewIsLinux();
				if(isLinux){
					this.addWpsBookMarks(sysAttMain, bookMarkInfo);
				}else{
					String contentWpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
					if(StringUtil.isNotNull(contentWpsDownloadUrl)){
						String fileExt = FilenameUtils.getExtension(sysAttMain.getFdFileName());
						List<String> bookMarkList = BookMarkUtil.getBookMarkList(FileDowloadUtil.getFileInputStream(contentWpsDownloadUrl),fileExt);
						if(bookMarkList.size() > 0){
							this.addWpsBookMarks(sysAttMain,bookMarkList,bookMarkInfo);
						}
					}
				}
			}
		}
	}


	/**
	 * 获取表单字段的值
	 * @param kmImissiveSignMain
	 * @param mainForm
	 * @param request
	 * @return
	 */
	public com.alibaba.fastjson.JSONObject getXformBookMarks(KmImissiveSignMain kmImissiveSignMain, IExtendForm mainForm, HttpServletRequest request) {
		// The form-data service is looked up by bean name on every call.
		IKmImissiveXformDataService kmImissiveXformDataService = (IKmImissiveXformDataService) SpringBeanUtil.getBean("kmImissiveXformDataService");
		return kmImissiveXformDataService.getXformData(kmImissiveSignMain, mainForm, request);
	}


	//替换书签和客户端批注签章通用
	@Override
	public JSONObject getbaseBookMarks(KmImissiveSignMainForm kmImissiveSignMainForm) {
		// Each field is added under its lower-case bookmark name only when not blank, so missing
		// values leave the bookmark out. "signdaten" takes the publish time as the form holds it,
		// while "signdate" and "signdatecn" use the texts prepared on save.
		JSONObject json = new JSONObject();
		//签报主题
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getDocSubject()))
			json.put("docsubject",kmImissiveSignMainForm.getDocSubject());
		//签报类型
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdDocTypeName()))
			json.put("doctype",kmImissiveSignMainForm.getFdDocTypeName());
		//公文编号
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdDocNum()))
			json.put("docnum",kmImissiveSignMainForm.getFdDocNum());
		//发文字号
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdDocFlow()))
			json.put("docflow",kmImissiveSignMainForm.getFdDocFlow());
		//密级
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdSecretGradeName()))
			json.put("secretgrade",kmImissiveSignMainForm.getFdSecretGradeName());
		//紧急程度
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdEmergencyGradeName()))
			json.put("emergency",kmImissiveSignMainForm.getFdEmergencyGradeName());
		//签发人
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdSignatureName()))
			json.put("signature",kmImissiveSignMainForm.getFdSignatureName());
		//签发日期_大写
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getDocPublishTimeUpper()))
			json.put("signdatecn",kmImissiveSignMainForm.getDocPublishTimeUpper());
		//签发日期_月份用数字表示
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getDocPublishTime()))
			json.put("signdaten",kmImissiveSignMainForm.getDocPublishTime());
		//签发日期_日期统一用数字表示
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getDocPublishTimeNum()))
			json.put("signdate",kmImissiveSignMainForm.getDocPublishTimeNum());
		//核稿人
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdCheckerName()))
			json.put("checker",kmImissiveSignMainForm.getFdCheckerName());
		//拟稿部门
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdDraftDeptName()))
			json.put("draftunit",kmImissiveSignMainForm.getFdDraftDeptName());
		//拟稿人
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdDrafterName()))
			json.put("drafter",kmImissiveSignMainForm.getFdDrafterName());
		//拟稿日期
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdDraftTime()))
			json.put("drafttime",kmImissiveSignMainForm.getFdDraftTime());
		//办结日期
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdDeadTime()))
			json.put("deadtime",kmImissiveSignMainForm.getFdDeadTime());
		//印刷份数
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdPrintNum()))
			json.put("printnum",kmImissiveSignMainForm.getFdPrintNum());
		//印刷页数
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdPrintPageNum()))
			json.put("printpagenum",kmImissiveSignMainForm.getFdPrintPageNum());
		//签报内容
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdContent()))
			json.put("content",kmImissiveSignMainForm.getFdContent());
		//预留字段1
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdReserveOne()))
			json.put("reserveone",kmImissiveSignMainForm.getFdReserveOne());
		//预留字段2
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdReserveTwo()))
			json.put("reservetwo",kmImissiveSignMainForm.getFdReserveTwo());
		//预留字段3
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdReserveThree()))
			json.put("reservethree",kmImissiveSignMainForm.getFdReserveThree());
		//预留字段4
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdReserveFour()))
			json.put("reservefour",kmImissiveSignMainForm.getFdReserveFour());
		//预留字段5
		if(StringUtil.isNotNull(kmImissiveSignMainForm.getFdReserveFive()))
			json.put("reservefive",kmImissiveSignMainForm.getFdReserveFive());
		//处理特殊字符，如果map的值中包含单引号和双引号，在js中获取的时候，符号会被转换成html
		Iterator iterator = json.keys();
		// Example: it's "ok" becomes it&#039;s &#034;ok&#034;.
		while (iterator.hasNext()){
			String key = (String) iterator.next();
			// Each value is turned into a string before escaping, so non-string values are stored
			// back as strings.
			String value =  json.get(key).toString();
			json.put(key,value.replaceAll("'","&#039;").replaceAll("\"", "&#034;"));

		}
		return  json;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// A null model raises NoRecordException before any lock or cache work.
		if (modelObj == null) {
			throw new NoRecordException();
		}
		KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) modelObj;
		KmImissiveNumberLock kmImissiveNumberLock = new KmImissiveNumberLock(
				kmImissiveSignMain.getFdId());
		String numberVal = "";
		try {
			// 校验编号是否被占用
			if (StringUtil.isNotNull(kmImissiveSignMain.getFdDocNum())
					&& !this.checkUniqueNum(kmImissiveSignMain.getFdId(),
					kmImissiveSignMain.getFdTemplate().getFdId(),
					kmImissiveSignMain.getFdDocNum())) {
				throw new Exception("编号已被占用");
			}

			// The same check, cache reservation and lock as the add, with "_sign_update" in the
			// log so the two paths can be told apart.
			if(StringUtil.isNotNull(kmImissiveSignMain.getFdDocNum())){
				numberVal =  kmImissiveSignMain.getFdDocNum()+"_gwSign";
				synchronized (CallNumberCache.class) {
					String fdModelId = CallNumberCache.getInstance().get(numberVal);
					if(StringUtil.isNotNull(fdModelId)){
						logger.error("编号已被占用_sign_update");
						numberVal = "";
						throw new Exception("编号已被占用");
					}
					CallNumberCache.getInstance().put(numberVal,kmImissiveSignMain.getFdId());
				}
				//加锁
				getComponentLockService().tryLock(kmImissiveNumberLock,kmImissiveSignMain.getFdDocNum());
			}

			// Alteror and alteration time are set on every successful pass, before the parent
			// update.
			kmImissiveSignMain.setDocAlteror(UserUtil.getUser());
			kmImissiveSignMain.setDocAlterTime(new Date());
			if (kmImissiveSignMain.getDocPublishTime() != null) {
                Date date = kmImissiveSignMain.getDocPublishTime();
                String publishTimeUpper = DateUtil.convertDateToString(
						date, "date", null);
                String publishTimeNum = DateUtil.convertDateToString(
						date, "date", null);
				if ("zh".equals(UserUtil.getKMSSUser().getLocale().getLanguage())) {
					publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
					publishTimeNum = ImissiveUtil.transferDateToChinese(publishTimeNum);
				}
				kmImissiveSignMain.setDocPublishTimeUpper(publishTimeUpper);
				kmImissiveSignMain.setDocPublishTimeNum(publishTimeNum);

			}
			// Unlike the add, the update leaves the flow counter and document flow number
			// unchanged.
			super.update(kmImissiveSignMain);
			//unLock
			getComponentLockService().unLock(kmImissiveNumberLock);

			// When the record is not supervised, any supervision held by the "gkp" provider is
			// deleted after the save; without that provider nothing happens.
			if(!kmImissiveSignMain.getFdIsSupervised()){
				ISuperviseProvider provider = KmImissiveExtPluginUtil.getSuperviseProviderByKey("gkp");
				if(provider!=null){
					provider.deleteSupervise(kmImissiveSignMain.getFdId(), KmImissiveSignMain.class.getName());
				}
			}
		} catch (Exception e) {
			//unLock
			getComponentLockService().unLock(kmImissiveNumberLock);
			// The key is freed here and again in finally; a reservation that failed left numberVal
			// empty, so another save's key is not removed.
			CallNumberCache.getInstance().remove(numberVal);
			logger.error("编号或已被占用！");
			logger.error("update error:{}", e);
			throw e;

		}finally {
			//unLock
			getComponentLockService().unLock(kmImissiveNumberLock);
			CallNumberCache.getInstance().remove(numberVal);
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Rows in km_imissive_signature that point to the record are deleted with native SQL
		// first, then the discussion topic, then the record itself.
		getBaseDao()
				.getHibernateSession()
				.createNativeQuery(
						"delete from km_imissive_signature where DocumentID = ?")
				.setString(0, modelObj.getFdId()).executeUpdate();

		//删除讨论组
		deleteTopic( (KmImissiveSignMain) modelObj);

		super.delete(modelObj);
	}

	@Override
	public void updateForFiling(String id) throws Exception {
		// Marks a record as filed only when its status is "30" and it is not already filed,
		// stamping the current user and time. Other records are left unchanged without an error.
		// It saves through the parent update, so the number guard in update(IBaseModel) is not
		// applied.
		KmImissiveSignMain main = (KmImissiveSignMain) findByPrimaryKey(id);
		// getFdIsFiling() is unboxed by the ! operator, so a null flag throws
		// NullPointerException.
		if("30".equals(main.getDocStatus()) && !"00".equals(main.getDocStatus())  && !main.getFdIsFiling()){
			if(UserOperHelper.allowLogOper("filing", getModelName())
					|| UserOperHelper.allowLogOper("fileDoc", "*")  || UserOperHelper.allowLogOper("fileDocAll", "*") ){
				UserOperContentHelper.putUpdate(main.getFdId(),main.getDocSubject(), getModelName());
			}
			main.setFdIsFiling(Boolean.TRUE);
			main.setFdFilinger(UserUtil.getUser());
			main.setFdFilingTime(new Date());
			super.update(main);
		}
	}
	@Override
	public void updateForFiling(String[] ids) throws Exception {
		// Ids are handled in order, and an exception stops the loop at that id.
		for (int i = 0; i < ids.length; i++) {
			updateForFiling(ids[i]);
		}
	}

    /**
     * The generator behind every number and flow value in this class; set through its setter.
     */
    protected ISysNumberFlowService sysNumberFlowService;
	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}
	protected ISysAttachmentService sysAttachmentService;
	public void setSysAttachmentService(
			ISysAttachmentService sysAttachmentService) {
		this.sysAttachmentService = sysAttachmentService;
	}
	public void setKmImissiveSignTemplateService(
			IKmImissiveSignTemplateService kmImissiveSignTemplateService) {
		this.kmImissiveSignTemplateService = kmImissiveSignTemplateService;
	}

	@Override
	public int updateDucmentTemplate(String ids, String templateId) throws Exception {
		// When logging is allowed, every id in the comma list is loaded to record its old and new
		// template; the DAO then updates all ids in one call and returns its count.
		if (UserOperHelper.allowLogOper("changeTemplate",
				this.getModelName())) {
			String[] idArr = ids.split(",");
			for (int i = 0; i < idArr.length; i++) {
				KmImissiveSignMain main = (KmImissiveSignMain)findByPrimaryKey(idArr[i]);
				UserOperContentHelper.putUpdate(main).putSimple("fdTemplateId", main.getFdTemplate().getFdId(), templateId);
			}
		}
		return ((IKmImissiveSignMainDao)this.getBaseDao()).updateDocumentTemplate(ids, templateId);
	}


	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Events are ignored when null or when their source is not a KmImissiveSignMain.
		if(event == null){
			return;
		}
		Object obj = event.getSource();
		if(!(obj instanceof KmImissiveSignMain)){
			return;
		}

		//自动更新签报号码
		if(event instanceof Event_SysFlowFinish){
			// Flow finish: status is forced to "30" and the signer is looked up with the record id
			// as the process id. When no signer is found, nothing else happens. Otherwise the
			// signer and publish date are filled when missing, a number is assigned when the
			// record has none, the "gkp" topic is updated, and a bookmark refresh is queued.
			// Exceptions are logged and not rethrown.
			try {
				KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) obj;
				if (!kmImissiveSignMain.getDocStatus().equals("30")) {
					kmImissiveSignMain.setDocStatus("30");
				}
				SysOrgElement signature = getSignature(kmImissiveSignMain.getFdId());
				if (signature != null) {
					if (kmImissiveSignMain.getFdSignature() == null)
						kmImissiveSignMain.setFdSignature(signature);
                    Date date = null;
					// A missing publish time becomes the moment the event is handled.
					if (kmImissiveSignMain.getDocPublishTime() == null) {
						date = new Date();
						kmImissiveSignMain.setDocPublishTime(date);
					} else {
						date = kmImissiveSignMain.getDocPublishTime();
					}
					// Existing date texts are kept; they are rebuilt only when either one is
					// blank.
					if (StringUtil.isNull(kmImissiveSignMain.getDocPublishTimeUpper()) || StringUtil.isNull(kmImissiveSignMain.getDocPublishTimeNum())) {
	                    String publishTimeUpper = DateUtil.convertDateToString(
								date, "date", null);
	                    String publishTimeNum = DateUtil.convertDateToString(
								date, "date", null);
						if ("zh".equals(UserUtil.getKMSSUser().getLocale().getLanguage())) {
							publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
							publishTimeNum = ImissiveUtil.transferDateToChinese(publishTimeNum);
						}
						kmImissiveSignMain.setDocPublishTime(date);
						kmImissiveSignMain.setDocPublishTimeUpper(publishTimeUpper);
						kmImissiveSignMain.setDocPublishTimeNum(publishTimeNum);
					}
					// Status was forced to "30" above, so this branch always runs once a signer is
					// found.
					if (kmImissiveSignMain.getDocStatus().equals("30")) {
						if (StringUtil.isNull(kmImissiveSignMain.getFdDocNum())) {
							SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp) ((ISysNumberMainMappService)SpringBeanUtil.getBean("sysNumberMainMappService"))
									.getSysNumberMainMapp(
											"com.selnotix.kmss.km.imissive.model.KmImissiveSignMain", kmImissiveSignMain
													.getFdTemplate().getFdId());
							// 优先使用暂存的编号
							String tempNumFromDb="";
							// A number already saved in the database for the rule wins over
							// generating a new one.
							String virtualNumber = "";
							if(sysNumberMainMapp != null){
								tempNumFromDb = kmImissiveNumberService.getTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), kmImissiveSignMain);
							}
							// A number is assigned when a mapping exists whose type is not "3", or
							// when the record already names a rule id. With no mapping, the saved
							// number stays empty, so generateUniqueNum is used.
							if((sysNumberMainMapp != null && !"3".equals(sysNumberMainMapp.getFdType())) || StringUtil.isNotNull(kmImissiveSignMain.getFdNumberMainId())) {
								if(StringUtil.isNotNull(tempNumFromDb)){
									// The saved value splits on '#': the second part becomes
									// fdFlowNo and replaces "@flow@" in the freshly generated rule
									// text, and the third becomes fdNumberMainId. The saved entry
									// is then deleted so it is used only once.
									virtualNumber= this.generateVirtualNumByNumberId(kmImissiveSignMain, sysNumberMainMapp.getFdNumber().getFdId());
									String[] docArr = tempNumFromDb.split("#");
									kmImissiveSignMain.setFdNoRule(virtualNumber);
									kmImissiveSignMain.setFdFlowNo(docArr[1]);
									kmImissiveSignMain.setFdDocNum(virtualNumber.replace("@flow@", docArr[1]) );
									kmImissiveSignMain.setFdNumberMainId(docArr[2]);
									kmImissiveNumberService.deleteTempNumFromDb(sysNumberMainMapp.getFdNumber().getFdId(), tempNumFromDb);
								}else {
									// A generated number fills rule, flow, doc number and rule id
									// from its three '#' parts; a blank result leaves the record
									// unnumbered.
									String docNum = generateUniqueNum(kmImissiveSignMain);
									if (StringUtil.isNotNull(docNum)) {
										String[] docArr = docNum.split("#");
										kmImissiveSignMain.setFdNoRule(docArr[0]);
										kmImissiveSignMain.setFdFlowNo(docArr[1]);
										kmImissiveSignMain.setFdDocNum(docArr[0].replace("@flow@", docArr[1]));
										kmImissiveSignMain.setFdNumberMainId(docArr[2]);
									}
								}
							}
						}

                        //生成讨论组
						if(kmImissiveSignMain instanceof ISysWfMainModel){
							// With the "gkp" topic provider present, the topic is moved on, the
							// record is marked as topiced and saved through the DAO directly.
							IMeetingTopicProvider provider = KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
							if(provider!=null){
								provider.updateTopicProcess(kmImissiveSignMain.getFdId(), getModelName());
								kmImissiveSignMain.setFdIsTopiced(true);
								getBaseDao().update(kmImissiveSignMain);
							}
						}
						// The refresh is queued with no WPS mode check and no flush.
						KmImissiveWpsThread thread = new KmImissiveWpsThread(kmImissiveSignMain.getFdId(),
								getModelName(),
								kmImissiveSignMain.getDocSubject());
						wpsThreadPool.execute(thread);
					}

				}
			} catch (Exception e) {
				logger.error("签报发布事件，自动更新签报字号出错", e);
			}
		}else if(event instanceof Event_SysFlowDiscard){
			// Discard deletes the record's topic; an exception is printed to standard error and
			// not rethrown.
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain)obj;
			//删除讨论组及其关联文档
			try {
				deleteTopic(kmImissiveSignMain);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(event instanceof Event_SysFlowRefuse) {
			try {
				KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain)obj;
				//驳回签报
				List<SysAttMain> imissiveSignAtts = super.getImissiveSignAtts(kmImissiveSignMain);
                // Refuse: the ids of the record's sign attachments are passed together to
                // updateAttsKey. The conversion show flag is then updated with an empty value and
                // null; any exception is logged and not rethrown.
                if (imissiveSignAtts.size() > 0) {
                    ArrayList<String> fdIds = new ArrayList<>();
                    for (SysAttMain sysAttMain:imissiveSignAtts) {
                    	String fdId = sysAttMain.getFdId();
                    	fdIds.add(fdId);
					}
                	super.updateAttsKey(fdIds);
                }
				IKmImissiveConvertService kmImissiveConvertService = (IKmImissiveConvertService) SpringBeanUtil.getBean("kmImissiveConvertService");
				kmImissiveConvertService.updateConvertShowFlag("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain",kmImissiveSignMain.getFdId(),"",null);
			}catch (Exception e){
				logger.error("签报处理驳回事件时出错",e);
			}
		}
	}

	/**
	 * 生成唯一编号
	 * @param kmImissiveSignMain
	 * @return
	 */
	private String generateUniqueNum(KmImissiveSignMain kmImissiveSignMain) throws Exception{
        // Same retry loop as initdocNumByNumberId but without a rule id and without reserving the
        // number. Up to 100 candidates are tried before a RuntimeException. The template id
        // appears only in the warning text.
        String fdDocNum = "";
        String uniqueNum = "";
        uniqueNum = productNum(kmImissiveSignMain);
        fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
        int i = 0;
        while (true) {
            if (checkUniqueNum(kmImissiveSignMain.getFdId(), kmImissiveSignMain.getFdTemplate().getFdId(), fdDocNum)) {
                break;
            }
            i++;
            if (i > 1) {
                logger.warn(
						"编号重复：number:" + fdDocNum + " mian:" + kmImissiveSignMain.getFdId() + " temp:"
								+ kmImissiveSignMain.getFdTemplate().getFdId());
            }
            uniqueNum = productNum(kmImissiveSignMain);
            fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
            if (i >= 100) {
                throw new RuntimeException();
            }
        }
        return uniqueNum;
	}

	/**
	 * Generates with an empty rule id and false, as getdocNum does, but without the change-log
	 * entry.
	 */
	public String productNum(KmImissiveSignMain kmImissiveSignMain) throws Exception {
		String fdFileNo = "";
		fdFileNo = sysNumberFlowService.generateFlowNumberByType(kmImissiveSignMain, "", false);
		return fdFileNo;
	}




	/**
	 * Any Throwable while loading the class, such as ClassNotFoundException or
	 * NoClassDefFoundError, counts as absent.
	 */
	private boolean isWf() {
		try {
			Class.forName("com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfProcess");
			return true;
		} catch (Throwable ex) {
			return false;
		}
	}

	/**
	 * 获取签发人
	 * @param processId
	 * @return
	 * @throws Exception
     */
	private SysOrgElement getSignature(String processId) throws Exception {

		// Returns the handler of the newest matching approval for the process, or null. Without
		// the SysWfProcess class it reads LbpmAuditNote rows with the action keys listed below.
		// With it, it reads workitems whose action id is in the listed set, skipping 'oaSendNode'
		// nodes. "Newest" means the greatest fdId.
		Page page =null;
		HQLInfo hqlInfo = new HQLInfo();
		if(! isWf()){
			hqlInfo.setSelectBlock("lbpmAuditNote.fdHandler");
			hqlInfo.setModelName(
					"com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote");
			hqlInfo.setWhereBlock(
                    "lbpmAuditNote.fdActionKey in (:fdActionKey) and lbpmAuditNote.fdProcess.fdId = :prcessId");
            List<String> fdActionKeys = new ArrayList<String>();
            fdActionKeys.add("drafter_submit");
            fdActionKeys.add("handler_pass");
            fdActionKeys.add("admin_pass");
			hqlInfo.setParameter("fdActionKey", fdActionKeys);
			hqlInfo.setParameter("prcessId", processId);
			hqlInfo.setOrderBy("lbpmAuditNote.fdId desc");

		}else {
			StringBuffer sb = new StringBuffer();
			hqlInfo.setSelectBlock(
								   "workitem.fdHandler");
			hqlInfo.setModelName("com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfProcess");
			sb.append(
					"left join sysWfProcess.fdWfHistoryNodes node ");
			sb.append(
					"left join node.fdWfHistoryWorkitems workitem ");
			hqlInfo.setJoinBlock(sb.toString());
			String where = "";
			where = where + "workitem.fdActionId in (201,101,106,301)";
			where = where + " and node.fdNodeType <> 'oaSendNode'";
			where = where + " and sysWfProcess.fdId = :prcessId";
			hqlInfo.setParameter("prcessId",processId);
			hqlInfo.setWhereBlock(where);
			hqlInfo.setOrderBy("workitem.fdId desc");
		}
		// Page 1 with one row and no count query keeps the lookup to a single row.
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(1);
		hqlInfo.setGetCount(false);
        // The base DAO is fetched by the bean name "KmssBaseDao" on every call.
        IBaseDao baseDao = (IBaseDao)SpringBeanUtil.getBean("KmssBaseDao");
        page = baseDao.findPage(hqlInfo);
		if (page.getTotalrows() > 0) {
			return (SysOrgElement) page.getList().get(0);
		}
		return null;
	}
	@Override
	public String updateSignatureAndTime(HttpServletRequest request) throws Exception{
		// Sets the signer and publish date from a page action and returns JSON for the page. The
		// date is the docPublishTime parameter if given. Otherwise it is now when no date is
		// stored or the stored signer is someone else, or else the stored date. The signer always
		// ends as the current user. Example: signer A, user B, no parameter gives signer B and
		// date now. A blank fdId returns "{}".
		String fdId  =  request.getParameter("fdId");
		String docPublishTime  =  request.getParameter("docPublishTime");
		String flag = "false";
		int m=0;
		JSONObject json = new JSONObject();
		if(StringUtil.isNotNull(fdId)){
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain)findByPrimaryKey(fdId);
            Date date = null;
			// The parameter is parsed with the request's locale, while the texts below use the
			// current user's locale language.
			if(StringUtil.isNotNull(docPublishTime)){
				date =  DateUtil.convertStringToDate(docPublishTime, "date", request.getLocale());
			}else if(kmImissiveSignMain.getDocPublishTime() == null ) {
				date =  new Date();
			}else if(kmImissiveSignMain.getFdSignature() != null && !kmImissiveSignMain.getFdSignature().getFdId().equals(UserUtil.getUser().getFdId())){
				//不是签发人重新填充当前时间
				 date =  new Date();
			} else{
				date = kmImissiveSignMain.getDocPublishTime();
			}
            String publishTimeUpper = DateUtil.convertDateToString(
					date, "date", null);
            String publishTimeNum = DateUtil.convertDateToString(
					date, "date", null);
			if ("zh".equals(UserUtil.getKMSSUser().getLocale().getLanguage())) {
                publishTimeUpper = ImissiveUtil.cnDate(publishTimeUpper);
                publishTimeNum = ImissiveUtil.transferDateToChinese(publishTimeNum);
			}
            // Each branch selects the current user or the stored signer; the stored signer is kept
            // only when it already is the current user.
            SysOrgElement fdSignature = null;
			if(kmImissiveSignMain.getFdSignature() == null){
				fdSignature = UserUtil.getUser();
			// 当前用户和旧的签发人不同  直接重置签发人为当前用户
			}else if(!kmImissiveSignMain.getFdSignature().getFdId().equals(UserUtil.getUser().getFdId())) {
				fdSignature = UserUtil.getUser();
			}else{
				fdSignature = kmImissiveSignMain.getFdSignature();
			}
			if (UserOperHelper.allowLogOper("saveSignatureAndTime", getModelName())) {
				UserOperContentHelper.putUpdate(kmImissiveSignMain).putSimple(
						"fdSignatureId", kmImissiveSignMain.getFdSignature() == null ? null : kmImissiveSignMain.getFdSignature().getFdId(), fdSignature.getFdId()).putSimple(
						"docPublishTimeUpper", kmImissiveSignMain.getDocPublishTimeUpper(), publishTimeUpper).putSimple(
						"docPublishTimeNum", kmImissiveSignMain.getDocPublishTimeNum(), publishTimeNum).putSimple(
						"docPublishTime", kmImissiveSignMain.getDocPublishTime(), date);
			}
			// A positional bulk HQL update; the record id is placed in the query text, and the
			// loaded object is not changed in memory.
			String hql = " update  KmImissiveSignMain kmImissiveSignMain set kmImissiveSignMain.fdSignature.fdId = ? , "
					+ "kmImissiveSignMain.docPublishTimeUpper=? ,"
					+ "kmImissiveSignMain.docPublishTimeNum = ?,"
					+ "kmImissiveSignMain.docPublishTime=?  where fdId = '"+kmImissiveSignMain.getFdId()+"'";
			Query query = getBaseDao().getHibernateSession().createQuery(hql);
			query.setString(0, fdSignature.getFdId());
			query.setString(1, publishTimeUpper);
			query.setString(2, publishTimeNum);
			// setDate stores the date only, so any time part is dropped in the database, but the
			// returned "publishTime" is formatted from the full value.
			query.setDate(3, date);
			m = query.executeUpdate();
			if(m>0){
				flag="true";
			}
			json.put("flag",flag);
			json.put("fdSignatureName",fdSignature.getFdName());
			json.put("publishTimeUpper",publishTimeUpper);
			json.put("publishTimeNum",publishTimeNum);
			json.put("publishTime",DateUtil.convertDateToString(date, "date", null));
		}

		return json.toString();
	}

	@Override
	public String getCount(Boolean isDraft) throws Exception {
		// Counts records with status "10" created by the current user when isDraft is true,
		// otherwise records with status "30". Both counts use the default access check. An empty
		// result gives "0".
		String count = "0";
		HQLInfo hql = new HQLInfo();
		hql.setGettingCount(true);
		String whereBlock = "kmImissiveSignMain.docStatus=:docStatus";
		if(isDraft){
			whereBlock = StringUtil.linkString(whereBlock, " and ", " kmImissiveSignMain.docCreator.fdId=:createorId");
			hql.setParameter("docStatus", "10");
			hql.setParameter("createorId", UserUtil.getUser().getFdId());
		}else{
			hql.setParameter("docStatus", "30");
		}
		hql.setCheckParam(
				SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.DEFAULT);
		hql.setWhereBlock(whereBlock);
		List<Long> list = this.getBaseDao().findValue(hql);
		if (list.size() > 0) {
			count = list.get(0).toString();
		} else {
			count = "0";
		}
		return count;
	}

	@Override
	public Long getStatisticalCount(String type, Date startTime, Date endTime) throws Exception {
		// Counts records for a statistic type. "1" counts records not in status '00' that are not
		// offline, where a null offline flag counts as not offline, under the default access
		// check. "2" and "3" use the workflow "my approval" and "my approved" limits with no
		// access check. Any other type keeps only "1=1". On an exception the count stays 0.
		Long count = 0L;
		try {
			HQLInfo hql = new HQLInfo();
			// Starting with " 1=1 " gives the later " and ..." clauses a left-hand term.
			hql.setWhereBlock(" 1=1 ");
			hql.setGettingCount(true);
			switch (type) {
				case "1":
					String whereBlock = hql.getWhereBlock();
					whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveSignMain.docStatus != '00' and (kmImissiveSignMain.fdIsOffLine = :fdIsOffLine or kmImissiveSignMain.fdIsOffLine is null)");
					hql.setWhereBlock(whereBlock);
					hql.setParameter("fdIsOffLine", false);
					hql.setCheckParam(
							SysAuthConstant.CheckType.AllCheck,
							SysAuthConstant.AllCheck.DEFAULT);
					break;
				case "2":
					SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveSignMain",hql);
					hql.setCheckParam(
							SysAuthConstant.CheckType.AllCheck,
							SysAuthConstant.AllCheck.NO);
					break;
				case "3":
					SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveSignMain",hql);
					hql.setCheckParam(
							SysAuthConstant.CheckType.AllCheck,
							SysAuthConstant.AllCheck.NO);
					break;
				default:
					break;
			}

			StringBuffer whereBlock = new StringBuffer();
			// The finish-date filter names the alias myWorkitem and is added whenever either bound
			// is present.
			if(startTime!=null||endTime!=null){
				whereBlock.append(" and myWorkitem.fdFinishDate is not null ");
				if (startTime!=null) {
					whereBlock.append(" and myWorkitem.fdFinishDate >= :startTime ");
					hql.setParameter("startTime", startTime);
				}
				if (endTime!=null) {
					whereBlock.append(" and myWorkitem.fdFinishDate <= :endTime ");
					hql.setParameter("endTime", endTime);
				}
			}
			hql.setWhereBlock(hql.getWhereBlock()+whereBlock.toString());

			List<Long> list = this.getBaseDao().findValue(hql);

			if (list.size() > 0) {
				count = list.get(0) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	@Override
	public String addSubsideFileMainDoc(HttpServletRequest request, String fdId ,KmsMultidocSubside subside) throws Exception {
		// Stores the record in the knowledge base. The Aspose switch and the live "toPDF-Aspose"
		// client choose between the print-page, attachment and converter methods. Given a subside
		// config, its subject and creator mappings come from the template's first config, and the
		// new knowledge id is returned. Without one, the template's first config is used, and the
		// id is returned only when that config has a category, otherwise null.
		boolean defaultHandle = kmsMultidocSubsideService.isConvertByAspose();
		ISysFileConvertClientService sysFileConvertClientService = (ISysFileConvertClientService) SpringBeanUtil.getBean("sysFileConvertClientService");
		sysFileConvertClientService.refreshClients(false);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("converterFullKey = :converterFullKey and avail = :avail ");
		hqlInfo.setParameter("converterFullKey", "toPDF-Aspose");
		hqlInfo.setParameter("avail", Boolean.TRUE);
		SysFileConvertClient sysFileConvertClient = (SysFileConvertClient)sysFileConvertClientService.findFirstOne(hqlInfo);
		Boolean toPdfAlive = false;
		if(sysFileConvertClient != null){
			toPdfAlive = true;
		}
		// Client availability is read after refreshClients(false), so a client marked available
		// after the refresh makes toPdfAlive true.
		KmImissiveSignMain mainModel = (KmImissiveSignMain) this.findByPrimaryKey(fdId);
		KmImissiveSignTemplate tempalte = mainModel.getFdTemplate();
		List list = kmsMultidocSubsideService.getCoreModels(tempalte, null);
		KmsMultidocKnowledge kmsMultidocKnowledge = new KmsMultidocKnowledge();
		kmsMultidocKnowledge.setSubModelId(fdId);
		kmsMultidocKnowledge.setSubModelName("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain");
		if(subside != null){
			if(list.size() > 0 && list !=null){
				KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside)list.get(0);
				subside.setDocSubjectMapping(kmsMultidocSubside.getDocSubjectMapping());
				subside.setDocCreatorMapping(kmsMultidocSubside.getDocCreatorMapping());
			}
			// The print URL carries the caller's fdSaveApproval.
			kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, subside, mainModel);
			// 文件打印地址
			String url = "/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do?method=printSubsideDoc&fdId=" + mainModel.getFdId()+"&fdSaveApproval="+ subside.getFdSaveApproval();
			// 文件名称
			String fileName = "";
			fileName = mainModel.getDocSubject() + ".html";
			if(defaultHandle){
				// 添加文件打印版面
				this.addFilePrintPage(kmsMultidocKnowledge, request, url, fileName,toPdfAlive);
				// 添加文件附件
				this.addFileAttachement(kmsMultidocKnowledge, mainModel,toPdfAlive);
			}else{
				// 添加文件打印版面
				this.addFilePrintPageNew(kmsMultidocKnowledge, request, url, fileName);
				// 添加文件附件
				this.addFileAttachementNew(kmsMultidocKnowledge, mainModel);
			}

			// The record is saved through update(IBaseModel), so the number check, cache and lock
			// apply, and a number now held by another record makes this step throw.
			kmsMultidocSubsideService.addSubside(kmsMultidocKnowledge, request);
			this.update(mainModel);
			// On the Aspose path the record is queued for conversion only when an Aspose client is
			// available; otherwise the general converter queue is always used.
			if(defaultHandle) {
				// 发送格式转换
				if (toPdfAlive) {
					kmsMultidocSubsideService.addToPdfConventerQueen(kmsMultidocKnowledge, request);
				}
			}else{
				// 发送格式转换
				kmsMultidocSubsideService.addToConventerQueen(kmsMultidocKnowledge,request);
			}
			return kmsMultidocKnowledge.getFdId();
		}else{
			if(list.size() > 0 && list !=null){
				KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside)list.get(0);
				kmsMultidocSubsideService.addFileField(kmsMultidocKnowledge, kmsMultidocSubside, mainModel);
				// 文件打印地址
				String url = "/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do?method=printSubsideDoc&fdId="
						+ mainModel.getFdId();
				// 缓存中有签名信息时改用签名打印地址
				String signKey = MD5Util.getMD5String(fdId);
				// When a signature JSON is cached under the MD5 of fdId, the original print URL is
				// written into it and the subside print URL is used instead.
				KmssCache cache = new KmssCache(KmsMultidocSubside.class);
				String signJsonStr = (String)cache.get(signKey);
				if(!StringUtil.isNull(signJsonStr)) {
					com.alibaba.fastjson.JSONObject sign = (com.alibaba.fastjson.JSONObject) JSON.parse(signJsonStr);
					sign.put("printUrl",url);
					cache.put(signKey, sign.toJSONString());
					url = "/km/imissive/km_imissive_main/kmImissiveSubside.do?method=printSubsideDoc&fdId="
							+ fdId;
				}
				// 文件名称
				String fileName = mainModel.getDocSubject() + ".html";
				if(defaultHandle) {
					// 添加文件打印版面
					this.addFilePrintPage(kmsMultidocKnowledge, request, url, fileName, toPdfAlive);
					// 添加文件附件
					this.addFileAttachement(kmsMultidocKnowledge, mainModel, toPdfAlive);
				}else{
					// 添加文件打印版面
					this.addFilePrintPageNew(kmsMultidocKnowledge, request, url, fileName);
					// 添加文件附件
					this.addFileAttachementNew(kmsMultidocKnowledge, mainModel);
				}
				kmsMultidocSubsideService.addSubside(kmsMultidocKnowledge, request);
				this.update(mainModel);
				// Without a category the knowledge record is still added and the record updated,
				// but no conversion is queued and null is returned.
				if(kmsMultidocSubside.getCategory() != null){
					if(defaultHandle) {
						// 发送格式转换
						if (toPdfAlive) {
							kmsMultidocSubsideService.addToPdfConventerQueen(kmsMultidocKnowledge, request);
						}
					}else{
						// 发送格式转换
						kmsMultidocSubsideService.addToConventerQueen(kmsMultidocKnowledge,request);
					}
					return kmsMultidocKnowledge.getFdId();
				}
				return null;
			}
			return null;
		}
	}

	/**
	 * 门户分页列表数据
	 */
	@Override
	public Map<String, ?> listPortlet(RequestContext request) throws Exception {
		// Portal list data: rowsize defaults to 6. myFlow adds the workflow or creator filter with
		// an optional order, and without myFlow the order is docPublishTime descending. "latest",
		// "scope" and "fdCategoryId" add further filters. Each row gives subject, number or a
		// resource placeholder, and draft date.
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		JSONArray datas = new JSONArray();
		Page page = Page.getEmptyPage();
		String myFlow = request.getParameter("myFlow");
		HQLInfo hqlInfo = new HQLInfo();
		String param = request.getParameter("rowsize");
		int rowsize = 6;
		if (!StringUtil.isNull(param)) {
			rowsize = Integer.parseInt(param);
		}
		if (StringUtil.isNotNull(myFlow)) {
			getMyFlowDate(request, myFlow, hqlInfo);
			String orderByFiled = request.getParameter("orderByFiled");
			String orderByType = request.getParameter("orderByType");
			// Only docCreateTime and fdEmergencyGrade are mapped. Example: fdEmergencyGrade with
			// "up" orders by the grade's fdOrder ascending; an unknown field sets an empty order
			// and an unknown direction leaves the mapped field with the database's default
			// direction.
			if(StringUtil.isNotNull(orderByFiled)){
				String orderByStr = "";
				if("docCreateTime".equals(orderByFiled)){
					orderByStr  = "kmImissiveSignMain.docCreateTime ";
				}else if("fdEmergencyGrade".equals(orderByFiled)){
					orderByStr  = "kmImissiveSignMain.fdEmergencyGrade.fdOrder ";
				}
				if(StringUtil.isNotNull(orderByStr) && "down".equals(orderByType)){
					orderByStr += " desc ";
				}else if(StringUtil.isNotNull(orderByStr) && "up".equals(orderByType)){
					orderByStr += " asc";
				}
				hqlInfo.setOrderBy(orderByStr);
			}else {
				hqlInfo.setOrderBy("kmImissiveSignMain.docCreateTime desc");
			}
		}else {
			hqlInfo.setOrderBy("kmImissiveSignMain.docPublishTime desc");
		}
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setGetCount(false);
		String latest = request.getParameter("latest");
		if (StringUtil.isNotNull(latest) && "true".equals(latest)) {
			String block = hqlInfo.getWhereBlock();
			// 已发布
			hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ", " kmImissiveSignMain.docStatus ='30'"));
		}
		// 按时间筛选
		String scope = request.getParameter("scope");
		// "no" or a blank scope means no time filter; other values are turned into a start date by
		// PortletTimeUtil.
		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ", "kmImissiveSignMain.docCreateTime > :fdStartTime"));
			hqlInfo.setParameter("fdStartTime", PortletTimeUtil.getDateByScope(scope));
		}
		// 按分类筛选
		String fdCategoryId = request.getParameter("fdCategoryId");
		// The category clause is placed before the existing where block and joined with " and ".
		if (!StringUtil.isNull(fdCategoryId)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(CategoryUtil.buildChildrenWhereBlock(fdCategoryId, null,"kmImissiveSignMain.fdTemplate", hqlInfo),
					" and ", hqlInfo.getWhereBlock()));
		}
		// Page counting is turned off above, so only the rows are fetched.
		page = findPage(hqlInfo);
		if (UserOperHelper.allowLogOper("listPortlet", getModelName())
				&& !ArrayUtil.isEmpty(page.getList())) {
			if (page.getList().get(0) instanceof IBaseModel) {
				UserOperContentHelper.putFinds(page.getList());
			}
		}
		List rtnList = page.getList();
		for (int i = 0; i < rtnList.size(); i++) {
			KmImissiveSignMain sign = (KmImissiveSignMain) rtnList.get(i);
			JSONObject data = new JSONObject();
			data.put("text", sign.getDocSubject());
			data.put("fdDocNum", StringUtil.isNotNull(sign.getFdDocNum()) ? sign.getFdDocNum() : ResourceUtil.getString("km-imissive:kmImissiveSignMain.docNum.info"));
			data.put("fdDraftTime", DateUtil.convertDateToString(sign.getFdDraftTime(), "date", ResourceUtil.getLocaleByUser()));
			if (request.isCloud()) {

			}
			datas.add(data);
		}

		rtnMap.put("datas", datas);
		rtnMap.put("page", page);
		return rtnMap;
	}


	private void getMyFlowDate(RequestContext request, String myFlow,
							   HQLInfo hqlInfo) {
		// Each filter accepts two names: "executed" or "approved", "unExecuted" or "approval", and
		// "myCreate" or "create". Any other value adds no filter and records an empty event type.
		String eventType = "";
		if (("executed").equals(myFlow) || "approved".equals(myFlow)) {
			eventType = ResourceUtil.getString("km-imissive:kmImissive.tree.myapproved");
			SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveSignMain",
					hqlInfo);

		} else if ("unExecuted".equals(myFlow) || "approval".equals(myFlow)) {
			eventType = ResourceUtil.getString("km-imissive:kmImissive.tree.myapproval");
			SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveSignMain", hqlInfo);
		} else if ("myCreate".equals(myFlow) || "create".equals(myFlow)) {
			eventType = ResourceUtil.getString("km-imissive:kmImissive.tree.create.my");
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString(whereBlock, " and ", " kmImissiveSignMain.docCreator.fdId=:creatorId");
			hqlInfo.setParameter("creatorId",UserUtil.getUser().getFdId());
			hqlInfo.setWhereBlock(whereBlock);
		}
		if (UserOperHelper.allowLogOper("listPortlet", this.getModelName())) {
			UserOperHelper.setEventType(eventType);
		}

	}

	@Override
	public void send(KmImissiveUnit unit, String fdNotifyType, String unitType,
			String fdDeliverType, List target, KmImissiveRegDetailList kmImissiveRegDetailList)
			throws Exception {

	}
	@Override
	public String saveSetRedByWps(KmImissiveSignMain kmImissiveSignMain, String nodeName, String fdTemplateModelId,
                                  String books) throws Exception {
		// Red-header step for the content attachment. In WPS center mode it saves a draft, fills
		// body bookmarks other than "redhead" through the center and writes the result back to the
		// attachment, then calls saveSetRedByWpsCenter. In cloud mode it saves a draft from the
		// latest WPS file and sends the template with its bookmarks to setRed. It returns the task
		// id, or null when there is no attachment, no template attachment or an empty task id.
		String templateModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSignRedHeadTemplate";
       //审计日志附件记录类
        String trackModelName = "com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack";
		String fdId = kmImissiveSignMain.getFdId();
		String fdModelName = this.getModelName();
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(fdModelName,
				fdId, "editonline");
		if(atts!=null && atts.size()>0){
			SysAttMain sysAttMain = atts.get(0);
			if(SysAttWpsCenterUtil.isEnable()){
                this.doSaveDraft(sysAttMain,"redheadAtt",trackModelName,fdId,"4",nodeName,null);
				String redext = FilenameUtils.getExtension(sysAttMain.getFdFileName());
				List<String> bookMarkList = BookMarkUtil.getBookMarkList(this.getSysAttMainService().getInputStream(sysAttMain), redext);
				logger.info("正文书签:" + bookMarkList);
				// books must be a JSON object string; its keys are matched against bookmark names,
				// and a missing key fills an empty string.
				JSONObject bookObj = JSONObject.fromObject(books);
				if(!CollectionUtils.isEmpty(bookMarkList)){
					List<Map<String, Object>> fileInfos = new ArrayList<>();
					Map<String, Object> fileInfo = new HashMap<String, Object>();
					//文件id
					fileInfo.put("templateId", sysAttMain.getFdId());
					//文件名
					fileInfo.put("templateName", sysAttMain.getFdFileName());
					fileInfos.add(fileInfo);
					List<Map<String, Object>> fillDatas = new ArrayList<>();
					for(String  bookMark : bookMarkList){
						if("redhead".equals(bookMark)){
							continue;
						}else{
							Map<String, Object> fillData = new HashMap<>();
							fillData.put("bookmark", bookMark);
							if(bookObj.containsKey(bookMark)){
								fillData.put("content", bookObj.get(bookMark));
							}else{
								fillData.put("content", "");
							}
							//内容类型
							fillData.put("type","0");
							fillDatas.add(fillData);
						}
					}
					// When the body holds only "redhead" or no other bookmark, the body fill is
					// skipped and the red header is requested at once.
					if(fillDatas.isEmpty()){
						return saveSetRedByWpsCenter(kmImissiveSignMain,templateModelName,fdTemplateModelId,bookObj);
					}else{
						logger.info("填充信息1:" + fileInfos);
						logger.info("填充信息2:" + fillDatas);
						String wpsId = SysAttWpsCenterUtil.wpsCenterWrapHeader(fileInfos, fillDatas, fdId, fdModelName,sysAttMain.getFdId(),"",
								UserUtil.getUser().getFdId());
						logger.info("wpsId:" + wpsId);
						if(StringUtil.isNotNull(wpsId)){
							String downloadUrl = SysAttWpsCenterUtil.downloadUrlByTaskId(wpsId);
							// The filled body replaces the attachment content, and after a
							// three-second pause the red-header request follows.
							saveAtt(sysAttMain,downloadUrl);
							Thread.sleep(3000);
							return saveSetRedByWpsCenter(kmImissiveSignMain,templateModelName,fdTemplateModelId,bookObj);
						}else{
							return null;
						}
					}
				}else{
					return saveSetRedByWpsCenter(kmImissiveSignMain,templateModelName,fdTemplateModelId,bookObj);
				}
			}else if(SysAttWpsCloudUtil.isEnable()){
                logger.info("获取wps最新文档");
				// A blank WPS download URL ends the cloud path with null and saves no draft.
				String wpsDownloadUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(sysAttMain.getFdId());
				if(StringUtil.isNotNull(wpsDownloadUrl)){
					if (logger.isDebugEnabled()) {
						logger.debug("wps最新文档下载地址：" + wpsDownloadUrl);
					}
					logger.info("获取wps最新文档并保存到底稿");
					logger.info("底稿保存");
					this.doSaveDraft(sysAttMain,"redheadAtt",trackModelName,fdId,"4",nodeName,wpsDownloadUrl);
					List<SysAttMain> templateAtts = getSysAttMainService().findByModelKey(templateModelName,
							fdTemplateModelId, "editonline");
					if(templateAtts!=null && templateAtts.size()>0){
						SysAttMain templateAtt = templateAtts.get(0);
						String ext = FilenameUtils.getExtension(templateAtt.getFdFileName());
						List<String> templateBookMarkList = BookMarkUtil.getBookMarkList(this.getSysAttMainService().getInputStream(templateAtt), ext);
						String redext = FilenameUtils.getExtension(sysAttMain.getFdFileName());
						List<String> bookMarkList = BookMarkUtil.getBookMarkList(FileDowloadUtil.getFileInputStream(wpsDownloadUrl),redext);
						ArrayUtil.concatTwoList(bookMarkList, templateBookMarkList);
						List<Map<String, Object>> fileInfos = new ArrayList<>();
						Map<String, Object> fileInfo = new HashMap<String, Object>();
						String downUrl = SysAttWpsCloudUtil.getWpsDownloadUrl(templateAtt.getFdId());
						if (logger.isDebugEnabled()) {
							logger.debug("wps套红模板下载地址："+downUrl);
						}
						//文件下载地址
						fileInfo.put("location", downUrl);
						//文件ID，由文件ID加当前时间戳构成
						fileInfo.put("fileID", templateAtt.getFdFileId()+new Date().getTime());
						//文件类型
						fileInfo.put("ext", ext);
						//"1"表示正常套红流程，对应"sourceType": 1
						fileInfo.put("sourceType", 1);
						fileInfo.put("args",new HashMap<String, Object>());
						fileInfos.add(fileInfo);
						List<Map<String, Object>> fillDatas = new ArrayList<>();
						JSONObject bookObj = JSONObject.fromObject(books);
						// The cloud request uses integer content types, 1 for "redhead" and 0
						// otherwise, while the center requests use the strings "1" and "0".
						for(String  bookMark : templateBookMarkList){
							//红头文件处理
							//红头文件参数信息，当type=1时，参数信息如下：
							if("redhead".equals(bookMark)){
								Map<String, Object> fillData = new HashMap<>();
								//红头，值为"redhead"
								fillData.put("bookmark", "redhead");
								//书签内容，值为红头文件下载链接
								fillData.put("content", wpsDownloadUrl);
								//内容类型，值为 1
								fillData.put("type", 1);
								//文件扩展名
								fillData.put("ext", redext);
								fillDatas.add(fillData);
							}else{
								Map<String, Object> fillData = new HashMap<>();
								fillData.put("bookmark", bookMark);
								if(bookObj.containsKey(bookMark)){
									fillData.put("content", bookObj.get(bookMark));
								}else{
									fillData.put("content", "");
								}
								fillData.put("type", 0);
								fillDatas.add(fillData);
							}
						}
						// setRed gets the template file plus the fill list and returns its task
						// id, which is passed to the caller unchanged.
						String wpsId = SysAttWpsCloudUtil.setRed(fileInfos, fillDatas, fdId, fdModelName);
						if(StringUtil.isNotNull(wpsId)){
							return wpsId;
						}else{
							return null;
						}
					}
				}

			}
		}
		return null;
	}

	public String saveSetRedByWpsCenter(KmImissiveSignMain kmImissiveSignMain, String templateModelName,String fdTemplateModelId,JSONObject bookObj) throws Exception{
		// Requests a red header through WPS center. The template's first "editonline" attachment
		// supplies the bookmark names. "redhead" is filled with the record's content attachment as
		// its sample, and each other bookmark with its value from bookObj or "". The call passes
		// "2" where the body fill passes "". Returns the task id, or null.
		String fdId = kmImissiveSignMain.getFdId();
		String fdModelName = getModelName();
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(fdModelName,
				fdId, "editonline");
		if(atts!=null && atts.size()>0){
			SysAttMain sysAttMain = atts.get(0);
			logger.info("sysAttMain.fileId:"+sysAttMain.getFdFileId());
			List<SysAttMain> templateAtts = getSysAttMainService().findByModelKey(templateModelName,
					fdTemplateModelId, "editonline");
			if(templateAtts!=null && templateAtts.size()>0){
				logger.info("templateAttsSize:"+templateAtts.size());
				SysAttMain templateAtt = templateAtts.get(0);
				String tempExt = FilenameUtils.getExtension(templateAtt.getFdFileName());
				List<String> templateBookMarkList = BookMarkUtil.getBookMarkList(this.getSysAttMainService().getInputStream(templateAtt), tempExt);
				logger.info("\u7ea2\u5934\u6a21\u677f\u4e66\u7b7e:" + templateBookMarkList);
				List<Map<String, Object>> fileInfos = new ArrayList<>();
				Map<String, Object> fileInfo = new HashMap<String, Object>();
				//文件id
				fileInfo.put("templateId", templateAtt.getFdId());
				//文件名
				fileInfo.put("templateName", templateAtt.getFdFileName());
				fileInfos.add(fileInfo);
				List<Map<String, Object>> fillDatas = new ArrayList<>();
				for(String  bookMark : templateBookMarkList){
					if("redhead".equals(bookMark)){
						Map<String, Object> fillData = new HashMap<>();
						fillData.put("bookmark", "redhead");
						fillData.put("sampleId",sysAttMain.getFdId());
						fillData.put("sampleName",sysAttMain.getFdFileName());
						//内容类型
						fillData.put("type","1");
						fillDatas.add(fillData);
					}else{
						Map<String, Object> fillData = new HashMap<>();
						fillData.put("bookmark", bookMark);
						if(bookObj.containsKey(bookMark)){
							fillData.put("content", bookObj.get(bookMark));
						}else{
							fillData.put("content", "");
						}
						//内容类型
						fillData.put("type","0");
						fillDatas.add(fillData);
					}
				}
				logger.info("填充信息1:" + fileInfos);
				logger.info("填充信息2:" + fillDatas);
				String wpsId =  SysAttWpsCenterUtil.wpsCenterWrapHeader(fileInfos, fillDatas, fdId, fdModelName,sysAttMain.getFdId(),"2",
						UserUtil.getUser().getFdId());
				logger.info("wpsId:" + wpsId);
				if(StringUtil.isNotNull(wpsId)){
					return wpsId;
				}else{
					return null;
				}
			}
		}
		return null;
	}

	private void saveAtt(SysAttMain sysAttMain, String wpsUrl) throws Exception{
		// A blank URL changes nothing. Center mode downloads through the center, and cloud mode
		// downloads the file over HTTP. The stream replaces the attachment content and the
		// attachment is saved.
		if(StringUtil.isNotNull(wpsUrl)){
			InputStream in = null;
			if(SysAttWpsCenterUtil.isEnable()){
				in = SysAttWpsCenterUtil.downloadByUrl(wpsUrl);
			}else if(SysAttWpsCloudUtil.isEnable()){
				in = FileDowloadUtil.getFileInputStream(wpsUrl);
			}
			sysAttMain.setInputStream(in);
			getSysAttMainService().update(sysAttMain);
		}
	}
	@Override
	public void saveSetRedResultByWps(KmImissiveSignMain kmImissiveSignMain,String fdDownloadUrl) throws Exception {
		// Writes the downloaded red-header result into the record's first "editonline" attachment;
		// in cloud mode the attachment is then synced with WPS.
		String fdId = kmImissiveSignMain.getFdId();
		List<SysAttMain> atts = getSysAttMainService().findByModelKey(this.getModelName(),
				fdId, "editonline");
		if(atts!=null && atts.size()>0){
			SysAttMain sysAttMain = atts.get(0);
            this.saveAtt(sysAttMain, fdDownloadUrl);
			if (SysAttWpsCloudUtil.isEnable()) {
				SysAttWpsCloudUtil.syncAttToAddByMainId(sysAttMain.getFdId());
            }
		}
	}

	private void downloadFile(InputStream in) throws Exception {
		// Files go to the "wps" folder under the kmss.resource.path setting, which is created when
		// missing.
		String dirPath = ResourceUtil.getKmssConfigString("kmss.resource.path").replace("/","//")+"//wps";
		File dir = new File(dirPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		String fileType = ".doc";
		String dateFile = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME);
		// Dashes and colons in the timestamp become underscores, because ':' is not allowed in
		// file names on some file systems.
		dateFile = dateFile.replaceAll("-","_").replaceAll(":","_");
		String fileName = "WPS返回的正文(" + dateFile + ")" + fileType;
		String path = dirPath + "//" + fileName;
		File storeFile = new File(path);
		try{
			BufferedInputStream bis = new BufferedInputStream(in);
			// 创建写文件的流
			FileOutputStream fis = new FileOutputStream(storeFile);

			// 创建缓冲数组
			byte[] buffer = new byte[1024];
			int count = 0;
			// Copies in 1024-byte blocks until read returns -1; any exception is printed and not
			// rethrown.
			while((count = bis.read(buffer,0,1024)) != -1){
				fis.write(buffer,0,count);
			}
			// 关闭流
			fis.close();
			bis.close();

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void updateConfirmSupervise(String fdModelId, String fdModelName)
			throws Exception {
		// Without the "gkp" supervise provider nothing happens. Otherwise the record's supervise
		// flag is set and it is saved through update(IBaseModel), so the number guard applies
		// there too.
		ISuperviseProvider provider = KmImissiveExtPluginUtil.getSuperviseProviderByKey("gkp");
		if(provider!=null){
			provider.updateConfirmSupervise(fdModelId, fdModelName);
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain)findByPrimaryKey(fdModelId);
			kmImissiveSignMain.setFdSuperviseFlag(true);
			update(kmImissiveSignMain);
		}
	}

	/**
	 * 删除关联讨论组及其讨论文档
	 * @param kmImissiveSignMain
	 * @throws Exception
	 */
	private void deleteTopic(KmImissiveSignMain kmImissiveSignMain) throws Exception{
		 // Without the "gkp" topic provider this does nothing, so delete and the discard handler
		 // go ahead without a topic step.
		 IMeetingTopicProvider provider = KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
		 if(provider!=null){
			 provider.deleteTopic(kmImissiveSignMain.getFdId(), getModelName());
		 }
	}

	/**
	 * 生成基础信息汇总到pdf
	 */
	@Override
	public void addBaseInfoHtmlToPdf(String fdModelId, String fdModelName, String docSubject) throws Exception {
		// The summary page URL uses the default form view, and the inherited
		// generateBaseInfoHtmlToPdf turns it into the PDF.
		String url = "/km/imissive/km_imissive_sign_main/kmImissiveSignMainArchives.do?method=viewXformInfo&fdId="+ fdModelId+"&s_xform="+"default";
		this.generateBaseInfoHtmlToPdf(fdModelId, fdModelName, url, docSubject);
	}

	@Override
	public int getProcessType(String modelId) {
		// Returns the process type of the first current node whose definition is a manual node, or
		// -1 when no current node is manual.
		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
		ProcessInstanceInfo processInfo = processExecuteService.load(modelId);
		ProcessDefinition processDefinition = processInfo.getProcessDefinitionInfo().getDefinition();
		List<NodeInstance> currentNodes = processInfo.getCurrentNodes();
		// 只取一个结点做处理
		for (NodeInstance node : currentNodes) {
			// 节点定义
			NodeDefinition nodeDefinition = processDefinition.findActivity(node.getFdActivityId());
			if(nodeDefinition instanceof AbstractManualNode) {
				AbstractManualNode curNode = (AbstractManualNode) nodeDefinition;
				return curNode.getProcessType();
			}
		}
		return -1;
	}
	
	@Override
	public List<SysOrgElement> getCurrentHandlers(String signId) throws Exception {
		// Uses signId as the process id and collects the distinct handlers of its active expecter
		// logs. When no LbpmProcess has that id, the list is empty.
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
		IBaseModel model = lbpmProcessService.findByPrimaryKey(signId, null, true);
		if(model == null || !(model instanceof LbpmProcess)) {
			return handlers;
		}
		LbpmProcess process = (LbpmProcess) model;
		ILbpmExpecterLogService lbpmExpecterLogService = (ILbpmExpecterLogService) SpringBeanUtil.getBean("lbpmExpecterLogService");
		
		Iterator<LbpmExpecterLog> expecterLogIter = lbpmExpecterLogService.findActiveByProcessId(process.getFdId(), true).iterator();
		while(expecterLogIter.hasNext()) {
			LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
			// Duplicates are skipped with List.contains, which uses the handler's equals.
			if(!handlers.contains(lbpmExpecterLog.getFdHandler())) {
				handlers.add(lbpmExpecterLog.getFdHandler());
			}
		}
		return handlers;
	}
	
	/**
	 * 归档接口
	 */
	@Override
	public void addArchFileModel(HttpServletRequest request, String fdId) throws Exception {
		// Manual filing: runs only when archives are enabled and filing is started for
		// "km/imissive". fdId may be a comma list; only its first part is used. Without a file
		// template it returns with no change; otherwise the record is filed and marked as filed.
		if ("true".equals(SysArchivesConfig.newInstance().getSysArchEnabled())
				&& SysArchivesUtil.isStartFile("km/imissive")) {
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) this.findByPrimaryKey(fdId.split(",")[0]);
			KmImissiveSignTemplate template = kmImissiveSignMain.getFdTemplate();

			ISysArchivesFileTemplateService sysArchivesFileTemplateService = (ISysArchivesFileTemplateService) SpringBeanUtil.getBean("sysArchivesFileTemplateService");
			SysArchivesFileTemplate fileTemp = sysArchivesFileTemplateService.getFileTemplate(template, null);
			if (fileTemp == null) {
				return;
			}
			SysArchivesParamModel paramModel = new SysArchivesParamModel();
			paramModel.setAuto("0");
			paramModel.setFileName(kmImissiveSignMain.getDocSubject() + ".html");
			// A null or false save-approval setting gives 0 and true gives 1, passed in the print
			// URL.
			int saveApproval = fileTemp.getFdSaveApproval() != null && fileTemp.getFdSaveApproval() == true ? 1 : 0;
			String fdModelId = kmImissiveSignMain.getFdId();
			// 文件打印地址
			String url = "/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do?method=printFileDoc&fdId="
					+ kmImissiveSignMain.getFdId() + "&s_xform=default" + "&saveApproval=" + saveApproval;
			paramModel.setUrl(url);
			sysArchivesFileTemplateService.addArchFileModel(request, kmImissiveSignMain, paramModel, fileTemp);

			// Only the filing flag is set here; filer and time are left as they were, unlike the
			// automatic path.
			kmImissiveSignMain.setFdIsFiling(true);
			super.update(kmImissiveSignMain);
		}
	}

	@Override
	public void addArchAutoFileModel(HttpServletRequest request, String fdId) throws Exception {
		// Automatic filing: fdId must be "id,signature", because the second part is read without a
		// check and a value without a comma throws ArrayIndexOutOfBoundsException.
		if ("true".equals(SysArchivesConfig.newInstance().getSysArchEnabled())
				&& SysArchivesUtil.isStartFile("km/imissive")) {
			String sign = fdId.split(",")[1];
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) this.findByPrimaryKey(fdId.split(",")[0]);
			KmImissiveSignTemplate template = kmImissiveSignMain.getFdTemplate();
			ISysArchivesFileTemplateService sysArchivesFileTemplateService = (ISysArchivesFileTemplateService) SpringBeanUtil.getBean("sysArchivesFileTemplateService");
			SysArchivesFileTemplate fileTemp = sysArchivesFileTemplateService.getFileTemplate(template, null);
			if (fileTemp == null) {
				return;
			}
			SysArchivesParamModel paramModel = new SysArchivesParamModel();
			paramModel.setAuto("1");
			paramModel.setFileName(kmImissiveSignMain.getDocSubject() + ".html");
			int saveApproval = fileTemp.getFdSaveApproval() != null && fileTemp.getFdSaveApproval() == true ? 1 : 0;
			String fdModelId = kmImissiveSignMain.getFdId();
			// 文件打印地址
			long expires = System.currentTimeMillis() + 60 * 3 * 1000;
			String url = "/km/imissive/km_imissive_sign_main/kmImissiveSignMainArchives.do?method=printFileDocArchives&fdId="
					+ fdModelId + "&s_xform=default" + "&saveApproval=" + saveApproval + "&Signature=" + sign
					+ "&Expires=" + expires;
			paramModel.setUrl(url);
			sysArchivesFileTemplateService.addArchAutoFileModel(request, kmImissiveSignMain, paramModel, fileTemp, sign);

			kmImissiveSignMain.setFdIsFiling(true);
			// The filer is the person set on the file template, and the filing time is now.
			kmImissiveSignMain.setFdFilinger(fileTemp.getFdFilePerson());
			kmImissiveSignMain.setFdFilingTime(new Date());
			if (UserOperHelper.allowLogOper("fileDoc", "*")) {
				String fdModelName = kmImissiveSignMain.getFdModelName();
				UserOperHelper.setModelNameAndModelDesc(fdModelName);
				UserOperContentHelper
						.putAdd(kmImissiveSignMain.getFdId(), kmImissiveSignMain.getDocSubject(), fdModelName)
						.putSimple("docTemplate", fileTemp);
			}

			// Saved through the parent update, so the number guard in update(IBaseModel) is not
			// applied.
			super.update(kmImissiveSignMain);

		}
	}

}
