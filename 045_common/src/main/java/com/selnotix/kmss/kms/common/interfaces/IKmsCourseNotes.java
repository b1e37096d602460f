/*
 * Lets a model hold a course notes object and replace it.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.kms.common.model.KmsCourseNotes;

/**
 * 课程笔记
 */
public interface IKmsCourseNotes {

	public KmsCourseNotes getKmsCourseNotes();

    public void setKmsCourseNotes(KmsCourseNotes kmsCourseNotes);
}
