/*
 * Manages cashier payment detail records in three ways. It exports selected details to an .xls
 * download and flags source documents once all their details are exported. It pushes details to
 * one of four bank services, chosen by the pay bank's fdPayBankBelong code, and polls those
 * services to refresh each detail's fdStatus. Every successful push sets a detail to status "50",
 * and polling then moves it to "30", "11" or whatever code the bank service reports.
 * updatePaymentStatus rolls detail statuses up into the source document's fdPaymentStatus column
 * and may advance its workflow node as another user.
 */
package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataSwitchService;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.fssc.cashier.util.FsscCashierUtil;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonBocService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCbsService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCmbIntService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCmbService;
import com.selnotix.kmss.fssc.common.util.FsscCommonProcessUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.hibernate.query.NativeQuery;

public class FsscCashierPaymentDetailServiceImp extends ExtendDataServiceImp implements IFsscCashierPaymentDetailService {

	/**
	 * Each bank and base-data service field here starts null and is filled by its getter, which
	 * looks the bean up by name in the Spring context on first call; code must go through the
	 * getter, not the field.
	 */
	private IFsscCommonCbsService fsscCommonCbsService;

	private IFsscCommonCmbService fsscCommonCmbService;

	private IFsscCommonBocService fsscCommonBocService;

	private IEopBasedataSwitchService eopBasedataSwitchService;

	private IFsscCashierPaymentService fsscCashierPaymentService;
	
	/**
	 * sysOrgCoreService, backgroundAuthService and lbpmProcessService have setters but no lazy
	 * getter, so they must be injected before updateAutoPassNode runs, because it reads these
	 * fields directly.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	protected IBackgroundAuthService backgroundAuthService;

	protected ILbpmProcessService lbpmProcessService;

	private ISysNumberFlowService sysNumberFlowService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private IFsscCommonCmbIntService fsscCommonCmbIntService;

	/**
	 * Lazy lookup: the first call fetches the "fsscCommonCbsService" bean and caches it in the
	 * field, so later calls skip the context lookup.
	 */
	public IFsscCommonCbsService getFsscCommonCbsService() {
		if (fsscCommonCbsService == null) {
			fsscCommonCbsService = (IFsscCommonCbsService) SpringBeanUtil.getBean("fsscCommonCbsService");
		}
		return fsscCommonCbsService;
	}

	public IFsscCommonCmbService getFsscCommonCmbService() {
		if (fsscCommonCmbService == null) {
			fsscCommonCmbService = (IFsscCommonCmbService) SpringBeanUtil.getBean("fsscCommonCmbService");
		}
		return fsscCommonCmbService;
	}

	public IFsscCommonBocService getFsscCommonBocService() {
		if (fsscCommonBocService == null) {
			fsscCommonBocService = (IFsscCommonBocService) SpringBeanUtil.getBean("fsscCommonBocService");
		}
		return fsscCommonBocService;
	}

	/**
	 * Returns the base-data switch service, whose bankOpenOrClose result decides which bank
	 * channels updatePayment may use.
	 */
	public IEopBasedataSwitchService getIEopBasedataSwitchService() {
		if (eopBasedataSwitchService == null) {
			eopBasedataSwitchService = (IEopBasedataSwitchService) SpringBeanUtil.getBean("eopBasedataSwitchService");
		}
		return eopBasedataSwitchService;
	}

