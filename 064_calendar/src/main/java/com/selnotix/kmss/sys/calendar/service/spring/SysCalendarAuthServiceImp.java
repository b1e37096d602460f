/*
 * Saves calendar authorization settings submitted by the current user. update turns the form into
 * a SysCalendarAuth model and expands its editor elements through the injected org core service.
 * It stores the resulting person ids on the model, joined with semicolons. It then looks up the
 * records created by the current user. If one exists, the new lists are written onto it; otherwise
 * the form's model is saved. SysCalendarBelongListService later matches a user's id against the
 * stored editor id string.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarAuthService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class SysCalendarAuthServiceImp extends BaseServiceImp implements ISysCalendarAuthService {
	/**
	 * Must be injected through the setter before update runs, since update calls it for each of
	 * the three auth lists.
	 */
	private ISysOrgCoreService sysOrgCoreService=null;
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		// A form that yields no model stops the save with NoRecordException before any expansion
		// or lookup happens.
		if (model == null) {
			throw new NoRecordException();
		}		
		SysCalendarAuth sysCalendarAuth = (SysCalendarAuth) model;	
		List<SysOrgElement> readersList = sysOrgCoreService.expandToPerson(sysCalendarAuth.getAuthReaders());
		List<SysOrgElement> editorsList = sysOrgCoreService.expandToPerson(sysCalendarAuth.getAuthEditors());
		List<SysOrgElement> modifierList = sysOrgCoreService.expandToPerson(sysCalendarAuth.getAuthModifiers());
		StringBuffer sbReaderIds = new StringBuffer();
		StringBuffer sbReaderNames = new StringBuffer();
		StringBuffer sbModifierIds = new StringBuffer();
		StringBuffer sbModifierNames = new StringBuffer();
		StringBuffer sbEditorIds = new StringBuffer();
		StringBuffer sbEditorNames = new StringBuffer();
		if(readersList!=null&&!readersList.isEmpty()){			
			for (int i = 0; i < readersList.size(); i++) {
				if(i==0){
					sbReaderIds.append(readersList.get(i).getFdId());
					sbReaderNames.append(readersList.get(i).getFdName());
				}else{
					sbReaderIds.append(";"+readersList.get(i).getFdId());
					sbReaderNames.append(";"+readersList.get(i).getFdName());
				}		
			}
		}
		if(modifierList!=null&&!modifierList.isEmpty()){
			for (int i = 0; i < modifierList.size(); i++) {
				if(i==0){
					sbModifierIds.append(modifierList.get(i).getFdId());
					sbModifierNames.append(modifierList.get(i).getFdName());
				}else{
					sbModifierIds.append(";"+modifierList.get(i).getFdId());
					sbModifierNames.append(";"+modifierList.get(i).getFdName());
				}		
			}
		}
		// Joins the editor person ids with semicolons and no trailing separator. For example, ids
		// a1, b2, c3 give "a1;b2;c3", a single id gives "a1", and a null or empty list leaves the
		// buffer empty.
		if(editorsList!=null&&!editorsList.isEmpty()){	
			for (int i = 0; i < editorsList.size(); i++) {				
				if(i==0){		
					sbEditorIds.append(editorsList.get(i).getFdId());
					sbEditorNames.append(editorsList.get(i).getFdName());
				}else{
					sbEditorIds.append(";"+editorsList.get(i).getFdId());
					sbEditorNames.append(";"+editorsList.get(i).getFdName());
				}	
			}
		}
		// The belong-list lookup finds calendars shared with a user by searching for that user's
		// id inside this string.
		sysCalendarAuth.setFdEditorShareMemberIds(sbEditorIds.toString());
		// Finds the authorization records created by the current user, so a later save updates
		// that user's existing record rather than adding the form's model as another one.
		List list = findList(
				"sysCalendarAuth.docCreator.fdId = '"+ UserUtil.getUser().getFdId()+"'",null);
		if(list!=null&&!list.isEmpty()){
			// When several records match, only the first one in the returned order is updated.
			SysCalendarAuth auth = (SysCalendarAuth) list.get(0);	
			// Only the three auth lists and the editors' person ids are copied onto the stored
			// record. Its other fields keep their saved values.
			auth.setAuthEditors(sysCalendarAuth.getAuthEditors());
			auth.setAuthReaders(sysCalendarAuth.getAuthReaders());
			auth.setAuthModifiers(sysCalendarAuth.getAuthModifiers());
			auth.setFdEditorShareMemberIds(sysCalendarAuth.getFdEditorShareMemberIds());
			update(auth);			
		}else{
			// No record exists for the current user yet, so the model built from the form is saved
			// as it stands.
			update(model);
		}	
	}	
}
