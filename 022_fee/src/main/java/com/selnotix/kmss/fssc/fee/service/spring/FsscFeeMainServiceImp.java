/*
 * Handles fee application documents: it turns submitted forms into models, builds new documents
 * from their template and records budget execution when a document is added or updated. When the
 * budget module is present, add and update first read the first fee mapping configured for the
 * document's template. They then turn its field IDs into budget rows, taken from the extended form
 * data (main fields or each detail-table row), and send them to the budget service. After that the
 * normal save runs. Closing a document, summing its ledger money, listing portlet entries,
 * attachment icons and the need-budget lookup are separate query helpers.
 */
package com.selnotix.kmss.fssc.fee.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonBudgetOperatService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.fee.forms.FsscFeeMainForm;
import com.selnotix.kmss.fssc.fee.model.FsscFeeExpenseItem;
import com.selnotix.kmss.fssc.fee.model.FsscFeeLedger;
import com.selnotix.kmss.fssc.fee.model.FsscFeeMain;
import com.selnotix.kmss.fssc.fee.model.FsscFeeMapp;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.fssc.fee.service.IFsscFeeExpenseItemService;
import com.selnotix.kmss.fssc.fee.service.IFsscFeeMainService;
import com.selnotix.kmss.fssc.fee.service.IFsscFeeMappService;
import com.selnotix.kmss.fssc.fee.util.FsscFeeUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Query;

/**
 * 费用申请单 服务借口实现
 * 
 *
 */
public class FsscFeeMainServiceImp extends ExtendDataServiceImp implements IFsscFeeMainService {

	/**
	 * Read in saveOrUpdateBudgetInfo to find the mapping between form fields and budget dimensions
	 * for a template.
	 */
	private IFsscFeeMappService fsscFeeMappService;

	public void setFsscFeeMappService(IFsscFeeMappService fsscFeeMappService) {
		this.fsscFeeMappService = fsscFeeMappService;
	}

	/**
	 * Fetched from the Spring context by bean name on the first call to the getter below, so
	 * callers in this class go through the getter rather than reading the field.
	 */
	private IFsscCommonBudgetOperatService fsscBudgetOperatService;

	public IFsscCommonBudgetOperatService getFsscBudgetOperatService() {
		if (fsscBudgetOperatService == null) {
			fsscBudgetOperatService = (IFsscCommonBudgetOperatService) SpringBeanUtil
					.getBean("fsscBudgetOperatService");
		}
		return fsscBudgetOperatService;
	}

	/**
	 * Read by getIsNeedBudgetByItem to find the per-template, per-company, per-item budget flag.
	 */
	private IFsscFeeExpenseItemService fsscFeeExpenseItemService;

	public void setFsscFeeExpenseItemService(IFsscFeeExpenseItemService fsscFeeExpenseItemService) {
		this.fsscFeeExpenseItemService = fsscFeeExpenseItemService;
	}

	// 组织
	public ISysOrgCoreService sysOrgCoreService;

