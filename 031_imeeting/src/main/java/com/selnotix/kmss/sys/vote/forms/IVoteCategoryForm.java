package com.selnotix.kmss.sys.vote.forms;

import com.selnotix.kmss.common.forms.IExtendForm;

/**
 * Form of a template that names the vote category its documents' votes are filed under
 * (fdVoteCategoryId, fdVoteCategoryName).
 */
public interface IVoteCategoryForm extends IExtendForm {
}
