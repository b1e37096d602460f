/*
 * Orders a flat list of audit notes into a tree keyed by execution id, then flattens it
 * depth-first. A note whose parent execution id matches the execution id of a concurrent note
 * (action key "_concurrent") is nested under that note; notes with no parent become roots. A note
 * whose parent cannot be found has its parent id cleared on the original note and also becomes a
 * root. Within each level, input order is kept. For example, with A concurrent on e1, B with
 * parent e1, and C with no parent, the output is A, B, C.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LbpmAuditNoteSorter {

	/**
	 * Root wrappers, kept in the order in which add received them.
	 */
	List<LbpmAuditNoteWarpper> warppers = new ArrayList<LbpmAuditNoteWarpper>();

	private List<LbpmAuditNote> notes;

	public LbpmAuditNoteSorter(List<LbpmAuditNote> notes) {
		this.notes = notes;
	}

	public List<LbpmAuditNote> sort() {
		for (LbpmAuditNote note : notes) {
			add(new LbpmAuditNoteWarpper(note));
		}
		List<LbpmAuditNote> results = new ArrayList<LbpmAuditNote>();
		for (LbpmAuditNoteWarpper warpper : warppers) {
			results.add(warpper.getNote());
			child(warpper.getChildrens(), results);
		}
		return results;
	}

	public void add(LbpmAuditNoteWarpper note) {
		if (StringUtil.isNull(note.getParentId())) {
			warppers.add(note);
			return;
		}
		boolean find = false;
		// Roots are scanned from last to first, and each root is checked before its descendants.
		// The match found first, which is usually the most recent open concurrent branch, receives
		// the note.
		for (int i = warppers.size() - 1; i >= 0; i--) {
			LbpmAuditNoteWarpper warpper = warppers.get(i);
			if (warpper.isConcurrent()
					&& StringUtil.isNotNull(note.getParentId())
					&& note.getParentId().equals(warpper.getId())) {
				find = warpper.addChildren(note);
				break;
			}
			if (findInChild(note, warpper.getChildrens())) {
				find = true;
				break;
			}
		}
		if (!find) {
			// This writes to the caller's LbpmAuditNote, so the cleared parent id remains after
			// sorting.
			note.getSource().setFdParentExecutionId(null);
			warppers.add(note);
		}
	}

	private boolean findInChild(LbpmAuditNoteWarpper note,
			List<LbpmAuditNoteWarpper> warppers) {
		// Applies the same last-to-first, parent-before-children search at every depth of the
		// tree.
		for (int i = warppers.size() - 1; i >= 0; i--) {
			LbpmAuditNoteWarpper child = warppers.get(i);
			if (child.isConcurrent()
					&& StringUtil.isNotNull(note.getParentId())
					&& note.getParentId().equals(child.getId())) {
				child.addChildren(note);
				return true;
			}
			if (findInChild(note, child.getChildrens())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pre-order walk: each note is followed directly by its whole subtree.
	 */
	private void child(List<LbpmAuditNoteWarpper> warppers,
			List<LbpmAuditNote> results) {
		for (LbpmAuditNoteWarpper child : warppers) {
			results.add(child.getNote());
			child(child.getChildrens(), results);
		}
	}

	/**
	 * Wraps a note with its children, which are created on first access; its id and parent id are
	 * the note's execution id and parent execution id.
	 */
	private class LbpmAuditNoteWarpper {
		private final LbpmAuditNote note;

		private List<LbpmAuditNoteWarpper> childrens;

		public LbpmAuditNote getNote() {
			return this.note;
		}

		public LbpmAuditNoteWarpper(LbpmAuditNote note) {
			this.note = note;
		}

		public boolean isConcurrent() {
			return "_concurrent".equals(this.note.getFdActionKey());
		}

		public String getId() {
			return this.note.getFdExecutionId();
		}

		public String getParentId() {
			return this.note.getFdParentExecutionId();
		}

		public LbpmAuditNote getSource() {
			return this.note;
		}

		public List<LbpmAuditNoteWarpper> getChildrens() {
			if (this.childrens == null) {
				this.childrens = new ArrayList<LbpmAuditNoteWarpper>();
			}
			return this.childrens;
		}

		public void setChildrens(List<LbpmAuditNoteWarpper> childrens) {
			this.childrens = childrens;
		}

		public boolean addChildren(LbpmAuditNoteWarpper children) {
			return getChildrens().add(children);
		}
	}
}