	/**
	 * Fetched lazily by bean name on first use and cached in the field afterwards.
	 */
	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext convertorContext) throws Exception {
		// The base conversion runs first, so the checks below see the model after the form's
		// values have been applied.
		model = super.convertBizFormToModel(form, model, convertorContext);
		if (model instanceof FsscFeeMain) {
			FsscFeeMain fsscFeeMain = (FsscFeeMain) model;
			FsscFeeMainForm fsscFeeMainForm = (FsscFeeMainForm) form;
			// The form's status is copied only if the model has no status or one starting with
			// "1", and the form's status starts with "1" or "2". For example, model "11" and form
			// "20" gives "20"; model "30" and form "10" leaves "30" unchanged.
			if ((fsscFeeMain.getDocStatus() == null
					|| fsscFeeMain.getDocStatus().startsWith("1"))
					&& fsscFeeMainForm.getDocStatus() != null
					&& (fsscFeeMainForm.getDocStatus() != null && (fsscFeeMainForm
							.getDocStatus().startsWith("1")
							|| fsscFeeMainForm.getDocStatus().startsWith("2")))) {
				fsscFeeMain.setDocStatus(fsscFeeMainForm.getDocStatus());
			}
			// 尚无编号且非草稿时生成流水号
			if (fsscFeeMain.getDocNumber() == null
					&& (fsscFeeMain.getDocStatus().startsWith("2")
							|| fsscFeeMain.getDocStatus().startsWith("3"))) {
				fsscFeeMain.setDocNumber(
						sysNumberFlowService.generateFlowNumber(fsscFeeMain));
			}

		}
		return model;
	}

	/**
	 * 初始化表单数据
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		// Creation time and creator are set before the request values are applied, so the template
		// and other fields come from the request.
		FsscFeeMain fsscFeeMain = new FsscFeeMain();
		fsscFeeMain.setDocCreateTime(new Date());
		fsscFeeMain.setDocCreator(UserUtil.getUser());
		FsscFeeUtil.initModelFromRequest(fsscFeeMain, requestContext);
		if (fsscFeeMain.getDocTemplate() != null) {
			fsscFeeMain.setExtendFilePath(
					XFormUtil.getFileName(fsscFeeMain.getDocTemplate(), "fsscFeeMain"));
			// Boolean.FALSE.equals is false for a null flag, so the template's docXform is copied
			// only when the template explicitly says false.
			if (Boolean.FALSE.equals(fsscFeeMain.getDocTemplate().getDocUseXform())) {
				fsscFeeMain.setDocXform(fsscFeeMain.getDocTemplate().getDocXform());
			}
			fsscFeeMain.setDocUseXform(fsscFeeMain.getDocTemplate().getDocUseXform());
		}
		// A closed flag already set from the request is kept; only a missing one defaults to
		// false.
		if (fsscFeeMain.getFdIsClosed() == null) {
			fsscFeeMain.setFdIsClosed(false);
		}
		return fsscFeeMain;
	}

	/**
	 * 加载表单设置相关配置
	 */
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		FsscFeeMain fsscFeeMain = (FsscFeeMain) model;
		// Without a template there is nothing to load the form settings from, so the form is left
		// as it is.
		if (fsscFeeMain.getDocTemplate() != null) {
			dispatchCoreService.initFormSetting(form, "fsscFeeMain",
					fsscFeeMain.getDocTemplate(), "fsscFeeMain", requestContext);
		}
	}

	@Override
	public List<FsscFeeMain> findByDocTemplate(FsscFeeTemplate docTemplate)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscFeeMain.docTemplate.fdId=:fdId");
		// docTemplate must be non-null because its fdId is read directly.
		hqlInfo.setParameter("fdId", docTemplate.getFdId());
		return this.findList(hqlInfo);
	}

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	private ISysNumberFlowService sysNumberFlowService;

	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// 若启用报销预算，则更新报销预算使用情况
		if (FsscCommonUtil.checkHasModule("/fssc/budget/")) {
			saveOrUpdateBudgetInfo(modelObj);
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// 若启用报销预算，则更新报销预算使用情况
		if (FsscCommonUtil.checkHasModule("/fssc/budget/")) {
			saveOrUpdateBudgetInfo(modelObj);
		}
		super.update(modelObj);
	}

	// 更新报销预算
	private void saveOrUpdateBudgetInfo(IBaseModel modelObj)
			throws Exception {
		FsscFeeMain main = (FsscFeeMain) modelObj;

		// A document whose status is exactly "10" leaves budget execution untouched.
		if ("10".equals(main.getDocStatus())) {
			return;
		}

		// 查找关系映射
		HQLInfo hqlInfo = new HQLInfo();
		// The lookup needs the document's template; only the first mapping found is used below.
		hqlInfo.setWhereBlock("fsscFeeMapp.fdTemplate.fdId=:fdTemplateId");
		hqlInfo.setParameter("fdTemplateId", main.getDocTemplate().getFdId());
		List<FsscFeeMapp> list = fsscFeeMappService
				.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(list)) {
			FsscFeeMapp mapp = list.get(0);
			if (StringUtil.isNotNull(mapp.getFdRuleId())) {
				// Dollar signs are stripped and everything from "_budget_status" on is dropped.
				// For example, "$tab.rule_budget_status$" becomes "tab.rule".
				String fdRuleId = mapp.getFdRuleId().replaceAll("\\$", "")
						.split("_budget_status")[0];
				// A dotted ID means the rule field lives in a detail table: the part before the
				// dot is the table key in the model data and the part after it is the column.
				if (fdRuleId.indexOf(".") > -1) {
					String fdTableId = fdRuleId.split("\\.")[0];
					fdRuleId = fdRuleId.split("\\.")[1];
					List<Map> tableList = (List) main.getExtendDataModelInfo()
							.getModelData().get(fdTableId);
					// Each detail row with budget info gets its own call to the budget service,
					// and rows without it are skipped. This branch returns afterwards, so the
					// main-level path below is not run.
					for (Map detail : tableList) {
						String fdBudgetInfo = (String) detail
								.get(fdRuleId + "_budget_info");
						if (StringUtil.isNull(fdBudgetInfo)) {
							continue;
						}
						// Single quotes are turned into double quotes so that the stored text
						// parses as a JSON array. Each element then yields one row.
						JSONArray data = JSONArray
								.fromObject(fdBudgetInfo.replaceAll("'", "\""));
						// 准备执行预算数据
						JSONArray params = new JSONArray();
						for (int i = 0; i < data.size(); i++) {
							JSONObject obj = data.getJSONObject(i);
							JSONObject row = new JSONObject();
							row.put("fdModelId", main.getFdId());
							row.put("fdModelName", FsscFeeMain.class.getName());
							// getFormValue reads a dotted mapping field from this detail row and
							// an undotted one from the main form data. A missing money value
							// counts as 0.
							Number fdMoney = (Number) getFormValue(
									mapp.getFdMoneyId(), main, detail, false,
									null);
							Double money = fdMoney == null ? 0
									: fdMoney.doubleValue();
							// The rate comes from the currency field plus "_budget_rate". A
							// missing or unparsable rate throws inside the try and leaves rr at
							// 1.0.
							Object rate = getFormValue(mapp.getFdCurrencyId(),
									main, detail, false, "_budget_rate");
							Double rr = 1.0;
							try {
								rr = Double.parseDouble(rate.toString());
							} catch (Exception e) {
							}
							money = FsscNumberUtil.getMultiplication(money,
									rr);
							row.put("fdMoney", money);
							row.put("fdBudgetId", obj.get("fdBudgetId"));
							// In this path fdDetailId is the detail row's own fdId; the main-level
							// path below uses the document's fdId instead.
							row.put("fdDetailId", detail.get("fdId"));
							row.put("fdBudgetItemId",
									obj.get("fdBudgetItemId"));
							row.put("fdType", "2");
							row.put("fdCompanyId", getFormValue(
									mapp.getFdCompanyId(), main, detail, false,
									null));
							if (StringUtil.isNotNull(mapp.getFdCostCenterId())) {
								row.put("fdCostCenterId", getFormValue(
										mapp.getFdCostCenterId(), main, detail,
										false, null));
							}
							if (StringUtil.isNotNull(mapp.getFdProjectId())) {
								row.put("fdProjectId", getFormValue(
										mapp.getFdProjectId(), main, detail,
										false, null));
							}
							if (StringUtil.isNotNull(mapp.getFdWbsId())) {
								row.put("fdWbsId", getFormValue(
										mapp.getFdWbsId(), main, detail, false,
										null));
							}
							if (StringUtil
									.isNotNull(mapp.getFdInnerOrderId())) {
								row.put("fdInnerOrderId", getFormValue(
										mapp.getFdInnerOrderId(), main, detail,
										false, null));
							}
							// Person and department fields hold organisation maps, so isOrg=true
							// makes getFormValue return their "id" entry.
							if (StringUtil.isNotNull(mapp.getFdPersonId())) {
								row.put("fdPersonId", getFormValue(
										mapp.getFdPersonId(), main, detail, true,
										null));
							}
							if (StringUtil.isNotNull(mapp.getFdDeptId())) {
								row.put("fdDeptId", getFormValue(
										mapp.getFdDeptId(), main, detail, true,
										null));
							}
							if (StringUtil.isNotNull(
									mapp.getFdExpenseItemId())) {
								row.put("fdExpenseItemId", getFormValue(
										mapp.getFdExpenseItemId(), main, detail,
										false, null));
							}
							params.add(row);
						}

						getFsscBudgetOperatService().updateFsscBudgetExecute(params);
					}
					return;
				}
				// Main-level path: with no budget info on the main form, the method returns
				// without calling the budget service.
				String fdBudgetInfo = (String) main.getExtendDataModelInfo()
						.getModelData().get(fdRuleId + "_budget_info");
				if (StringUtil.isNull(fdBudgetInfo)) {
					return;
				}
				JSONArray data = JSONArray.fromObject(fdBudgetInfo.replaceAll("'", "\""));
				// 准备执行预算数据
				JSONArray params = new JSONArray();
				for (int i = 0; i < data.size(); i++) {
					JSONObject obj = data.getJSONObject(i);
					JSONObject row = new JSONObject();
					row.put("fdModelId", main.getFdId());
					row.put("fdModelName", FsscFeeMain.class.getName());
					// A missing money field becomes "0" and gives 0.0. A non-numeric value throws
					// NumberFormatException, which is not caught here.
					Object mon = main.getExtendDataModelInfo().getModelData()
							.get(mapp.getFdMoneyId().replaceAll("\\$", ""));
					mon = mon == null ? "0" : mon.toString();
					Number fdMoney = Double.parseDouble(mon.toString());
					Double money = fdMoney == null ? 0 : fdMoney.doubleValue();
					Object rate = main.getExtendDataModelInfo().getModelData()
							.get(mapp.getFdCurrencyId().replaceAll("\\$", "")
									+ "_budget_rate");
					// As in the detail path, a missing or unparsable rate leaves the multiplier at
					// 1.0.
					Double rr = 1.0;
					try {
						rr = Double.parseDouble(rate.toString());
					} catch (Exception e) {
					}
					money = FsscNumberUtil.getMultiplication(money, rr);
					row.put("fdMoney", money);
					row.put("fdBudgetId", obj.get("fdBudgetId"));
					row.put("fdDetailId", main.getFdId());
					row.put("fdBudgetItemId", obj.get("fdBudgetItemId"));
					row.put("fdType", "2");
					row.put("fdCompanyId", main.getExtendDataModelInfo()
							.getModelData()
							.get(mapp.getFdCompanyId().replaceAll("\\$", "")));
					if (StringUtil.isNotNull(mapp.getFdCostCenterId())) {
						row.put("fdCostCenterId", main.getExtendDataModelInfo()
								.getModelData().get(mapp.getFdCostCenterId()
										.replaceAll("\\$", "")));
					}
					if (StringUtil.isNotNull(mapp.getFdProjectId())) {
						row.put("fdProjectId",
								main.getExtendDataModelInfo().getModelData().get(
										mapp.getFdProjectId().replaceAll("\\$", "")));
					}
					if (StringUtil.isNotNull(mapp.getFdWbsId())) {
						row.put("fdWbsId",
								main.getExtendDataModelInfo().getModelData().get(
										mapp.getFdWbsId().replaceAll("\\$", "")));
					}
					if (StringUtil.isNotNull(mapp.getFdInnerOrderId())) {
						row.put("fdInnerOrderId",
								main.getExtendDataModelInfo().getModelData()
										.get(mapp.getFdInnerOrderId()
												.replaceAll("\\$", "")));
					}
					if (StringUtil.isNotNull(mapp.getFdPersonId())) {
						// Unlike the detail path, which yields null, a missing person or
						// department map here is sent as an empty string.
						Map person = (Map) main.getExtendDataModelInfo()
								.getModelData().get(
										mapp.getFdPersonId().replaceAll("\\$", ""));
						row.put("fdPersonId", person == null ? "" : person.get("id"));
					}
					if (StringUtil.isNotNull(mapp.getFdDeptId())) {
						Map dept = (Map) main.getExtendDataModelInfo()
								.getModelData().get(
										mapp.getFdDeptId().replaceAll("\\$", ""));
						row.put("fdDeptId", dept == null ? "" : dept.get("id"));
					}
					if (StringUtil.isNotNull(mapp.getFdExpenseItemId())) {
						row.put("fdExpenseItemId",
								main.getExtendDataModelInfo().getModelData()
										.get(mapp.getFdExpenseItemId()
												.replaceAll("\\$", "")));
					}

					params.add(row);
				}

				// One call carries every row. An empty budget-info array still makes the call,
				// with an empty parameter array.
				getFsscBudgetOperatService().updateFsscBudgetExecute(params);
			}
		}
	}

	/**
	 * For example, "$tab.fdMoney$" with suff "_budget_rate" becomes "fdMoney_budget_rate" and is
	 * read from the given detail row; the table name is dropped. Without a dot, the key is read
	 * from the main model data.
	 */
	private Object getFormValue(String property, FsscFeeMain main, Map detail,
			Boolean isOrg, String suff) throws Exception {
		property = property.replaceAll("\\$", "");
		Object value = null;
		if (property.indexOf(".") > -1) {
			property = property.split("\\.")[1];
			if (StringUtil.isNotNull(suff)) {
				property += suff;
			}
			value = detail.get(property);
		} else {
			if (StringUtil.isNotNull(suff)) {
				property += suff;
			}
			value = main.getExtendDataModelInfo().getModelData().get(property);
		}

		// When isOrg is true and a value is present, it must be a Map, and its "id" entry is returned.
		return isOrg ? (value == null ? null : ((Map) value).get("id")) : value;
	}

	@Override
	public List<FsscFeeLedger> getLedgerData(String fdFeeId, String fdType)
			throws Exception {
		// This selects the ledger rows whose fdLedgerId points at any ledger row belonging to this
		// fee document. A null or empty fdType leaves out the type filter and returns every type.
		String hql = "from " + FsscFeeLedger.class.getName()
				+ " where fdLedgerId in(select t.fdId from "
				+ FsscFeeLedger.class.getName() + " t where t.fdModelId=:fdFeeId)";
		if (StringUtil.isNotNull(fdType)) {
			hql = hql + " and fdType=:fdType";
		}
		Query query = getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdFeeId", fdFeeId);
		if (StringUtil.isNotNull(fdType)) {
			query.setParameter("fdType", fdType);
		}
		return query.list();
	}

	@Override
	public Boolean checkCanCloseFee(String fdId) throws Exception {
		// A fee can be closed only when no linked ledger row of type "2" exists.
		List<FsscFeeLedger> list = getLedgerData(fdId, "2");
		return ArrayUtil.isEmpty(list);
	}

	@Override
	public void updateCloseFee(String fdId) throws Exception {
		if (getFsscBudgetOperatService() != null) {
			JSONObject executeJson = new JSONObject();
			executeJson.put("fdModelId", fdId);
			// Budget execution records are removed by model ID before the closed flag is set.
			getFsscBudgetOperatService().deleteFsscBudgetExecute(executeJson);
		}
		// A bulk HQL update writes the flag straight to the database. It skips update() and its
		// budget step, and does not change a FsscFeeMain instance already loaded in the session.
		getBaseDao().getHibernateSession().createQuery(
				"update FsscFeeMain set fdIsClosed=:fdIsClosed where fdId=:fdId")
				.setParameter("fdId", fdId)
				.setParameter("fdIsClosed", true).executeUpdate();
	}

	@Override
	public Double getTotalMoney(String fdId) throws Exception {
		// Only type "1" ledger rows are summed.
		List<FsscFeeLedger> data = getLedgerData(fdId, "1");
		Double total = 0.0;
		for (FsscFeeLedger ledger : data) {
			try {
				// A null fdStandardMoney throws while unboxing and is caught, so it adds nothing.
				// For example, 100.0, null and 50.5 give 150.5.
				total += ledger.getFdStandardMoney();
			} catch (Exception e) {
			}
		}
		return total;
	}

	@Override
	public Page listPortlet(HttpServletRequest request) throws Exception {
		Page page = Page.getEmptyPage();
		HQLInfo hqlInfo = new HQLInfo();
		// No row count is requested, so the page carries only the list.
		hqlInfo.setGetCount(false);
		String type = request.getParameter("type");
		// Only "ower" limits the list to documents created by the current user; any other or
		// missing type lists all documents.
		if ("ower".equals(type)) {// 我的单据
			String where = "";
			where = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
					"fsscFeeMain.docCreator.fdId=:creatorId");
			hqlInfo.setWhereBlock(where);
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
		}
		hqlInfo.setOrderBy("fsscFeeMain.fdId desc");
		page = this.findPage(hqlInfo);
		UserOperHelper.logFindAll(page.getList(), getModelName());
		page.getList();
		return page;
	}

	@Override
	public List<Map<String, String>> getAttData(HttpServletRequest request)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String fdId = request.getParameter("fdId");
		// Attachments are matched on the request's fdId as their model ID.
		List<SysAttMain> attList = getBaseDao().getHibernateSession()
				.createQuery("select t from SysAttMain t where t.fdModelId=:fdModelId")
				.setParameter("fdModelId", fdId).list();
		Map<String, String> iconMap = new HashMap<String, String>();
		String[] iconArr = new String[] { "aiv", "aud", "bmp", "documents",
				"excel", "gif", "html", "image", "jpg", "js", "movie", "mp4",
				"outlook", "pdf", "png", "ppt", "text", "tif", "video", "visio",
				"vsd", "word", "zip" };
		for (int i = 0, len = iconArr.length; i < len; i++) {
			iconMap.put(iconArr[i], iconArr[i]);
		}

		for (SysAttMain att : attList) {
			Map<String, String> map = new HashMap<String, String>();
			String fileName = att.getFdFileName();
			if (StringUtil.isNotNull(fileName)) {
				// The suffix is the text after the last dot, or the whole name when there is no
				// dot. Matching is case-sensitive, so "a.PDF" and "report.docx" both fall back to
				// "documents".
				String suffix_name = fileName.substring(fileName.lastIndexOf(".") + 1,
						fileName.length());
				String icon_name = "";
				if ("doc".equals(suffix_name)) {
					icon_name = "word";
				} else if ("xlsx".equals(suffix_name) || "xls".equals(suffix_name)) {
					icon_name = "excel";
				} else if ("pptx".equals(suffix_name) || "ppt".equals(suffix_name)) {
					icon_name = "ppt";
				} else {
					icon_name = iconMap.get(suffix_name);
				}

				// A suffix with no icon of its own gets the generic "documents" icon. Attachments
				// without a file name are left out of the result entirely.
				if (StringUtil.isNull(icon_name)) {
					icon_name = "documents";
				}
				map.put("fdId", att.getFdId());
				map.put("icon", icon_name);
				map.put("fileName", fileName);
				rtnList.add(map);
			}
		}
		return rtnList;
	}

	@Override
	public Boolean getIsNeedBudgetByItem(JSONObject row) throws Exception {
		Boolean fdIsNeedBudget = Boolean.FALSE;
		// A missing key becomes an empty string, and that fails the non-null check below, so the
		// result stays FALSE.
		String fdTemplateId = row.containsKey("fdTemplateId")
				? row.getString("fdTemplateId") : "";
		String fdExpenseItemId = row.containsKey("fdExpenseItemId")
				? row.getString("fdExpenseItemId") : "";
		String fdCompanyId = row.containsKey("fdCompanyId")
				? row.getString("fdCompanyId") : "";
		if (StringUtil.isNotNull(fdTemplateId)
				&& StringUtil.isNotNull(fdExpenseItemId)
				&& StringUtil.isNotNull(fdCompanyId)
				&& StringUtil.isNotNull(fdExpenseItemId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"fsscFeeExpenseItem.fdItemList.fdId=:fdExpenseItemId and fsscFeeExpenseItem.fdTemplate.fdId=:fdTemplateId"
							+ " and fsscFeeExpenseItem.fdCompany.fdId=:fdCompanyId");
			hqlInfo.setParameter("fdExpenseItemId", fdExpenseItemId);
			hqlInfo.setParameter("fdTemplateId", fdTemplateId);
			hqlInfo.setParameter("fdCompanyId", fdCompanyId);
			List<FsscFeeExpenseItem> configList = fsscFeeExpenseItemService
					.findList(hqlInfo);
			if (!ArrayUtil.isEmpty(configList)) {
				// Only the first matching configuration counts, and its flag is returned as
				// stored, which may be null.
				fdIsNeedBudget = configList.get(0).getFdIsNeedBudget();
			}
		}
		return fdIsNeedBudget;
	}
}
