/*
 * Adds nothing to the shared authorization request except its own serialization version.
 */
package com.selnotix.kmss.kms.multidoc.webservice.doc.form;

import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;

/**
 * 维护文档知识作者的请求
 */
public class KmsMultidocAddDocAuthorsRequest extends KmsAuthRequest {

	private static final long serialVersionUID = 1L;
}
