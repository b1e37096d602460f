/*
 * Handles web requests for calendar entries. It prepares new and edit forms, saves and updates
 * entries, narrows list queries from request parameters, and exports a filtered list of entry time
 * rows to a spreadsheet. Service beans are looked up by name on first use and cached in fields
 * that every handler reuses. Before a save or update, the form gets status "30", isPrivate clears
 * the reader and editor fields, and setDateTime works out whether the reminder moment is still
 * ahead. The list query helpers append clauses to one shared HQLInfo and bind their named
 * parameters on it, after changeFindPageHQLInfo has made the where block non-empty.
 */
package com.selnotix.kmss.sys.calendar.actions;

import com.selnotix.kmss.code.create.hbmdict.Runner;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysDocConstant;
import com.selnotix.kmss.sys.calendar.constant.SysCalendarImportantConstant;
import com.selnotix.kmss.sys.calendar.constant.SysCalendarRemindTimesTypeConstant;
import com.selnotix.kmss.sys.calendar.constant.SysCalendarStatusConstant;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarCycleTaskForm;
import com.selnotix.kmss.sys.calendar.forms.SysCalendarMainForm;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.sys.calendar.model.SysCalendarBaseConfig;
import com.selnotix.kmss.sys.calendar.model.SysCalendarCycleTask;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMain;
import com.selnotix.kmss.sys.calendar.model.SysCalendarMainTime;
import com.selnotix.kmss.sys.calendar.model.SysCalendarShareGroup;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarAuthService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarMainTimeService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarShareGroupService;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarTypeService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutput;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * Action for calendar entries; the implemented constant interfaces only bring their constants into
 * scope, and the handlers below use literal status and progress values directly.
 */
