/*
 * Handles web requests for asset address records: creating, saving, updating, listing, picking
 * addresses in a dialog, and bulk-importing them from an Excel sheet. Both services are looked up
 * from the bean container on first use and cached in fields, and the category service is also used
 * as the simple-category service that turns category paths into records. Save, saveadd and update
 * reject non-POST requests and check the address name against existing records before writing;
 * errors send the user back to the edit page. The import reads four columns per row, checks the
 * cells in column order, stops a row at its first bad cell, and counts successes, failures and
 * ignored rows in a result bean put on the request.
 */
package com.selnotix.kmss.km.asset.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.actions.SimpleCategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.asset.forms.KmAssetAddressForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetAddressCate;
import com.selnotix.kmss.km.asset.service.IKmAssetAddressCateService;
import com.selnotix.kmss.km.asset.service.IKmAssetAddressService;
import com.selnotix.kmss.km.asset.util.UploadResultBean;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.action.ActionRedirect;
import com.selnotix.kmss.web.upload.FormFile;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class KmAssetAddressAction extends SimpleCategoryNodeAction {

	/**
	 * Filled on the first call to getServiceImp and reused by every later call on this action
	 * instance.
	 */
	protected IKmAssetAddressService kmAssetAddressService;

	/**
	 * Filled on the first call to getTreeServiceImp; getSysSimpleCategoryService returns this same
	 * object cast to another interface.
	 */
	protected IKmAssetAddressCateService kmAssetAddressCateService;

	@Override
	protected IKmAssetAddressService getServiceImp(HttpServletRequest request) {
		// Fetches the service bean only once, so later requests reuse the same reference.
		if (kmAssetAddressService == null) {
			kmAssetAddressService = (IKmAssetAddressService) getBean(
					"kmAssetAddressService");
		}
		return kmAssetAddressService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The base form is built first; the code below only adds a category, a default validity
		// and creator details to it.
		KmAssetAddressForm addressForm = (KmAssetAddressForm) super.createNewForm(mapping, form, request, response);
		String categoryId = request.getParameter("categoryId");
		// With no categoryId parameter the category fields stay as the base form left them. When
		// the parameter is given, the lookup result is used directly.
		if (StringUtil.isNotNull(categoryId)) {
			KmAssetAddressCate kmAssetAddressCate = (KmAssetAddressCate) getTreeServiceImp()
			        .findByPrimaryKey(categoryId);
			addressForm.setFdAssetAddressCateId(
			        kmAssetAddressCate.getFdId());
			addressForm.setFdAssetAddressCateName(
					kmAssetAddressCate.getFdName());
		}

		// Only a missing validity is defaulted, so a value already on the form is kept.
		if (addressForm.getFdIsvalidate() == null) {
			addressForm.setFdIsvalidate("1");
		}

		// Creator name, id and time come from the logged-in user and the current clock, shown in
		// the request's locale.
		addressForm
		        .setDocCreatorName(UserUtil.getUser().getFdName());
		addressForm
		        .setDocCreatorId(UserUtil.getUser().getFdId());
		addressForm.setDocCreateTime(
				DateUtil.convertDateToString(new Date(),
                        "datetime", request.getLocale()));
		return addressForm;
	}

	public ActionForward showAddress(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmAssetAddressForm kmAssetAddressForm = (KmAssetAddressForm) form;
		// Passes the multi-select flag through to the selection page unchanged.
		request.setAttribute("isMul", request.getParameter("isMul"));
		return getActionForward("showSelectAddress", mapping,
				kmAssetAddressForm, request, response);
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The base class builds its query first; in dialog mode the where block set below replaces
		// whatever the base class put there.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String isDialog = request.getParameter("isDialog");
		String searchContent = request.getParameter("fdAddressName");
		String cateIds = request.getParameter("fdAssetAddressCateId");
		if ("1".equals(isDialog)) {
			// The leading "1=1" lets later conditions always be appended with " and ". Dialog
			// lists only show addresses whose validity flag is true.
			String whereBlock = "1=1 and kmAssetAddress.fdIsvalidate = :fdIsvalidate";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdIsvalidate", Boolean.TRUE);
			if (StringUtil.isNotNull(searchContent)) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmAssetAddress.fdAddress like:fdAddress and kmAssetAddress.fdIsvalidate = :fdIsvalidate1");
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setParameter("fdIsvalidate1", Boolean.TRUE);
				// The search text is wrapped for a contains match, e.g. "A2" becomes "%A2%" and
				// matches "Room A201".
				hqlInfo.setParameter("fdAddress",
						"%" + searchContent + "%");
			}
			if (StringUtil.isNotNull(cateIds)) {
				// The whole fdAssetAddressCateId parameter is passed as one list element, so it
				// filters on exactly that one category id.
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						HQLUtil.buildLogicIN(
								"kmAssetAddress.fdAssetAddressCate.fdId",
								Arrays.asList(cateIds)));
				hqlInfo.setWhereBlock(whereBlock);
			}
		}
		// Request criteria are applied to the query in every mode, dialog or not.
		CriteriaValue cv = new CriteriaValue(request);
	        CriteriaUtil.buildHql(cv, hqlInfo, KmAssetAddress.class);
	}

	@Override
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmAssetAddressForm kmAssetAddressForm = (KmAssetAddressForm) form;
		// The base list runs first in both cases; in dialog mode only the page it forwards to
		// changes.
		ActionForward list = super.list(mapping, form, request, response);
		if ("1".equals(request.getParameter("isDialog"))) {
			request.setAttribute("isMul", request.getParameter("isMul"));
			// The dialog page is the same for single and multi selection; the isMul attribute
			// tells the page which mode to use.
			return getActionForward("singleSelectAddress", mapping, form,
					request, response);
		}
		return list;
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmAssetAddressForm kmAssetAddressForm = (KmAssetAddressForm) form;
		// Creator and alterer fields are stamped before the POST check, so they are set on the
		// form even when the request is later rejected.
		kmAssetAddressForm.setDocCreatorId(UserUtil.getUser().getFdId());
		kmAssetAddressForm.setDocCreateTime(
                DateUtil.convertDateToString(new Date(),
                        "datetime", request.getLocale()));
		kmAssetAddressForm.setDocAlterorId(UserUtil.getUser().getFdId());
		kmAssetAddressForm.setDocAlterTime(
                DateUtil.convertDateToString(new Date(),
                        "datetime", request.getLocale()));
		KmssMessages messages = new KmssMessages();
		try {
			// Non-POST requests throw, and the catch below turns that into an error message
			// instead of a failed request.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}

			// A new address is only added when no record with the same name exists; a count of 1
			// or more gives the "already exists" message.
			if (getServiceImp(request).getKmAssetAddressCountByName(
					kmAssetAddressForm.getFdAddress()) <= 0) {
				getServiceImp(request).add(kmAssetAddressForm,
						new RequestContext(request));
			} else {
				messages.addError(new KmssMessage(
						"km-asset:kmAssetAddress.hasExists"));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		// On error the messages are stored and the edit page is shown again with the user's input
		// still on the form.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		// On success the return page gets one button (index 0) before the success page is shown.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-saveadd", true, getClass());
		KmAssetAddressForm kmAssetAddressForm = (KmAssetAddressForm) form;
		// Like save, but only the creator fields are stamped here, not the alterer fields.
		kmAssetAddressForm.setDocCreatorId(UserUtil.getUser().getFdId());
		kmAssetAddressForm.setDocCreateTime(
                DateUtil.convertDateToString(new Date(),
                        "datetime", request.getLocale()));
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			if (getServiceImp(request).getKmAssetAddressCountByName(
					kmAssetAddressForm.getFdAddress()) <= 0) {
				getServiceImp(request).add(kmAssetAddressForm,
						new RequestContext(request));
			} else {
				messages.addError(new KmssMessage(
						"km-asset:kmAssetAddress.hasExists"));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-saveadd", false, getClass());
		// Messages are stored in both branches so the next page can show them.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.save(request);
		if (messages.hasError()) {
			return getActionForward("edit", mapping, form, request, response);
		}
		// After a good save, the add action runs so the user gets a fresh blank form for the next
		// entry.
		return add(mapping, form, request, response);
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmAssetAddressForm kmAssetAddressForm = (KmAssetAddressForm) form;
		// Only alterer fields are stamped; the creator data already on the form is kept.
		kmAssetAddressForm.setDocAlterorId(UserUtil.getUser().getFdId());
		kmAssetAddressForm.setDocAlterTime(
                DateUtil.convertDateToString(new Date(),
                        "datetime", request.getLocale()));
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// The count of records with the submitted name decides the path: 0 means the name is
			// free, 1 may be this same record, more than 1 is always a clash.
			int count = getServiceImp(request).getKmAssetAddressCountByName(
					kmAssetAddressForm.getFdAddress());
			if (count <= 0) {
				getServiceImp(request).update(kmAssetAddressForm,
						new RequestContext(request));
			}
                        else if (count == 1) {
				// With exactly one match, the update is allowed only when that match is the record
				// being edited, e.g. saving a record without renaming it.
				if (kmAssetAddressForm.getFdId()
						.equals(((KmAssetAddress) getServiceImp(request)
								.getKmAssetAddress(
										kmAssetAddressForm.getFdAddress(), null))
												.getFdId())) {
					getServiceImp(request).update(kmAssetAddressForm,
							new RequestContext(request));
				} else {
					messages.addError(new KmssMessage(
							"km-asset:kmAssetAddress.hasExists"));
				}
			} else {
				messages.addError(new KmssMessage(
						"km-asset:kmAssetAddress.hasExists"));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	protected String getTemplatePath(String strFdHierarchyId) {
		// The hierarchy id is split on "x" and each non-empty piece is looked up as a category id;
		// e.g. "xAxBx" gives the pieces "", "A", "B", and the empty piece is skipped.
		String[] fdHierarchyIds = strFdHierarchyId.split("x");
		StringBuffer categoryNames = new StringBuffer("");
		KmAssetAddressCate category = null;
		for (int i = 0; i < fdHierarchyIds.length; i++) {
			String fdHierarchyId = fdHierarchyIds[i];
			if (StringUtil.isNotNull(fdHierarchyId)) {
				// A failed lookup is logged and that level is skipped, so the path just leaves out
				// that category name.
				try {
					category = (KmAssetAddressCate) getSysSimpleCategoryService()
							.findByPrimaryKey(fdHierarchyId);
				} catch (Exception e) {
					log.error(e);
					e.printStackTrace();
					category = null;
				}
                                if (category != null) {
                                	categoryNames.append(category.getFdName()).append("/");
                                }
			}
		}
		// Removes the trailing "/" after the last name, e.g. "Building/Floor 1/" becomes
		// "Building/Floor 1". A buffer with no names returns the empty string.
		if (categoryNames.toString().length() > 1) {
			return categoryNames.toString().substring(0,
					categoryNames.length() - 1);
		}

		return categoryNames.toString();
	}

	protected KmAssetAddressCate getAssetAddressCateByName(String categoryName) {
		try {
			// All categories are loaded in fdId order and each one's full path is built, so the
			// first category whose path matches wins. This runs again for every imported row.
			List<KmAssetAddressCate> list = (List<KmAssetAddressCate>) getSysSimpleCategoryService()
					.findList(null, "fdId");
			for (KmAssetAddressCate kmAssetAddressCate : list) {
				if (getTemplatePath(kmAssetAddressCate.getFdHierarchyId())
						.equals(categoryName.trim())) {
					return kmAssetAddressCate;
				}
			}
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		}
		// Returns null when no path matches or when loading the list throws.
		return null;
	}

	private boolean hasAuth(KmAssetAddressCate cate) {

		// Administrators pass without any reader check.
		if (UserUtil.getKMSSUser().isAdmin()) {
			return true;
		}

		boolean isadd = false;
		// Grants access when any org element in the category's full reader list appears in the
		// user's authorised org ids.
		Iterator<SysOrgElement> iter = cate.getAuthAllReaders().iterator();
		List authIds = UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds();
		while (iter.hasNext()) {
			SysOrgElement ele = iter.next();
			if (authIds.contains(ele.getFdId())) {
				isadd = true;
				break;
			}
		}
		// A set reader flag on the category grants access whatever the reader list holds.
		if (cate.getAuthReaderFlag()) {
			isadd = true;
		}
		return isadd;
	}

	public ActionForward importExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The sheet must have four columns: order, address name, category path and validity.
		int columnCount = 4;
		KmAssetAddressForm addressForm = (KmAssetAddressForm) form;
		String isUpdate = request.getParameter("isUpdate");
		UploadResultBean result = new UploadResultBean();
		FormFile file = addressForm.getFile();
		// With no uploaded file the user is redirected back to the import page with no result.
		if (file == null) {
			ActionForward forward = mapping.findForward("importExcel");
			ActionRedirect arct = new ActionRedirect(forward);
			return arct;
		}
		// HSSF reads the older binary .xls format, and only the first sheet is used.
		POIFSFileSystem fs = new POIFSFileSystem(file.getInputStream());
		HSSFWorkbook wb = new HSSFWorkbook(fs);
		HSSFSheet sheet = wb.getSheetAt(0);
		// Row 0 is the header. The file counts as empty when there are no data rows or the header
		// has fewer than four cells, and this counts as one failure.
		if (sheet.getLastRowNum() < 1
				|| sheet.getRow(0).getLastCellNum() < columnCount) {
			Object[] fdCodeArgs = new String[] { "1", ResourceUtil
					.getString("kmAssetCard.import.fileIsEmpty", "km-asset") };
			result.addErrorMsg(ResourceUtil.getString(
					"kmAssetCard.import.message", "km-asset", null,
					fdCodeArgs));
			result.addFailCount();
		} else {
			// Data rows run from 1 through getLastRowNum inclusive; messages report i + 1 so they
			// match the row numbers shown in the spreadsheet.
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				boolean hasError = false;
				boolean willUpdate = false;
				HSSFRow row = sheet.getRow(i);
				// Rows that are missing or have all four cells empty count as ignored, not failed.
				if (isBlankLine(row, columnCount)) {
					Object[] fdCodeArgs = new String[] { (i + 1) + "",
							ResourceUtil
									.getString("kmAssetCard.import.lineEmpty",
											"km-asset") };
					result.addErrorMsg(ResourceUtil.getString(
							"kmAssetCard.import.messageIgore", "km-asset", null,
							fdCodeArgs));
					result.addIgoreCount();
					continue;
				}

				KmAssetAddress address = new KmAssetAddress();
				// Setting j to columnCount in any branch below ends this loop after the current
				// break, so the other cells of a bad row are never read.
				for (int j = 0; j < columnCount; j++) {
					HSSFCell cell = row.getCell(j);
					switch (j) {
					// The cell type of the address-name column is changed before its value is
					// read.
					case 1:
						if (cell != null) {
							cell.setCellType(1);
						}
						break;
					}
					String value = getCellValue(cell);
					String categoryName = null;
					KmAssetAddressCate cate = null;
					switch (j) {
					case 0:
						if (StringUtil.isNotNull(value)) {
							try {
								// Numbers come back from getCellValue with two decimals and are
								// truncated here, e.g. "3.00" gives order 3. An empty cell leaves
								// the order unset.
								address.setFdOrder(Double.valueOf(value).intValue());
							} catch (NumberFormatException e) {
								Object[] fdCodeArgs0 = new String[] {
										(i + 1) + "",
										ResourceUtil.getString(
												"kmAssetCard.import.addError",
												"km-asset"),
										e.getLocalizedMessage() };
								result.addErrorMsg(
										ResourceUtil.getString(
												"kmAssetCard.import.message3",
												"km-asset", null, fdCodeArgs0));
								result.addFailCount();
								hasError = true;
								j = columnCount;
							}
						}
                                                break;
					case 1:
						if (StringUtil.isNotNull(value)) {
							// The name is accepted only if no stored address uses it yet, so the
							// second of two rows in one file with the same name fails once the
							// first is saved.
							if (getServiceImp(request)
									.getKmAssetAddressCountByName(value) == 0) {
								address.setFdAddress(value);
								// This break leaves the switch after a good name, skipping the
								// error below.
								break;
							}
							Object[] fdCodeArgs = new String[] {
									(i + 1) + "",
									ResourceUtil.getString(
											"kmAssetAddress.fdAddress",
											"km-asset"),
									ResourceUtil.getString(
											"kmAssetCard.import.fdCode.isExists",
											"km-asset") };
							result.addErrorMsg(ResourceUtil.getString(
									"kmAssetCard.import.message3", "km-asset",
									null, fdCodeArgs));
							result.addFailCount();
							hasError = true;
							j = columnCount;
							break;
						}
						// 严重错误，属于xxxx唯一标识没有填写，请填写
						Object[] fdCodeArgs = new String[] {
								(i + 1) + "",
								ResourceUtil.getString(
										"kmAssetAddress.fdAddress",
										"km-asset"),
								ResourceUtil.getString(
										"kmAssetCard.import.required",
										"km-asset"), };
						result.addErrorMsg(
								ResourceUtil.getString(
										"kmAssetCard.import.message3",
										"km-asset", null, fdCodeArgs));
						result.addFailCount();
						hasError = true;
						j = columnCount;
						break;
					case 2:
						// A category cell must hold a full slash-separated path as built by
						// getTemplatePath, not just a leaf name.
						categoryName = value;
						if (StringUtil.isNull(categoryName)) {
							Object[] fdCodeArgs2 = new String[] {
									(i + 1) + "",
									ResourceUtil.getString(
											"kmAssetAddress.fdAssetAddressCate",
											"km-asset"),
									ResourceUtil.getString(
											"kmAssetCard.import.required",
											"km-asset"), };
							result.addErrorMsg(
									ResourceUtil.getString(
											"kmAssetCard.import.message3",
											"km-asset", null, fdCodeArgs2));
							result.addFailCount();
							hasError = true;
							j = columnCount;
							break;
						}
						cate = getAssetAddressCateByName(categoryName);
						if (cate != null) {
							// A category the user may not read makes the row count as ignored
							// rather than failed, though the row still is not saved.
							if (hasAuth(cate)) {
								address.setFdAssetAddressCate(cate);
							} else {
								Object[] fdCodeArgs2 = new String[] {
										(i + 1) + "",
										ResourceUtil.getString(
												"kmAssetAddress.fdAssetAddressCate",
												"km-asset"),
										ResourceUtil.getString(
												"kmAssetCard.import.authError",
												"km-asset"), };
								result.addErrorMsg(ResourceUtil.getString(
										"kmAssetCard.import.message3",
										"km-asset", null, fdCodeArgs2));
								result.addIgoreCount();
								hasError = true;
								j = columnCount;
							}
							break;
						}
						// 数据错误，类目错误
						Object[] fdCodeArgs2 = new String[] {
								(i + 1) + "",
								ResourceUtil.getString(
										"kmAssetAddress.fdAssetAddressCate",
										"km-asset"),
								ResourceUtil.getString(
										"kmAssetCard.import.error",
										"km-asset"), };
						result.addErrorMsg(
								ResourceUtil
										.getString(
												"kmAssetCard.import.message3",
												"km-asset", null, fdCodeArgs2));
						result.addFailCount();
						hasError = true;
						j = columnCount;
						break;
					case 3:
						// An empty validity cell means valid; a value other than the literal below
						// means not valid.
						if (StringUtil.isNotNull(value)) {
							if (value.equals("是")) {
								address.setFdIsvalidate(true);
							} else {
								address.setFdIsvalidate(false);
							}
						} else {
							address.setFdIsvalidate(true);
						}
						break;
					}
				}// end for for
				// A row is saved only if all its checked cells passed; a save that throws is
				// reported as a failure for that row.
				if (!hasError) {
					try {
						if (!willUpdate) {
							// The operation log entry is written only when logging is turned on
							// for import on this model.
							if (UserOperHelper.allowLogOper("importExcel",
									getServiceImp(request).getModelName())) {
								UserOperContentHelper.putAdd(address,
										new String[] { "fdOrder", "fdAddress", "fdIsvalidate" })
										.putSimple("fdAssetAddressCate",
												address.getFdAssetAddressCate());
							}
							getServiceImp(request).add(address);
						} else {
							if (UserOperHelper.allowLogOper("importExcel",
									getServiceImp(request).getModelName())) {
								UserOperContentHelper.putUpdate(address)
										.putSimple("fdAddress", null,
												address.getFdAddress())
										.putSimple("fdOrder", null,
												address.getFdOrder())
										.putSimple("fdAssetAddressCate", null,
												address.getFdAssetAddressCate())
										.putSimple("fdIsvalidate", null,
												address.getFdIsvalidate());
							}
							getServiceImp(request).update(address);
						}
						result.addSuccessCount();
					} catch (Exception e) {
						e.printStackTrace();
						Object[] fdCodeArgs3 = new String[] {
								(i + 1) + "",
								ResourceUtil.getString(
										"kmAssetCard.import.addError",
										"km-asset"),
								e.getLocalizedMessage() };
						result.addErrorMsg(
								ResourceUtil.getString(
										"kmAssetCard.import.message3",
										"km-asset", null, fdCodeArgs3));
						result.addFailCount();
						continue;
					}
				}
			}
		}
		// The result bean goes to the import page, which shows the counts and messages.
		request.setAttribute("result", result);
		return mapping.findForward("importExcel");
	}

	private String getCellValue(HSSFCell cell) {

		String value = "";
		if (cell == null) {
			value = null;
		} else {

			// Numbers are formatted with exactly two decimals; the "#.00" pattern has no required
			// integer digit, so 3 becomes "3.00" and 0.5 becomes ".50".
			if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
				DecimalFormat dformat = new DecimalFormat("#.00");
				dformat.setMaximumFractionDigits(2);
				dformat.setMinimumFractionDigits(2);
				value = dformat.format(cell.getNumericCellValue());
			}
			else if (cell
					.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
				value = null;
			} else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
				// Formula cells are first read as text; if that throws IllegalStateException, the
				// numeric result is read instead, without the two-decimal format.
				try {
					value = cell.getStringCellValue().trim();
				} catch (IllegalStateException e) {
					value = String.valueOf(cell.getNumericCellValue());
				}
			} else {
				// Any other cell type is read as text and trimmed.
				value = cell.getStringCellValue().trim();
			}
		}
		return value;
	}

	private boolean isBlankLine(HSSFRow row, int columnCount) {
		boolean result = true;
		// A missing row counts as blank.
		if (row == null) {
			return result;
		} else {
			int i = 0;
			for (i = 0; i < columnCount; i++) {
				HSSFCell cell = row.getCell(i);

				// Any of the first columnCount cells that yields a non-null value makes the row
				// non-blank.
				if (getCellValue(cell) != null) {
					return false;
				}
			}
		}
		return result;
	}

	
	protected String getParentProperty() {
		// Names the address property that points to its category, used by the category node base
		// class.
		return "fdAssetAddressCate";
	}

	protected IBaseService getTreeServiceImp() {
		if (kmAssetAddressCateService == null) {
			kmAssetAddressCateService = (IKmAssetAddressCateService) getBean(
					"kmAssetAddressCateService");
		}
		return kmAssetAddressCateService;
	}

	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		// Casts the address category service, so that bean must also implement the simple-category
		// interface.
		return (ISysSimpleCategoryService) getTreeServiceImp();
	}
}
