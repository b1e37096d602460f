/*
 * Filters a list of audit notes in place by comparing each note's handler with the current user. A
 * type of all, or an empty type, leaves the list unchanged; org compares the parent organizations,
 * and any other type compares the direct parents.
 */
package com.selnotix.kmss.sys.lbpmservice.support.util;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 流程常用意见过滤
 * 
 */
public class LbpmAudiNoteUtil {

	/**
	 * 根据用户机构/上级关系，过滤流程意见
	 * 
	 * @param filterType
	 * @param notes
	 */
	public static void filterAuditNotesByType(String filterType,
			List<LbpmAuditNote> notes) {
		if ("all".equalsIgnoreCase(filterType) || StringUtil.isNull(filterType)) {
			return;
		}
		Iterator<LbpmAuditNote> it = notes.iterator();
		while (it.hasNext()) {
			LbpmAuditNote note = it.next();
			if (!checkOrg(note, filterType)) {
				it.remove();
			}
		}
	}

	/**
	 * Keeps a note when the handler side's hierarchy id contains the user side's as a substring,
	 * or when both sides are null; a note with no handler, or with only one side null, is dropped.
	 * Example: handler id abc contains user id ab, so the note stays.
	 */
	private static boolean checkOrg(LbpmAuditNote note, String filterType) {
		if (note.getFdHandler() == null) {
			return false;
		}
		if ("org".equalsIgnoreCase(filterType)) {
			SysOrgElement handlerOrg = note.getFdHandler().getFdParentOrg();
			SysOrgElement userOrg = UserUtil.getUser().getFdParentOrg();
			if (handlerOrg != null && userOrg != null) {
				if (handlerOrg.getFdHierarchyId()
						.contains(userOrg.getFdHierarchyId())) {
					return true;
				}
			} else {
				if (handlerOrg == null && userOrg == null) {
					return true;
				}
			}

		} else {
			SysOrgElement handlerParent = note.getFdHandler().getFdParent();
			SysOrgElement userParent = UserUtil.getUser().getFdParent();
			if (handlerParent != null && userParent != null) {
				if (handlerParent.getFdHierarchyId()
						.contains(userParent.getFdHierarchyId())) {
					return true;
				}
			} else {
				if (handlerParent == null && userParent == null) {
					return true;
				}
			}
		}
		return false;
	}
}
