/*
 * Declares the notepad DAO type, which adds nothing to the base DAO contract.
 */
package com.selnotix.kmss.sys.notepad.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysNotepadMainDao extends IBaseDao {

}
