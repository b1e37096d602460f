package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.interfaces.IMeetingTopicProvider;
import com.selnotix.kmss.common.interfaces.ISuperviseProvider;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.ext.KmImissiveExtPluginUtil;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.config.SysArchivesConfig;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.archives.model.SysArchivesParamModel;
import com.selnotix.kmss.sys.archives.service.ISysArchivesFileTemplateService;
import com.selnotix.kmss.sys.archives.util.SysArchivesUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.portal.util.PortletTimeUtil;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

/**
 * Service for received documents; adds portal listing, supervision sign-off, process-type lookup,
 * PDF/OFD delivery and automatic or manual filing on top of the main document service.
 */
public class KmImissiveReceiveMainServiceImp extends
		KmImissiveMainServiceImp implements IKmImissiveReceiveMainService,
		ApplicationListener, IFileDataService, IArchFileDataService,IArchAutoFileDataService {

	/**
	 * Builds the portal list: at most rowsize rows (default 6), no total count, each row reduced
	 * to subject, receive number and receive date in the user's locale.
	 */
	@Override
	public Map<String, ?> listPortlet(RequestContext request) throws Exception {
		Map<String, Object> rtnMap = new HashMap();
		JSONArray datas = new JSONArray();
		Page page = Page.getEmptyPage();
		String myFlow = request.getParameter("myFlow");
		HQLInfo hqlInfo = new HQLInfo();
		String param = request.getParameter("rowsize");
		int rowsize = 6;
		if (!StringUtil.isNull(param)) {
			// A non-numeric rowsize makes parseInt throw NumberFormatException, which aborts the
			// whole listing.
			rowsize = Integer.parseInt(param);
		}
		if (StringUtil.isNotNull(myFlow)) {
			getMyFlowDate(request, myFlow, hqlInfo);
			String orderByFiled = request.getParameter("orderByFiled");
			String orderByType = request.getParameter("orderByType");
			if (StringUtil.isNotNull(orderByFiled)) {
				// Only docCreateTime and fdEmergencyGrade map to a column; any other value leaves
				// the column part empty.
				String orderByStr = "";
				if ("docCreateTime".equals(orderByFiled)) {
					orderByStr = "kmImissiveReceiveMain.docCreateTime ";
				} else if ("fdEmergencyGrade".equals(orderByFiled)) {
					orderByStr = "kmImissiveReceiveMain.fdEmergencyGrade.fdOrder ";
				}
				if ("down".equals(orderByType)) {
					orderByStr += " desc ";
				} else if ("up".equals(orderByFiled)) {
					orderByStr += " asc";
				}
				hqlInfo.setOrderBy(orderByStr);
			} else {
				hqlInfo.setOrderBy("kmImissiveReceiveMain.docCreateTime desc");
			}
		} else {
			// Without myFlow, the newest published documents come first.
			hqlInfo.setOrderBy("kmImissiveReceiveMain.docPublishTime desc");
		}
		hqlInfo.setRowSize(rowsize);
		// No count query is run, so the page's total is not filled and only the rows are used.
		hqlInfo.setGetCount(false);
		String latest = request.getParameter("latest");
		if (StringUtil.isNotNull(latest) && "true".equals(latest)) {
			String block = hqlInfo.getWhereBlock();
			// Restricts the list to documents whose docStatus is "30".
			hqlInfo.setWhereBlock(StringUtil.linkString(block, " and ",
					" kmImissiveReceiveMain.docStatus ='" + "30"
							+ "'"));
		}

		String scope = request.getParameter("scope");
		// "no" or an empty scope means no time limit; any other value sets a lower bound on
		// creation time from PortletTimeUtil.
		if (StringUtil.isNotNull(scope) && !"no".equals(scope)) {
			String block = hqlInfo.getWhereBlock();
			hqlInfo
					.setWhereBlock(StringUtil
							.linkString(block, " and ", "kmImissiveReceiveMain.docCreateTime > :fdStartTime"));
			hqlInfo.setParameter("fdStartTime", PortletTimeUtil
					.getDateByScope(scope));
		}

		String fdCategoryId = request.getParameter("fdCategoryId");
		if (!StringUtil.isNull(fdCategoryId)) {

			// The category condition goes in front of the existing where block, and hqlInfo is
			// passed so the helper can register its own parameters.
			hqlInfo
					.setWhereBlock(StringUtil
							.linkString(
									CategoryUtil
											.buildChildrenWhereBlock(
													fdCategoryId,
													null,
													"kmImissiveReceiveMain.fdTemplate",
													hqlInfo), " and ", hqlInfo
											.getWhereBlock()));
		}
		page = findPage(hqlInfo);
		//日志
		if (UserOperHelper.allowLogOper("listPortlet",
				this.getModelName()) && !ArrayUtil.isEmpty(page.getList()) && page.getList().get(0) instanceof IBaseModel) {
			UserOperContentHelper.putFinds(page.getList());
		}
		List rtnList = page.getList();
		for (int i = 0; i < rtnList.size(); i++) {
			KmImissiveReceiveMain receive = (KmImissiveReceiveMain) rtnList
					.get(i);
			JSONObject data = new JSONObject();
			data.put("text", receive.getDocSubject());
			// An empty receive number is shown as a localized placeholder instead of a blank.
			data.put("fdReceiveNum",
					StringUtil.isNotNull(receive.getFdReceiveNum())? receive.getFdReceiveNum()
						:ResourceUtil.getString("km-imissive:kmImissiveReceiveMain.fdReceiveNum.docNum.info"));
			data.put("fdReceiveTime",
					DateUtil.convertDateToString(receive.getFdReceiveTime(),
							"date",
							ResourceUtil.getLocaleByUser()));
			request.isCloud();
			datas.add(data);
		}
		rtnMap.put("datas", datas);
		rtnMap.put("page", page);
		return rtnMap;
	}

	/**
	 * 按我的流程类型（已审/待审/起草）设置查询条件
	 */
	private void getMyFlowDate(RequestContext request, String myFlow,
							   HQLInfo hqlInfo) {
		// If myFlow matches none of the known values, no flow filter is added and the event type
		// stays empty.
		String eventType = "";
		// 我的已审/我已审核。
		if ("executed".equals(myFlow) || "approved".equals(myFlow)) {
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.myapproved");
			SysFlowUtil.buildLimitBlockForMyApproved(
					"kmImissiveReceiveMain",
					hqlInfo);
			// 我的待审/待我审批的。
		} else if ("unExecuted".equals(myFlow) || "approval".equals(myFlow)) {
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.myapproval");
			SysFlowUtil.buildLimitBlockForMyApproval(
					"kmImissiveReceiveMain",
					hqlInfo);
			// 我的起草/我起草 的。
		} else if ("myCreate".equals(myFlow) || "create".equals(myFlow)) {
			eventType = ResourceUtil
					.getString("km-imissive:kmImissive.tree.create.my");
			String whereBlock = hqlInfo.getWhereBlock();
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveReceiveMain.docCreator.fdId=:creatorId");
			// The creator filter is bound to the logged-in user's id through a parameter, not
			// concatenated into the query.
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
			hqlInfo.setWhereBlock(whereBlock);
		}

		if (UserOperHelper.allowLogOper("listPortlet",
				this.getModelName())) {
			UserOperHelper.setEventType(eventType);
		}
	}

	/**
	 * 承办销号
	 */
	@Override
	public void updateConfirmSupervise(String fdModelId, String fdModelName) throws Exception {
		// Does nothing when no "gkp" supervise provider is available.
		ISuperviseProvider provider = KmImissiveExtPluginUtil
				.getSuperviseProviderByKey("gkp");
		if (provider != null) {
			provider.updateConfirmSupervise(fdModelId,
					fdModelName);
			// The flag is set only after the provider call returns; if the provider throws, the
			// document keeps its old flag.
			KmImissiveReceiveMain kmImissiveReceiveMain=(KmImissiveReceiveMain)findByPrimaryKey(fdModelId);
			kmImissiveReceiveMain.setFdSuperviseFlag(true);
			this.update(kmImissiveReceiveMain);
		}
	}

	private void deleteTopic(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception
	{
		IMeetingTopicProvider provider=KmImissiveExtPluginUtil.getTopicProviderByKey("gkp");
		if(provider!=null)
		{
			provider.deleteTopic(kmImissiveReceiveMain.getFdId(), this.getModelName());
		}
	}

	@Override
	public void addBaseInfoHtmlToPdf(String fdModelId, String fdModelName,
									 String docSubject) throws Exception {
		generateBaseInfoHtmlToPdf(fdModelId,
				fdModelName,
				"/km/imissive/km_imissive_receive_main/kmImissiveReceiveMainArchives.do?method=viewXformInfo&fdId="
						+ fdModelId + "&s_xform=default",
				docSubject
		);
	}

	/**
	 * Returns the process type of the first manual node among the current nodes, or -1 when none
	 * of them is manual.
	 */
	public int getProcessType(String modelId) {
		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
				.getBean("lbpmProcessExecuteService");
		ProcessInstanceInfo processInfo = processExecuteService
				.load(modelId);
		ProcessDefinition processDefinition = processInfo
				.getProcessDefinitionInfo().getDefinition();
		List<NodeInstance> currentNodes = processInfo.getCurrentNodes();
		// 取第一个人工节点的处理方式
		for (NodeInstance node: currentNodes) {
            NodeDefinition nodeDefinition = processDefinition.findActivity(node.getFdActivityId());
            if(nodeDefinition instanceof AbstractManualNode){
                AbstractManualNode curNode = (AbstractManualNode) nodeDefinition;
                return curNode.getProcessType();
            }
		}
		return -1;
	}

	@Override
	public List<SysAttMain> addPdfByConfig(KmImissiveMain kmImissiveMain,
										   SysAttMain att) throws Exception  {

		return addDeliverWpsPdf(kmImissiveMain, att, "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain");

	}

	@Override
	public List<SysAttMain> addOfdByConfig(KmImissiveMain kmImissiveMain,
										   SysAttMain att) throws Exception  {

		return addDeliverWpsOfd(kmImissiveMain, att, "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain");

	}
	/**
	 * 点聚PDF控件
	 */
	private void addDeliverDianJuPdf(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
									 SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("7");
		SysAttMain sysAttMain = addCreateAttDianJuPDF(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		// Model id and key are both set to the registration id, so the attachment is bound to the
		// KmImissiveReg record instead of the received document.
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 点聚OFD控件
	 */
	private void addDeliverDianJuOfd(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
									 SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("8");
		SysAttMain sysAttMain = addCreateAttDianJuOFD(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 福昕PDF控件
	 */
	private void addDeliverFoxitPdf(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
									SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("9");
		SysAttMain sysAttMain = addCreateAttFoxitPDF(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 福昕OFD控件
	 */
	private void addDeliverFoxitOfd(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
									SysAttMain att) throws Exception {
		kmImissiveReg.setFdContentType("10");
		SysAttMain sysAttMain = addCreateAttFoxitOFD(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		getSysAttMainService().update(sysAttMain);
	}
	/**
	 * 自动归档
	 */
	public void addArchAutoFileModel(HttpServletRequest request,
									 String fdId) throws Exception {
		// Filing runs only when archiving is enabled globally and for the km/imissive module;
		// otherwise the call is a no-op.
		if("true".equals(SysArchivesConfig.newInstance().getSysArchEnabled()) && SysArchivesUtil.isStartFile("km/imissive")){
			//开启归档
			String docemntIdSign = fdId.split(",")[1];
			String docemntId = fdId.split(",")[0];
			KmImissiveReceiveMain kmImissiveReceiveMain  = (KmImissiveReceiveMain) this.findByPrimaryKey(docemntId);
			KmImissiveReceiveTemplate  tempModel = kmImissiveReceiveMain.getFdTemplate();
			ISysArchivesFileTemplateService sysArchivesFileTemplateService =  (ISysArchivesFileTemplateService)SpringBeanUtil.getBean("sysArchivesFileTemplateService");
			SysArchivesFileTemplate fileTemp = sysArchivesFileTemplateService.getFileTemplate(tempModel,null);
			// Without a file template for the document's template, the method returns and the
			// document is not marked as filed.
			if (fileTemp == null)
				return;
			//业务页面参数封装
			SysArchivesParamModel paramModel = new SysArchivesParamModel();
			//自动归档
			paramModel.setAuto("1");
			paramModel.setFileName(kmImissiveReceiveMain.getDocSubject()+".html");
			// A null save-approval setting counts as false, giving 0 in the URL.
			int saveApproval = (fileTemp.getFdSaveApproval() == null ? false : fileTemp.getFdSaveApproval()) ? 1 : 0;
			String  fdModelId = kmImissiveReceiveMain.getFdId(); 
			// The link expires 180 × 1000 ms = 180 000 ms, i.e. 3 minutes, after it is built.
			long expires = System.currentTimeMillis() + 180 * 1000;
			// The print URL carries the signature taken from fdId and the expiry time.
			String   str = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMainArchives.do?method=printFileDocArchives&" + "fdId=" + fdModelId + "&s_xform=default" + "&saveApproval=" + saveApproval + "&Signature=" + docemntIdSign + "&Expires=" + expires;
			paramModel.setUrl(str);
			//执行归档任务
			sysArchivesFileTemplateService.addArchAutoFileModel(request, kmImissiveReceiveMain, paramModel, fileTemp,docemntIdSign);
			
			//已归档
			kmImissiveReceiveMain.setFdIsFiling(Boolean.TRUE);
			// Filing time, filer and flag are written only after the archive task returns, so a
			// failing task leaves the document unfiled.
			kmImissiveReceiveMain.setFdFilingTime(new Date());
			//设置归档人
			kmImissiveReceiveMain.setFdFilinger(fileTemp.getFdFilePerson()); 
			super.update(kmImissiveReceiveMain);

			if (UserOperHelper.allowLogOper("fileDoc", "*")) {
				UserOperHelper.setModelNameAndModelDesc(kmImissiveReceiveMain.getFdModelName());
				UserOperContentHelper.putAdd(kmImissiveReceiveMain.getFdId(), kmImissiveReceiveMain.getDocSubject(), kmImissiveReceiveMain.getFdModelName())
						.putSimple("docTemplate", fileTemp);
			}
		}
	}
	/**
	 * 手动归档
	 */
	public void addArchFileModel(HttpServletRequest request, String fdId)
			throws Exception {
		if("true".equals(SysArchivesConfig.newInstance().getSysArchEnabled()) && SysArchivesUtil.isStartFile("km/imissive")){
			//开启归档
			String docemntId = fdId.split(",")[0];
			KmImissiveReceiveMain kmImissiveReceiveMain  = (KmImissiveReceiveMain) this.findByPrimaryKey(docemntId);
			KmImissiveReceiveTemplate  tempModel = kmImissiveReceiveMain.getFdTemplate();
			ISysArchivesFileTemplateService sysArchivesFileTemplateService =  (ISysArchivesFileTemplateService)SpringBeanUtil.getBean("sysArchivesFileTemplateService");
			SysArchivesFileTemplate fileTemp = sysArchivesFileTemplateService.getFileTemplate(tempModel,null);
			if (fileTemp == null)
				return;
			//业务页面参数封装
			SysArchivesParamModel paramModel = new SysArchivesParamModel();
			//非自动归档
			paramModel.setAuto("0");
			paramModel.setFileName(kmImissiveReceiveMain.getDocSubject()+".html");
			int saveApproval = (fileTemp.getFdSaveApproval() == null ? false : fileTemp.getFdSaveApproval()) ? 1 : 0;
			String fdModelId = kmImissiveReceiveMain.getFdId();
			// Unlike automatic filing, this URL carries no signature or expiry.
			String   str = "/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=printFileDoc&" + "fdId=" +  kmImissiveReceiveMain.getFdId() + "&s_xform=default" + "&saveApproval=" + saveApproval;
			paramModel.setUrl(str);
			//执行归档任务
			sysArchivesFileTemplateService.addArchFileModel(request, kmImissiveReceiveMain, paramModel, fileTemp);
			if (UserOperHelper.allowLogOper("fileDoc", "*")) {
				UserOperHelper.setModelNameAndModelDesc(kmImissiveReceiveMain.getFdModelName());
				UserOperContentHelper.putAdd(kmImissiveReceiveMain.getFdId(), kmImissiveReceiveMain.getDocSubject(), kmImissiveReceiveMain.getFdModelName())
						.putSimple("docTemplate", fileTemp);
			}
			//已归档
			updateForFiling(kmImissiveReceiveMain.getFdId());
		}
	}
}