	public IFsscCashierPaymentService getFsscCashierPaymentService() {
		if (fsscCashierPaymentService == null) {
			fsscCashierPaymentService = (IFsscCashierPaymentService) SpringBeanUtil.getBean("fsscCashierPaymentService");
		}
		return fsscCashierPaymentService;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
		this.lbpmProcessService = lbpmProcessService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	/**
	 * This service has both a setter and a lazy getter; updatePayment always goes through the
	 * getter, so it works whether or not the setter was called.
	 */
	public ISysNumberFlowService getSysNumberFlowService() {
		if (sysNumberFlowService == null) {
			sysNumberFlowService = (ISysNumberFlowService) SpringBeanUtil.getBean("sysNumberFlowService");
		}
		return sysNumberFlowService;
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	public IFsscCommonCmbIntService getFsscCommonCmbIntService() {
		if (fsscCommonCmbIntService == null) {
			fsscCommonCmbIntService = (IFsscCommonCmbIntService) SpringBeanUtil.getBean("fsscCommonCmbIntService");
		}
		return fsscCommonCmbIntService;
	}

	@Override
	public List<FsscCashierPaymentDetail> getFsscCashierPaymentDetail(String fdModelId, String fdModelName) throws Exception {
		// Returns an empty list only when both arguments are null or empty; if just one is
		// present, the query still runs with the other bound as given.
		if (!(StringUtil.isNotNull(fdModelId)||StringUtil.isNotNull(fdModelName))) {
			return new ArrayList();
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				" fsscCashierPaymentDetail.fdModelId = :fdModelId and fsscCashierPaymentDetail.fdModelName = :fdModelName ");
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		return findList(hqlInfo);
	}

	@Override
	public List<FsscCashierPaymentDetail> getPaymentDetailData(Map<String, String> map) throws Exception {
		// Each value is copied through StringBuilder.append, so a missing key becomes the literal
		// text "null" rather than a null reference.
		String fdModelId = new StringBuilder()
				.append(map.get("fdModelId")).toString();
		String fdModelName = new StringBuilder()
				.append(map.get("fdModelName")).toString();
		return getPaymentDetailList(fdModelId, fdModelName);
	}

	/**
	 * Matches any of several model ids joined by ";", for example "a;b" becomes the list [a, b];
	 * the fdModelName argument is not used in the filter.
	 */
	public List<FsscCashierPaymentDetail> getPaymentDetailList(String fdModelId, String fdModelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" fsscCashierPaymentDetail.fdModelId in (:fdModelId) ");
		// Query failures are printed and swallowed, so callers get null, not an exception, when
		// the lookup fails.
		hqlInfo.setParameter("fdModelId", Arrays.asList(fdModelId.split(";")));
		List<FsscCashierPaymentDetail> list = null;
		try {
			list = findList(hqlInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void updateAndxportDetail(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Reset clears any headers or buffered output already set, so only the workbook bytes and
		// the headers below reach the client.
		response.reset();
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/msexcel");
		HSSFWorkbook wb = new HSSFWorkbook();
		// The eight header labels line up one to one with the eight-slot values array filled for
		// each detail below.
		String[] titleName = { ResourceUtil.getString("page.serial"), ResourceUtil
				.getString("fsscCashierPaymentDetail.fdBasePayWay", "fssc-cashier"), ResourceUtil
						.getString("fsscCashierPaymentDetail.fdBasePayBank", "fssc-cashier"),
				ResourceUtil.getString("fsscCashierPaymentDetail.fdPayeeName", "fssc-cashier"), ResourceUtil
						.getString("fsscCashierPaymentDetail.fdPayeeAccount", "fssc-cashier"),
				ResourceUtil.getString("fsscCashierPaymentDetail.fdPayeeBankName", "fssc-cashier"), ResourceUtil
						.getString("fsscCashierPaymentDetail.fdBaseCurrency", "fssc-cashier"),
				ResourceUtil.getString("fsscCashierPaymentDetail.fdPaymentMoney", "fssc-cashier") };
		Sheet sheet = createExcelTitleOfSheet(wb, "fsscCashierPaymentDetail", titleName);
		// Ids come from the List_Selected request parameter; findByPrimaryKeys loads the matching
		// detail records.
		String[] ids = request.getParameterValues("List_Selected");
		List<FsscCashierPaymentDetail> fsscCashierPaymentDetailList = this.findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(fsscCashierPaymentDetailList)) {
			String[] values = null;
			for (int i = 0; i < fsscCashierPaymentDetailList.size(); i++) {
				FsscCashierPaymentDetail details = fsscCashierPaymentDetailList.get(i);
				values = new String[8];
				// Serial numbers start at 1, and data rows are written at index i + 1 because row
				// 0 holds the header.
				values[0] = new StringBuilder().append(i + 1).toString();
				values[1] = details.getFdBasePayWay() == null ? "" : details.getFdBasePayWay().getFdName();
				// The pay bank column reads "AccountName(BankAccount)", or stays blank when no pay
				// bank is set.
				values[2] = details.getFdBasePayBank() == null ? ""
						: new StringBuilder().append(details.getFdBasePayBank().getFdAccountName()).append("(")
								.append(details.getFdBasePayBank().getFdBankAccount()).append(")").toString();
				values[3] = details.getFdPayeeName();
				values[4] = details.getFdPayeeAccount();
				values[5] = details.getFdPayeeBankName();
				values[6] = details.getFdBaseCurrency() == null ? "" : details.getFdBaseCurrency().getFdName();
				// Money goes through StringBuilder, so a null amount is written as the text
				// "null".
				values[7] = new StringBuilder().append(details.getFdPaymentMoney()).toString();
				createExcelforRow(i + 1, values, sheet);
			}
		}
		// The file name is the fixed prefix plus today's date in yyyy-MM-dd form, with ".xls"
		// added in the header.
		String filename = new StringBuilder().append("fsscCashierPaymentDetail")
				.append(DateUtil.convertDateToString(new Date(), "yyyy-MM-dd")).toString();
		// The name's GBK bytes are decoded as UTF-8 before being placed in the Content-Disposition
		// header.
		filename = new String(filename.getBytes("GBK"), "UTF-8");
		response.setHeader("Content-Disposition",
				new StringBuilder().append("attachment;filename=").append(filename).append(".xls").toString());
		// The workbook is written and the stream closed before any export flags are stored, so the
		// download is already complete when the updates below run.
		wb.write(response.getOutputStream());
		response.getOutputStream().close();
		List<String> idList = new ArrayList<String>();
		if (!ArrayUtil.isEmpty(fsscCashierPaymentDetailList)) {
			for (FsscCashierPaymentDetail paymentDetail : fsscCashierPaymentDetailList) {
				paymentDetail.setFdIsExport(true);
				// fdExportNumber counts how often a detail was exported; each export adds one and
				// records the user and time.
				paymentDetail.setFdExportNumber(paymentDetail.getFdExportNumber() + 1);
				paymentDetail.setFdExportPerson(UserUtil.getUser());
				paymentDetail.setFdExportDate(new Date());
				getBaseDao().update(paymentDetail);
				// idList keeps each source model id once, so the counting queries below cover each
				// document a single time.
				if (!idList.contains(paymentDetail.getFdModelId())) {
					idList.add(paymentDetail.getFdModelId());
				}
			}
		}
		StringBuilder hql = new StringBuilder();
		// First query: per source model id and name, the number of details now flagged as
		// exported.
		hql.append("select detail.fdModelId,detail.fdModelName,count(detail.fdId)");
		hql.append(" from FsscCashierPaymentDetail detail where detail.fdIsExport=:fdIsExport and ")
				.append(HQLUtil.buildLogicIN("detail.fdModelId", idList));
		hql.append(" group by detail.fdModelId,detail.fdModelName");
		List<Object[]> result = getBaseDao().getHibernateSession().createQuery(hql.toString())
				.setParameter("fdIsExport", Boolean.TRUE).list();
		hql = new StringBuilder();
		// Second query: per source model id, the total number of details regardless of export
		// flag.
		hql.append("select detail.fdModelId,count(fdId)");
		hql.append(" from FsscCashierPaymentDetail detail where  ")
				.append(HQLUtil.buildLogicIN("detail.fdModelId", idList));
		hql.append(" group by detail.fdModelId");
		List<Object[]> totalResult = getBaseDao().getHibernateSession().createQuery(hql.toString()).list();
		Map<String, Integer> resultMap = new HashMap<String, Integer>();
		for (Object[] obj : totalResult) {
			// A null count maps to 0, so a model id with no total row compares against 0.
			resultMap.put(String.valueOf(obj[0]), obj[1] != null ? Integer.parseInt(String.valueOf(obj[1])) : 0);
		}
		Map<String, Map<String, SysDictCommonProperty>> modelDictMap = new HashMap<String, Map<String, SysDictCommonProperty>>();
		for (Object[] obj : result) {
			if (obj.length < 3) {
				continue;
			}
			String fdModelId = obj[0] != null ? String.valueOf(obj[0]) : "";
			String fdModelName = obj[1] != null ? String.valueOf(obj[1]) : "";
			int export = obj[2] != null ? Integer.parseInt(String.valueOf(obj[2])) : 0;
			int total = resultMap.containsKey(fdModelId) ? resultMap.get(fdModelId) : 0;
			// A document is flagged only when its exported count equals its total count; for
			// example, 3 exported of 3 passes, but 2 of 3 is skipped until the last detail is
			// exported.
			if (!StringUtil.isNotNull(fdModelName) || export != total) {
				continue;
			}
			// Anything from the first "$" onward is dropped from the model name before the data
			// dictionary lookup.
			if (fdModelName.indexOf("$") > -1) {
				fdModelName = fdModelName.substring(0, fdModelName.indexOf("$"));
			}
			Map<String, SysDictCommonProperty> dictMap = new HashMap<String, SysDictCommonProperty>();
			// Dictionary property maps are cached per model name, so several documents of one type
			// trigger a single lookup.
			if (modelDictMap.containsKey(fdModelName) && modelDictMap.get(fdModelName) != null) {
				dictMap = modelDictMap.get(fdModelName);
			} else {
				dictMap = SysDataDict.getInstance().getModel(fdModelName).getPropertyMap();
				modelDictMap.put(fdModelName, dictMap);
			}
			// Only model types whose dictionary has an fdIsExportBank property get the HQL update,
			// which sets that property to "1" for the document with this id.
			if (dictMap.containsKey("fdIsExportBank")) {
				getBaseDao().getHibernateSession()
						.createQuery(
								new StringBuilder().append("update ").append(fdModelName)
										.append(" t set t.fdIsExportBank=:fdIsExportBank where t.fdId=:fdModelId")
										.toString())
						.setParameter("fdIsExportBank", "1").setParameter("fdModelId", fdModelId).executeUpdate();
			}
		}
	}

	/**
	 * Creates the named sheet with a styled header row at index 0, one cell per label.
	 */
	public static Sheet createExcelTitleOfSheet(Workbook wb, String sheetName, String[] value) {
		Sheet sheet = wb.createSheet(sheetName);
		Row row = sheet.createRow(0);
		for (int i = 0; i < value.length; i++) {
			// POI measures column width in 1/256 of a character, so 5120 gives about 20 characters
			// per column.
			sheet.setColumnWidth(i, 5120);
			Cell cell = row.createCell(i);
			cell.setCellValue(value[i]);
			// getTitleStyle is called for each cell, so every header cell gets its own newly
			// created style object.
			cell.setCellStyle(getTitleStyle(wb));
		}
		return sheet;
	}

	/**
	 * Writes one plain, unstyled text row at rowIndex and sets every column it touches to the same
	 * 20-character width.
	 */
	public static void createExcelforRow(int rowIndex, String[] value, Sheet sheet) {
		Row row = sheet.createRow(rowIndex);
		for (int i = 0; i < value.length; i++) {
			sheet.setColumnWidth(i, 5120);
			Cell cell = row.createCell(i);
			cell.setCellValue(value[i]);
		}
	}

	/**
	 * Header style: centered text, thin black borders on all four sides, solid 25% grey fill, and
	 * a bold font.
	 */
	private static CellStyle getTitleStyle(Workbook wb) {
		CellStyle style = wb.createCellStyle();
		style.setAlignment(CellStyle.ALIGN_CENTER);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		style.setFillBackgroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		style.setFillPattern(CellStyle.SOLID_FOREGROUND);
		Font font = wb.createFont();
		font.setBold(true);
		style.setFont(font);
		return style;
	}

	@Override
	public List<FsscCashierPaymentDetail> getFsscCashierPaymentDetails(String fdPayBankBelong) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				" fsscCashierPaymentDetail.fdStatus in ('50') and fsscCashierPaymentDetail.fdBasePayBank.fdPayBankBelong=:fdPayBankBelong ");
		hqlInfo.setParameter("fdPayBankBelong", fdPayBankBelong);
		List<FsscCashierPaymentDetail> list = null;
		try {
			list = findList(hqlInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public JSONObject getIsPayment(HttpServletRequest request) throws Exception {
		JSONObject rtn = new JSONObject();
		String fdIds = request.getParameter("params");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" fsscCashierPaymentDetail.fdId in (:fdIds) ");
		hqlInfo.setParameter("fdIds", Arrays.asList(fdIds.split(",")));
		List<FsscCashierPaymentDetail> list = findList(hqlInfo);
		// Any detail in status "0", "1", "20", "30" or "40" makes the answer false, and the loop
		// stops at the first such detail.
		String[] status = { "0" ,"1", "20", "30", "40" };
		List<String> fdStatus = Arrays.asList(status);
		for (FsscCashierPaymentDetail pay : list) {
			if (fdStatus.contains(pay.getFdStatus())) {
				rtn.put("result", "false");
				// The error text is stored under the key "massege" as spelled here, so callers
				// must read that exact key.
				rtn.put("massege", ResourceUtil.getString("message.paymentError", "fssc-cashier"));
				return rtn;
			}
		}
		rtn.put("result", "true");
		return rtn;
	}

	@Override
	public JSONObject updatePayment(String fdIds) throws Exception {
		JSONObject result = new JSONObject();
		StringBuffer resultMsg = new StringBuffer();
		List<String> resultList = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The switch result is a string that is searched for the substrings "CMB", "BOC",
			// "CBS" and "CMInt" to decide which channels are open.
			JSONObject eopBasedataSwitch = getIEopBasedataSwitchService().bankOpenOrClose();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" fsscCashierPaymentDetail.fdId in (:fdIds) ");
			hqlInfo.setParameter("fdIds", Arrays.asList(fdIds.split(",")));
			List<FsscCashierPaymentDetail> list = findList(hqlInfo);
			// Details already in status "20", "30", "40" or "50" are not pushed again.
			String[] status = { "20", "30", "40", "50" };
			List<String> fdStatus = Arrays.asList(status);
			List<FsscCashierPaymentDetail> cbsList = new ArrayList<FsscCashierPaymentDetail>();
			List<FsscCashierPaymentDetail> batchList = new ArrayList<FsscCashierPaymentDetail>();
			int count = 0;
			for (FsscCashierPaymentDetail paymentDeteil : list) {
				map.put("fdModelName", paymentDeteil.getFdModelName());
				map.put("fdModelId", paymentDeteil.getFdModelId());
				// Each detail opens with a running number such as "1、", and its outcome message is
				// appended after it.
				resultMsg.append(new StringBuilder().append(++count).append("、").toString());
				// A detail needs both a pay bank and a currency; without either it is counted as a
				// failure and skipped.
				if (paymentDeteil.getFdBasePayBank() == null || paymentDeteil.getFdBaseCurrency() == null) {
					resultMsg.append(
							new StringBuilder()
									.append(ResourceUtil
											.getString("message.fsscCashierPayment.getBasePayBankError",
													"fssc-cashier"))
									.append("\n").toString());
					resultList.add("false");
					continue;
				}
				// Only currencies whose abbreviation is exactly "CNY" are pushed; any other
				// currency fails the detail.
				if(!"CNY".equals(paymentDeteil.getFdBaseCurrency().getFdAbbreviation())) {
					resultMsg.append(new StringBuilder().append(ResourceUtil.getString("message.fsscCashierPayment.getCurrencyCodeError",
													"fssc-cashier"))
									.append("\n").toString());
					resultList.add("false");
					continue;
				}
				// A blocked status appends a message but adds nothing to resultList, so on its own
				// it does not turn the overall result into "failure".
				if (fdStatus.contains(paymentDeteil.getFdStatus())) {
					resultMsg.append(ResourceUtil.getString("message.paymentError", "fssc-cashier"));
					continue;
				}
				// Belong code "1" routes to the cmb service, which needs the /fssc/cmb/ module
				// installed and "CMB" in the switch result.
				if ("1".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
					if (FsscCommonUtil.checkHasModule("/fssc/cmb/")) {
						if (eopBasedataSwitch.optString("result").indexOf("CMB") > -1) {
							// Details in status "11" or "31" get a new docNumber from the number
							// flow before the resend; every other status keeps its existing
							// docNumber.
							if (!"11".equals(paymentDeteil.getFdStatus())&&!"31".equals(paymentDeteil.getFdStatus())) {
								JSONObject resultJson = updatePaymenToCmb(paymentDeteil);
								resultMsg.append(resultJson.optString("resultMsg"));
								resultList.add(resultJson.optString("result"));
								continue;
							} else {
								String docNumber = getSysNumberFlowService().generateFlowNumber(paymentDeteil);
								paymentDeteil.setDocNumber(docNumber);
								JSONObject resultJson = updatePaymenToCmb(paymentDeteil);
								resultMsg.append(resultJson.optString("resultMsg"));
								resultList.add(resultJson.optString("result"));
								continue;
							}
						} else {
							resultMsg.append(ResourceUtil.getString("message.closeError.cmb", "fssc-cashier"));
							resultList.add("false");
						}
					} else {
						resultMsg.append(ResourceUtil.getString("message.moduleError.cmb", "fssc-cashier"));
						resultList.add("false");
					}
				} else if ("2".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
					if (FsscCommonUtil.checkHasModule("/fssc/boc/")) {
						if (eopBasedataSwitch.optString("result").indexOf("BOC") > -1) {
							if (!"11".equals(paymentDeteil.getFdStatus())&&!"31".equals(paymentDeteil.getFdStatus())) {
								JSONObject resultJson = updatePaymenToBoc(paymentDeteil);
								resultMsg.append(resultJson.optString("resultMsg"));
								resultList.add(resultJson.optString("result"));
								continue;
							} else {
								String docNumber = getSysNumberFlowService().generateFlowNumber(paymentDeteil);
								paymentDeteil.setDocNumber(docNumber);
								JSONObject resultJson = updatePaymenToBoc(paymentDeteil);
								resultMsg.append(resultJson.optString("resultMsg"));
								resultList.add(resultJson.optString("result"));
								continue;
							}
						} else {
							resultMsg.append(ResourceUtil.getString("message.closeError.boc", "fssc-cashier"));
							resultList.add("false");
						}
					} else {
						resultMsg.append(ResourceUtil.getString("message.moduleError.boc", "fssc-cashier"));
						resultList.add("false");
					}
				} else if ("4".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
					if (FsscCommonUtil.checkHasModule("/fssc/cbs/")) {
						if (eopBasedataSwitch.optString("result").indexOf("CBS") > -1) {
							cbsList.add(paymentDeteil);
							continue;
						} else {
							resultMsg.append(ResourceUtil.getString("message.closeError.cbs", "fssc-cashier"));
							resultList.add("false");
						}
					} else {
						resultMsg.append(ResourceUtil.getString("message.moduleError.cbs", "fssc-cashier"));
						resultList.add("false");
					}
				} else if ("5".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
					if (FsscCommonUtil.checkHasModule("/fssc/cmbint/")) {
						if (eopBasedataSwitch.optString("result").indexOf("CMInt") > -1) {
							if ("11".equals(paymentDeteil.getFdStatus())||"31".equals(paymentDeteil.getFdStatus())) {
								String docNumber = getSysNumberFlowService().generateFlowNumber(paymentDeteil);
								paymentDeteil.setDocNumber(docNumber);
							} 
							batchList.add(paymentDeteil);
							continue;
						} else {
							resultMsg.append(ResourceUtil.getString("message.closeError.cmbint", "fssc-cashier"));
							resultList.add("false");
						}
					} else {
						resultMsg.append(ResourceUtil.getString("message.closeError.cmbint", "fssc-cashier"));
						resultList.add("false");
					}
				} else {
					resultList.add("false");
					resultMsg.append(ResourceUtil.getString("message.chooseBankError", "fssc-cashier"));
					continue;
				}
				// Control reaches this point only after a module or switch check failed; the loop
				// stops here, so later ids are not handled, but already queued cbs and cmbint
				// details are still sent below.
				break;
			}
			// Each batch adds a single entry to resultList, so one failed batch call marks the
			// whole run as "failure".
			if (cbsList.size() > 0) {
				JSONObject resultJson = updatePaymentToCbs(cbsList);
				resultMsg.append(resultJson.optString("resultMsg"));
				resultList.add(resultJson.optString("result"));
			}
			if (batchList.size() > 0) {
				JSONObject resultJson = updatePaymentsToCmbInt(batchList);
				resultMsg.append(resultJson.optString("resultMsg"));
				resultList.add(resultJson.optString("result"));
			}
		} catch (KmssRuntimeException e) {
			resultList.add("false");
			resultMsg.append(ResourceUtil.getString("message.fsscCashierPayment.setParameterError", "fssc-cashier"));
			e.printStackTrace();
		}
		// The overall result is "success" only if no entry in resultList is "false", and resultMsg
		// carries the per-item text.
		result.put("result", resultList.contains("false") ? "failure" : "success");
		result.put("resultMsg", resultMsg.toString());
		return result;
	}

	/**
	 * Sends all given details to the cbs service in one JSON array, then applies each per-document
	 * result returned by the service.
	 */
	private JSONObject updatePaymentToCbs(List<FsscCashierPaymentDetail> details) throws Exception {
		SysOrgPerson user = UserUtil.getUser();
		Date crruntDate = new Date();
		JSONObject result = new JSONObject();
		JSONArray arr = new JSONArray();
		for (FsscCashierPaymentDetail detail : details) {
			JSONObject obj = new JSONObject();
			obj.put("fdPaymentType", detail.getFdPaymentType());
			// The currency code, not its name, is sent under the "fdCurrencyName" key.
			obj.put("fdCurrencyName", detail.getFdBaseCurrency().getFdCode());
			obj.put("fdPayBankAccount", detail.getFdBasePayBank().getFdBankAccount());
			obj.put("fdPayBankName", detail.getFdBasePayBank().getFdBankName());
			obj.put("fdPayAccountName", detail.getFdBasePayBank().getFdAccountName());
			obj.put("fdPayBankCity", detail.getFdBasePayBank().getFdAccountAreaName());
			obj.put("fdPayeeAccount", detail.getFdPayeeAccount());
			obj.put("fdPayeeBankName", detail.getFdPayeeBankName());
			obj.put("fdPayeeCity", detail.getFdPayeeCity());
			obj.put("fdPayeeBankType", "");
			obj.put("fdPayeeName", detail.getFdPayeeName());
			obj.put("fdPaymentMoney", detail.getFdPaymentMoney());
			obj.put("fdRemark", detail.getFdRemarks());
			obj.put("fdCompanyName", detail.getFdCompany().getFdName());
			obj.put("docNumber", detail.getDocNumber());
			arr.add(obj);
		} 
		JSONObject resultJson = getFsscCommonCbsService().paymentToCbs(arr);
		// Any result other than "false" means the call went through; per-item success is then read
		// from each entry in "datas".
		if (!"false".equals(resultJson.optString("result"))) {
			StringBuilder resultMsg = new StringBuilder();
			JSONArray datas = resultJson.getJSONArray("datas");
			for(int i=0;i<datas.size();i++) {
				JSONObject data = datas.getJSONObject(i);
				for (FsscCashierPaymentDetail detail : details) {
					// Service entries are matched to details by docNumber, so every detail sharing
					// that docNumber gets the same update.
					if(detail.getDocNumber().equals(data.optString("docNumber"))) {
						if("true".equals(data.optString("result"))) {
							// The planned date is never earlier than now: a future plan date is
							// kept, while a past one is replaced by the current time.
							Date fdPlanPaymentDate = detail.getFdPlanPaymentDate().getTime()>crruntDate.getTime()?detail.getFdPlanPaymentDate():crruntDate;
							detail.setFdRespMsg(data.optString("message"));
							detail.setFdStatus("50");
							detail.setFdSerialNumber(data.optString("fdBusinessNo", ""));
							detail.setFdRefNumber(data.optString("fdRefNumber", ""));
							detail.setFdPlanPaymentDate(fdPlanPaymentDate);
							detail.setFdPaymentPerson(user);
							resultMsg.append(detail.getDocNumber()).append(" : 操作成功").append("\n");
						}else {
							// A rejected item goes to status "11", and its bank message has its
							// placeholders swapped for labels before being stored and reported.
							detail.setFdStatus("11");
							String message = tranCbsCodeToMsg(data.optString("message"));
							data.put("message", message);
							detail.setFdRespMsg(message);
							resultMsg.append(detail.getDocNumber()).append(" : ").append(data.optString("message")).append("\n");
						}
					}
				}
			}
			result.put("result", "true");
			result.put("resultMsg", resultMsg.toString());
		}else {
			result.put("result", "false");
			result.put("resultMsg", resultJson.optString("resultMsg"));
		}
		// All details are saved whether or not the call succeeded; on a "false" result they are
		// saved without changes.
		getBaseDao().saveOrUpdateAll(details);
		return result;
	}
	
	/**
	 * Replaces the [TRSUSE] and [BUSNBR] placeholders in a cbs message with the localized remarks
	 * and serial-number labels; other text is left as is.
	 */
	public String tranCbsCodeToMsg (String message) throws Exception {
			message = message.replace("[TRSUSE]", ResourceUtil.getString("fsscCashierPaymentDetail.fdRemarks", "fssc-cashier"));
			message = message.replace("[BUSNBR]",ResourceUtil.getString("fsscCashierPaymentDetail.fdSerialNumber", "fssc-cashier"));
			return message;
	}

	/**
	 * Sends one detail to the cmb service, using business code N03020 when fdPaymentType is "1"
	 * and N02030 for every other type. The detail is updated to status "50" only on a "success"
	 * reply.
	 */
	public JSONObject updatePaymenToCmb(FsscCashierPaymentDetail paymentDeteil) throws Exception {
		JSONObject resultJson = new JSONObject();
		JSONObject payJson = new JSONObject();
		// Login name and URL come from the cmb service itself and go into the request so it knows
		// where to send.
		Map<String, String> urlAndLoginName = getFsscCommonCmbService().getUrlAndLoginName();
		payJson.put("loginName", urlAndLoginName.get("loginName"));
		payJson.put("url", urlAndLoginName.get("url"));
		Date crruntDate = new Date();
		// Same plan-date rule as the cbs path: the later of the stored plan date and now.
		Date fdPlanPaymentDate = paymentDeteil.getFdPlanPaymentDate().getTime()>crruntDate.getTime()?paymentDeteil.getFdPlanPaymentDate():crruntDate;			
		// 对私代付业务发送
		if ("1".equals(paymentDeteil.getFdPaymentType())) {
			payJson.put("BUSCOD", "N03020");
			// The business code selects a default business mode; with an empty reply nothing is
			// sent and the detail stays unchanged.
			JSONObject modeJson = getFsscCommonCmbService().getDefaultBusinessMode(payJson);
			if(modeJson.size()>0) {
				payJson.put("MODALS", modeJson.get("fdModelName"));
				payJson.put("BUSMOD", modeJson.get("fdModelCode"));
				payJson.put("C_TRSTYP", "其他代发");
				payJson.put("TRSTYP", "BYBK");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				// EPTDAT carries the adjusted plan date as yyyyMMdd.
				payJson.put("EPTDAT", sdf.format(fdPlanPaymentDate));
				payJson.put("DBTACC", paymentDeteil.getFdBasePayBank().getFdBankAccount());
				payJson.put("BBKNBR", paymentDeteil.getFdBasePayBank().getFdAccountAreaId());
				payJson.put("BANKAREA", paymentDeteil.getFdBasePayBank().getFdAccountAreaName());
				// The amount is sent twice, as SUM and as TRSAMT, both as its string form.
				payJson.put("SUM", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());
				payJson.put("CCYNBR", paymentDeteil.getFdBaseCurrency().getFdCode());
				payJson.put("CURRENCY", paymentDeteil.getFdBaseCurrency().getFdName());
				payJson.put("MEMO", paymentDeteil.getFdRemarks());
				payJson.put("YURREF", paymentDeteil.getDocNumber());
				payJson.put("ACCNBR", paymentDeteil.getFdPayeeAccount());
				payJson.put("CLTNAM", paymentDeteil.getFdPayeeName());
				payJson.put("TRSAMT", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());
				payJson.put("BNKFLG", paymentDeteil.getFdSkipFlag());
				payJson.put("EACBNK", paymentDeteil.getFdPayeeBankName());				
				payJson.put("EACCTY", new StringBuilder().append(paymentDeteil.getFdPayeeCity()).toString());
				payJson.put("GRTFLG", "Y");
				JSONObject payResult = getFsscCommonCmbService().payCmbBankToPrivate(payJson);
				if ("success".equals(payResult.get("result"))) {
					paymentDeteil.setFdPlanPaymentDate(fdPlanPaymentDate);
					paymentDeteil.setFdRespMsg(payResult.getString("resultMsg"));
					paymentDeteil.setFdStatus("50");
					// The bank request number from "sREQNBR" is kept in fdBankNumber, and
					// updatePaymentStatusCmb later queries by docNumber and date window.
					paymentDeteil.setFdBankNumber(payResult.getString("sREQNBR"));
					paymentDeteil.setFdPaymentPerson(UserUtil.getUser());
					update(paymentDeteil);
					resultJson.put("result", "true");
					resultJson.put("resultMsg", payResult.getString("resultMsg"));
				} else {
					resultJson.put("resultMsg",
							new StringBuilder().append(payResult.getString("resultMsg")).append("\n").toString());
					resultJson.put("result", "false");
				}
			}else {
				resultJson.put("resultMsg", ResourceUtil.getString("message.fsscCashierPayment.getBusinessModeError.empty", "fssc-cashier"));
				resultJson.put("result", "false");
			}
			
		} else {
			// 对公业务发送
			payJson.put("BUSCOD", "N02030");
			// For the public branch, the reference is again the docNumber, but the payee fields
			// use the CRT keys and include the city code.
			JSONObject modeJson = getFsscCommonCmbService().getDefaultBusinessMode(payJson);
			if(modeJson.size()>0) {
				payJson.put("MODALS", modeJson.get("fdModelName"));
				payJson.put("BUSMOD", modeJson.get("fdModelCode"));
				payJson.put("YURREF", paymentDeteil.getDocNumber());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				payJson.put("EPTDAT", sdf.format(fdPlanPaymentDate));
				payJson.put("DBTACC", paymentDeteil.getFdBasePayBank().getFdBankAccount());
				payJson.put("DBTBBK", paymentDeteil.getFdBasePayBank().getFdAccountAreaId());
				payJson.put("TRSAMT", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());
				// Unlike the private branch, the currency number here is the fixed literal "10",
				// not the detail currency's code.
				payJson.put("CCYNBR", "10");
				// The settlement channel falls back to "F" when the detail has none.
				payJson.put("STLCHN",StringUtil.isNotNull(paymentDeteil.getFdCStlchn()) ? paymentDeteil.getFdCStlchn():"F");
				payJson.put("NUSAGE", paymentDeteil.getFdRemarks());
				payJson.put("CRTACC", paymentDeteil.getFdPayeeAccount());
				payJson.put("CRTNAM", paymentDeteil.getFdPayeeName());
				payJson.put("CRTBNK", paymentDeteil.getFdPayeeBankName());
				payJson.put("CRTCTY", paymentDeteil.getFdPayeeCity());
				payJson.put("CRTPVC", paymentDeteil.getFdPayeeCityCode());
				payJson.put("BNKFLG", paymentDeteil.getFdSkipFlag());
				JSONObject payResult = getFsscCommonCmbService().payCmbBankToPublic(payJson);
				if ("success".equals(payResult.get("result"))) {
					paymentDeteil.setFdRespMsg(payResult.getString("resultMsg"));
					paymentDeteil.setFdStatus("50");
					// The request number is read with get plus StringBuilder, so a missing value
					// is stored as "null" instead of throwing.
					paymentDeteil.setFdBankNumber(new StringBuilder().append(payResult.get("sREQNBR")).toString());
					paymentDeteil.setFdPlanPaymentDate(fdPlanPaymentDate);
					paymentDeteil.setFdPaymentPerson(UserUtil.getUser());
					update(paymentDeteil);
					resultJson.put("result", "true");
					resultJson.put("resultMsg", payResult.getString("resultMsg"));
				} else {
					resultJson.put("result", "false");
					resultJson.put("resultMsg", payResult.getString("resultMsg"));
				}
			
			}else {
				resultJson.put("resultMsg", ResourceUtil.getString("message.fsscCashierPayment.getBusinessModeError.empty", "fssc-cashier"));
				resultJson.put("result", "false");
			}
			
		}
		return resultJson;
	}

	/**
	 * Signs in to the boc service first; the returned map is passed to the pay call, and a failed
	 * sign-in returns its message without sending anything.
	 */
	public JSONObject updatePaymenToBoc(FsscCashierPaymentDetail paymentDeteil) throws Exception {
		JSONObject payJson = new JSONObject();
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMdd");
		JSONObject resultJson = new JSONObject();
		Map<String, String> map = getFsscCommonBocService().getSignIn();
		if ("true".equals(map.get("result"))) {
			Date crruntDate = new Date();
			Date fdPlanPaymentDate = paymentDeteil.getFdPlanPaymentDate().getTime()>crruntDate.getTime()?paymentDeteil.getFdPlanPaymentDate():crruntDate;
			// A skip flag of "Y" maps to card type "7"; every other value, including null, maps to
			// "6".
			String fdSkipFlag = "Y".equals(paymentDeteil.getFdSkipFlag()) ? "7" : "6";
			payJson.put("fribkn", paymentDeteil.getFdBasePayBank().getFdBankNo());
			payJson.put("actacn", paymentDeteil.getFdBasePayBank().getFdBankAccount());
			payJson.put("actnam", paymentDeteil.getFdBasePayBank().getFdAccountName());
			payJson.put("insid", paymentDeteil.getDocNumber());
			payJson.put("pybcur", paymentDeteil.getFdBaseCurrency().getFdAbbreviation());
			payJson.put("trncur", paymentDeteil.getFdBaseCurrency().getFdAbbreviation());
			payJson.put("crdtyp", fdSkipFlag);
			payJson.put("furinfo", "EC");
			// The usage text is the subject of the detail's main document, so docMain must be set.
			payJson.put("useinf", paymentDeteil.getDocMain().getDocSubject());

			payJson.put("trfdate", sdfs.format(fdPlanPaymentDate));
			// 对私代付业务发送
			if ("1".equals(paymentDeteil.getFdPaymentType())) {

				List<JSONObject> payeeList = new ArrayList<JSONObject>();
				JSONObject payeeObj = new JSONObject();
				// The payee bank number is sent only for type "6"; for "7" it is sent blank.
				payeeObj.put("toibkn", "6".equals(fdSkipFlag) ? paymentDeteil.getFdPayeeBankNo() : "");
				payeeObj.put("tobank", paymentDeteil.getFdPayeeBankName());
				payeeObj.put("toactn", paymentDeteil.getFdPayeeAccount());
				payeeObj.put("pydcur", paymentDeteil.getFdBaseCurrency().getFdAbbreviation());
				payeeObj.put("pydamt", paymentDeteil.getFdPaymentMoney());
				payeeObj.put("toname", paymentDeteil.getFdPayeeName());
				payeeObj.put("furinfo", "EC");
				payeeObj.put("purpose", "");
				payeeList.add(payeeObj);
				payJson.put("payeeList", payeeList);
				JSONObject resultjson = getFsscCommonBocService().payPrivateToBoc(payJson, map);
				String result = resultjson.optString("result");
				if ("true".equals(result)) {
					String resultMsg = resultjson.optString("resultMsg");
					paymentDeteil.setFdRespMsg(resultMsg);
					paymentDeteil.setFdStatus("50");
					paymentDeteil.setFdPlanPaymentDate(fdPlanPaymentDate);
					paymentDeteil.setFdPaymentPerson(UserUtil.getUser());
					update(paymentDeteil);
					// On success the reply text is the localized label for status "50", not the
					// bank's message, which is stored in fdRespMsg instead.
					resultJson.put("resultMsg", ResourceUtil.getString("enums.fd_status.50", "fssc-cashier"));
					resultJson.put("result", "true");
				} else {
					resultJson.put("resultMsg", resultjson.optString("resultMsg"));
					resultJson.put("result", "false");
				}

			} else {
				// 对公业务发送
				payJson.put("toibkn", paymentDeteil.getFdPayeeBankNo());
				// The public branch puts the payee fields straight on the request object instead
				// of in a payee list.
				payJson.put("to_actacn", paymentDeteil.getFdPayeeAccount());
				payJson.put("toname", paymentDeteil.getFdPayeeName());
				payJson.put("tobknm", paymentDeteil.getFdPayeeBankName());
				payJson.put("trnamt", paymentDeteil.getFdPaymentMoney());
				JSONObject resultjson = getFsscCommonBocService().payPublicToBoc(payJson, map);
				String result = resultjson.optString("result");
				if ("true".equals(result)) {
					String resultMsg = resultjson.optString("resultMsg");
					paymentDeteil.setFdRespMsg(resultMsg);
					paymentDeteil.setFdStatus("50");
					paymentDeteil.setFdPlanPaymentDate(fdPlanPaymentDate);
					paymentDeteil.setFdPaymentPerson(UserUtil.getUser());
					update(paymentDeteil);
					resultJson.put("resultMsg", ResourceUtil.getString("enums.fd_status.50", "fssc-cashier"));
					resultJson.put("result", "true");
				} else {
					resultJson.put("resultMsg", resultjson.optString("resultMsg"));
					resultJson.put("result", "false");
				}
			}
		} else {
			// Sign-in failure returns the sign-in message and leaves the detail untouched.
			resultJson.put("resultMsg", map.get("resultMsg"));
			resultJson.put("result", "false");
		}
		return resultJson;
	}
	
	/**
	 * Sends a single detail to the cmbint service; it builds the same request shape as the batch
	 * method but with one payee, so totals equal the detail amount and counts are "1".
	 */
	public JSONObject updatePaymenToCmbInt(FsscCashierPaymentDetail paymentDeteil) throws Exception {
		JSONObject resultJson = new JSONObject();
		Date crruntDate = new Date();
		Date fdPlanPaymentDate = paymentDeteil.getFdPlanPaymentDate().getTime()>crruntDate.getTime()?paymentDeteil.getFdPlanPaymentDate():crruntDate;
		// 对私代付业务发送
		if ("1".equals(paymentDeteil.getFdPaymentType())) {
			String busCode = "N03020";
			// An empty default business model for the code means nothing is sent and a
			// business-mode error is returned.
			JSONObject busModel = getFsscCommonCmbIntService().getDefaultBusModel(busCode);
			if (!busModel.isEmpty()) {
				JSONObject busmod = new JSONObject();
				busmod.put("busmod", busModel.getString("busMod"));
				// 操作指令信息
				JSONObject ntagcagcxObj = new JSONObject();
				ntagcagcxObj.put("begtag", "Y"); //开始标志
				ntagcagcxObj.put("endtag", "Y"); //结束标志
				ntagcagcxObj.put("ttlamt", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());
				ntagcagcxObj.put("ttlcnt", "1"); //总笔数
				ntagcagcxObj.put("ttlnum", "1"); //总组数
				ntagcagcxObj.put("curamt", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString()); //本次总金额
				ntagcagcxObj.put("curcnt", "1"); //本次总笔数
				ntagcagcxObj.put("ccynbr", paymentDeteil.getFdBaseCurrency().getFdCode());
				ntagcagcxObj.put("bbknbr",  paymentDeteil.getFdBasePayBank().getFdAccountAreaId());
				ntagcagcxObj.put("accnbr", paymentDeteil.getFdBasePayBank().getFdBankAccount());
				ntagcagcxObj.put("ccymkt", "0");
				// 接口中需要的传递的值
				JSONObject ntagtls = new JSONObject();
				// This small query object asks the service for the transaction type (trstyp) that
				// fits this business code, account and currency.
				ntagtls.put("buscod", busCode);
				ntagtls.put("accnbr", paymentDeteil.getFdBasePayBank().getFdBankAccount());
				ntagtls.put("ccynbr", paymentDeteil.getFdBaseCurrency().getFdCode());
				JSONObject ntagtls2x = new JSONObject();
				ntagtls2x.put("ntagtls2x", JSONArray.fromObject(ntagtls));
				JSONObject json = getFsscCommonCmbIntService().getTransCode(ntagtls2x);
				if (json.isEmpty() || json.size() < 1) {
					resultJson.put("resultMsg",
							new StringBuilder().append(json.getString("resultMsg")).append("\n").toString());
					resultJson.put("result", ResourceUtil.getString("enums.pay.push.failed", "fssc-cashier"));
				}
				ntagcagcxObj.put("trstyp", json.opt("trstyp"));	
				ntagcagcxObj.put("nusage", paymentDeteil.getFdRemarks());
				ntagcagcxObj.put("yurref", paymentDeteil.getDocNumber());				
				// The approval flag comes from the business model's fdIsApprove and falls back to
				// "Y" when that value is blank.
				ntagcagcxObj.put("grtflg", StringUtil.isNotNull(busModel.getString("fdIsApprove"))?busModel.optString("fdIsApprove"):"Y");
				// 领款人账户信息
				JSONObject ntagcdtly = new JSONObject();
				// Each payee line gets a fresh sequence number from FsscCashierUtil.
				ntagcdtly.put("trxseq", FsscCashierUtil.generateSeq());
				ntagcdtly.put("accnbr", paymentDeteil.getFdPayeeAccount());
				ntagcdtly.put("accnam", paymentDeteil.getFdPayeeName());
				ntagcdtly.put("trsamt", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());
				ntagcdtly.put("bnkflg", paymentDeteil.getFdSkipFlag());
				// Payee bank and city are sent only when the skip flag is "N".
				if("N".equals(paymentDeteil.getFdSkipFlag())) {
					ntagcdtly.put("eacbnk", paymentDeteil.getFdPayeeBankName());	
					ntagcdtly.put("eaccty", new StringBuilder().append(paymentDeteil.getFdPayeeCity()).toString());
				}
                ntagcdtly.put("fstflg", paymentDeteil.getFdCStlchn());
	
				JSONObject payJson = new JSONObject();
				// The service expects each of the three parts wrapped in a JSON array, even though
				// each holds a single object.
				payJson.put("ntbusmody", JSONArray.fromObject(busmod));
				payJson.put("ntagcagcx1", JSONArray.fromObject(ntagcagcxObj));
				payJson.put("ntagcdtly1", JSONArray.fromObject(ntagcdtly));
				JSONObject payResult = getFsscCommonCmbIntService().payCmbIntBankToPrivate(payJson);
				if ("success".equals(payResult.get("result"))) {
					paymentDeteil.setFdPlanPaymentDate(fdPlanPaymentDate);
					paymentDeteil.setFdRespMsg(payResult.getString("resultMsg"));
					paymentDeteil.setFdStatus("50");
					paymentDeteil.setFdBankNumber(payResult.getString("reqnbr"));
					paymentDeteil.setFdPaymentPerson(UserUtil.getUser());
					update(paymentDeteil);
					resultJson.put("result", "true");
					resultJson.put("resultMsg", StringUtil.isNotNull(payResult.getString("resultMsg"))?payResult.getString("resultMsg"):ResourceUtil.getString("enums.pay.push.success", "fssc-cashier"));
				} else {
					resultJson.put("resultMsg", StringUtil.isNotNull(payResult.getString("resultMsg"))?payResult.getString("resultMsg"):ResourceUtil.getString("enums.pay.push.failed", "fssc-cashier"));
					resultJson.put("result", "false");
				}
			} else {
				resultJson.put("resultMsg", ResourceUtil
						.getString("message.fsscCashierPayment.getBusinessModeError.empty", "fssc-cashier"));
				resultJson.put("result", "false");
			}

		} else {
			// 对公业务发送
			String busCode = "N02030";
			JSONObject busModel = getFsscCommonCmbIntService().getDefaultBusModel(busCode);
			if (!busModel.isEmpty()) {
				// The public path sends one bb1payopx1 transfer and passes the whole business
				// model object as bb1paybmx1.
				JSONObject bb1payopx1 = new JSONObject();
				bb1payopx1.put("dbtAcc", paymentDeteil.getFdBasePayBank().getFdBankAccount()); //借方账号
				bb1payopx1.put("crtAcc", paymentDeteil.getFdPayeeAccount());//贷方账号
				bb1payopx1.put("crtNam", paymentDeteil.getFdPayeeName());//贷方账户名称
				bb1payopx1.put("ccyNbr", paymentDeteil.getFdBaseCurrency().getFdCode());//币种代码
				bb1payopx1.put("trsAmt", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());//交易金额
				bb1payopx1.put("bnkFlg", paymentDeteil.getFdSkipFlag());//本非行标志
				bb1payopx1.put("nusAge", paymentDeteil.getFdRemarks());//用途
				bb1payopx1.put("yurRef", new StringBuilder().append(paymentDeteil.getDocNumber()).toString());//业务参考号
				bb1payopx1.put("stlChn", paymentDeteil.getFdCStlchn());//结算渠道
				bb1payopx1.put("crtBnk", paymentDeteil.getFdPayeeBankName());//贷方法人行
				bb1payopx1.put("crtAdr", paymentDeteil.getFdPayeeCity());	//贷方地区码				
				JSONObject payInfo = new JSONObject();
				payInfo.put("bb1paybmx1", JSONArray.fromObject(busModel));
				payInfo.put("bb1payopx1", JSONArray.fromObject(bb1payopx1));
				JSONObject payResult = getFsscCommonCmbIntService().payCmbIntBankToPublic(payInfo);
				if ("success".equals(payResult.get("result"))) {
					paymentDeteil.setFdPlanPaymentDate(fdPlanPaymentDate);
					// For public payments the stored response text is the bank's reqSts value, and
					// the bank number is reqNbr.
					paymentDeteil.setFdRespMsg(payResult.getString("reqSts"));
					paymentDeteil.setFdStatus("50");
					paymentDeteil.setFdBankNumber(payResult.getString("reqNbr"));
					paymentDeteil.setFdPaymentPerson(UserUtil.getUser());
					update(paymentDeteil);
					resultJson.put("result", "true");
					resultJson.put("resultMsg",  StringUtil.isNotNull(payResult.getString("resultMsg"))?payResult.getString("resultMsg"):ResourceUtil.getString("enums.pay.push.success", "fssc-cashier"));
				} else {
					resultJson.put("resultMsg",  StringUtil.isNotNull(payResult.getString("resultMsg"))?payResult.getString("resultMsg"):ResourceUtil.getString("enums.pay.push.failed", "fssc-cashier"));
					resultJson.put("result", "false");
				}
			} else {
				resultJson
						.put(
								"resultMsg", ResourceUtil
										.getString("message.fsscCashierPayment.getBusinessModeError.empty",
												"fssc-cashier"));
				resultJson.put("result", "false");
			}

		}
		return resultJson;
	}
	
	/**
	 * Splits the queued cmbint details by fdPaymentType and sends private ones as one multi-line
	 * request and public ones as one batch or single call. Each group is marked status "50" as a
	 * whole or not at all.
	 */
	public JSONObject updatePaymentsToCmbInt(List<FsscCashierPaymentDetail> batchList) throws Exception {
		JSONObject resultJson = new JSONObject();
		List<FsscCashierPaymentDetail> publicList = new ArrayList<FsscCashierPaymentDetail>();
		List<FsscCashierPaymentDetail> privateList = new ArrayList<FsscCashierPaymentDetail>();
		Date crruntDate = new Date();
		// Running totals per group use FsscNumberUtil.getAddition; for example, private amounts
		// 100 and 250.5 give a private_ttlamt of 350.5.
		Double private_ttlamt = (double) 0;
		Double public_ttlamt = (double) 0;
		String ccynbr = "";
		String bbknbr = "";
		String accnbr = "";
		String nusage = "";
		JSONObject serialNumberJson = new JSONObject();
		for (FsscCashierPaymentDetail paymentDeteil : batchList) {
			if ("1".equals(paymentDeteil.getFdPaymentType())) {
				privateList.add(paymentDeteil);
				private_ttlamt = FsscNumberUtil.getAddition(private_ttlamt, paymentDeteil.getFdPaymentMoney());
			} else {
				publicList.add(paymentDeteil);
				public_ttlamt = FsscNumberUtil.getAddition(public_ttlamt, paymentDeteil.getFdPaymentMoney());
			}
		}
		// 对私代付业务发送
		if (!ArrayUtil.isEmpty(privateList)) {
			String busCode = "N03020";
			JSONObject privateBusModel = getFsscCommonCmbIntService().getDefaultBusModel(busCode);
			// The first private detail supplies the currency, branch, account and usage for the
			// whole header, so all private details are sent as if from that account.
			FsscCashierPaymentDetail firsteteil = privateList.get(0)!=null?privateList.get(0):null;
			if(firsteteil!=null) {
				// Without a currency the code falls back to the literal "10"; without a pay bank
				// the branch and account are sent blank.
				ccynbr = firsteteil.getFdBaseCurrency()!=null?firsteteil.getFdBaseCurrency().getFdCode():"10";
				bbknbr = firsteteil.getFdBasePayBank()!=null?firsteteil.getFdBasePayBank().getFdAccountAreaId():"";
				accnbr = firsteteil.getFdBasePayBank()!=null?firsteteil.getFdBasePayBank().getFdBankAccount():"";
				nusage = firsteteil.getFdRemarks();
			}
			// 接口中需要的传递的值
			JSONObject ntagtls = new JSONObject();
			ntagtls.put("buscod", busCode);
			ntagtls.put("accnbr", accnbr);
			ntagtls.put("ccynbr", ccynbr);
			JSONObject ntagtls2x = new JSONObject();
			ntagtls2x.put("ntagtls2x", JSONArray.fromObject(ntagtls));
			JSONObject json = getFsscCommonCmbIntService().getTransCode(ntagtls2x);
			// An empty transaction-type reply returns at once, so the public group is not sent in
			// that run either.
			if (json.isEmpty() || json.size() < 1) {
				resultJson.put("resultMsg",
						new StringBuilder().append(json.optString("resultMsg", ResourceUtil.getString("enums.pay.push.failed", "fssc-cashier"))).append("\n").toString());
				resultJson.put("result", "false");
				return resultJson;
			}
			String trstyp = json.optString("trstyp");
			if (!privateBusModel.isEmpty()) {
				// One reference for the whole private batch: a generated id with its first two
				// characters dropped; it is stored on each detail as fdRefNumber.
				String yurref = IDGenerator.generateID().substring(2);
				JSONObject busmod = new JSONObject();
				busmod.put("busmod", privateBusModel.getString("busMod"));
				// 操作指令信息
				JSONObject ntagcagcxObj = new JSONObject();
				ntagcagcxObj.put("begtag", "Y"); //开始标志
				ntagcagcxObj.put("endtag", "Y"); //结束标志
				ntagcagcxObj.put("ttlamt", private_ttlamt);
				// Both total and current counts equal the number of private details, and the group
				// count is fixed at "1".
				ntagcagcxObj.put("ttlcnt", privateList.size()); //总笔数
				ntagcagcxObj.put("ttlnum", "1"); //总组数
				ntagcagcxObj.put("curamt", private_ttlamt); //本次总金额
				ntagcagcxObj.put("curcnt", privateList.size()); //本次总笔数
				ntagcagcxObj.put("ccynbr", ccynbr);
				ntagcagcxObj.put("bbknbr", bbknbr);
				ntagcagcxObj.put("accnbr", accnbr);
				ntagcagcxObj.put("ccymkt", "0");
				ntagcagcxObj.put("trstyp", trstyp); 
				ntagcagcxObj.put("nusage", nusage);
				ntagcagcxObj.put("yurref", yurref);	
				ntagcagcxObj.put("grtflg", StringUtil.isNotNull(privateBusModel.getString("fdIsApprove"))?privateBusModel.optString("fdIsApprove"):"Y");
				// 领款人账户信息
				JSONArray ntagcdtlyArr = new JSONArray();
				String trxseq = "";
				for (FsscCashierPaymentDetail paymentDeteil : privateList) {
					JSONObject ntagcdtly = new JSONObject();
					trxseq = FsscCashierUtil.generateSeq();
					ntagcdtly.put("trxseq", trxseq);
					// serialNumberJson maps each detail id to its own trxseq, so success can store
					// the right serial number per detail.
					serialNumberJson.put(paymentDeteil.getFdId(), trxseq);
					ntagcdtly.put("accnbr", paymentDeteil.getFdPayeeAccount());
					ntagcdtly.put("accnam", paymentDeteil.getFdPayeeName());
					ntagcdtly.put("trsamt", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());
					ntagcdtly.put("trsdsp", paymentDeteil.getFdRemarks());
					ntagcdtly.put("bnkflg", paymentDeteil.getFdSkipFlag());
					if("N".equals(paymentDeteil.getFdSkipFlag())) {
						ntagcdtly.put("eacbnk", paymentDeteil.getFdPayeeBankName());
						ntagcdtly.put("eaccty", new StringBuilder().append(paymentDeteil.getFdPayeeCity()).toString());
					}
	                ntagcdtly.put("fstflg", paymentDeteil.getFdCStlchn());
					ntagcdtlyArr.add(ntagcdtly);
				}
				
				JSONObject payJson = new JSONObject();
				payJson.put("ntbusmody", JSONArray.fromObject(busmod));
				payJson.put("ntagcagcx1", JSONArray.fromObject(ntagcagcxObj));
				payJson.put("ntagcdtly1", JSONArray.fromObject(ntagcdtlyArr));
				JSONObject payResult = getFsscCommonCmbIntService().payCmbIntBankToPrivate(payJson);
				if ("success".equals(payResult.get("result"))) {
					// On success every private detail gets status "50", the shared bank request
					// number, its own trxseq as serial number, and the batch reference.
					for (FsscCashierPaymentDetail paymentDeteil : privateList) {
						Date fdPlanPaymentDate = paymentDeteil.getFdPlanPaymentDate().getTime()>crruntDate.getTime()?paymentDeteil.getFdPlanPaymentDate():crruntDate;
						paymentDeteil.setFdPlanPaymentDate(fdPlanPaymentDate);
						paymentDeteil.setFdRespMsg(payResult.getString("resultMsg"));
						paymentDeteil.setFdStatus("50");
						paymentDeteil.setFdBankNumber(payResult.getString("reqnbr"));
						paymentDeteil.setFdPaymentPerson(UserUtil.getUser());
						paymentDeteil.setFdSerialNumber(serialNumberJson.optString(paymentDeteil.getFdId()));
						paymentDeteil.setFdRefNumber(yurref);
						update(paymentDeteil);
					}
					resultJson.put("result", "true");
					resultJson.put("resultMsg", StringUtil.isNotNull(payResult.getString("resultMsg"))?payResult.getString("resultMsg"):ResourceUtil.getString("enums.pay.push.success", "fssc-cashier"));
				} else {
					resultJson.put("resultMsg", StringUtil.isNotNull(payResult.getString("resultMsg"))?payResult.getString("resultMsg"):ResourceUtil.getString("enums.pay.push.failed", "fssc-cashier"));
					resultJson.put("result", "false");
				}
			} else {
				resultJson
						.put(
								"resultMsg", ResourceUtil
										.getString("message.fsscCashierPayment.getBusinessModeError.empty",
												"fssc-cashier"));
				resultJson.put("result", "false");
			}
		}
		// 对公业务发送
		if(!ArrayUtil.isEmpty(publicList)) {
			// The public group gets its own generated reference, used as the batch number and
			// stored as fdRefNumber.
			String yurref = IDGenerator.generateID().substring(2);
			String busCode = "N02030";
			JSONObject publicBusModel = getFsscCommonCmbIntService().getDefaultBusModel(busCode);
			if (!publicBusModel.isEmpty()) {
				JSONObject payResult = new JSONObject();
				// More than one public detail goes through the batch endpoint; exactly one goes
				// through the single-transfer endpoint.
				if(publicList.size()!=1) {
					JSONObject bb1bmdbhx = new JSONObject();
					bb1bmdbhx.put("busMod", publicBusModel.optString("busMod"));
					bb1bmdbhx.put("busCod", busCode);
					bb1bmdbhx.put("bthNbr", yurref);//指令批次参考号
					bb1bmdbhx.put("dtlNbr", publicList.size()); //交易明细笔数
					bb1bmdbhx.put("ctnFlg", "N");//交易明细是否连续标志
					JSONArray bb1paybhxArr = new JSONArray();
					for (FsscCashierPaymentDetail paymentDeteil : publicList) {
						JSONObject bb1paybhx = new JSONObject();
						bb1paybhx.put("dbtAcc", paymentDeteil.getFdBasePayBank().getFdBankAccount()); //借方账号
						bb1paybhx.put("crtAcc", paymentDeteil.getFdPayeeAccount());//贷方账号
						bb1paybhx.put("crtNam", paymentDeteil.getFdPayeeName());//贷方账户名称
						bb1paybhx.put("crtBnk", paymentDeteil.getFdPayeeBankName());//贷方法人行
						bb1paybhx.put("crtAdr", paymentDeteil.getFdPayeeCity());	//贷方地区码
						bb1paybhx.put("ccyNbr", paymentDeteil.getFdBaseCurrency().getFdCode());//币种代码
						bb1paybhx.put("trsAmt", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());//交易金额
						bb1paybhx.put("bnkFlg", paymentDeteil.getFdSkipFlag());//本非行标志
						bb1paybhx.put("stlChn", paymentDeteil.getFdCStlchn());//结算渠道
						bb1paybhx.put("nusAge", paymentDeteil.getFdRemarks());//用途
						bb1paybhx.put("yurRef", paymentDeteil.getDocNumber());//业务参考号
						// These four fields are sent as fixed literals for every line in the
						// batch.
						bb1paybhx.put("issRef", "N");
						bb1paybhx.put("regNbr", "N/A");
						bb1paybhx.put("ctrNbr", "N/A");
						bb1paybhx.put("invNbr", "N/A");
						bb1paybhxArr.add(bb1paybhx);
					}	
					JSONObject payInfo = new JSONObject();
					payInfo.put("bb1bmdbhx1", JSONArray.fromObject(bb1bmdbhx));
					payInfo.put("bb1paybhx1", JSONArray.fromObject(bb1paybhxArr));
					payResult = getFsscCommonCmbIntService().batchPayCmbIntBankToPublic(payInfo);
				}else {
					FsscCashierPaymentDetail paymentDeteil = publicList.get(0);
					JSONObject bb1payopx1 = new JSONObject();
					bb1payopx1.put("dbtAcc", paymentDeteil.getFdBasePayBank().getFdBankAccount()); //借方账号
					bb1payopx1.put("crtAcc", paymentDeteil.getFdPayeeAccount());//贷方账号
					bb1payopx1.put("crtNam", paymentDeteil.getFdPayeeName());//贷方账户名称
					bb1payopx1.put("ccyNbr", paymentDeteil.getFdBaseCurrency().getFdCode());//币种代码
					bb1payopx1.put("trsAmt", new StringBuilder().append(paymentDeteil.getFdPaymentMoney()).toString());//交易金额
					bb1payopx1.put("bnkFlg", paymentDeteil.getFdSkipFlag());//本非行标志
					bb1payopx1.put("nusAge", paymentDeteil.getFdRemarks());//用途
					bb1payopx1.put("yurRef", paymentDeteil.getDocNumber());//业务参考号
					bb1payopx1.put("stlChn", paymentDeteil.getFdCStlchn());//结算渠道
					bb1payopx1.put("crtBnk", paymentDeteil.getFdPayeeBankName());//贷方法人行
					bb1payopx1.put("crtAdr", paymentDeteil.getFdPayeeCity());	//贷方地区码				
					JSONObject payInfo = new JSONObject();
					payInfo.put("bb1paybmx1", JSONArray.fromObject(publicBusModel));
					payInfo.put("bb1payopx1", JSONArray.fromObject(bb1payopx1));
					payResult = getFsscCommonCmbIntService().payCmbIntBankToPublic(payInfo);
				}
				// On success each public detail keeps its own docNumber as serial number and
				// shares the group reference and bank request number.
				if ("success".equals(payResult.get("result"))) {
					for (FsscCashierPaymentDetail paymentDeteil : publicList) {
						String docNumber = paymentDeteil.getDocNumber();
						Date fdPlanPaymentDate = paymentDeteil.getFdPlanPaymentDate().getTime()>crruntDate.getTime()?paymentDeteil.getFdPlanPaymentDate():crruntDate;
						paymentDeteil.setFdPlanPaymentDate(fdPlanPaymentDate);
						paymentDeteil.setFdRespMsg(payResult.getString("reqSts"));
						paymentDeteil.setFdStatus("50");
						paymentDeteil.setFdBankNumber(payResult.getString("reqNbr"));
						paymentDeteil.setFdPaymentPerson(UserUtil.getUser());
						paymentDeteil.setFdRefNumber(yurref);
						paymentDeteil.setFdSerialNumber(docNumber);
						update(paymentDeteil);
					}
					resultJson.put("result", "true");
					resultJson.put("resultMsg",  StringUtil.isNotNull(payResult.getString("resultMsg"))?payResult.getString("resultMsg"):ResourceUtil.getString("enums.pay.push.success", "fssc-cashier"));
				} else {
					resultJson.put("resultMsg",  StringUtil.isNotNull(payResult.getString("resultMsg"))?payResult.getString("resultMsg"):ResourceUtil.getString("enums.pay.push.failed", "fssc-cashier"));
					resultJson.put("result", "false");
				}
			}else {
				resultJson
						.put(
								"resultMsg", ResourceUtil
										.getString("message.fsscCashierPayment.getBusinessModeError.empty",
												"fssc-cashier"));
				resultJson.put("result", "false");
			}
			
		}
		
		return resultJson;
	}

	// 支付状态刷新
	@Override
	public String updatePaymentStatus(HttpServletRequest request) throws Exception {
		StringBuffer resultMsg = new StringBuffer();
		try {
			// "params" holds the id of the main payment document whose details are refreshed.
			String fdId = request.getParameter("params");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" fsscCashierPaymentDetail.docMain.fdId =:fdId ");
			hqlInfo.setParameter("fdId", fdId);
			List<FsscCashierPaymentDetail> list = findList(hqlInfo);
			String fdModelId = null;
			String fdModelName = null;
			// Details with a belong code other than "1", "2", "4" or "5" are not queried, but they
			// still set the model id and name below.
			for (FsscCashierPaymentDetail paymentDeteil : list) {
				if ("1".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
					String resultMsgs = updatePaymentStatusCmb(paymentDeteil);
					resultMsg.append(resultMsgs);
				} else if ("2".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
					String resultMsgs = updatePaymentStatusBoc(paymentDeteil);
					resultMsg.append(resultMsgs);
				} else if ("4".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
					String resultMsgs = updatePaymentStatusCbs(paymentDeteil);
					resultMsg.append(resultMsgs);
				} else if ("5".equals(paymentDeteil.getFdBasePayBank().getFdPayBankBelong())) {
					String resultMsgs = updatePaymentStatusCmbInt(paymentDeteil);
					resultMsg.append(resultMsgs);
				}
				// The model id and name are taken from the last detail in the list, so all details
				// are expected to share one source document; with no details both stay null.
				fdModelName = paymentDeteil.getFdModelName();
				fdModelId = paymentDeteil.getFdModelId();
			}
			// fdPassType is read from the base-data switches; only "2" lets a failed payment also
			// advance the workflow.
			String fdPassType = EopBasedataFsscUtil.getSwitchValue("fdPassType");
			// 全部支付完成后，更新支付状态
			if (checkCashierPaymentPass(fdModelName, fdModelId)) {
				updateBillPaymentStatus(fdModelId, fdModelName, "30");
				updateAutoPassNode(fdModelId, fdModelName);
			} else if (checkCashierPaymentFailure(fdModelId, fdModelName)) {
				updateBillPaymentStatus(fdModelId, fdModelName, "11");
				if("2".equals(fdPassType)) {
					updateAutoPassNode(fdModelId, fdModelName);
				}
			}
		} catch (KmssRuntimeException e) {
			resultMsg.append(ResourceUtil.getString("message.fsscCashierPayment.setParameterError", "fssc-cashier"));
		}

		return resultMsg.toString();
	}

