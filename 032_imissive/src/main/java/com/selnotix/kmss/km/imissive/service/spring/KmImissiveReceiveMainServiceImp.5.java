package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.km.imissive.dto.DataResult;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveMainForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.JAXBUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.StringReader;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.Unmarshaller;
import net.sf.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

/**
 * Receive-document service: signs inner and outer registration details into receive documents,
 * reports numbering-rule values and unused numbers, and abandons a document's process.
 */
public class KmImissiveReceiveMainServiceImp extends KmImissiveMainServiceImp
		implements IKmImissiveReceiveMainService,
		ApplicationListener, IFileDataService, IArchFileDataService, IArchAutoFileDataService {
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveReceiveMainServiceImp.class);
	private ProcessExecuteService processExecuteService;
	protected IKmImissiveRegDetailListService kmImissiveRegDetailListService;
	protected IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService;
	private ILbpmProcessService lbpmProcessService;
	private IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService;

	@Override
	public JSONObject getUnUseNumJson(String fdId, String fdTemplateId, String fdNumberId) throws Exception {
		JSONObject unUseNumObj = new JSONObject();
		// Without a document id, the result is an empty JSON object.
		if (StringUtil.isNotNull(fdId)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) findByPrimaryKey(fdId);
			KmImissiveReceiveTemplate kmImissiveReceiveTemplate = (KmImissiveReceiveTemplate) kmImissiveReceiveTemplateService
					.findByPrimaryKey(fdTemplateId);
			getNumberMainMapp("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
					kmImissiveReceiveTemplate.getFdId());
			ISysNumberMainService sysNumberMainService = (ISysNumberMainService) SpringBeanUtil
					.getBean("sysNumberMainService");
			SysNumberMain main = (SysNumberMain) sysNumberMainService.getSysNumberMain(fdNumberId);
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
					.getBean("sysNumberMainFlowService");

			// First fetches the flow without limit values. If that flow declares limits and the
			// document exists, the flow is fetched again for the document's own limit values.
			SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(), null, false);
			SysNumberMainFlow sysNumberMainFlow = flow;
			if ((StringUtil.isNotNull(flow.getFdLimits())) && (kmImissiveReceiveMain != null)) {
				String limits = flow.getFdLimits();
				StringBuilder strWhere = new StringBuilder();
				if (StringUtil.isNotNull(limits)) {
					String[] limitNames = limits.split(",");
					for (int i = 0; i < limitNames.length; i++) {
						String limitName = limitNames[i];
						String properValue = ImissiveUtil.getObjToString(
								ObjectUtil.getObjPropertyValue(kmImissiveReceiveMain, limitName), "fdId");
						// The limit key joins name:value pairs with commas, for example limits
						// "fdA,fdB" give "fdA:x,fdB:y". Reference properties contribute their
						// fdId.
						strWhere.append(limitName).append(":").append(properValue);
						if (i != (limitNames.length - 1)) {
							strWhere.append(",");
						}
					}
					sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(),
							strWhere.toString(), false);
				}
			}
			if (sysNumberMainFlow != null) {
				unUseNumObj = getUnUseNumJsonInner(sysNumberMainFlow, kmImissiveReceiveMain, main);
			}
		}
		return unUseNumObj;
	}

	@Override
	public String getUnUseNum(String fdId, String fdTemplateId, String fdNumberId) throws Exception {
		String rtn = "";
		Map unUseNumObj = getUnUseNumJson(fdId, fdTemplateId, fdNumberId);
		StringBuilder sBuilder = new StringBuilder();
		// Keys of the unused-number object are joined with a trailing separator, for example keys
		// 3 and 7 give "3;7;".
		for (Object key : unUseNumObj.keySet()) {
			sBuilder.append(key + ";");
		}
		rtn = sBuilder.toString();
		return rtn;
	}

	@Override
	public JSONObject getNumber(String fdId, String fdLimitValue) throws Exception {
		JSONObject result = new JSONObject();

		KmImissiveReceiveTemplate kmImissiveReceiveTemplate = (KmImissiveReceiveTemplate) kmImissiveReceiveTemplateService
				.findByPrimaryKey(fdId);

		SysNumberMainMapp sysNumberMainMapp = getNumberMainMapp("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain",
				kmImissiveReceiveTemplate.getFdId());
		// Without a numbering rule mapped to the template, an empty JSON object is returned.
		if ((sysNumberMainMapp != null) && (sysNumberMainMapp.getFdNumber() != null)) {
			ISysNumberMainFlowService sysNumberMainFlowService = (ISysNumberMainFlowService) SpringBeanUtil
					.getBean("sysNumberMainFlowService");
			SysNumberMainFlow sysNumberMainFlow = null;

			sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(sysNumberMainMapp.getFdNumber().getFdId(),
					fdLimitValue, false);
			if (sysNumberMainFlow != null) {
				// When the rule has no name, the fixed default label is used.
				result.put("fdName", StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName())
						? sysNumberMainFlow.getFdNumberMain().getFdName() : "自定义编号规则");
				result.put("fdVirtualNumberValue", sysNumberMainFlow.getFdVirtualNumberValue());
				result.put("fdFlowNum", sysNumberMainFlow.getFdFlowNum());
				result.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());
				JSONObject unUseNumObj = new JSONObject();
				String rtn = "";
				unUseNumObj = getUnUseNumJsonInner(sysNumberMainFlow, null, sysNumberMainMapp.getFdNumber());
				StringBuilder sBuilder = new StringBuilder();
				for (Object key : unUseNumObj.keySet()) {
					sBuilder.append(key + ";");
				}
				rtn = sBuilder.toString();
				// The trailing ";" is dropped, so "3;7;" becomes "3;7"; no unused numbers gives
				// "".
				result.put("fdUnuseNum", rtn.length() > 1 ? rtn.substring(0, rtn.length() - 1) : "");

				if (StringUtil.isNotNull(sysNumberMainFlow.getFdLimits())) {
					result.put("fdLimits", sysNumberMainFlow.getFdLimits());
				}
			} else {
				sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(sysNumberMainMapp.getFdNumber().getFdId(),
						"", false);
				result.put("fdName", StringUtil.isNotNull(sysNumberMainFlow.getFdNumberMain().getFdName())
						? sysNumberMainFlow.getFdNumberMain().getFdName() : "自定义编号规则");
				result.put("fdVirtualNumberValue", sysNumberMainFlow.getFdVirtualNumberValue());
				result.put("fdFlowNum", sysNumberMainFlow.getFdFlowNum());
				result.put("fdNumberId", sysNumberMainMapp.getFdNumber().getFdId());
			}
		}
		return result;
	}

	@Override
	public KmImissiveReceiveMain findByRegDetailId(String fdDetailId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Returns the first document bound to the detail id, or null when none is.
		hqlInfo.setWhereBlock("kmImissiveReceiveMain.fdDetailId=:fdDetailId");
		hqlInfo.setParameter("fdDetailId", fdDetailId);
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) findFirstOne(hqlInfo);
		if (kmImissiveReceiveMain != null) {
			return kmImissiveReceiveMain;
		}
		return null;
	}

	public void addReceiveInner(KmImissiveReceiveMainForm kmImissiveReceiveMainForm, RequestContext requestContext)
			throws Exception {
		try {
			// The document is added first so its id can be written onto the detail. The detail is
			// updated only when both ids are present, and its to-do is removed after the update.
			String receiveid = add(kmImissiveReceiveMainForm, requestContext);
			String fdDetailId = kmImissiveReceiveMainForm.getFdDetailId();
			KmImissiveRegDetailList kmImissiveRegDetailList;
			if ((StringUtil.isNotNull(fdDetailId)) && (StringUtil.isNotNull(receiveid))) {
				kmImissiveRegDetailList = (KmImissiveRegDetailList) this.kmImissiveRegDetailListService.findByPrimaryKey(fdDetailId);
				kmImissiveRegDetailList.setFdStatus("2");
				kmImissiveRegDetailList.setFdSignType("2");
				kmImissiveRegDetailList.setFdSigner(UserUtil.getUser());
				kmImissiveRegDetailList.setFdSignTime(new Date());
				kmImissiveRegDetailList.setFdReceiveId(receiveid);
				this.kmImissiveRegDetailListService.update(kmImissiveRegDetailList);

				this.kmImissiveRegDetailListService.deleteTodo(kmImissiveRegDetailList);
			}
			this.logger.info("收文转收文或者分发签收之后method:addReceiveInner,参数receiveid:" + receiveid + ",fdDetailId:" + fdDetailId);
		} catch (Exception e) {
			this.logger.error("addReceiveInner error:{}", e);
			throw e;
		}
	}

	/**
	 * The remote sign request carries an id before any local document exists: the form's own id
	 * when no document is linked to this detail yet, otherwise the linked document's id.
	 */
	public void addReceiveOuter(KmImissiveReceiveMainForm kmImissiveReceiveMainForm, RequestContext requestContext)
			throws Exception {
		if (StringUtil.isNotNull(kmImissiveReceiveMainForm.getFdDetailId())) {
			KmImissiveReceiveMain kmImissiveReceiveMain = findByRegDetailId(kmImissiveReceiveMainForm.getFdDetailId());
			String receiveid = "";
			if (kmImissiveReceiveMain == null) {
				receiveid = kmImissiveReceiveMainForm.getFdId();
			} else {
				receiveid = kmImissiveReceiveMain.getFdId();
			}

			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) this.kmImissiveRegDetailListOuterService
					.findByPrimaryKey(kmImissiveReceiveMainForm.getFdDetailId());

			List<SysUnitDataCenter> centers = getSysUnitDataCenterService().findAll();

			KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailListOuter.getFdUnit();
			String fdCenterCode = kmImissiveUnit.getFdCenterCode();
			// Only centers whose app key equals the unit's center code and whose type is "0" are
			// contacted. If none match, nothing is added or signed.
			if ((centers != null) && (centers.size() > 0)) {
				for (SysUnitDataCenter sysUnitDataCenter : centers) {
					String fdAppKey = sysUnitDataCenter.getFdAppkey();
					if (fdAppKey.equals(fdCenterCode)) {
						String fdType = sysUnitDataCenter.getFdType();
						if ("0".equals(fdType)) {
							String fdDataType = sysUnitDataCenter.getFdDataType();
							JSONObject resultJson = new JSONObject();
							if ("json".equals(fdDataType)) {
								String result = sendSignByReqType(kmImissiveRegDetailListOuter, "Sign", receiveid, sysUnitDataCenter);
								if (StringUtil.isNotNull(result)) {
									resultJson = JSONObject.fromObject(result);
								}
							} else {
								// A data type other than "json" or "xml" leaves resultJson empty,
								// which leads to the plain add below.
								if ("xml".equals(fdDataType)) {
									String result = sendSignXmlByReqType(kmImissiveRegDetailListOuter, "Sign", receiveid, sysUnitDataCenter);
									if (StringUtil.isNotNull(result)) {
										Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
										DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
										resultJson = JAXBUtil.parserResult(dataResult);
									}
								}
							}
							if (!resultJson.isEmpty()) {
								// Status "0" or "10001" counts as success here. An existing linked
								// document is reused rather than added again, so signing the same
								// detail twice creates only one receive document.
								if (("0".equals(resultJson.get("status"))) || ("10001".equals(resultJson.get("status")))) {
									if (kmImissiveReceiveMain == null) {
										receiveid = add(kmImissiveReceiveMainForm, requestContext);
									} else {
										receiveid = kmImissiveReceiveMain.getFdId();
									}

									kmImissiveRegDetailListOuter.setFdStatus("2");
									kmImissiveRegDetailListOuter.setFdSignType("2");
									kmImissiveRegDetailListOuter.setFdSigner(UserUtil.getUser());
									kmImissiveRegDetailListOuter.setFdSignTime(new Date());
									kmImissiveRegDetailListOuter.setFdReceiveId(receiveid);
									this.kmImissiveRegDetailListOuterService.update(kmImissiveRegDetailListOuter);

									this.kmImissiveRegDetailListOuterService.deleteTodo(kmImissiveRegDetailListOuter);
								} else {
									// Any other status aborts with the remote "msg", so neither
									// the local document nor the outer detail changes.
									throw new Exception((String) resultJson.get("msg"));
								}
							} else
								add(kmImissiveReceiveMainForm, requestContext);
						}
					}
				}
			}
		}
	}

	@Override
	public void addReceive(IExtendForm form, RequestContext requestContext) throws Exception {
		try {
			KmImissiveReceiveMainForm kmImissiveReceiveMainForm = (KmImissiveReceiveMainForm) form;
			// Form flag "1" routes to the outer path that calls the remote data center; any other
			// value signs locally.
			if ("1".equals(kmImissiveReceiveMainForm.getFdIsFromOut()))
				addReceiveOuter(kmImissiveReceiveMainForm, requestContext);
			else
				addReceiveInner(kmImissiveReceiveMainForm, requestContext);
		} catch (Exception e) {
			this.logger.error("addReceiveMethod error:{}", e);
			throw e;
		}
	}

	/**
	 * Signs a detail without creating a receive document, so the receive id is stored as an empty
	 * string. The request parameter name "fddetaiId" must be sent exactly as spelled.
	 */
	@Override
	public void addReceiveOnly(HttpServletRequest request) throws Exception {
		String fddetaiId = request.getParameter("fddetaiId");
		if (StringUtil.isNotNull(fddetaiId)) {
			String outer = request.getParameter("outer");
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter;
			// Only the literal "true" selects the outer list; any other value or a missing value
			// uses the inner list.
			if ("true".equals(outer)) {
				kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) this.kmImissiveRegDetailListOuterService
						.findByPrimaryKey(fddetaiId);
				List<SysUnitDataCenter> centers = getSysUnitDataCenterService().findAll();
				KmImissiveUnit kmImissiveUnit = kmImissiveRegDetailListOuter.getFdUnit();
				String fdCenterCode = kmImissiveUnit.getFdCenterCode();
				if ((centers != null) && (centers.size() > 0)) {
					for (SysUnitDataCenter sysUnitDataCenter : centers) {
						String fdAppKey = sysUnitDataCenter.getFdAppkey();
						if (fdAppKey.equals(fdCenterCode)) {
							String fdType = sysUnitDataCenter.getFdType();
							if ("0".equals(fdType)) {
								String fdDataType = sysUnitDataCenter.getFdDataType();
								JSONObject resultJson = new JSONObject();
								if ("json".equals(fdDataType)) {
									String result = sendSignByReqType(kmImissiveRegDetailListOuter, "SignOnly", "", sysUnitDataCenter);
									if (StringUtil.isNotNull(result)) {
										resultJson = JSONObject.fromObject(result);
									}
								} else {
									if ("xml".equals(fdDataType)) {
										String result = sendSignXmlByReqType(kmImissiveRegDetailListOuter, "SignOnly", "", sysUnitDataCenter);
										if (StringUtil.isNotNull(result)) {
											Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResult.class);
											DataResult dataResult = (DataResult) resultUnmarshaller.unmarshal(new StringReader(result));
											resultJson = JAXBUtil.parserResult(dataResult);
										}
									}
								}
								// Only status "0" is accepted here, unlike addReceiveOuter, which
								// also accepts "10001". The sign type is not set on this path.
								if ((!resultJson.isEmpty()) && ("0".equals(resultJson.get("status")))) {
									kmImissiveRegDetailListOuter.setFdStatus("2");
									kmImissiveRegDetailListOuter.setFdSigner(UserUtil.getUser());
									kmImissiveRegDetailListOuter.setFdSignTime(new Date());
									kmImissiveRegDetailListOuter.setFdReceiveId("");
									this.kmImissiveRegDetailListOuterService.update(kmImissiveRegDetailListOuter);

									this.kmImissiveRegDetailListOuterService.deleteTodo(kmImissiveRegDetailListOuter);
								}
							}
						}
					}
				}
			} else {
				KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) this.kmImissiveRegDetailListService
						.findByPrimaryKey(fddetaiId);
				kmImissiveRegDetailList.setFdStatus("2");
				kmImissiveRegDetailList.setFdSigner(UserUtil.getUser());
				kmImissiveRegDetailList.setFdSignTime(new Date());
				kmImissiveRegDetailList.setFdReceiveId("");
				this.kmImissiveRegDetailListService.update(kmImissiveRegDetailList);

				this.kmImissiveRegDetailListService.deleteTodo(kmImissiveRegDetailList);
			}
		}
	}

	/**
	 * Abandons the first process whose model id is this document's id. Without a process, nothing
	 * happens.
	 */
	@Override
	public void updateSystemAbandon(KmImissiveReceiveMain kmImissiveReceiveMain) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("lbpmProcess.fdModelId =:fdModelId");
		hqlInfo.setParameter("fdModelId", kmImissiveReceiveMain.getFdId());
		LbpmProcess lbpmProcess = (LbpmProcess) this.lbpmProcessService.findFirstOne(hqlInfo);
		if (lbpmProcess != null) {
			// The operation name is passed exactly as spelled.
			OperationParameters operParameters = new OperationParameters(lbpmProcess.getFdId(), "system_abandan", null, null, null);

			ExecuteParameters exeParameters = new ExecuteParameters(KmImissiveReceiveMain.class.getName(),
					kmImissiveReceiveMain.getFdId());
			// The guard skips building the message string when debug logging is off.
			if (this.logger.isDebugEnabled()) {
				this.logger.debug(kmImissiveReceiveMain.getClass() + "-" + kmImissiveReceiveMain.getDocSubject()
						+ "-" + "减签操作，该主文档直接废弃......");
			}
			this.processExecuteService.systemExecute(operParameters, exeParameters);
		}
	}
}
