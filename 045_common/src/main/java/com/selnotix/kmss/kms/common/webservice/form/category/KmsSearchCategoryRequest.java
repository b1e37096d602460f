package com.selnotix.kmss.kms.common.webservice.form.category;

import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;

/**
 * Request of a category search; carries the key, relateId and dataSource of KmsAuthRequest.
 */
public class KmsSearchCategoryRequest extends KmsAuthRequest {

	private static final long serialVersionUID = 1L;
}