	/**
	 * Queries one detail at the cbs service and maps its status code into fdStatus, with separate
	 * code sets for private and public payments.
	 */
	private String updatePaymentStatusCbs(FsscCashierPaymentDetail detail) throws Exception {
		JSONArray arr = new JSONArray();
		JSONObject obj = new JSONObject();
		obj.put("fdPaymentType", detail.getFdPaymentType());
		obj.put("docNumber", detail.getDocNumber());
		obj.put("fdBusinessNo", detail.getFdSerialNumber());
		obj.put("fdRefNumber", detail.getFdRefNumber());
		arr.add(obj);
		JSONArray rs = getFsscCommonCbsService().queryPaymentStatus(arr);
		// Only the first entry of the reply is read, matching the single-item request.
		JSONObject data = rs.getJSONObject(0);
		String fdStatus = data.optString("fdStatus");
		detail.setFdRespMsg(data.optString("rtnMessage", ""));
		// Private mapping: "F" becomes "11", "S" becomes "30" with the payment date set, an empty
		// code becomes "20", and any other code becomes "31".
		if("1".equals(detail.getFdPaymentType())) {
			if("F".equals(fdStatus)) {
				detail.setFdStatus("11");
				data.put("message", data.optString("rtnMessage", ""));
			}else if("S".equals(fdStatus)) {
				detail.setFdStatus("30");
				detail.setFdPaymentDate(new Date());
				data.put("message", ResourceUtil.getString("fssc.cashier.pay.success", "fssc-cashier"));
			}else if(StringUtil.isNull(fdStatus)) {
				detail.setFdStatus("20");
				data.put("message", ResourceUtil.getString("fssc.cashier.paying", "fssc-cashier"));
			}else {
				detail.setFdStatus("31");
			}
		}else {
			// Public mapping: "1" becomes "30" with the payment date set, "3" becomes "20", and
			// everything else, including empty, becomes "11".
			if(!data.containsKey("message")) {
				data.put("message", ResourceUtil.getString("fssc.cashier.pay.success", "fssc-cashier"));
			}
			if("1".equals(fdStatus)) {
				detail.setFdStatus("30");
				detail.setFdPaymentDate(new Date());
			}else if("3".equals(fdStatus)) {
				detail.setFdStatus("20");
			}else {
				detail.setFdStatus("11");
			}		
		}
		update(detail);
		// The returned text goes through tranCbsCodeToMsg so its placeholders show as labels.
		return tranCbsCodeToMsg(data.optString("message"));
	}