public class SysCalendarMainAction extends ExtendAction
		implements SysCalendarRemindTimesTypeConstant,SysCalendarStatusConstant,SysCalendarImportantConstant,SysDocConstant {

	/**
	 * Cached main service; null until getServiceImp first runs, then reused for the life of this
	 * action instance.
	 */
	protected ISysCalendarMainService sysCalendarMainService;

	@Override
	protected ISysCalendarMainService getServiceImp(HttpServletRequest request) {
		if (sysCalendarMainService == null) {
			sysCalendarMainService = (ISysCalendarMainService) getBean("sysCalendarMainService");
		}
		return sysCalendarMainService;
	}

	/**
	 * Cached type service, filled lazily by the getter below in the same way as the main service.
	 */
	protected ISysCalendarTypeService sysCalendarTypeService;

	protected ISysCalendarTypeService getSysCalendarTypeServiceImp(HttpServletRequest request) {
		if (sysCalendarTypeService == null) {
			sysCalendarTypeService = (ISysCalendarTypeService) getBean("sysCalendarTypeService");
		}
		return sysCalendarTypeService;
	}

	/**
	 * Share group service, used to resolve a group id into its member list for export filtering
	 * and the export title.
	 */
	private ISysCalendarShareGroupService sysCalendarShareGroupService = null;

	protected ISysCalendarShareGroupService getSysCalendarShareGroupServiceImp() {
		if (sysCalendarShareGroupService == null) {
			sysCalendarShareGroupService = (ISysCalendarShareGroupService) getBean("sysCalendarShareGroupService");
		}
		return sysCalendarShareGroupService;
	}

	/**
	 * Organisation service, used to expand departments or groups into people and to list a
	 * department's direct children.
	 */
	private ISysOrgCoreService sysOrgCoreService = null;

	protected ISysOrgCoreService getSysOrgCoreServiceImp() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	/**
	 * Time row service; exports query it, loadActionForm reads a single time row through it, and
	 * the repeat filter gets its id list from it.
	 */
	private ISysCalendarMainTimeService sysCalendarMainTimeService = null;

	protected ISysCalendarMainTimeService getSysCalendarMainTimeServiceImp() {
		if (sysCalendarMainTimeService == null) {
			sysCalendarMainTimeService = (ISysCalendarMainTimeService) getBean("sysCalendarMainTimeService");
		}
		return sysCalendarMainTimeService;
	}
    /**
     * Permission record service, used to find or create the current user's default reader and
     * editor settings.
     */
    protected ISysCalendarAuthService sysCalendarAuthService;
    
    protected ISysCalendarAuthService getSysCalendarAuthServiceImp(HttpServletRequest request) {
        if (sysCalendarAuthService == null) {
        	sysCalendarAuthService = (ISysCalendarAuthService) getBean("sysCalendarAuthService");
        }
        return sysCalendarAuthService;
    }

	/**
	 * Builds the blank form for a new entry. The start and finish dates come from the "date"
	 * parameter, or today if it is absent. The default times come from a fresh base config, the
	 * owner is the current user, and reader and editor fields are copied from the user's first
	 * permission record.
	 */
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		form.reset(mapping, request);
		String date = request.getParameter("date");
		SysCalendarMainForm sysCalendarMainForm = (SysCalendarMainForm) form;
		SysCalendarBaseConfig config = new SysCalendarBaseConfig();
		sysCalendarMainForm.setFdStartTime(config.getFdStartTime());
		sysCalendarMainForm.setFdFinishTime(config.getFdEndTime());
		if (StringUtil.isNotNull(date)) {
			sysCalendarMainForm.setFdStartDate(date);
			sysCalendarMainForm.setFdFinishDate(date);

		} else {
			// With no date parameter, today's date is formatted in the "date" style and used as
			// both start and finish date, so a new entry spans a single day by default.
			String dateStr = DateUtil.convertDateToString(new Date(), "date", null);
			sysCalendarMainForm.setFdStartDate(dateStr);
			sysCalendarMainForm.setFdFinishDate(dateStr);
		}
		sysCalendarMainForm.setFdBelongPersonId(UserUtil.getUser().getFdId());
		sysCalendarMainForm.setFdBelongPersonName(UserUtil.getUser().getFdName());

		// 设置可阅读者和可修改者
		HQLInfo hqlInfo = new HQLInfo();
        // Permission records are matched by creator, so each user's defaults are the records they
        // created themselves.
        String hql = "sysCalendarAuth.docCreator.fdId = :docCreatorFdId";
        hqlInfo.setWhereBlock(hql);
        hqlInfo.setParameter("docCreatorFdId", UserUtil.getUser().getFdId());
        List authList = getSysCalendarAuthServiceImp(request).findList(hqlInfo);
        // When the user has no permission record, a default one is created with the user's
        // department as reader, so the copy step below has something to read.
        if (authList == null || authList.isEmpty()) {
            SysCalendarAuth auth = saveCalendarMainAuth(request);
            if (auth != null) {
                authList.add(auth);
            }
        }

		if (authList != null && !authList.isEmpty()) {
			// Only the first record is used; when several exist, the others are ignored.
			SysCalendarAuth auth = (SysCalendarAuth) authList.get(0);
			java.util.List<SysOrgElement> modifiersList = auth.getAuthModifiers();
			java.util.List<SysOrgElement> readersList = auth.getAuthReaders();
			StringBuffer sbReaderIds = new StringBuffer();
			StringBuffer sbReaderNames = new StringBuffer();
			StringBuffer sbModifierIds = new StringBuffer();
			StringBuffer sbModifierNames = new StringBuffer();
			if (readersList != null && !readersList.isEmpty()) {
				// Ids and names are joined with ";" and no trailing separator. For readers A and B
				// this gives ids "idA;idB" and names "nameA;nameB", with the two lists kept in the
				// same order.
				for (int i = 0; i < readersList.size(); i++) {
					if (i == 0) {
						sbReaderIds.append(readersList.get(i).getFdId());
						sbReaderNames.append(readersList.get(i).getFdName());
					} else {
						sbReaderIds.append(";" + readersList.get(i).getFdId());
						sbReaderNames.append(";" + readersList.get(i).getFdName());
					}
				}
			}
			if (modifiersList != null && !modifiersList.isEmpty()) {
				for (int i = 0; i < modifiersList.size(); i++) {
					if (i == 0) {
						sbModifierIds.append(modifiersList.get(i).getFdId());
						sbModifierNames.append(modifiersList.get(i).getFdName());
					} else {
						sbModifierIds.append(";" + modifiersList.get(i).getFdId());
						sbModifierNames.append(";" + modifiersList.get(i).getFdName());
					}
				}
			}

			sysCalendarMainForm.setAuthReaderIds(sbReaderIds.toString());
			sysCalendarMainForm.setAuthReaderNames(sbReaderNames.toString());
			sysCalendarMainForm.setAuthEditorIds(sbModifierIds.toString());
			sysCalendarMainForm.setAuthEditorNames(sbModifierNames.toString());
		}
		// The reminder lead starts at "0", so setDateTime still has a number to parse if the user
		// never touches the field.
		sysCalendarMainForm.setFdBeforeStartTimeRemind("0");
		return form;
	}

    /**
     * 为当前用户创建默认日程权限，可阅读者为其所在部门
     */
    private SysCalendarAuth saveCalendarMainAuth(HttpServletRequest request) throws Exception {
        // Creates and stores a permission record whose readers hold the user's parent element. It
        // returns null and stores nothing when the user has no parent.
        SysCalendarAuth auth = new SysCalendarAuth();
        SysOrgElement element = UserUtil.getUser().getFdParent();
        java.util.List readList = new ArrayList();
        if (element != null) {
            readList.add(element);
            // The department is also expanded to people, and the ids and names are joined below,
            // but only readList is set on the record.
            java.util.List<SysOrgElement> readersList = getSysOrgCoreServiceImp().expandToPerson(readList);
            StringBuffer sbReaderIds = new StringBuffer();
            StringBuffer sbReaderNames = new StringBuffer();
            if (readersList != null && !readersList.isEmpty()) {
                for (int i = 0; i < readersList.size(); i++) {
                    if (i == 0) {
                        sbReaderIds.append(readersList.get(i).getFdId());
                        sbReaderNames.append(readersList.get(i).getFdName());
                    } else {
                        sbReaderIds.append(";" + readersList.get(i).getFdId());
                        sbReaderNames.append(";" + readersList.get(i).getFdName());
                    }
                }
            }
            // The stored readers are the department element itself, not the expanded people.
            auth.setAuthReaders(readList);
            getSysCalendarAuthServiceImp(request).add(auth);
            return auth;
        }
        return null;
    }
    
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock)) {
			// A "1=1 " placeholder keeps later " and ..." appends valid; it also keeps
			// getMyCalendarProgressWhereBlock from wrapping a null where block in a StringBuffer.
			whereBlock = "1=1 ";
		}

		String sysCalendarTypeId = request.getParameter("sysCalendarTypeId");
		String myCalendar = request.getParameter("myCalendar");
		String fdRepeatTimes = request.getParameter("fdRepeatTimes");
		// The where block must be stored back before the helpers run, because each helper reads
		// its starting text from hqlInfo and not from this local.
		hqlInfo.setWhereBlock(whereBlock);

		if (StringUtil.isNotNull(sysCalendarTypeId)) {
			getFindPageByType(sysCalendarTypeId, hqlInfo);
		}
		if (StringUtil.isNotNull(myCalendar)) {
			getMyCalendarProgressWhereBlock(myCalendar, hqlInfo);
		}
		if (StringUtil.isNotNull(fdRepeatTimes)) {
			getFindPageByRepeatTimes(fdRepeatTimes, hqlInfo);
		}
		// A sort order chosen on the page wins; the creation-time default applies only when none
		// is given.
		String orderBy = getFindPageOrderBy(request, hqlInfo.getOrderBy());
		if (StringUtil.isNull(orderBy)) {
			orderBy = "sysCalendarMain.docCreateTime desc";
		}
		hqlInfo.setOrderBy(orderBy);
	}

	@SuppressWarnings("unchecked")
	protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
					throws Exception {
		form.reset(mapping, request);
		IExtendForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
		// The third argument passed to findByPrimaryKey here is true, and the result is
		// null-checked below.
		IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
		if (model != null) {
			rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, model, new RequestContext(request));
			SysCalendarMain sysCalendarMain = (SysCalendarMain) model;
			SysCalendarMainForm sysCalendarMainForm = (SysCalendarMainForm) rtnForm;
			
			String[] starts = null;
            String[] finishs = null;
            String fdMainTimeId = request.getParameter("fdMainTimeId");
            if (StringUtil.isNotNull(fdMainTimeId)) {
                SysCalendarMainTime mainTime = null;
                HQLInfo hqlInfo = new HQLInfo();
                try {
                    // The getter call on the next line acts as a probe. If the lookup throws, or
                    // returns null so the probe throws, the catch falls back to the entry's first
                    // time row.
                    mainTime = (SysCalendarMainTime) getSysCalendarMainTimeServiceImp().findByPrimaryKey(fdMainTimeId);
                    mainTime.getFdStartDateTime();
                } catch (Exception e) {
                    hqlInfo.setWhereBlock("sysCalendarMainTime.sysCalendarMain.fdId=:fdId");
                    hqlInfo.setParameter("fdId", sysCalendarMain.getFdId());
                    // The fallback takes index 0 of the entry's time rows, so it assumes at least
                    // one row exists.
                    mainTime = (SysCalendarMainTime) getSysCalendarMainTimeServiceImp().findList(hqlInfo).get(0);
                }
                // Stored date-times are "date time" joined by one space. A value like "D T" splits
                // into ["D", "T"]; any other number of parts leaves the form's date and time
                // fields as converted.
                starts = mainTime.getFdStartDateTime().split(" ");
                finishs = mainTime.getFdFinishDateTime().split(" ");
                sysCalendarMainForm.setFdProgress(mainTime.getFdProgress());
            } else {
                starts = sysCalendarMain.getFdStartDateTime().split(" ");
                finishs = sysCalendarMain.getFdFinishDateTime().split(" ");
            }
 
			if (starts != null && starts.length == 2) {
				sysCalendarMainForm.setFdStartDate(starts[0]);
				sysCalendarMainForm.setFdStartTime(starts[1]);
			}
			if (finishs != null && finishs.length == 2) {
				sysCalendarMainForm.setFdFinishDate(finishs[0]);
				sysCalendarMainForm.setFdFinishTime(finishs[1]);
			}
		java.util.List<SysCalendarCycleTask> list = sysCalendarMain.getSysCalendarCycleTaskList();//循环任务
		// The cycle task id is published to the page only when the entry has exactly one cycle
		// task; with none or several it stays unset.
		if(list != null && list.size() == 1){
			request.setAttribute("cycleTaskId",list.get(0).getFdId());
			SysCalendarCycleTaskForm form1= (SysCalendarCycleTaskForm) sysCalendarMainForm.getSysCalendarCycleTaskFormList().get(0);
		}
		}
		}
		// This also covers a missing fdId, since rtnForm stays null unless a model was found and
		// converted.
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}
	/**
	 * Adds a new entry and, on success, returns a fresh add form so the user can enter another
	 * one. On failure it goes back to the edit page with the errors. Only POST is accepted.
	 */
	public ActionForward saveadd(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		TimeCounter.logCurrentTime("Action-saveadd", true, this.getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            SysCalendarMainForm mainForm=(SysCalendarMainForm)form;
            // Status "30" is set on every save path in this action before the service sees the
            // form.
            mainForm.setDocStatus("30");
            setDateTime(mainForm);

			// An entry owned by someone other than the current user can never be private, so
			// isPrivate only clears readers and editors for the user's own entries.
			if (!mainForm.getFdBelongPersonId()
					.equals(UserUtil.getUser().getFdId())) {
				mainForm.setFdPrivate("false");
			}

			isPrivate(mainForm, request);
            getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-saveadd", false, this.getClass());
        // Messages are saved to the return page before the branch, so both outcomes carry them.
        KmssReturnPage.getInstance(request).addMessages(messages).save(request);
        if (messages.hasError()) {
            return getActionForward("edit", mapping, form, request, response);
        } else {
            return add(mapping, form, request, response);
        }
	}
	
	/**
	 * 保存日程，添加之前将日程状态设置为发布状态
	 */
	public ActionForward save(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same checks and steps as saveadd, but on success it forwards to "success" with the first
		// return button instead of reopening the add form.
		TimeCounter.logCurrentTime("Action-save", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}

			SysCalendarMainForm mainForm = (SysCalendarMainForm) form;
			mainForm.setDocStatus("30");
			setDateTime(mainForm);
			// Calls equals on the owner id, so the form must carry an owner id; createNewForm
			// fills it with the current user.
			if (!mainForm.getFdBelongPersonId().equals(UserUtil.getUser().getFdId())) {
				mainForm.setFdPrivate("false");
			}
			isPrivate(mainForm, request);
			getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
		TimeCounter.logCurrentTime("Action-save", false, this.getClass());
		
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * Updates an existing entry with the same status, privacy and reminder rules as the save
	 * paths. The fdId read at the start is not used in this method.
	 */
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			SysCalendarMainForm mainForm=(SysCalendarMainForm)form;
			mainForm.setDocStatus("30");
			if (!mainForm.getFdBelongPersonId()
					.equals(UserUtil.getUser().getFdId())) {
				mainForm.setFdPrivate("false");
			}
			// isPrivate touches only the reader and editor fields, and setDateTime touches only
			// times and the fire flag, so their order here does not change the result.
			isPrivate(mainForm, request);
			setDateTime((SysCalendarMainForm) form);
			getServiceImp(request).update((IExtendForm) form, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, this.getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}

	/**
	 * When fdPrivate is exactly "true", all four reader and editor id and name fields are emptied.
	 * Any other value, including null, leaves them as they are.
	 */
	public void isPrivate(SysCalendarMainForm sysCalendarMainForm,
			HttpServletRequest request) throws Exception {
		Boolean editor = Boolean.valueOf(true);
		Boolean reader = Boolean.valueOf(true);

		if (sysCalendarMainForm.getFdPrivate() != null) {
			if ("true".equals(sysCalendarMainForm.getFdPrivate())) {
				sysCalendarMainForm.setAuthEditorIds("");
				sysCalendarMainForm.setAuthEditorNames("");
				sysCalendarMainForm.setAuthReaderIds("");
				sysCalendarMainForm.setAuthReaderNames("");
			}
		}
	}

	/**
	 * Forwards to the calendar list page with no extra setup.
	 */
	public ActionForward listCalendar(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		return getActionForward("listCalendar", mapping, form, request, response);
	}

	@SuppressWarnings("unused")
	private String getCalendarShareWhereBlock(String myCalendar,
			String whereBlock, HttpServletRequest request) throws Exception {
		String fdId = UserUtil.getUser().getFdId();
		String getAuthAllReaders = this.getServiceImp(request).getAuthAllIds();
		String whereBlockShare = "";
		//不能为空,否则查询出所有权限
		if(!"".equals(getAuthAllReaders) && getAuthAllReaders != null){
			whereBlockShare = "sysCalendarMain.fdBelongPerson.fdId in (" + getAuthAllReaders + ")";
			whereBlock = StringUtil.linkString(whereBlockShare, " and ", whereBlock);
		}
		return whereBlock;
	}
	private String getMyCalendarProgressWhereBlock(String myCalendar,
			HQLInfo hqlInfo) {
		StringBuffer whereBlock = new StringBuffer(hqlInfo.getWhereBlock());
		if (StringUtil.isNotNull(myCalendar)) {
			if (myCalendar.equals("future")) {
				whereBlock
				.append(" and sysCalendarMain.fdProgress=:fdProgress ");
				// The value is bound as a String, so fdProgress is compared as text.
				hqlInfo.setParameter("fdProgress",String.valueOf(20));
			} else if (myCalendar.equals("doing")) {
				whereBlock
				.append(" and sysCalendarMain.fdProgress=:fdProgress ");
				hqlInfo.setParameter("fdProgress", String.valueOf(31));
			} else if (myCalendar.equals("finished")) {
				whereBlock
				.append(" and sysCalendarMain.fdProgress=:fdProgress ");
				hqlInfo.setParameter("fdProgress", String.valueOf(32));
			}
			hqlInfo.setWhereBlock(whereBlock.toString());
		}
		return whereBlock.toString();
	}

	/**
	 * Appends a type match and binds sysCalendarTypeId. " and " is added only when a where block
	 * already exists, so an empty block gets the clause alone.
	 */
	protected String getFindPageByType(String sysCalendarTypeId,
			HQLInfo hqlInfo) throws Exception {
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNotNull(whereBlock)) {
			whereBlock += " and ";
		}
		whereBlock += " sysCalendarMain.sysCalendarType.fdId = :sysCalendarTypeId";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("sysCalendarTypeId", sysCalendarTypeId);
		return whereBlock;
	}

	/**
	 * Returns a fixed subquery fragment whatever its argument is; it is not applied to any HQLInfo
	 * here.
	 */
	protected String getFindPageByRepeats(String fdRepeatTimes)
			throws Exception {
		String whereBlock = null;
		whereBlock = " sysCalendarMain.fdId in ( select sysCalendarCycleTask.sysCalendarMain.fdId from sysCalendarCycleTask "
				+ " where sysCalendarCycleTask.fdRepeatTimes>1 ) ";
		return whereBlock;
	}

	/**
	 * Returns a fixed fragment whatever its argument is, and leaves hqlInfo untouched.
	 */
	protected String getFindPageByRepeatTime(String fdRepeatTimes)
			throws Exception {
		String whereBlock = null;
		whereBlock = "sysCalendarMain.fdRepeatTimes >1";
		return whereBlock;
	}


	/**
	 * Limits the list to entries whose ids come from the time service's id list. When that list is
	 * empty, "1=2" is added so no rows match. The fdRepeatTimes argument only decides, in the
	 * caller, whether this runs.
	 */
	protected String getFindPageByRepeatTimes(String fdRepeatTimes,HQLInfo hqlInfo)
			throws Exception {
		String whereBlock = hqlInfo.getWhereBlock();
		// The id list is fetched twice, once for the test and once to build the clause. It is
		// inserted as written, so it must already be a comma-separated list that is valid inside
		// "in (...)".
		if (StringUtil.isNotNull(getSysCalendarMainTimeServiceImp()
				.getSysCalendarMainId())) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "sysCalendarMain.fdId in ("
					+ getSysCalendarMainTimeServiceImp()
					.getSysCalendarMainId() + ") ");
		} else {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "1=2 ");
		}
		hqlInfo.setWhereBlock(whereBlock);
		return whereBlock;
	}

	/**
	 * Sets fdIsFire to "true" when the reminder moment is still in the future and to "false" when
	 * it has passed. It runs only when both the notify type and the lead amount are set. An empty
	 * lead is then replaced by "0" whatever happened above.
	 */
	public void setDateTime(SysCalendarMainForm mainForm){
		if(StringUtil.isNotNull(mainForm.getFdNotifyType())&&StringUtil.isNotNull(mainForm.getFdBeforeStartTimeRemind())){
			// 获取当前时间
			Calendar currentTime = Calendar.getInstance();
			currentTime.setTime(new Date());
			// 获取設置提醒时间
			Calendar calendarTime = Calendar.getInstance();
			String time = "";
			// Only the part of the start date before the first space is kept, and the start time
			// is added back after a space, giving "date time" for the datetime pattern.
			time =mainForm.getFdStartDate().split(" ")[0];
			if(!"".equals(mainForm.getFdStartTime())&&mainForm.getFdStartTime()!=null){
				time += " "+mainForm.getFdStartTime().split(" ")[0];
			}else{
				// An empty start time is treated as all-day: 00:00 to 23:59. The reminder is then
				// measured from midnight.
				mainForm.setFdStartTime("00:00");
				mainForm.setFdFinishTime("23:59");
				time += " "+mainForm.getFdStartTime().split(" ")[0];
			}
			Date endTime = DateUtil.convertStringToDate(time, ResourceUtil.getString("date.format.datetime"));
			calendarTime.setTime(endTime);
			// 获取提前的时间
			Long aheadTime = new Long(0);
			// The lead and the unit must both be numeric strings. new Long and new Integer throw
			// on null or other text, and that exception reaches the caller's catch block.
			Long before = new Long(mainForm.getFdBeforeStartTimeRemind());
			// Unit 1 is minutes, 2 is hours and 3 is days. A lead of 15 with unit 1 gives
			// 15*60*1000 = 900000 ms. A lead of 2 with unit 2 gives 7200000 ms. A lead of 1 with
			// unit 3 gives 86400000 ms. Any other unit leaves the lead at 0.
			switch (new Integer(mainForm.getFdRemindTimeUnit())) {
			case 1:
				aheadTime = before * 60 * 1000;
				break;
			case 2:
				aheadTime = before * 60 * 60 * 1000;
				break;
			case 3:
				aheadTime = before * 24 * 60 * 60 * 1000;
				break;
			}
			// 计算真正的时间
			calendarTime.setTimeInMillis(calendarTime
					.getTimeInMillis()
					- aheadTime);
			// If the start is 10:00 and the lead is 900000 ms, the reminder moment is 09:45. At
			// 09:50 the current time is after it, so the flag is "false"; at 09:40 it is "true".
			if (currentTime.after(calendarTime)) {
				mainForm.setFdIsFire("false");
			} else {
				mainForm.setFdIsFire("true");
			}
		}
		if(StringUtil.isNull(mainForm.getFdBeforeStartTimeRemind())){
			mainForm.setFdBeforeStartTimeRemind("0");
		}
	}

	/**
	 * Writes the spreadsheet straight to the response and returns null, so no forward follows. The
	 * owner filter used for the title is chosen in the order myCalendar, then myDept, then
	 * fdGroupId, the same order the query uses.
	 */
	public ActionForward exportResult(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		Locale chinaLocale = new Locale("zh", "ZH");
		String myCalendar = request.getParameter("myCalendar");
		String myDept = request.getParameter("myDept");
		String fdGroupId = request.getParameter("fdGroupId");
		String title = "";
		if (StringUtil.isNotNull(myCalendar)) {
			title = ResourceUtil.getString("km.calendar.tree.my.calendar",
					"sys-calendar");
		} else if (StringUtil.isNotNull(myDept)) {
			title = ResourceUtil.getString("km.calendar.tree.my.dept.calendar",
					"sys-calendar");
		} else if (StringUtil.isNotNull(fdGroupId)) {
			// The group must exist, because its name is used to build the title without a null
			// check.
			SysCalendarShareGroup group = (SysCalendarShareGroup) getSysCalendarShareGroupServiceImp()
					.findByPrimaryKey(fdGroupId);
			title = group.getFdName()
					+ ResourceUtil.getString(
							"sysCalendarshareGroup.calendar",
					"sys-calendar");
		}

		WorkBook workbook = new WorkBook();
		workbook.setLocale(chinaLocale);
		workbook.setBundle("sys-calendar");

		// When none of the three filters is present, the title falls back to the generic menu
		// title, so the file name is never left empty.
		if (StringUtil.isNull(title)) {
			title = ResourceUtil.getString("tree.menu.title",
					"sys-calendar");
		}
		workbook.setFilename(title);
		Sheet sheet = new Sheet();
		sheet.setTitle(title);

		// The nine column titles must stay aligned with the nine cells filled in each row below;
		// adding a column means changing both sizes and both index sets.
		Column[] col = new Column[9];
		for (int i = 0; i < col.length; i++) {
			col[i] = new Column();
		}
		col[0].setTitleKey("sysCalendarMain.serial");
		col[1].setTitleKey("sysCalendarMain.docSubject");
		col[2].setTitleKey("sysCalendarMain.fdBelongPerson");
		col[3].setTitleKey("sysCalendarMain.fdCalendarTypeId");
		col[4].setTitleKey("sysCalendarMain.fdImportance");
		col[5].setTitleKey("sysCalendarMain.fdProgress");
		col[6].setTitleKey("sysCalendarMain.fdPlace");
		col[7].setTitleKey("sysCalendarMain.fdStartTime");
		col[8].setTitleKey("sysCalendarMain.fdEndTime");
		for (int i = 0; i < col.length; i++) {
			sheet.addColumn(col[i]);
		}
		List contentList = new ArrayList();
		hqlInfo = getExcelContentDataHql(request, hqlInfo);
		List list = getSysCalendarMainTimeServiceImp().findList(hqlInfo);
		if (list != null && !list.isEmpty()) {
			SysCalendarMainTime mainTime = null;
			Object[] row = null;
			// Each row is one time row, not one entry, so a repeating entry gives one line per
			// occurrence. Rows are numbered from 1 in query order.
			for (int i = 0; i < list.size(); i++) {
				mainTime = (SysCalendarMainTime) list.get(i);
				row = new Object[9];
				row[0] = new Integer(i + 1);
				row[1] = mainTime.getSysCalendarMain().getDocSubject();
				row[2] = mainTime.getSysCalendarMain().getFdBelongPerson()
						.getFdName();
				if (mainTime.getSysCalendarMain().getSysCalendarType() != null) {
					row[3] = mainTime.getSysCalendarMain().getSysCalendarType()
							.getFdName();
				} else {
					row[3] = "";
				}
				// Importance must parse as an integer. Values other than 1 or 2 leave the cell
				// null.
				int importance = Integer.parseInt(mainTime.getSysCalendarMain()
						.getFdImportance());
				if (importance == 1) {
					row[4] = ResourceUtil.getString(
							"sysCalendarMain.fdImportanceCommon",
							"sys-calendar");
				} else if (importance == 2) {
					row[4] = ResourceUtil.getString(
							"sysCalendarMain.fdImportanceImportant",
							"sys-calendar");
				}
				// Progress is taken from the time row, not the entry. Only 20, 31 and 32 get a
				// label; other values leave the cell null.
				int progress = Integer.parseInt(mainTime.getFdProgress());
				if (progress == 20) {
					row[5] = ResourceUtil.getString(
							"sysCalendarMain.fdProgressFuture",
							"sys-calendar");
				} else if (progress == 31) {
					row[5] = ResourceUtil.getString(
							"sysCalendarMain.fdProgressDoing",
							"sys-calendar");
				} else if (progress == 32) {
					row[5] = ResourceUtil.getString(
							"sysCalendarMain.fdProgressFinished",
							"sys-calendar");
				}
				row[6] = mainTime.getSysCalendarMain().getFdPlace();
				row[7] = mainTime.getFdStartDateTime();
				row[8] = mainTime.getFdFinishDateTime();
				contentList.add(row);
			}
		}
		sheet.setContentList(contentList);
		workbook.setFilename(title);// excel文件名称
		workbook.addSheet(sheet);
		ExcelOutput output = new ExcelOutputImp();
		output.output(workbook, response);
		return null;

	}

	/**
	 * Builds the export where block. At most one owner filter is applied, taken in order from
	 * myCalendar, myDept and fdGroupId. A date window is added when listType is present. All three
	 * helper fragments are computed before the choice, so group and department lookups run even
	 * when myCalendar wins.
	 */
	private HQLInfo getExcelContentDataHql(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		String whereBlock = "1=1";
		String myCalendar = getMyCalendarWhereBlock(request
				.getParameter("myCalendar"));
		String myDept = getMyDeptCalendarWhereBlock(request
				.getParameter("myDept"));
		String fdGroupId = getGroupCalendarWhereBlock(request
				.getParameter("fdGroupId"));
		String listType = request.getParameter("listType");
		Locale chinaLocale = new Locale("zh", "ZH");
		Calendar cal = Calendar.getInstance(chinaLocale);
		String beginTime = request.getParameter("beginTime");
		String endTime = request.getParameter("endTime");
		// beginTime is parsed on every export, even without listType, so it must always be a valid
		// date in the date pattern.
		cal.setTime(DateUtil.convertStringToDate(beginTime,
				DateUtil.PATTERN_DATE, chinaLocale));
		if (StringUtil.isNotNull(myCalendar)) {
			whereBlock += " and " + myCalendar;
		} else if (StringUtil.isNotNull(myDept)) {
			whereBlock += " and sysCalendarMainTime.sysCalendarMain.fdBelongPerson.fdId in ("
					+ myDept + ")";
		} else if (StringUtil.isNotNull(fdGroupId)) {
			whereBlock += " and sysCalendarMainTime.sysCalendarMain.fdBelongPerson.fdId in ("
					+ fdGroupId + ")";
		}
		if (StringUtil.isNotNull(listType)) {

			Date dateBegin = cal.getTime();
			cal.setTime(DateUtil.convertStringToDate(endTime,
					DateUtil.PATTERN_DATE, chinaLocale));
			Date dateEnd = cal.getTime();
			Long dateBegin_long = new Long(DateUtil.getDateNumber(dateBegin));
			Long dateEnd_long = new Long(DateUtil.getDateNumber(dateEnd));
			// A time row matches if it starts inside the window, finishes inside it, or starts
			// before it and finishes after it. For window days 5..7, rows spanning 3..4, 4..6,
			// 6..9 and 2..9 give no match, a match on the finish clause, a match on the start
			// clause, and a match on the third clause.
			whereBlock += " and ((sysCalendarMainTime.hbmStartDate >= :dateBegin_long "
					+ " and  sysCalendarMainTime.hbmStartDate<= :dateEnd_long) "
					+ "or  (sysCalendarMainTime.hbmFinishDate >= :finish_dateBegin_long "
					+ " and  sysCalendarMainTime.hbmFinishDate <= :finish_dateEnd_long)"
					+ " or (sysCalendarMainTime.hbmStartDate <= :dateBegin_long2 "
					+ " and  sysCalendarMainTime.hbmFinishDate>=:dateEnd_long2))";
			// Each bound value gets its own name, so one window is set under six names to match
			// the six placeholders.
			hqlInfo.setParameter("dateBegin_long", dateBegin_long);
			hqlInfo.setParameter("dateEnd_long", dateEnd_long);
			hqlInfo.setParameter("finish_dateBegin_long", dateBegin_long);
			hqlInfo.setParameter("finish_dateEnd_long", dateEnd_long);
			hqlInfo.setParameter("dateBegin_long2", dateBegin_long);
			hqlInfo.setParameter("dateEnd_long2", dateEnd_long);
		}
		hqlInfo.setWhereBlock(whereBlock);
		// An order already set on hqlInfo is kept; the default sorts by the entry's creation time,
		// newest first.
		if (StringUtil.isNull(hqlInfo.getOrderBy())) {
			hqlInfo.setOrderBy("sysCalendarMainTime.sysCalendarMain.docCreateTime desc");
		}
		return hqlInfo;
	}

	/**
	 * Turns a share group into a quoted, comma-separated list of person ids for use inside "in
	 * (...)". Member ids are split on ";", blanks are skipped, and the members are expanded to
	 * people. An empty group yields "", which makes the caller skip the filter.
	 */
	private String getGroupCalendarWhereBlock(String fdGroupId)
			throws Exception {
		StringBuffer whereBlock = new StringBuffer("");
		java.util.List list = new ArrayList();
		if (StringUtil.isNotNull(fdGroupId)) {
			SysCalendarShareGroup group = (SysCalendarShareGroup) getSysCalendarShareGroupServiceImp()
					.findByPrimaryKey(fdGroupId);
			String[] ids = group.getFdGroupMemberIds().split(";");
			if (ids != null) {
				for (int i = 0; i < ids.length; i++) {
					if (StringUtil.isNotNull(ids[i])) {
						list.add(getSysOrgCoreServiceImp()
								.findByPrimaryKey(ids[i]));
					}
				}
			}
			java.util.List memberList = getSysOrgCoreServiceImp().expandToPerson(
					list);
			if (memberList != null && !memberList.isEmpty()) {
				for (int i = 0; i < memberList.size(); i++) {
					SysOrgElement element = (SysOrgElement) memberList.get(i);
					if (i == 0) {
						whereBlock.append("'" + element.getFdId() + "'");
					} else {
						whereBlock.append(",'" + element.getFdId() + "'");
					}

				}
			}
		}
		return whereBlock.toString();
	}

	/**
	 * Lists the direct children of the user's parent element as quoted ids, for example
	 * "'id1','id2'". A user without a parent gets only their own id. No children yields "", and
	 * the caller then moves on to the group filter.
	 */
	private String getMyDeptCalendarWhereBlock(String myDept)
			throws Exception {
		StringBuffer whereBlock = new StringBuffer("");
		java.util.List list = null;
		if (StringUtil.isNotNull(myDept)) {
			SysOrgElement parent = UserUtil.getUser().getFdParent();
			if (parent != null) {
				list = getSysOrgCoreServiceImp().findDirectChildren(
						parent.getFdId(), 8);
				if (list != null && !list.isEmpty()) {
					SysOrgElement element = null;
					for (int i = 0; i < list.size(); i++) {
						element = (SysOrgElement) list.get(i);
						if (i == 0)
							whereBlock.append("'" + element.getFdId() + "'");
						else
							whereBlock.append(",'" + element.getFdId() + "'");
					}
				}
			} else {
				whereBlock.append("'" + UserUtil.getUser().getFdId() + "'");
			}
		}
		return whereBlock.toString();
	}

	/**
	 * Returns the current user's owner clause, preceded by a literal progress test for "future"
	 * (20), "doing" (31) or "finished" (32). Any other non-empty value gives the owner clause
	 * alone, and an empty value gives "".
	 */
	private String getMyCalendarWhereBlock(String myCalendar) {
		StringBuffer whereBlock = new StringBuffer("");
		if (StringUtil.isNotNull(myCalendar)) {
			if (myCalendar.equals("future")) {
				whereBlock
				.append("sysCalendarMainTime.fdProgress='"
						+ 20
						+ "' and ");
			} else if (myCalendar.equals("doing")) {
				whereBlock
				.append("sysCalendarMainTime.fdProgress='"
						+ 31
						+ "' and ");
			} else if (myCalendar.equals("finished")) {
				whereBlock
				.append("sysCalendarMainTime.fdProgress='"
						+ 32
						+ "' and ");
			}
			whereBlock
			.append("sysCalendarMainTime.sysCalendarMain.fdBelongPerson.fdId='"
					+ UserUtil.getUser().getFdId() + "'");
		}
		return whereBlock.toString();
	}

	/**
	 * Standalone entry point, separate from the web request flow; it is run by hand and is never
	 * called by the handlers above.
	 */
	public static void main(String[] args) throws Exception{
		// 根据硬编码规范code的hbml字典生成对应的hbmlDict.xml文件
		new Runner("sys/calendar").run();	
	}
}
