/*
 * Imports loan documents from the first sheet of an uploaded Excel workbook, then saves each one
 * and starts its workflow. saveImport opens the workbook and hands the sheet to getDataList.
 * getDataList turns each data row into an FsscLoanMain, resolving people, category, company,
 * project, cost center, currency and account through the injected services. It adds one message
 * per failed row to the shared messages list. Only when that list stays empty does saveImport save
 * the loans and start their workflows, so one bad row blocks the whole file. getPersonByCode and
 * findAccount are lookups that return the first match or null.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.eop.basedata.imp.context.EopBasedataImportMessage;
import com.selnotix.kmss.eop.basedata.model.EopBasedataAccount;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.model.EopBasedataProject;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataAccountService;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataCompanyService;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataCostCenterService;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataCurrencyService;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataExchangeRateService;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataProjectService;
import com.selnotix.kmss.fssc.common.util.ExcelUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanMainForm;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanCategoryService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainImportService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * All fields are collaborators set through the setters below, so each saveImport call works only
 * on its own form, workbook and lists.
 */
public class FsscLoanMainImportService implements IFsscLoanMainImportService {

	private IFsscLoanCategoryService fsscLoanCategoryService;
	
	private IEopBasedataProjectService eopBasedataProjectService;
	
	private IFsscLoanMainService fsscLoanMainService;
	
	private IEopBasedataCompanyService eopBasedataCompanyService;
	
	private IEopBasedataCostCenterService eopBasedataCostCenterService;

	private ISysNumberFlowService sysNumberFlowService;

	private IEopBasedataAccountService eopBasedataAccountService;

	private ISysWfProcessSubService sysWfProcessSubService;

	private ICoreOuterService dispatchCoreService;

	private ISysOrgPersonService sysOrgPersonService;

	private IBackgroundAuthService backgroundAuthService;

	private IFsscLoanExecuteDetailService fsscLoanExecuteDetailService;
	
	private IEopBasedataCurrencyService eopBasedataCurrencyService;
	
	private IEopBasedataExchangeRateService eopBasedataExchangeRateService;

	/**
	 * Plain injection setters; each only stores its argument in the matching field.
	 */
	public void setFsscLoanExecuteDetailService(
			IFsscLoanExecuteDetailService fsscLoanExecuteDetailService) {
		this.fsscLoanExecuteDetailService = fsscLoanExecuteDetailService;
	}

	public void setDispatchCoreService(ICoreOuterService dispatchCoreService) {
		this.dispatchCoreService = dispatchCoreService;
	}