	/**
	 * Writes paymentStatus into the source document's fdPaymentStatus column with native SQL;
	 * model types without a dictionary entry, table or that property are left untouched.
	 */
	public void updateBillPaymentStatus(String fdModelId, String fdModelName, String paymentStatus) throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
		if (dict != null) {
			Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
			if (StringUtil.isNotNull(dict.getTable()) && dictMap != null && dictMap.containsKey("fdPaymentStatus")) {
				SysDictCommonProperty sysDictCommonProperty = dictMap.get("fdPaymentStatus");
				StringBuffer sql = new StringBuffer();
				sql.append(" update ").append(dict.getTable());
				// Table and column names come from the data dictionary, and only the status and id
				// are bound as parameters.
				sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" =:fdPaymentStatus ");
				sql.append(" where fd_id = :fdModelId");
				// The update runs on the session of the cashier payment service's DAO.
				NativeQuery query = getFsscCashierPaymentService().getBaseDao().getHibernateSession()
						.createNativeQuery(sql.toString());
				// Registering the table as a query space tells Hibernate which cached entities
				// this native update affects, instead of treating every region as stale.
				query.addSynchronizedQuerySpace(dict.getTable());
				query.setParameter("fdPaymentStatus", paymentStatus)
						.setParameter("fdModelId", fdModelId).executeUpdate();
			}
		}
	}

	/**
	 * Queries one detail at the boc service by docNumber and bank number; only reply codes "30",
	 * "11" and "50" change the detail, and any other code leaves it and the message unchanged.
	 */
	public String updatePaymentStatusBoc(FsscCashierPaymentDetail paymentDeteil) throws Exception {
		StringBuffer resultMsg = new StringBuffer();
		if (FsscCommonUtil.checkHasModule("/fssc/boc/")) {
			JSONObject json = new JSONObject();
			json.put("insid", paymentDeteil.getDocNumber());
			json.put("obssid", paymentDeteil.getFdBankNumber());
			// An empty switch list means no query is made and a switch-empty message is returned.
			Map<String, String> map = getFsscCommonBocService().getBocSwitchList();
			if (!map.isEmpty()) {
				if ("1".equals(paymentDeteil.getFdPaymentType())) {
					JSONObject result = getFsscCommonBocService().queryPrivateToBoc(json, map);
					if ("30".equals(result.optString("result"))) {
						// For "30", the reply text is the localized status-50 label while
						// fdRespMsg stores the bank message, and the payment date is set.
						resultMsg.append(ResourceUtil.getString("enums.fd_status.50", "fssc-cashier"));
						paymentDeteil.setFdStatus("30");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						paymentDeteil.setFdPaymentDate(new Date());
						update(paymentDeteil);
					} else if ("11".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("11");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						update(paymentDeteil);
					} else if ("50".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("50");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						update(paymentDeteil);
					}
				} else {
					JSONObject result = getFsscCommonBocService().queryPrivateToBoc(json, map);
					if ("30".equals(result.optString("result"))) {
						resultMsg.append(ResourceUtil.getString("enums.fd_status.50", "fssc-cashier"));
						paymentDeteil.setFdStatus("30");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						paymentDeteil.setFdPaymentDate(new Date());
						update(paymentDeteil);
					} else if ("11".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("11");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						update(paymentDeteil);
					} else if ("50".equals(result.optString("result"))) {
						resultMsg.append(result.optString("resultMsg"));
						paymentDeteil.setFdStatus("50");
						paymentDeteil.setFdRespMsg(result.optString("resultMsg"));
						update(paymentDeteil);
					}
				}
			} else {
				resultMsg.append(ResourceUtil.getString("bocSwitch.empty", "fssc-cashier"));
			}
		} else {
			resultMsg.append(ResourceUtil.getString("message.closeError.cmb", "fssc-cashier"));
		}
		return resultMsg.toString();
	}

	/**
	 * Queries one detail at the cmb service by docNumber within a date window around the plan date
	 * and copies the reported status code straight into fdStatus.
	 */
	public String updatePaymentStatusCmb(FsscCashierPaymentDetail paymentDeteil) throws Exception {
		StringBuffer resultMsg = new StringBuffer();
		if (FsscCommonUtil.checkHasModule("/fssc/cmb/")) {
			JSONObject payJson = new JSONObject();
			Map<String, String> urlAndLoginName = getFsscCommonCmbService().getUrlAndLoginName();
			payJson.put("loginName", urlAndLoginName.get("loginName"));
			payJson.put("url", urlAndLoginName.get("url"));
			if ("1".equals(paymentDeteil.getFdPaymentType())) {
				payJson.put("BUSCOD", "N03020");
				JSONObject modeJson = getFsscCommonCmbService().getDefaultBusinessMode(payJson);
				if(modeJson.size()>0) {
					payJson.put("MODALS", modeJson.get("fdModelName"));
					payJson.put("BUSMOD", modeJson.get("fdModelCode"));
					payJson.put("YURREF", paymentDeteil.getDocNumber());
					// getBeginAndEnd is called once per key, and both calls compute the same
					// window.
					payJson.put("BGNDAT", getBeginAndEnd(paymentDeteil.getFdPlanPaymentDate()).get("BGNDAT"));
					payJson.put("ENDDAT", getBeginAndEnd(paymentDeteil.getFdPlanPaymentDate()).get("ENDDAT"));
					JSONObject resultJson = getFsscCommonCmbService().queryPrivatePayStatuts(payJson);
					if ("success".equals(resultJson.get("result"))) {
						List<JSONObject> resultDeteil = (List<JSONObject>) resultJson.get("resultDeteil");
						// An empty result list returns a not-found message and leaves the detail
						// unchanged.
						if (resultDeteil.isEmpty()) {
							resultMsg
									.append(new StringBuilder().append(paymentDeteil.getDocNumber()).append("查找数据为空!")
											.append("\r\n").toString());
							return resultMsg.toString();
						}
						// Only the first returned entry is used; its status is stored exactly as
						// given.
						String status = new StringBuilder().append(resultDeteil.get(0).get("status")).toString();
						String resultMsgs = new StringBuilder().append(resultDeteil.get(0).get("resultMsg")).toString();
						// Only status "30" also records the payment date, and every other code
						// just replaces fdStatus.
						if ("30".equals(status)) {
							paymentDeteil.setFdPaymentDate(new Date());
						}
						paymentDeteil.setFdStatus(status);
						paymentDeteil.setFdRespMsg(resultMsgs);
						update(paymentDeteil);
						resultMsg.append(resultMsgs);
					}else {
						resultMsg.append(resultJson.get("resultMsg")+ "\n");
					}
				}else {
					resultMsg.append(ResourceUtil.getString("message.fsscCashierPayment.getBusinessModeError.empty", "fssc-cashier"));
					return resultMsg.toString();
				}
				
			} else {
				payJson.put("BUSCOD", "N02030");
				JSONObject modeJson = getFsscCommonCmbService().getDefaultBusinessMode(payJson);
				if(modeJson.size()>0) {
					payJson.put("MODALS", modeJson.get("fdModelName"));
					payJson.put("BUSMOD", modeJson.get("fdModelCode"));
					payJson.put("YURREF", paymentDeteil.getDocNumber());
					payJson.put("BGNDAT", getBeginAndEnd(paymentDeteil.getFdPlanPaymentDate()).get("BGNDAT"));
					payJson.put("ENDDAT", getBeginAndEnd(paymentDeteil.getFdPlanPaymentDate()).get("ENDDAT"));
					JSONObject resultJson = getFsscCommonCmbService().queryPublicPayStatuts(payJson);
					if ("success".equals(resultJson.get("result"))) {
						// The public query returns status and message at the top level instead of
						// in a result list.
						String status = new StringBuilder().append(resultJson.opt("status")).toString();
						String resultMsgs = new StringBuilder().append(resultJson.opt("resultMsg")).toString();
						if ("30".equals(status)) {
							paymentDeteil.setFdPaymentDate(new Date());
						}
						paymentDeteil.setFdStatus(status);
						paymentDeteil.setFdRespMsg(resultMsgs);
						update(paymentDeteil);
						resultMsg.append(resultMsgs);
					}else {
						resultMsg.append(resultJson.get("resultMsg")+ "\n");
					}
				}else {
					resultMsg.append(ResourceUtil.getString("message.fsscCashierPayment.getBusinessModeError.empty", "fssc-cashier"));
					return resultMsg.toString();
				}
			
			}
		} else {
			resultMsg.append(ResourceUtil.getString("message.closeError.cmb", "fssc-cashier"));
		}
		return resultMsg.toString();
	}
	
	/**
	 * Queries one detail at the cmbint service and copies the returned status code into fdStatus.
	 */
	public String updatePaymentStatusCmbInt(FsscCashierPaymentDetail paymentDeteil) throws Exception {
		StringBuffer resultMsg = new StringBuffer();
		if (FsscCommonUtil.checkHasModule("/fssc/cmbint/")) {
			if ("1".equals(paymentDeteil.getFdPaymentType())) {
				String busCode = "N03020";
				JSONObject json = new JSONObject();
				json.put("buscod", busCode);
				// Private payments are looked up by fdRefNumber, which updatePaymentsToCmbInt sets
				// to the shared batch reference.
				json.put("yurref", paymentDeteil.getFdRefNumber());	
				JSONObject ntagcqriy = new JSONObject();
				ntagcqriy.put("ntagcqriy", JSONArray.fromObject(json));
				JSONObject resultJson = getFsscCommonCmbIntService().queryPriPayStatuts(ntagcqriy);
				// An empty reply returns the business-mode error text without touching the detail.
				if(resultJson.size()<=0) {
					resultMsg.append(ResourceUtil.getString("message.fsscCashierPayment.getBusinessModeError.empty", "fssc-cashier"));
					return resultMsg.toString();
				}
				
				if ("success".equals(resultJson.get("result"))) {
					String status = new StringBuilder().append(resultJson.getString("status")).toString();
					String resultMsgs = new StringBuilder().append(resultJson.getString("resultMsg")).toString();
					if ("30".equals(status)) {
						paymentDeteil.setFdPaymentDate(new Date());
					}
					paymentDeteil.setFdStatus(status);
					paymentDeteil.setFdRespMsg(resultMsgs);
					update(paymentDeteil);
					resultMsg.append(resultMsgs);
				}else {
					resultMsg.append(resultJson.get("resultMsg")+ "\n");
				}
			} else {
				String busCode = "N02030";
				JSONObject json = new JSONObject();
				json.put("busCod", busCode);
				// Public payments are looked up by their own docNumber.
				json.put("yurRef", paymentDeteil.getDocNumber());
				JSONObject bb1payqrx = new JSONObject();
				bb1payqrx.put("bb1payqrx1", JSONArray.fromObject(json));
				JSONObject resultJson = getFsscCommonCmbIntService().queryPubPayStatuts(bb1payqrx);
				if(resultJson.size()<=0) {
					resultMsg.append(ResourceUtil.getString("message.fsscCashierPayment.getBusinessModeError.empty", "fssc-cashier"));
					return resultMsg.toString();
				}
				if ("success".equals(resultJson.get("result"))) {
					String status = new StringBuilder().append(resultJson.getString("status")).toString();
					String resultMsgs = new StringBuilder().append(resultJson.getString("resultMsg")).toString();
					if ("30".equals(status)) {
						paymentDeteil.setFdPaymentDate(new Date());
					}
					paymentDeteil.setFdStatus(status);
					paymentDeteil.setFdRespMsg(resultMsgs);
					update(paymentDeteil);
					resultMsg.append(resultMsgs);
				}else {
					resultMsg.append(resultJson.get("resultMsg")+ "\n");
				}
			
			}
		} else {
			resultMsg.append(ResourceUtil.getString("message.closeError.cmbint", "fssc-cashier"));
		}
		return resultMsg.toString();
	}

	/**
	 * Builds a yyyyMMdd date window of three days either side of payTime.
	 */
	private HashMap<String, String> getBeginAndEnd(Date payTime) {
		HashMap<String, String> map = new HashMap<String, String>();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(payTime);
		// Adding 3 days and then subtracting 6 gives day D+3 as ENDDAT and day D-3 as BGNDAT for a
		// plan date on day D.
		calendar1.add(Calendar.DATE, 3);
		String three_days_ago = sdf1.format(calendar1.getTime());
		map.put("ENDDAT", three_days_ago);
		calendar1.add(Calendar.DATE, -6);
		String three_days_before = sdf1.format(calendar1.getTime());
		map.put("BGNDAT", three_days_before);
		return map;
	}

	@Override
	public boolean checkCashierPaymentPass(String modelName, String modelId) throws Exception {
		boolean flag = true;		
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" fsscCashierPaymentDetail.fdModelId =:fdModelId" + " "
				+ "and fsscCashierPaymentDetail.fdModelName =:fdModelName");
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setParameter("fdModelId", modelId);
		List<FsscCashierPaymentDetail> list = findList(hqlInfo);		
		if(list.isEmpty()) {
			flag = false;
			return flag;
		}
		for(FsscCashierPaymentDetail fsscCashierPaymentDetail:list) {
			if(!fsscCashierPaymentDetail.getFdStatus().equals("30")) {
				flag=false;
			}
		}
		return flag;
	}
	
	/**
	 * Returns true as soon as any detail of the source document is in status "11"; no details
	 * gives false.
	 */
	public boolean checkCashierPaymentFailure(String fdModelId,String fdModelName) throws Exception {
		boolean flag = false;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" fsscCashierPaymentDetail.fdModelId =:fdModelId" + " "
				+ "and fsscCashierPaymentDetail.fdModelName =:fdModelName");
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("fdModelId", fdModelId);
		List<FsscCashierPaymentDetail> list = findList(hqlInfo);
		if(list.isEmpty()) {
			flag = false;
			return flag;
		}
		for (FsscCashierPaymentDetail fsscCashierPaymentDetail : list) {
			if ("11".equals(fsscCashierPaymentDetail.getFdStatus())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Reports "true" in the result map when any detail of the given document is in status "10",
	 * "11", "21" or "31", and "false" otherwise, including when it has no details.
	 */
	public Map<String, Object> checkCashierPaymentPass(Map<String, String> map) throws Exception {
		Map<String, Object> rtn = new HashMap<String, Object>();
		String[] status = { "10", "11","21","31" };
		List<String> fdStatus = Arrays.asList(status);		
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscCashierPaymentDetail.fdModelId=:fdModelId and fsscCashierPaymentDetail.fdModelName=:fdModelName ");
		hqlInfo.setParameter("fdModelId", map.get("fdModelId"));
		hqlInfo.setParameter("fdModelName", map.get("fdModelName"));
		List<FsscCashierPaymentDetail> detailList = findList(hqlInfo);
		boolean flag = false;
		for(FsscCashierPaymentDetail detail:detailList) {
			if(fdStatus.contains(detail.getFdStatus())) {
				flag = true;
			}
		}
		rtn.put("result", new StringBuilder().append(flag).toString());
		return rtn;
	}

	/**
	 * Passes the source document's current workflow step on behalf of its first handler, but only
	 * when the process's first node is the one named "虚拟节点" and has work items.
	 */
	public void updateAutoPassNode(String fdModelId, String fdModelName) throws Exception {
		// The document is loaded by its model class name, then turned into its form so the
		// workflow form can be edited and passed on.
		BaseModel model = (BaseModel) findByPrimaryKey(fdModelId, fdModelName, true);
		ISysLbpmMainForm tempForm = (ISysLbpmMainForm) convertModelToForm(null, model,
				new RequestContext());
		LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
		// The process record is looked up with the document's own id, so the two share one id.
		LbpmProcess lbpmProcess = (LbpmProcess) findByPrimaryKey(fdModelId, LbpmProcess.class, true);
		// 如果无节点直接返回
		if (ArrayUtil.isEmpty(lbpmProcess.getFdNodes())) {
			return;
		}
		// Only the first node of the process is checked, and its actual node name must match the
		// literal below.
		LbpmNode node = lbpmProcess.getFdNodes().get(0);
		List<LbpmWorkitem> items = node.getFdWorkitems();
		if (ArrayUtil.isEmpty(items)) {
			return;
		}
		String nodeName = node.getFdFactNodeName();
		if (!"虚拟节点".equals(nodeName)) {
			return;
		}
		if (ArrayUtil.isEmpty(items)) {
			return;
		}
		// Current handlers are expanded to persons, and the first person becomes the identity used
		// to pass the node.
		List tempPerson = FsscCommonProcessUtil.getProcessCurrentHandlers(lbpmProcess.getFdId());
		List persons = sysOrgCoreService.expandToPerson(tempPerson);
		if(!ArrayUtil.isEmpty(persons)) {
			SysOrgPerson person = (SysOrgPerson) persons.get(0);
			// The first work item of the node supplies the task id and activity type for the pass
			// request.
			StringBuilder paramBuilder = getStringBuilder(items.get(0).getFdId(), lbpmProcess.getFdId(), items.get(0).getFdActivityType(),sysWfBusinessForm.getFdModelId());
			sysWfBusinessForm.setFdParameterJson(paramBuilder.toString());
			// The workflow update runs while switched to that person's identity, with the business
			// form passed as the Runner parameter.
			backgroundAuthService.switchUserById(person.getFdId(), new Runner() {
				@Override
				public Object run(Object parameter) throws Exception {
					lbpmProcessService.updateByPanel((LbpmProcessForm) parameter);
					return null;
				}
			}, sysWfBusinessForm);		
		}
		
	}

	private StringBuilder getStringBuilder( String taskId, String ProcessId,
			String activeType,String fdId) {
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append("{\"taskId\":\"").append(taskId).append("\",\"processId\":\"")
				.append(ProcessId).append("\",\"activityType\":\"").append(activeType);
		paramBuilder.append("\",\"operationType\":\"handler_pass\",")
				.append(new StringBuilder().append("\"param\":{\"operationName\":\"")
						.append(ResourceUtil.getString("pass.message", "fssc-cashier")).append("\",").toString())
				.append(new StringBuilder().append("\"auditNote\":\"")
						.append(ResourceUtil.getString("pass.message", "fssc-cashier")).append("\",").toString());
		paramBuilder.append("\"notifyType\":\"todo\",").append("\"notifyOnFinish\":true}}");
		return paramBuilder;
	}

	@Override
	public void deltePaymentTodo(FsscCashierPaymentDetail fsscCashierPaymentDetail) throws Exception {
		List<SysOrgPerson> targets = new ArrayList<SysOrgPerson>();
		SysOrgPerson person=fsscCashierPaymentDetail.getFdPaymentPerson();
		// targets always holds exactly one entry (the payment person, even if null), so the
		// removePersons branch is the one taken.
		targets.add(person);
		ISysNotifyModel baseModel = (ISysNotifyModel) findByPrimaryKey(
				fsscCashierPaymentDetail.getFdModelId(),
				fsscCashierPaymentDetail.getFdModelName(),
				true);
		if (!ArrayUtil.isEmpty(targets)) {
			getSysNotifyMainCoreService().getTodoProvider().removePersons(baseModel, "paymentfalie", targets);
		} else {
			getSysNotifyMainCoreService().getTodoProvider().remove(baseModel, "paymentfalie");
		}
		
	}
	
	@Override
	public Map<String, String> getCashierDetailPage(Page page) throws Exception {
		Map<String, String> resultMap = new HashMap<String, String>();
		List<FsscCashierPaymentDetail> detailList = page.getList();
		if(ArrayUtil.isEmpty(detailList)) {
			return resultMap;
		}
		List<String> idList = new ArrayList<String>();
		// Model ids are gathered as they appear, so several details of one document add the same
		// id more than once.
		for(FsscCashierPaymentDetail paymentDetail:detailList) {
			idList.add(paymentDetail.getFdModelId());
		}
		StringBuilder hql = new StringBuilder();
		hql.append(" select lbpmProcess.fdModelId, lbpmProcess.fdModelName ");
		hql.append(" from com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess lbpmProcess where ").append(HQLUtil.buildLogicIN("lbpmProcess.fdModelId", idList));
		List<Object[]> list = getBaseDao().getHibernateSession().createQuery(hql.toString()).list();
		for(Object[] obj : list) {
			// Each matching process points to its document by model id and class name; the loaded
			// document must implement IDocStatusModel for the cast.
			IBaseModel model = getBaseDao().findByPrimaryKey(String.valueOf(obj[0]), String.valueOf(obj[1]), true);
			resultMap.put(String.valueOf(obj[0]), ((IDocStatusModel)model).getDocStatus());
		}
		return resultMap;
	}

}
