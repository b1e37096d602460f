/*
 * Defines what a document model must offer to take part in introductions: status, subject and
 * notify traits, an introduced flag and reader lists.
 */
package com.selnotix.kmss.sys.introduce.interfaces;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;

import java.util.List;

public interface ISysIntroduceModel extends IDocStatusModel,IDocSubjectModel,ISysNotifyModel{
	
	public Boolean getDocIsIntroduced();
	public void setDocIsIntroduced(Boolean docIsIntroduced);
	
	/**
	 * Only the other-readers list has a setter; the all-readers list and the reader flag are
	 * read-only here.
	 */
	public List getAuthOtherReaders();
    public void setAuthOtherReaders(List authOtherReaders);
    public List getAuthAllReaders();
    public Boolean getAuthReaderFlag();

}