	public void setBackgroundAuthService(
			IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public void setSysWfProcessSubService(
			ISysWfProcessSubService sysWfProcessSubService) {
		this.sysWfProcessSubService = sysWfProcessSubService;
	}

	public void setFsscLoanMainService(
			IFsscLoanMainService fsscLoanMainService) {
		this.fsscLoanMainService = fsscLoanMainService;
	}

	public void setEopBasedataAccountService(
			IEopBasedataAccountService eopBasedataAccountService) {
		this.eopBasedataAccountService = eopBasedataAccountService;
	}

	public void setEopBasedataProjectService(IEopBasedataProjectService eopBasedataProjectService) {
		this.eopBasedataProjectService = eopBasedataProjectService;
	}
	
	public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	public void setFsscLoanCategoryService(IFsscLoanCategoryService fsscLoanCategoryService) {
		this.fsscLoanCategoryService = fsscLoanCategoryService;
	}

	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	public void setEopBasedataCompanyService(IEopBasedataCompanyService eopBasedataCompanyService) {
		this.eopBasedataCompanyService = eopBasedataCompanyService;
	}

	public void setEopBasedataCostCenterService(IEopBasedataCostCenterService eopBasedataCostCenterService) {
		this.eopBasedataCostCenterService = eopBasedataCostCenterService;
	}

	public void setEopBasedataCurrencyService(
			IEopBasedataCurrencyService eopBasedataCurrencyService) {
		this.eopBasedataCurrencyService = eopBasedataCurrencyService;
	}

	public void setEopBasedataExchangeRateService(
			IEopBasedataExchangeRateService eopBasedataExchangeRateService) {
		this.eopBasedataExchangeRateService = eopBasedataExchangeRateService;
	}

	@Override
	public List<EopBasedataImportMessage> saveImport(FsscLoanMainForm fsscLoanMainForm) throws Exception {
		List<EopBasedataImportMessage> messages = new ArrayList<EopBasedataImportMessage>();
		FormFile file = fsscLoanMainForm.getUploadFile();
		// An empty upload yields a single message holding only a fail text, and the workbook is
		// never opened.
		if (file.getFileSize() == 0) {
			EopBasedataImportMessage message = new EopBasedataImportMessage();
			message.addFailMsg(ResourceUtil.getString("message.import.error.empty", "fs-base"));
			messages.add(message);
		} else {
			Workbook wb = null;
			InputStream in = null;
			try {
				in = file.getInputStream();
				wb = WorkbookFactory.create(in);
				Sheet sheet = wb.getSheetAt(0);
				List<FsscLoanMain> dataList = getDataList(sheet, messages);
				// getDataList adds a message for every failing row, so an empty list means every
				// row parsed; a sheet with no data rows also passes, and then nothing is saved.
				if (messages.isEmpty()) {
					for (FsscLoanMain fsscLoanMain : dataList) {
						// Settings are initialised from the row's category template before the
						// loan is added, and its workflow is started only after the add.
						dispatchCoreService.initModelSetting(fsscLoanMain, "fsscLoanMain", fsscLoanMain.getDocTemplate(),
								"fsscLoanMain");
						fsscLoanMainService.add(fsscLoanMain);
						// The workflow is started inside switchUser, which runs the Runner as
						// docCreator with the loan passed in as arg0; docCreator here is the
						// importing user, set in getDataList.
						backgroundAuthService.switchUser(fsscLoanMain.getDocCreator(), new Runner() {
							@Override
							public Object run(Object arg0) throws Exception {
								FsscLoanMain fsscLoanMain = (FsscLoanMain)arg0;
								// start the workflow as the document creator
						        WorkflowEngineContext subContext = sysWfProcessSubService.init(
		                        		fsscLoanMain, "fsscLoanMain", fsscLoanMain, "fsscLoanMain");
						        // init builds a workflow context with the loan as both main and
						        // sub model, and doAction then runs it for the same loan.
						        sysWfProcessSubService.doAction(subContext,fsscLoanMain);
								return null;
							}
						}, fsscLoanMain);
					}
				} else {
					// Returning here leaves every row unsaved, and the finally block still closes
					// the workbook and stream.
					return messages;
				}
			} catch (Exception e) {
				throw e;
			} finally {
				// The workbook is closed before the stream it was read from, and both are closed
				// on success, on the early return and on exception.
				if (wb != null) {
					wb.close();
				}
				if (in != null) {
					in.close();
				}
			}
		}
		return messages;
	}

	/**
	 * Finds an available person by employee number or login name.
	 *
	 * @param personCode
	 * @return
	 * @throws Exception
	 */
	private SysOrgPerson getPersonByCode(String personCode) throws Exception {
		// One code is matched against both the employee number and the login name, and only
		// available persons count. If several match, the first in the returned list is used.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("(sysOrgPerson.fdNo = :fdCode or sysOrgPerson.fdLoginName = :fdCode) and sysOrgPerson.fdIsAvailable = :fdIsAvailable");
		hqlInfo.setParameter("fdCode", personCode);
		hqlInfo.setParameter("fdIsAvailable", true);
		List<SysOrgPerson> persons = sysOrgPersonService.findList(hqlInfo);
		if(persons.isEmpty()) {
			return null;
		}
		return persons.get(0);
	}

	private List<FsscLoanMain> getDataList(Sheet sheet, List<EopBasedataImportMessage> messages) throws Exception {
		List<FsscLoanMain> dataList = new ArrayList<>();
		// The flag is declared outside the loop and is never reset, so once any row has failed, no
		// later row gets a document number. Every failure also leaves a message, which keeps
		// saveImport from saving anything.
		boolean error = false;
		// getLastRowNum is zero-based, so with a header and three data rows n is 3 and the loop
		// reads rows 1 to 3. Rows never created in the sheet come back null and are skipped
		// without a message.
		int n = sheet.getLastRowNum();
		for (int i = 1; i <= n; i++) { // row 0 is the header
			if (sheet.getRow(i) == null) {
				continue;
			}
			EopBasedataImportMessage message = new EopBasedataImportMessage();
			FsscLoanMain fsscLoanMain = new FsscLoanMain();
			fsscLoanMain.setFdId(IDGenerator.generateID());
			// loan person
			Cell cell0 = sheet.getRow(i).getCell(0);
			SysOrgPerson fdPerson = null;
			// An absent cell, a blank cell and an unknown code are all reported. The same holds
			// for category and amount; the other columns skip their check when the cell is
			// absent.
			if(cell0 != null) {
				String fdPersonCode = ExcelUtil.getCellValue(cell0);
				if (StringUtil.isNotNull(fdPersonCode)) {
					fdPerson = getPersonByCode(fdPersonCode.trim());
					if (fdPerson == null) {
						message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdLoanPerson.null", "fssc-loan"));
						error = true;
					} else {
						fsscLoanMain.setFdLoanPerson(fdPerson);
						// the loan person is the default offsetter
						List<SysOrgElement> fdOffsetters = new ArrayList<>();
						fdOffsetters.add(fdPerson);
						fsscLoanMain.setFdOffsetters(fdOffsetters);
						// The department is the person's parent org element, and the subject is
						// the person's name followed by a localized suffix.
						fsscLoanMain.setFdLoanDept(fdPerson.getFdParent());
						fsscLoanMain.setDocSubject(new StringBuilder(String.valueOf(fdPerson.getFdName())).
								append(ResourceUtil.getString("fsscLoanMain.init.docStatus.suffix","fssc-loan")).toString());
						// totals of the person's loans and repayments so far
						Map<String, Double> moneyMap = fsscLoanExecuteDetailService.getLoanExecuteDetailControl(null, fdPerson.getFdId());
						// Key "1" supplies the loan total and key "3" the repayment total. The
						// outstanding amount is their difference rounded to 2 decimals, so 5000
						// and 3200 give 1800.00.
						double fdTotalLoanMoney = moneyMap.get("1");
						double fdTotalRepaymentMoney = moneyMap.get("3");
						fsscLoanMain.setFdTotalLoanMoney(fdTotalLoanMoney);
						fsscLoanMain.setFdTotalRepaymentMoney(fdTotalRepaymentMoney);
						fsscLoanMain.setFdTotalNotRepaymentMoney(FsscNumberUtil.getSubtraction(fdTotalLoanMoney, fdTotalRepaymentMoney, 2));
					}
				} else {
					message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdLoanPerson.null", "fssc-loan"));
					error = true;
				}
			} else {
				message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdLoanPerson.null", "fssc-loan"));
				error = true;
			}
			// loan category
			Cell cell1 = sheet.getRow(i).getCell(1);
			// The category must match its name exactly. The first match becomes the template that
			// saveImport later passes to initModelSetting.
			if (cell1 != null) {
				String docCategoryName = ExcelUtil.getCellValue(cell1);
				HQLInfo hql = new HQLInfo();
				hql.setWhereBlock("fsscLoanCategory.fdName=:fdName");
				hql.setParameter("fdName", docCategoryName);
				List<FsscLoanCategory> docCategoryList = fsscLoanCategoryService.findList(hql);
				if (!ArrayUtil.isEmpty(docCategoryList)) {
					fsscLoanMain.setDocTemplate(docCategoryList.get(0));
				} else {
					message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.docTemplate.null", "fssc-loan"));
					error = true;
				}
			} else {
				message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.docTemplate.null", "fssc-loan"));
				error = true;
			}
			fsscLoanMain.setDocCreateTime(new Date());
			// loan money
			Cell cell2 = sheet.getRow(i).getCell(2);
			// A missing, blank or non-numeric amount ends the row at once. Its message is added
			// without the row-number fail text, and the later columns, including offsetters and
			// account, are not read.
			if (cell2 != null) {
				String fdLoanMoneyS = ExcelUtil.getCellValue(cell2);
				if (!StringUtil.isNotNull(fdLoanMoneyS)) {
					message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdLoanMoney.null", "fssc-loan"));
					messages.add(message);
					error = true;
					continue;
				}
				Double fdLoanMoney = null;
				try {
					fdLoanMoney = Double.parseDouble(StringUtil.isNull(fdLoanMoneyS) ? "0.00" : fdLoanMoneyS);
				} catch (NumberFormatException e) {
					message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdLoanMoney.null", "fssc-loan"));
					messages.add(message);
					error = true;
					continue;
				}
				// The amount must be set before the company and currency steps below, because they
				// multiply it into the standard money.
				fsscLoanMain.setFdLoanMoney(fdLoanMoney);
			} else {
				message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdLoanMoney.null", "fssc-loan"));
				messages.add(message);
				error = true;
				continue;
			}

			// reason
			Cell cell3 = sheet.getRow(i).getCell(3);
			if (cell3 != null) {
				String fdReason = ExcelUtil.getCellValue(cell3);
				if (StringUtil.isNotNull(fdReason)) {
					fsscLoanMain.setFdReason(fdReason);
				} else {
					message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdReason.null", "fssc-loan"));
					error = true;
				}
			}

			// expected repayment date
			Cell cell4 = sheet.getRow(i).getCell(4);
			if (cell4 != null) {
				String fdExpectedDate = ExcelUtil.getCellValue(cell4);
				if (StringUtil.isNotNull(fdExpectedDate)) {
					// Only the yyyy-MM-dd pattern is passed to the parser.
					fsscLoanMain.setFdExpectedDate(DateUtil.convertStringToDate(fdExpectedDate, "yyyy-MM-dd"));
				} else {
					message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdExpectedDate.null", "fssc-loan"));
					error = true;
				}
			}

			// company
			String fdCompanyCode = null;
			EopBasedataCompany eopBasedataCompany = null;
			Cell cell5 = sheet.getRow(i).getCell(5);
			if (cell5 != null) {
				fdCompanyCode = ExcelUtil.getCellValue(cell5);
				if (StringUtil.isNotNull(fdCompanyCode)) {
					// A found company is also needed by the project, cost center and currency
					// steps, which are all skipped while it is null.
					eopBasedataCompany = eopBasedataCompanyService.getEopBasedataCompanyByCode(fdCompanyCode);
					if (eopBasedataCompany != null) {
						fsscLoanMain.setFdCompany(eopBasedataCompany);
					} else {
						message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdCompany.null", "fssc-loan"));
						error = true;
					}
				} else {
					message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdCompany.null", "fssc-loan"));
					error = true;
				}
			}
			if (eopBasedataCompany != null) {
				// default to the company's accounting currency
				fsscLoanMain.setFdExchangeRate(1.0);
				fsscLoanMain.setFdBaseCurrency(eopBasedataCompany.getFdAccountCurrency());
				fsscLoanMain.setFdStandardMoney(FsscNumberUtil.getMultiplication(fsscLoanMain.getFdLoanMoney(), 1.0, 2));
				// project
				Cell cell6 = sheet.getRow(i).getCell(6);
				if (cell6 != null) {
					String fdProjectCode = ExcelUtil.getCellValue(cell6);
					if (StringUtil.isNotNull(fdProjectCode)) {
						// Project and cost center codes are resolved within the company's id, so
						// the same code under another company is not found. A blank project code
						// is accepted silently, while a blank cost center code is reported.
						EopBasedataProject eopBasedataProject = eopBasedataProjectService.getEopBasedataProjectByCode(eopBasedataCompany.getFdId(), fdProjectCode);
						if (eopBasedataProject != null) {
							fsscLoanMain.setFdBaseProject(eopBasedataProject);
						} else {
							message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdBaseProject.null", "fssc-loan"));
							error = true;
						}
					}
				}

				// cost center
				Cell cell7 = sheet.getRow(i).getCell(7);
				if (cell7 != null) {
					String fdCostCenterCode = ExcelUtil.getCellValue(cell7);
					if (StringUtil.isNotNull(fdCostCenterCode)) {
						EopBasedataCostCenter eopBasedataCostCenter = eopBasedataCostCenterService.getEopBasedataCostCenterByCode(eopBasedataCompany.getFdId(), fdCostCenterCode);
						if (eopBasedataCostCenter != null) {
							fsscLoanMain.setFdCostCenter(eopBasedataCostCenter);
						} else {
							message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdCostCenter.null", "fssc-loan"));
							error = true;
						}
					} else {
						message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdCostCenter.null", "fssc-loan"));
						error = true;
					}
				}
			}

			// offsetters, separated by ";"
			List<SysOrgElement> fdOffsetters = new ArrayList<>();
			Cell cell8 = sheet.getRow(i).getCell(8);
			if (cell8 != null) {
				String fdOffsettersString = ExcelUtil.getCellValue(cell8);
				if (StringUtil.isNotNull(fdOffsettersString)) {
					// Each code is trimmed like the loan person code. With "a; b", the second
					// lookup is for "b".
					String[] fdOffsettersS = fdOffsettersString.split(";");
					String errorMsg = ResourceUtil.getString("fsscLoanMain.init.message.fdOffsetters.null.start", "fssc-loan");
					boolean isError = false;
					for (String offsetterCode : fdOffsettersS) {
						SysOrgPerson personByCode = null;
						personByCode = getPersonByCode(offsetterCode.trim());
						if (personByCode != null) {
							fdOffsetters.add(personByCode);
						} else {
							// Each unresolved code is appended as written, before trimming,
							// followed by a space, and the list is later closed with the localized
							// end text.
							errorMsg += offsetterCode + " ";
							error = true;
							isError = true;
						}
					}
					if (isError) {
						errorMsg += ResourceUtil.getString("fsscLoanMain.init.message.fdOffsetters.null.end", "fssc-loan");
						message.addMoreMsg(errorMsg);
					}
					// The default offsetter set from the loan person is replaced only when at
					// least one code resolved. With "a;x" where only a exists, the list becomes
					// [a] and x is named in the message.
					if (!fdOffsetters.isEmpty()) {
						fsscLoanMain.setFdOffsetters(fdOffsetters);
					}
				}
			}

			// currency
			if (eopBasedataCompany != null) {
				Cell cell9 = sheet.getRow(i).getCell(9);
				if (cell9 != null) {
					// The currency is matched on its abbreviation, and the first hit replaces the
					// company currency set earlier. If the rate is then missing, the message is
					// added, and the rate of 1.0 and the unconverted standard money remain.
					String fdAbbreviation = ExcelUtil.getCellValue(cell9);
					HQLInfo hql = new HQLInfo();
					hql.setWhereBlock("fdAbbreviation=:fdAbbreviation");
					hql.setParameter("fdAbbreviation", fdAbbreviation);
					List<EopBasedataCurrency> eopBasedataCurrencyList = eopBasedataCurrencyService.findList(hql);
					if (!ArrayUtil.isEmpty(eopBasedataCurrencyList)) {
						EopBasedataCurrency eopBasedataCurrency = eopBasedataCurrencyList.get(0);
						fsscLoanMain.setFdBaseCurrency(eopBasedataCurrency);
						// The rate is looked up for this currency within the row's company.
						Double exchangeRate = eopBasedataExchangeRateService.getExchangeRate(eopBasedataCurrency.getFdId(), eopBasedataCompany.getFdId());
						if (exchangeRate != null) {
							fsscLoanMain.setFdExchangeRate(exchangeRate);
							// The amount is converted to the company's currency, rounded to 2
							// decimals. For example, 1000 × 0.1234 gives 123.40. When the currency
							// column is absent, the rate stays 1.0 and the standard money equals
							// the loan money.
							fsscLoanMain.setFdStandardMoney(FsscNumberUtil.getMultiplication(fsscLoanMain.getFdLoanMoney(), exchangeRate, 2));
						} else {
							message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.exchangeRateNotExist", "fssc-loan"));
							error = true;
						}

					} else {
						message.addMoreMsg(ResourceUtil.getString("fsscLoanMain.init.message.fdBaseCurrency.null", "fssc-loan"));
						error = true;
					}
				}
			}

			// payee account from the loan person's default account
			if (fdPerson != null) {
				// Payee name, bank and account come from the person's default account. With no
				// such account these fields stay unset and no message is added.
				EopBasedataAccount eopBasedataAccount = findAccount(fdPerson.getFdId());
				if (eopBasedataAccount != null) {
					fsscLoanMain.setFdAccPayeeName(eopBasedataAccount.getFdName());
					fsscLoanMain.setFdPayeeBank(eopBasedataAccount.getFdBankName());
					fsscLoanMain.setFdPayeeAccount(eopBasedataAccount.getFdBankAccount());
				}
			}

			// Status fields get fixed codes, and the creator and creator department both come from
			// the user running the import.
			fsscLoanMain.setDocStatus("20");
			fsscLoanMain.setFdBookkeepingStatus("30");
			fsscLoanMain.setFdPaymentStatus("30");
			fsscLoanMain.setFdVoucherStatus("30");
			fsscLoanMain.setDocCreator(UserUtil.getUser());
			fsscLoanMain.setDocCreatorDept(UserUtil.getUser().getFdParent());
			// A row with any detail message is reported with the sheet index i in place of
			// %rowNum%, so the first data row under the header is reported as 1. Otherwise the
			// loan joins dataList.
			if(message.getMoreMessages().size() > 0) {
				message.addFailMsg(ResourceUtil.getString("fsscLoanMain.init.message.row.fail", "fssc-loan").replace("%rowNum%", i + ""));
				messages.add(message);
			} else {
				if (!error) {
					// A number is drawn from the number flow only while no row so far has failed.
					fsscLoanMain.setDocNumber(this.sysNumberFlowService.generateFlowNumber(fsscLoanMain));
				}
				fsscLoanMain.setDocDeleteFlag(0);
				dataList.add(fsscLoanMain);
			}
		}
		return dataList;
	}

	/**
	 * Finds the person's default account.
	 */
	public EopBasedataAccount findAccount(String userId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Only an account flagged '1' as default for this person is taken. If several are flagged,
		// the first returned is used, and none gives null.
		hqlInfo.setWhereBlock(" eopBasedataAccount.fdPerson.fdId = :userId and eopBasedataAccount.fdIsDefault = '1'");
		hqlInfo.setParameter("userId", userId);
		List<EopBasedataAccount> accountList = eopBasedataAccountService.findList(hqlInfo);
		if(accountList.isEmpty()) {
			return null;
		}
		return accountList.get(0);
	}

}
