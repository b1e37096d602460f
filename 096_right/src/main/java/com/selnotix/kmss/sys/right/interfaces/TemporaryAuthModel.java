/*
 * Extends ExtendAuthModel with a list of temporary entries and always answers true from
 * getNewCirculation. Its recalculateReaderField override adds the person of each entry to
 * authAllReaders.
 */
package com.selnotix.kmss.sys.right.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人协同基类
 * 
 */
public abstract class TemporaryAuthModel extends ExtendAuthModel implements
		ITemporaryAuthModel {

	public boolean getNewCirculation() {
		return true;
	}

	protected List authTemporary = new ArrayList();

	public List getAuthTemporary() {
		return authTemporary;
	}

	public void setAuthTemporary(List authTemporary) {
		this.authTemporary = authTemporary;
	}

	@Override
	protected void recalculateReaderField() {
		// The inherited recalculation runs first, so temporary persons are appended to whatever it
		// left in authAllReaders.
		super.recalculateReaderField();
		List tmpList = getAuthTemporary();
		// A null list, possible after setAuthTemporary(null), adds nobody.
		if (tmpList != null) {
			for (int i = 0; i < tmpList.size(); i++) {
				// Each element must be a TemporaryAuthMain, or the cast throws ClassCastException.
				// A null fdPerson is added as is, and persons already present are not filtered
				// out.
				TemporaryAuthMain tam = (TemporaryAuthMain) tmpList.get(i);
				authAllReaders.add(tam.getFdPerson());
			}
		}
	}
}
