/*
 * Author record of a knowledge document; all its fields are inherited, and it is paired with
 * KmsKnowledgeMainAuthorForm.
 */
package com.selnotix.kmss.kms.knowledge.model;

import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeMainAuthorForm;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;

/**
 * 知识文档的作者
 */
@SuppressWarnings("serial")
public class KmsKnowledgeMainAuthor extends SysDocAuthor {

	@Override
	public Class getFormClass() {
		return KmsKnowledgeMainAuthorForm.class;
	}
}
