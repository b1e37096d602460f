/*
 * Serves the web requests for asset cards: listing, searching, viewing, deleting, batch editing
 * and printing, exporting to Excel and importing from Excel. Search, list and export requests
 * share one chain of HQL filters. changeSearchPageHQLInfo calls changeFindPageHQLInfo, which adds
 * template, status and reader-permission conditions. It then calls changeKmAssetCardSearchHQLInfo,
 * which adds one condition per filled search field and writes each value back onto the request for
 * the form. The card service and category service are looked up lazily and kept in fields; the
 * other services are fetched on each use. An Excel import is started by importExcel on a separate
 * thread, and the page then polls getProgressData for its progress.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.asset.forms.KmAssetCardForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChange;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivert;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGet;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRent;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepair;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturn;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyChangeService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDealService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyDivertService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyGetService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyRentService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyRepairService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyReturnService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardLifeService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.km.asset.util.AssetTaskUtil;
import com.selnotix.kmss.km.asset.util.FormatUtil;
import com.selnotix.kmss.km.asset.util.KmAssetCardUtil;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.config.design.SysCfgSearch;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.doc.actions.SysDocBaseInfoAction;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.search.SearchHQLUtil;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.sys.search.web.SearchCondition;
import com.selnotix.kmss.sys.search.web.SearchOrderBy;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;
import com.selnotix.kmss.web.upload.FormFile;
import com.sunbor.web.tag.Page;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.CollectionUtils;

public class KmAssetCardAction extends SysDocBaseInfoAction {
	private Log logger = LogFactory.getLog(this.getClass());
	/**
	 * Filled on the first call to getServiceImp and reused after that; subclasses should read it
	 * through that method, since it is null until then.
	 */
	protected IKmAssetCardService kmAssetCardService;
	/**
	 * Holds the bean named "kmAssetCategoryService", used through the generic simple-category
	 * interface; it is set on the first call to getSysSimpleCategoryService.
	 */
	protected ISysSimpleCategoryService kmAssetCategoryService;

	/**
	 * Looks up the category service bean on the first call only and returns the cached instance
	 * afterwards.
	 */
	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		if (kmAssetCategoryService == null) {
			kmAssetCategoryService = (ISysSimpleCategoryService) getBean("kmAssetCategoryService");
		}
		return kmAssetCategoryService;
	}

	@Override
	protected IKmAssetCardService getServiceImp(HttpServletRequest request) {
		if (kmAssetCardService == null) {
			kmAssetCardService = (IKmAssetCardService) getBean(
					"kmAssetCardService");
		}
		return kmAssetCardService;
	}
	/**
	 * Unlike the card and category services, this one is not cached and is fetched from the bean
	 * container on every call.
	 */
	protected IKmAssetCardLifeService getKmAssetCardLifeService() {
		return (IKmAssetCardLifeService) getBean(
				"kmAssetCardLifeService");
	}
	/**
	 * Used only by the import thread, which runs the import as the user who uploaded the file.
	 */
	private IBackgroundAuthService backgroundAuthService;

	private IBackgroundAuthService getBackgroundAuthService() {
		if (backgroundAuthService == null) {
			backgroundAuthService = (IBackgroundAuthService) getBean("backgroundAuthService");
		}
		return backgroundAuthService;
	}

	/**
	 * Names the card property that points to its asset category.
	 */
	protected String getParentProperty() {
		return "fdAssetCategory";
	}

	/**
	 * Prepares a blank card form. The base setup and the service's form settings are applied
	 * first; then the card gets a fresh id and its category's full path.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		super.createNewForm(mapping, form, request, response);
		getServiceImp(request).initFormSetting((IExtendForm) form,
				new RequestContext(request));
		KmAssetCardForm cardForm = ((KmAssetCardForm) form);
		// The id is generated here, so the new card's form carries its key before it is ever
		// saved.
		cardForm.setFdId(IDGenerator.generateID());		
		// If the request already chose a category, this turns its plain name into the full
		// "Parent/Child/Name" path.
		cardForm.setFdAssetCategoryName(getTemplatePath(cardForm));
		
		//流程代办任务
		String fdTaskId=request.getParameter("fdTaskId");
		// When the card is created from a workflow task, the task's id and name are copied from
		// the map returned by AssetTaskUtil under the keys "id" and "name".
		if(StringUtil.isNotNull(fdTaskId)){
			Map<String,String> rtnMap=AssetTaskUtil.obtainTaskObj(fdTaskId);
			cardForm.setFdTaskId(rtnMap.get("id"));
			cardForm.setFdTaskName(rtnMap.get("name"));
		}
		
		
		return cardForm;
	}

	/**
	 * 获取增加资产卡片模板的路径（不含资产卡片名字）
	 * @param cardForm
	 * @return
	 */
	protected String getTemplatePath(KmAssetCardForm cardForm){
		// Starts from the name already on the form and prepends each ancestor's name. For category
		// "Laptops" under "IT" under "Equipment", the result is "Equipment/IT/Laptops".
		String templatePath = cardForm.getFdAssetCategoryName();
		// Without a category id, the form's current name is returned unchanged.
		if(cardForm != null && cardForm.getFdAssetCategoryId() != null){
			KmAssetCategory category = null;
			try{
				// A failed lookup is only printed; category stays null and the unprefixed name is
				// returned.
				category = (KmAssetCategory)getSysSimpleCategoryService().findByPrimaryKey(cardForm.getFdAssetCategoryId());
			}catch (Exception e){
				e.printStackTrace();
			}
			if(category != null){
				KmAssetCategory parentCategory = (KmAssetCategory)category.getFdParent();
				if(parentCategory != null){
					// Walks up the parent chain until the root, whose getFdParent is null. Each
					// step puts one more level in front.
					do{
						templatePath = parentCategory.getFdName() + "/" + templatePath;
						parentCategory = (KmAssetCategory)parentCategory.getFdParent();
					}while(parentCategory != null);
				}
			}
		}
		return templatePath;
	}
	
	/**
	 * 获取增加资产卡片模板的路径（不含资产卡片名字）
	 * @param strFdHierarchyId
	 * @return
	 */
	protected String getTemplatePath(String strFdHierarchyId){
		// The hierarchy id lists category ids separated by "x". For example, "x1x2x" splits into
		// "", "1" and "2" (Java drops trailing empty pieces), and the leading empty piece is
		// skipped below.
		String[] fdHierarchyIds = strFdHierarchyId.split("x");
		// Each category name found is appended followed by "/"; the final slash is cut off before
		// returning.
		StringBuffer categoryNames = new StringBuffer("");		
		KmAssetCategory category = null;
		for(int i = 0; i < fdHierarchyIds.length; i++){
			String fdHierarchyId = fdHierarchyIds[i];
			if(StringUtil.isNotNull(fdHierarchyId)){
				try{
					category = (KmAssetCategory)getSysSimpleCategoryService().findByPrimaryKey(fdHierarchyId);
				}catch	(Exception e){
					log.error(e);
					e.printStackTrace();
					// Resetting to null matters because category is declared outside the loop.
					// Without it, a failed lookup would append the previous segment's name a
					// second time.
					category = null;
				}
				// Segments whose category cannot be found are left out, so the path only holds the
				// levels that still exist.
				if(category != null){
					categoryNames.append(category.getFdName()).append("/");
				}
			}
		}
		// Example: names "Equipment" and "IT" build "Equipment/IT/", which is returned as
		// "Equipment/IT". An empty buffer is returned as an empty string.
		if(categoryNames.toString().length()>1)
		  return categoryNames.toString().substring(0, categoryNames.length() - 1);
		else
		  return categoryNames.toString();	  
	}
	
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// After the base class loads the stored card, the category name is replaced by its full
		// path, so edit and view pages show the whole hierarchy.
		super.loadActionForm(mapping, form, request, response);
		//获取资产卡片模板的路径名字
		KmAssetCardForm cardForm = ((KmAssetCardForm) form);
		cardForm.setFdAssetCategoryName(getTemplatePath(cardForm));	
	}
	/**
	 * 资产卡片变更记录（以JSON输出）
	 */
	public ActionForward getCardLife(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Written in a JSON response for the card given by the cardId parameter. Each element
		// holds the operator's id, name and head-image URL, the application's id, name and number,
		// the operation type label, the parsed content and the date. The method returns null
		// because it writes the response body itself.
		TimeCounter.logCurrentTime("Action-getCardLife", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("cardId");
			ArrayList<KmAssetCardLife> cardlife = getKmAssetCardLifeService().getCardLife(fdId);
			JSONArray jsonArray = new JSONArray();
			// Each life record is logged as a find operation if logging is allowed for
			// Action_FindAll on the card model.
			for (KmAssetCardLife history : cardlife) {
				// 日志记录
				if (UserOperHelper.allowLogOper("Action_FindAll",
						getServiceImp(request).getModelName())) {
						UserOperContentHelper.putFind(history.getFdId(),history.getFdOperContent(),null);
				}
				JSONObject object = new JSONObject();
				// Operator fields are added only when the record has an applicant person;
				// otherwise the JSON object has no optPerson keys.
				if(history.getFdApplyPerson()!=null){
					object.put("optPersonId", history.getFdApplyPerson().getFdId());
					object.put("optPersonName", history.getFdApplyPerson().getFdName());
					// 取得头像路径
					String path = PersonInfoServiceGetter
							.getPersonHeadimageUrl(history.getFdApplyPerson().getFdId(),
									null);
					object.put("optPersonHeadUrl", path);
				}
				object.put("fdApplyModelid",history.getFdApplyModelid());	
				
				// When no application number was stored, the application id is looked up in all
				// seven application services in turn: repair, change, divert, rent, get, return
				// and deal. Any match sets the number on the record, so if several match, the last
				// one in this order wins.
				if(StringUtil.isNull(history.getFdApplyModelNo())){
				// 未记录申请单编号时，从各类申请单中查找
					IKmAssetApplyRepairService kmAssetApplyRepairService = (IKmAssetApplyRepairService) SpringBeanUtil
							.getBean("kmAssetApplyRepairService");
					KmAssetApplyRepair kmAssetApplyRepair=(KmAssetApplyRepair) kmAssetApplyRepairService.findByPrimaryKey(
							history.getFdApplyModelid(), KmAssetApplyRepair.class, true);
					if(kmAssetApplyRepair!=null){
						history.setFdApplyModelNo(kmAssetApplyRepair.getFdNo());
					}
					IKmAssetApplyChangeService kmAssetApplyChangeService = (IKmAssetApplyChangeService) SpringBeanUtil
							.getBean("kmAssetApplyChangeService");
					KmAssetApplyChange kmAssetApplyChange=(KmAssetApplyChange) kmAssetApplyChangeService.findByPrimaryKey(
							history.getFdApplyModelid(), KmAssetApplyChange.class, true);
					if(kmAssetApplyChange!=null){
						history.setFdApplyModelNo(kmAssetApplyChange.getFdNo());
					}
					
					IKmAssetApplyDivertService kmAssetApplyDivertService = (IKmAssetApplyDivertService) SpringBeanUtil
							.getBean("kmAssetApplyDivertService");
					KmAssetApplyDivert kmAssetApplyDivert=(KmAssetApplyDivert) kmAssetApplyDivertService.findByPrimaryKey(
							history.getFdApplyModelid(), KmAssetApplyDivert.class, true);
					if(kmAssetApplyDivert!=null){
						history.setFdApplyModelNo(kmAssetApplyDivert.getFdNo());
					}
					
					IKmAssetApplyRentService kmAssetApplyRentService = (IKmAssetApplyRentService) SpringBeanUtil
							.getBean("kmAssetApplyRentService");
					KmAssetApplyRent kmAssetApplyRent=(KmAssetApplyRent) kmAssetApplyRentService.findByPrimaryKey(
							history.getFdApplyModelid(), KmAssetApplyRent.class, true);
					if(kmAssetApplyRent!=null){
						history.setFdApplyModelNo(kmAssetApplyRent.getFdNo());
					}
					
					IKmAssetApplyGetService kmAssetApplyGetService = (IKmAssetApplyGetService) SpringBeanUtil
							.getBean("kmAssetApplyGetService");
					KmAssetApplyGet kmAssetApplyGet=(KmAssetApplyGet) kmAssetApplyGetService.findByPrimaryKey(
							history.getFdApplyModelid(), KmAssetApplyGet.class, true);
					if(kmAssetApplyGet!=null){
						history.setFdApplyModelNo(kmAssetApplyGet.getFdNo());
					}
					IKmAssetApplyReturnService kmAssetApplyReturnService = (IKmAssetApplyReturnService) SpringBeanUtil
							.getBean("kmAssetApplyReturnService");
					KmAssetApplyReturn kmAssetApplyReturn=(KmAssetApplyReturn) kmAssetApplyReturnService.findByPrimaryKey(
							history.getFdApplyModelid(), KmAssetApplyReturn.class, true);
					if(kmAssetApplyReturn!=null){
						history.setFdApplyModelNo(kmAssetApplyReturn.getFdNo());
					}
					IKmAssetApplyDealService kmAssetApplyDealService = (IKmAssetApplyDealService) SpringBeanUtil
							.getBean("kmAssetApplyDealService");
					KmAssetApplyDeal kmAssetApplyDeal=(KmAssetApplyDeal) kmAssetApplyDealService.findByPrimaryKey(
							history.getFdApplyModelid(), KmAssetApplyDeal.class, true);
					if(kmAssetApplyDeal!=null){
						history.setFdApplyModelNo(kmAssetApplyDeal.getFdNo());
					}
				}
				object.put("fdApplyModelname", history.getFdApplyModelname());
				object.put("fdApplyModelNo", history.getFdApplyModelNo());
				//变更类型
				object.put("fdOperType",KmAssetCardUtil.getOperType(history.getFdOperType()));
				
				// fdOperContent 以分号分隔各项，每项形如 名称：值，取冒号后的值
				String fdOperContent = history.getFdOperContent();
				// Both ASCII and full-width separators are accepted, with any surrounding
				// whitespace. For example, "Name：Laptop; Code:A01" becomes the items "Name：Laptop"
				// and "Code:A01". Null content gives no items.
				String[] operContents = fdOperContent == null ? new String[0]
						: fdOperContent.split("\\s*[;；]\\s*");
				List<String> operContentList = new ArrayList<String>();
				for (String operContent : operContents) {
					// Keeps only the text between the first and second colon of an item; an item
					// with no colon adds an empty string. So "Code:A01" adds "A01", and "Remark"
					// adds "".
					String[] strs = operContent.split("\\s*[:：]\\s*");
					operContentList.add(strs.length > 1 ? strs[1] : "");
				}
				// The list of values is formatted together with the operation type, so the order
				// of items in fdOperContent must match what KmAssetCardUtil.getOperContent expects
				// for that type.
				object.put("fdOperContent",KmAssetCardUtil.getOperContent(
						history.getFdOperType(), operContentList));
				
				object.put("date", DateUtil.convertDateToString(
						history.getFdApplyDate(), DateUtil.PATTERN_DATETIME));

				jsonArray.add(object);

			}
			// The encoding is set before getWriter is called; the servlet API ignores a character
			// encoding set after the writer has been obtained.
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(jsonArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getCardLife", true, this.getClass());
		return null;
		
	}
	/**
	 * 资产卡片变更记录(移动端查看列表)
	 */
	public ActionForward getCardLife4pda(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Serves the mobile list of a card's life records, one page at a time. The page is stored
		// as the "queryPage" request attribute and the "listCardlife" view is shown.
		TimeCounter.logCurrentTime("Action-getCardLife", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			if (ordertype != null && ordertype.equalsIgnoreCase("down"))
				isReserve = true;

			// Page number defaults to 0 and row size to the system-wide configured value when the
			// parameters are missing or empty.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();

			// A non-numeric pageno or rowsize makes parseInt throw; the exception is caught below
			// and leads to the failure page.
			if (s_pageno != null && s_pageno.length() > 0)
				pageno = Integer.parseInt(s_pageno);
			if (s_rowsize != null && s_rowsize.length() > 0)
				rowsize = Integer.parseInt(s_rowsize);
			if (isReserve)
				orderby += " desc";

			// HQL查询信息
			String fdId = request.getParameter("cardId");
			HQLInfo hqlInfo = new HQLInfo();
			// Limits the query to records whose card reference has the requested cardId.
			hqlInfo.setWhereBlock("fdAssetCardFdid.fdId = :cardFdid ");
			hqlInfo.setParameter("cardFdid", fdId);
			// 排序
			hqlInfo.setOrderBy("fdId desc");
		
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			Page page = getKmAssetCardLifeService().findPage(hqlInfo);

			// 日志记录
			UserOperHelper.logFindAll(page.getList(),
					getServiceImp(request).getModelName());
			request.setAttribute("queryPage", page);
		
		} catch (Exception e) {
			messages.addError(e);
		}
		// Timing is closed under the "Action-list" label, while it was opened as
		// "Action-getCardLife".
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("listCardlife", mapping, form, request, response);
		
	}
	
	/*
	 * 列表导出
	 */
	public ActionForward exportResult(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Exports the rows of the current search to an Excel file. The query is built the same way
		// as for the search page; then the rows are picked from checked ids, from a numbered
		// range, or from all matches. Duplicates are removed and the workbook is written straight
		// to the response.
		KmssMessages messages=new KmssMessages();
		try{
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			if (ordertype != null && ordertype.equalsIgnoreCase("down"))
				isReserve = true;
			// An orderby value not accepted by HQLUtil.isPropertyList is dropped. " desc" is
			// appended only when ordertype is "down" and an orderby is left.
			if (orderby != null && !HQLUtil.isPropertyList(orderby))
				orderby = null;
			if (isReserve && orderby != null)
				orderby += " desc";

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			// Rows are checked against reader rights unless a saved search turns that off further
			// down.
			hqlInfo.setAuthCheckType("SYS_READER");
			// Adds the card-specific filters from the request, the same ones the search page uses.
			changeSearchPageHQLInfo(request, hqlInfo);
			IBaseService baseService = getServiceImp(request);
			String modelName = baseService.getModelName();
			SysCfgSearch cfgSearch = SysConfigs.getInstance().getSearch(
					modelName);
			// A model with no search configuration cannot be exported; the exception goes to the
			// failure page.
			if (cfgSearch == null) {
				throw new UnexpectedRequestException();
			}
			SysSearchMain searchModel = getSearchModel(request);
			// 指定搜索条件
			SearchHQLUtil.buildHQLInfo(baseService,
					new RequestContext(request), hqlInfo,
					getSearchCondition(request, cfgSearch, searchModel));
			SearchHQLUtil.buildHQLOrderBy(baseService,
					new RequestContext(request), hqlInfo,
					getSearchOrderBy(request, cfgSearch, searchModel));
			// 「导出数据量」
			request.getParameter("fdNum");
			String s_rowsizeStart = request.getParameter("fdNumStart");
			String s_rowsizeEnd = request.getParameter("fdNumEnd");
			// 「勾选」导出
			String s_checkIdValues = request.getParameter("checkIdValues");
			String[] arrIds = null;
			if (StringUtil.isNotNull(s_checkIdValues)) {
				// Checked ids arrive separated by ";" or "|". If any are present, they take
				// precedence over the range and full-export modes.
				arrIds = s_checkIdValues.split("[;\\|]");// checkbox为id=values模式
			}
			// 如果配置了该搜索不涉及权限，则查询该表时不需要加权限过滤
			if (searchModel != null
					&& BooleanUtils.isFalse(searchModel.getFdAuthEnabled())) {
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
						SysAuthConstant.AuthCheck.SYS_NONE);
			}

			// 要导出的数据
			List exportList = new ArrayList();
			if (arrIds != null && arrIds.length > 0) {
				exportList = baseService.findByPrimaryKeys(arrIds);
				// 分段导出 
			} else if (StringUtil.isNotNull(s_rowsizeStart)
					&& StringUtil.isNotNull(s_rowsizeEnd)) {
				// The range is 1-based and inclusive. For example, fdNumStart=11 and fdNumEnd=30
				// give a 0-based start of 10 and an end of 30, which selects rows 11 to 30 (20
				// rows). The check fails only when the 0-based start is greater than the end.
				int rowsizeStart = Integer.parseInt(s_rowsizeStart) - 1;
				int rowsizeEnd = Integer.parseInt(s_rowsizeEnd);
				if (rowsizeEnd < rowsizeStart) {
					throw new Exception("导出数据的“开始数”不能大于“终止数”！");
				}
				// All matching rows are loaded in pages of 100 and the range is cut out in memory
				// afterwards.
				int pageNo = 1;
				hqlInfo.setRowSize(100);
				hqlInfo.setPageNo(pageNo);
				Page page = baseService.findPage(hqlInfo);
				exportList.addAll(page.getList());
				while (page.isHasNextPage()) {
					pageNo++;
					hqlInfo.setPageNo(pageNo);
					page = baseService.findPage(hqlInfo);
					// Stops as soon as a page comes back empty, even if the page still reports a
					// next page.
					if (CollectionUtils.isEmpty(page.getList()))
						break;
					exportList.addAll(page.getList());
				}
				// 截取从startRowSize开始，到endRowSize位置的元素
				int rowsizeEndAvail = Math.min(rowsizeEnd, exportList.size());
				exportList = exportList.subList(
						Math.min(Math.max(rowsizeStart, 0), rowsizeEndAvail),
						rowsizeEndAvail);
			} else {
				int pageNo = 1;
				hqlInfo.setRowSize(100);
				hqlInfo.setPageNo(pageNo);
				Page page = baseService.findPage(hqlInfo);
				exportList.addAll(page.getList());
				while (page.isHasNextPage()) {
					pageNo++;
					hqlInfo.setPageNo(pageNo);
					page = baseService.findPage(hqlInfo);
					if (CollectionUtils.isEmpty(page.getList()))
						break;
					exportList.addAll(page.getList());
				}
			}

			// 去重
			List result = new ArrayList();
			Set<String> set = new HashSet<String>();
			for (int i = 0; i < exportList.size(); i++) {
				IBaseModel baseModel = (IBaseModel) exportList.get(i);
				String fdId = baseModel.getFdId();
				if (!set.contains(fdId)) {
					set.add(fdId);
					result.add(baseModel);
				}
			}
			ExcelOutput imp=new ExcelOutputImp();
			
			// Sets the model for the operation log and records every exported row as a find.
			UserOperHelper.setModelNameAndModelDesc(modelName);	
			UserOperContentHelper.putFinds(result);
			// 兼容Edge浏览器的下载
			String userAgent = request.getHeader("User-Agent");
			// Requests from Edge use the output overload that also receives the request. All
			// others use the response-only overload.
			if (userAgent != null && userAgent.contains("Edge")) {
				((ExcelOutputImp) imp).output(getExportWorkBook(form, request, result), request, response);
				return null;
			} else {
				imp.output(getExportWorkBook(form, request, result),response);
				return null;
			}
		}catch(Exception e){
			// Any failure, including an invalid range or an empty export column list, ends on the
			// failure page with the message.
			messages.addError(e);
			TimeCounter.logCurrentTime("Action-search", false, this.getClass());
			if (messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages)
						.addButton(0).save(request);
				return getActionForward("failure", mapping, form, request,response);
			}
			return getActionForward("searchResult", mapping, form, request,
					response);
		}
		
	}
	//快速查询，查找域变更搜索
	protected void changeSearchPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Applies the list-page filters first. Their where block is then combined with the
		// conditions built here, under a leading " 1=1 " so each later part can start with " and
		// ".
		changeFindPageHQLInfo(request, hqlInfo);
		StringBuilder hql = new StringBuilder(" 1=1 ");
		CriteriaValue cv = new CriteriaValue(request);
		String mycard=cv.poll("mycard");
		if (StringUtil.isNotNull(mycard)) {
			mycard=mycard.trim().toLowerCase();
			// The value "responsible" (case-insensitive, trimmed) limits the cards to those whose
			// responsible person is the current user; other values add nothing.
			if ("responsible".equals(mycard)) {// 责任人
				hql.append(" and kmAssetCard.fdResponsiblePerson.fdId=:fdResponsiblePerson");
				hqlInfo.setParameter("fdResponsiblePerson",UserUtil.getUser().getFdId());
			}
		}
		String fdAssetCategory=cv.poll("fdAssetCategory");
		if (StringUtil.isNotNull(fdAssetCategory)) {
			KmAssetCategory category = (KmAssetCategory) getSysSimpleCategoryService().findByPrimaryKey(fdAssetCategory,null,true);
			// Matches by hierarchy id prefix, so subcategories are included. A category with
			// hierarchy "x1x" also matches cards in "x1x5x".
			hql.append(" and kmAssetCard.fdAssetCategory.fdHierarchyId like :category");
			hqlInfo.setParameter("category",category.getFdHierarchyId()+"%");
		}
		// Turns the remaining request criteria into conditions on KmAssetCard. They land in
		// hqlInfo's where block, which is read right after.
		CriteriaUtil.buildHql(cv, hqlInfo, KmAssetCard.class);
		if(StringUtil.isNotNull(hqlInfo.getWhereBlock())){
			hql.append(" and ").append(hqlInfo.getWhereBlock());
		}
		// The final block looks like " 1=1  and <responsible> and <category> and <existing and
		// criteria conditions>".
		hqlInfo.setWhereBlock(hql.toString());
	}

	/**
	 * Builds an IN condition on the alias "use" with the current user's permission org ids. The
	 * alias exists only through the join set in changeFindPageHQLInfo, so this condition is valid
	 * only with that join.
	 */
	private String getFindPageAuthUsesWhereBlock() throws Exception {
		List authOrgIds = new ArrayList();
		authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
		return HQLUtil.buildLogicIN("use.fdId", authOrgIds);
	}
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Adds the card list filters on top of the base class's where block: template, status,
		// unlocked-only for dialogs, and reader permissions for non-admins. It then hands off to
		// changeKmAssetCardSearchHQLInfo.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String fdTemplateId = request.getParameter("fdTemplateId");
		String isDialog = request.getParameter("isDialog");
		String status = request.getParameter("status");
		String whereBlock = (StringUtil.isNotNull(hqlInfo.getWhereBlock()) ? hqlInfo
				.getWhereBlock() : null);
		String tmpWhere = null;
		if (StringUtil.isNotNull(fdTemplateId)) {
			tmpWhere = " kmAssetCard.fdAssetCategory.fdId=:fdTemplateId";
			hqlInfo.setParameter("fdTemplateId", fdTemplateId);
			whereBlock = StringUtil.linkString(whereBlock, "and", tmpWhere);
		}

		// The literal string "undefined" is treated like a missing status. The status is also
		// stored on the request for the page.
		if (StringUtil.isNotNull(status) && !"undefined".equals(status)) {
			request.setAttribute("status", status);
			// A comma-separated status gets one numbered parameter per value. For example, "1,2"
			// gives "kmAssetCard.fdAssetStatus in (:status0,:status1)" with status0="1" and
			// status1="2".
			if (status.indexOf(",") > -1) {
				String[] st = status.split(",");
				StringBuilder sQ = new StringBuilder("(");
				for (int i = 0; i < st.length; i++) {
					String s = st[i];
					sQ.append(":status").append(i);
					hqlInfo.setParameter("status" + i, s);
					if (i != (st.length - 1)) {
						sQ.append(",");
					}
				}
				sQ.append(")");
				whereBlock = StringUtil.linkString(whereBlock, "and",
						" kmAssetCard.fdAssetStatus in "+sQ.toString());
			} else {
				whereBlock = StringUtil.linkString(whereBlock, "and",
						" kmAssetCard.fdAssetStatus=:status ");
				hqlInfo.setParameter("status", status);
			}
			// The unlocked filter applies only when a status was given and isDialog is "0", which
			// is the selection dialog. A card whose fdIsLocked is null counts as unlocked.
			if ("0".equals(isDialog)) {
				tmpWhere = " ( kmAssetCard.fdIsLocked =:fdIsLocked or kmAssetCard.fdIsLocked is null) ";
				hqlInfo.setParameter("fdIsLocked", Boolean.valueOf(false));
				whereBlock = StringUtil.linkString(whereBlock, "and", tmpWhere);
			}
		}
		 //增加权限过滤
		if(!UserUtil.getKMSSUser().isAdmin()){
			
			String joinBlock = " left join kmAssetCard.fdAssetCategory.authAllReaders use";
			hqlInfo.setJoinBlock(joinBlock);
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							"(kmAssetCard.fdAssetCategory.authReaderFlag = :authReaderFlag or "
									+ getFindPageAuthUsesWhereBlock() + ")");
			hqlInfo.setParameter("authReaderFlag", Boolean.TRUE);	
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Runs last, so the search-form conditions are appended after the template, status and
		// permission conditions.
		changeKmAssetCardSearchHQLInfo(request, hqlInfo);
	}

	protected void changeKmAssetCardSearchHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Each search field below adds an AND condition with a bound parameter when it is filled.
		// It also writes the value back as a request attribute, so the search form can show it
		// again.
		String datastatus = request.getParameter("datastatus");
		request.setAttribute("datastatus", datastatus);
		String s_path = request.getParameter("s_path");
		request.setAttribute("s_path", s_path);
		String whereBlock = hqlInfo.getWhereBlock();
		String fdAssetCategoryId = request.getParameter("fdAssetCategoryId");
		if (StringUtil.isNotNull(fdAssetCategoryId)) {
			request.setAttribute("fdAssetCategoryId", fdAssetCategoryId);
			request.setAttribute("fdAssetCategoryName",request.getParameter("fdAssetCategoryName"));
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetCard.fdAssetCategory.fdId = :fdAssetCategoryId ");
			hqlInfo.setParameter("fdAssetCategoryId", fdAssetCategoryId);
		}
		String fdName = request.getParameter("fdName");
		if (StringUtil.isNotNull(fdName)) {
			request.setAttribute("fdName", fdName);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetCard.fdName like :fdName ");
			// Name and code use a contains match: "%" + value + "%".
			hqlInfo.setParameter("fdName", "%"+fdName+"%");
		}
		String fdResponsiblePersonId = request.getParameter("fdResponsiblePersonId");
		if (StringUtil.isNotNull(fdResponsiblePersonId)) {
			request.setAttribute("fdResponsiblePersonId", fdResponsiblePersonId);
			request.setAttribute("fdResponsiblePersonName",request.getParameter("fdResponsiblePersonName"));
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetCard.fdResponsiblePerson.fdId = :fdResponsiblePersonId ");
			hqlInfo.setParameter("fdResponsiblePersonId", fdResponsiblePersonId);
		}
		String docDeptId = request.getParameter("docDeptId");
		if (StringUtil.isNotNull(docDeptId)) {
			request.setAttribute("docDeptId", docDeptId);
			request.setAttribute("docDeptName",request.getParameter("docDeptName"));
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetCard.docDept.fdId = :docDeptId ");
			hqlInfo.setParameter("docDeptId", docDeptId);
		}
		String fdAssetStatus = request.getParameter("fdAssetStatus");
		if (StringUtil.isNotNull(fdAssetStatus)) {
			request.setAttribute("fdAssetStatus", fdAssetStatus);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetCard.fdAssetStatus = :fdAssetStatus ");
			hqlInfo.setParameter("fdAssetStatus", fdAssetStatus);
		}
		String fdAssetAddressId = request.getParameter("fdAssetAddressId");
		if (StringUtil.isNotNull(fdAssetAddressId)) {
			request.setAttribute("fdAssetAddressId", fdAssetAddressId);
			request.setAttribute("fdAssetAddressName",request.getParameter("fdAssetAddressName"));
			// Several addresses are separated by ";" and combined with OR inside one pair of
			// brackets. "a;b;c" gives "( ...fdId = :fdAssetAddressId0 or ...fdId =
			// :fdAssetAddressId1 or ...fdId = :fdAssetAddressId2 )", with the bracket opened at
			// index 0 and closed at the last index.
			String[] fdAddressArr=fdAssetAddressId.split(";");
			//有多个地址时用 or 连接各地址条件,如  fdAssetAddressId =xxxx or fdAssetAddressId =yyyyy
			if(fdAddressArr.length!=1){
				for(int i=0;i<fdAddressArr.length;i++){
					if(i==0){
						whereBlock = StringUtil.linkString(whereBlock, " and ",
								" ( kmAssetCard.fdAssetAddress.fdId = :fdAssetAddressId"+i);
					}else if(i==(fdAddressArr.length-1)){
						whereBlock = StringUtil.linkString(whereBlock, " or ",
								" kmAssetCard.fdAssetAddress.fdId = :fdAssetAddressId"+i+" )");
					}else{
						whereBlock = StringUtil.linkString(whereBlock, " or ",
								"kmAssetCard.fdAssetAddress.fdId = :fdAssetAddressId"+i);
					}
					hqlInfo.setParameter("fdAssetAddressId"+i, fdAddressArr[i]);
				}
		        // 只有一个地址的情况走到这个判断
			}else {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						" kmAssetCard.fdAssetAddress.fdId = :fdAssetAddressId ");
				hqlInfo.setParameter("fdAssetAddressId", fdAssetAddressId);
			}
		}

		// Parses with the JVM's default locale, so grouping marks are accepted. In an English
		// locale "1,234.5" becomes 1234.5. Parsing reads only the leading number, so "12abc" gives
		// 12.
		DecimalFormat decimal = new DecimalFormat();

		double d_value = 0;
		String fdFirstValueStart = request.getParameter("fdFirstValueStart");
		if (StringUtil.isNotNull(fdFirstValueStart)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetCard.fdFirstValue >= :fdFirstValueStart ");
			try {
				d_value = decimal.parse(fdFirstValueStart).doubleValue();
			} catch (Exception e1) {
				e1.printStackTrace();
				// Input that cannot be parsed is logged and the bound falls back to 0; the
				// condition is still added.
				d_value = 0;
				log.error(e1);
			}
			hqlInfo.setParameter("fdFirstValueStart", new Double(d_value));
			// The bound is echoed back formatted by FormatUtil, not as the user typed it.
			request.setAttribute("fdFirstValueStart", FormatUtil.formatNumber(d_value));
		}

		String fdFirstValueEnd = request.getParameter("fdFirstValueEnd");
		if (StringUtil.isNotNull(fdFirstValueEnd)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetCard.fdFirstValue <= :fdFirstValueEnd ");
			try {
				d_value = decimal.parse(fdFirstValueEnd).doubleValue();
			} catch (Exception e1) {
				e1.printStackTrace();
				d_value = 0;
				log.error(e1);
			}
			hqlInfo.setParameter("fdFirstValueEnd", new Double(d_value));
			request.setAttribute("fdFirstValueEnd", FormatUtil.formatNumber(d_value));
		}
		
		String fdCode= request.getParameter("fdCode");
		if (StringUtil.isNotNull(fdCode)) {
			request.setAttribute("fdCode", fdCode);
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmAssetCard.fdCode like :fdCode ");
			// The code is trimmed before the contains match, unlike the name.
			hqlInfo.setParameter("fdCode", "%"+fdCode.trim()+"%");
		}

		hqlInfo.setWhereBlock(whereBlock);
	}

	/*
	 * 查找资产卡信息列表
	 */
	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// The base list runs first and fills the page data. The checks below only choose a
		// different view for the same data.
		ActionForward list = super.list(mapping, form, request, response);
		// 判断是否是手机mobile
		if ("1".equals(request.getParameter("_mobile"))) {
			return getActionForward("list.4m", mapping, form, request, response);
		}
		// isDialog=0 selects the card picker dialog, and the isParentCard flag is passed on to it
		// when it is "true".
		if ("0".equals(request.getParameter("isDialog"))) {
			request.setAttribute("isDialog",request.getParameter("isDialog"));
			if ("true".equals(request.getParameter("isParentCard"))) {
				request.setAttribute("isParentCard",request.getParameter("isParentCard"));
			}
			return getActionForward("listdialog", mapping, form, request,response);
		}
		return list;
	}

	public ActionForward listChildren(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Category attributes are set before the base call, so the view they feed already has them
		// when it renders.
		String categoryId = request.getParameter("categoryId");
		if (StringUtil.isNotNull(categoryId)) {
			request.setAttribute("fdAssetCategoryId", categoryId);
			request.setAttribute("fdAssetCategoryName",request.getParameter("categoryName"));
		}
		ActionForward listChildren = super.listChildren(mapping, form, request, response);
		if ("0".equals(request.getParameter("isDialog"))) {
			request.setAttribute("isDialog",request.getParameter("isDialog"));
			if ("true".equals(request.getParameter("isParentCard"))) {
				request.setAttribute("isParentCard", request.getParameter("isParentCard"));
			}
			return getActionForward("listdialog", mapping, form, request,response);
		}
		return listChildren;
	}

	public ActionForward loadAssetCard(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Card ids arrive separated by ";". Without any ids nothing is written and the response
		// stays empty.
		String ids = request.getParameter("ids");
		if (StringUtil.isNotNull(ids)) {
			String[] fdIds = ids.split(";");
			JSONArray jsonArr = getServiceImp(request).loadAssetCard(fdIds);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(jsonArr.toString());
		}
		return null;
	}

	/*
	 * 查看资产卡片，并判断是否显示盘点
	 */
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Shows a card. It also decides whether the inventory-check part is shown and gives the
		// page its picture ids and the card's life records.
		KmAssetCardForm cardForm = (KmAssetCardForm) form;
		// Picture attachment ids of the card, separated by ";".
		String ids = getServiceImp(request).getCardPicIdsByCardId(cardForm.getFdId());
		String taskId = request.getParameter("fdTaskId");
		String detailId = request.getParameter("detailId");
		String fdId = request.getParameter("fdId");
		request.getParameter("mobile");
		boolean flag = false;
		// With both a task id and a detail id, the service decides whether the check is shown.
		// With only fdId, the check shows when the service finds an open task for the card and
		// returns its task and detail ids.
		if (StringUtil.isNotNull(taskId) && StringUtil.isNotNull(detailId)) {
			request.setAttribute("fdTaskId", taskId);
			request.setAttribute("fdDetailId", detailId);
			flag = getServiceImp(request).checkCard(taskId, detailId);
		} else if (StringUtil.isNotNull(fdId)) {
			Map map = getServiceImp(request).check(fdId);
			if (map != null) {
				request.setAttribute("fdTaskId", map.get("fdTaskId"));
				request.setAttribute("fdDetailId", map.get("fdDetailId"));
				flag = true;
			}
		}
		request.setAttribute("isShow", flag);
		if (StringUtil.isNotNull(ids)) {
			// The first picture becomes the main image; the full list is passed on for the
			// gallery.
			request.setAttribute("firstImgId", ids.split(";")[0]);
			request.setAttribute("imgUrlIds", ids);
		}
		ActionForward forward = super.view(mapping, form, request, response);
		// The life records are set on the form after the base view has filled it.
		cardForm.setCardLifeList(getKmAssetCardLifeService().getCardLife(cardForm.getFdId()));
		return forward;
	}
	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-delete", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// A single delete is accepted only as GET; any other method ends on the failure page.
			if (!request.getMethod().equals("GET"))
				throw new UnexpectedRequestException();
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id))
				messages.addError(new NoRecordException());
			else
				getServiceImp(request).delete(id);
		} catch (Exception e) {
			// A delete blocked by references from other data is shown with the module's own
			// message of type 1, not as a raw exception.
			if (e instanceof DataIntegrityViolationException) {
				messages.addError(
						new KmssMessage("km-asset:kmAssetCard.dataIntegrityViolation.message")
						.setThrowable(e)
						.setMessageType(1));
			} else {
				messages.addError(e);
			}

		}
		// The return page is saved for success and failure alike; only the forward differs.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		TimeCounter.logCurrentTime("Action-delete", false, this.getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response)
	throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Batch delete is accepted only as POST. The ids come from the List_Selected
			// checkboxes.
			if (!request.getMethod().equals("POST"))
				throw new UnexpectedRequestException();
			String[] ids = request.getParameterValues("List_Selected");
			// With area permissions on, ids the user may not delete are removed first. The count
			// of removed ids is reported: 5 selected and 3 allowed gives a note about 2. If none
			// remain, nothing is deleted.
			if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
				String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids,
						request, "method=delete&fdId=${id}");
				int noAuthIdNum = ids.length - authIds.length;
				if (noAuthIdNum > 0) {
					messages.addMsg(new KmssMessage(
							"sys-authorization:area.batch.operation.info",
							noAuthIdNum));// 无权限删除条数提示信息
				}
				if (!ArrayUtils.isEmpty(authIds)) {
					getServiceImp(request).delete(authIds);
				}
			} else if (ids != null) {
				getServiceImp(request).delete(ids);
			}
		} catch (Exception e) {
			if (e instanceof DataIntegrityViolationException) {
				messages.addError(
						new KmssMessage("km-asset:kmAssetCard.dataIntegrityViolation.message")
						.setThrowable(e)
						.setMessageType(1));
			} else {
				messages.addError(e);
			}
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
		.addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, this.getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
	/**
	 * 导入Excel
	 */
	public ActionForward importExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		KmAssetCardForm cardForm = (KmAssetCardForm) form;
		FormFile file = cardForm.getFile();
		// Without an uploaded file, the request just redirects to the import page.
		if (file == null) {
			ActionForward forward = mapping.findForward("importExcel");
			ActionRedirect arct = new ActionRedirect(forward);
			return arct;
		}
		JSONObject progress = getServiceImp(request).getImportProgress();
		// An import is started only when the progress importState is not -1. With -1 the import
		// page is shown again without starting anything.
		if (progress.getInt("importState") != -1) {
			// The upload is read into an .xls workbook here, in the request thread, so the
			// background thread only gets the parsed workbook.
			POIFSFileSystem fs = new POIFSFileSystem(file.getInputStream());
			final String isUpdate = request.getParameter("isUpdate");
			final HSSFWorkbook wb = new HSSFWorkbook(fs);
			request.setAttribute("doImport", "true");
			// The user id is captured now because the background thread runs outside the request.
			// It switches to this user so the import runs with the uploader's rights.
			final String userId = UserUtil.getKMSSUser().getUserId();
			final Object[] param = new Object[] { isUpdate, wb };
			// The import runs on its own thread in a new transaction, and this request returns at
			// once. The page follows progress through getProgressData.
			new Thread(new Runnable() {
				public void run() {
					TransactionStatus status = null;
					try {
						status = TransactionUtils.beginNewTransaction();
						getBackgroundAuthService().switchUserById(userId,
								new Runner() {
							@Override
							public Object run(Object parameter)
									throws Exception {
								Object[] obj = (Object[]) parameter;
								IKmAssetCardService kmAssetCardService = (IKmAssetCardService) getBean(
										"kmAssetCardService");
								// The update flag and the workbook are taken back out of the param
								// array in the order they were put in.
								kmAssetCardService.updateImportDataSync(
										(String) obj[0],
										(HSSFWorkbook) obj[1]);
								return null;
							}
						}, param);
						TransactionUtils.commit(status);
					} catch (Exception e) {
						// The status is null when starting the transaction itself failed; then
						// there is nothing to roll back.
						if (status != null) {
							TransactionUtils.rollback(status);
						}
						e.printStackTrace();
					} 

				}
			}).start();
		}
		return mapping.findForward("importExcel");
	}

	/**
	 * Finds a category by its full path, such as "Equipment/IT". All categories are loaded ordered
	 * by fdId, and the first whose path built from its hierarchy id equals the trimmed name is
	 * returned. It returns null when none matches or any error occurs, including a null name.
	 */
	protected KmAssetCategory getAssetCategoryByCategoryName(String categoryName) {

		try {
			List<KmAssetCategory> list = getSysSimpleCategoryService().findList(null, "fdId");
			for(KmAssetCategory kmAssetCategory:list){
				if(getTemplatePath(kmAssetCategory.getFdHierarchyId()).equals(categoryName.trim()))
					return kmAssetCategory;
			}
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 * 导出Excel
	 */
	public ActionForward exportExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Only shows the export page; the export itself is done by exportResult.
		return mapping.findForward("exportExcel");
	}

	/**
	 * 批量修改
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward batchEdit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Updates several cards at once with the values in the form. The ids are taken from the
		// form's fdIds text, split on ";" or "," with surrounding spaces, so "a, b;c" gives a, b
		// and c. The List_Selected values are passed to the service as well.
		TimeCounter.logCurrentTime("Action-batchEdit", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String[] List_Selecteds=request.getParameterValues("List_Selected");
		KmAssetCardForm cardForm = (KmAssetCardForm) form;
		String[] ids=cardForm.getFdIds().split("\\s*[;,]\\s*");
		try {
			getServiceImp(request).updateBatch(ids, cardForm,List_Selecteds);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	public ActionForward addBatchEdit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Passes the ids on to the batch edit page as the fdIds attribute.
		String fdIds = request.getParameter("batchEditFdIds");
		request.setAttribute("fdIds", fdIds);
		return mapping.findForward("batchEdit");
	}

	public ActionForward addBatchPrint(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// The ids are separated by commas. Each loaded card is logged as found and converted to a
		// form for the print page.
		String fdIdstr = request.getParameter("batchPrintFdIds");
		if (StringUtil.isNotNull(fdIdstr)) {
			String[] fdIds=fdIdstr.split(",");
			List<KmAssetCard> cards = getServiceImp(request).findByPrimaryKeys(fdIds);
			UserOperHelper.logFindAll(cards,getServiceImp(request).getModelName());
			List<KmAssetCardForm> cardForms = new ArrayList<>();
			for(KmAssetCard card:cards){
				KmAssetCardForm cardForm=null;
				// convertModelToForm gets null as the form, and the form it returns is the one
				// added to the list.
				cardForm = (KmAssetCardForm) getServiceImp(request).convertModelToForm(cardForm,
						card, new RequestContext(request));
				cardForms.add(cardForm);
			}
			request.setAttribute("cards", cardForms);
		}
		return mapping.findForward("batchPrint");
	}

	// 校验是否有唯一编号
	public ActionForward checkUniqueCode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-checkUniqueCode", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String fdCode = request.getParameter("fdCode");
		String fdcardId=request.getParameter("fdCardId");
		// Returns {"isExist":"true"} or {"isExist":"false"}, with the flag as a string. An empty
		// code gives "false", and a failed check gives "true", so the client treats an error as a
		// conflict.
		Boolean isExist = false;
		try {
			if (StringUtil.isNotNull(fdCode)) {
				// The card id is passed along with the code so the service can tell the card being
				// edited apart from other cards.
				isExist = getServiceImp(request).isExists(fdCode,fdcardId);// true：存在，false：不存在
			}
		} catch(Exception e) {
			e.printStackTrace();
			messages.addError(e);
			isExist = true;
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-checkUniqueCode", false, this.getClass());
		JSONObject json = new JSONObject();
		json.put("isExist", isExist.toString());
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	// 校验是否锁定
	public ActionForward checkIsLocked(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		response.setContentType("application/json; charset=utf-8");
		TimeCounter.logCurrentTime("Action-checkIsLocked", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		try {
			String[] ids = request.getParameterValues("List_Selected");
			JSONArray array = new JSONArray();
			// Returns {"array":[...]} with the code and name of each selected card that is locked;
			// a null fdIsLocked counts as unlocked. Any error, such as missing List_Selected or an
			// unknown id, sets status 500 and writes the object without the array.
			for(int i = 0;i<ids.length;i++){
				KmAssetCard kmAssetCard = (KmAssetCard) getServiceImp(request).findByPrimaryKey(ids[i]);
			    Boolean fdIsLocked = kmAssetCard.getFdIsLocked();
				if(fdIsLocked != null && fdIsLocked){
					JSONObject obj = new JSONObject();
					obj.put("fdCode", kmAssetCard.getFdCode());
					obj.put("fdName", kmAssetCard.getFdName());
					array.add(obj);
				}
			}
			json.put("array", array);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		response.getWriter().write(json.toString());
		TimeCounter.logCurrentTime("Action-checkIsLocked", false, this.getClass());
		return null;
	}


	public ActionForward downloadTemplet(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		OutputStream out;
		try {
			// Sends the import template built by the service as a download named
			// assetscard_template.xls. It returns null after writing the file, and goes to the
			// failure page on error.
			String templetName="assetscard_template.xls";
			HSSFWorkbook workbook = getServiceImp(request).buildTempletWorkBook();
			response.setContentType("multipart/form-data");
			response.setHeader("Content-Disposition", "attachment;fileName=" + 
					templetName);
			out = response.getOutputStream();
			workbook.write(out);
		} catch (Exception e) {
			messages.addError(e);
			if(messages.hasError()) {
				KmssReturnPage.getInstance(request).addMessages(messages).save(request);
				return getActionForward("failure", mapping, form, request, response);
			}				
			else {
				KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
				return getActionForward("success", mapping, form, request, response);
			}
		}
		return null;
	}

	public ActionForward getProgressData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		response.setCharacterEncoding("UTF-8");
		// Writes the import progress JSON from the service. The import page polls this while the
		// thread started by importExcel runs.
		response.getWriter().append(getServiceImp(request).getImportProgress().toString());
		return null;
	}

	private ISysSearchMainService getSysSearchMainService() {
		// Fetched from the bean container on every call, not cached.
		return (ISysSearchMainService) getBean("sysSearchMainService");
	}

	private SysSearchMain getSearchModel(HttpServletRequest request)
			throws Exception {
		// Without a searchId there is no saved search. Callers then fall back to the search
		// configuration alone and keep reader permissions on.
		String searchId = request.getParameter("searchId");
		if (StringUtil.isNull(searchId)) {
			return null;
		}
		return (SysSearchMain) getSysSearchMainService().findByPrimaryKey(
				searchId);
	}

	private SearchCondition getSearchCondition(HttpServletRequest request,
			SysCfgSearch cfgSearch, SysSearchMain searchModel) {
		// Built from the model's search configuration, the request locale and the saved search,
		// which may be null.
		return new SearchCondition(cfgSearch, request.getLocale(), searchModel);
	}

	private SearchOrderBy getSearchOrderBy(HttpServletRequest request,
			SysCfgSearch cfgSearch, SysSearchMain searchModel) {
		return new SearchOrderBy(searchModel, cfgSearch, request.getLocale());
	}

	/**
	 * The rows as a workbook with the columns of the saved search or of the fdColumns parameter.
	 */
	private WorkBook getExportWorkBook(ActionForm form,
			HttpServletRequest request, List result) throws Exception {
		WorkBook workBook = getSysSearchMainService().buildWorkBook(
				request.getParameter("searchId"), new RequestContext(request),
				result);
		// A null workbook means no columns were chosen for display. The runtime exception carries
		// that message and is caught in exportResult, which shows it on the failure page.
		if (workBook == null) {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-search:search.export.error.fdDisplayIsEmpty"));
		}
		return workBook;
	}

}
