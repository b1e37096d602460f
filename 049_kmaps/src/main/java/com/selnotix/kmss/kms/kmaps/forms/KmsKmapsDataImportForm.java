/*
 * Carries two uploaded files, mapImport and docImport, as FormFile values. It only holds them and
 * does no validation or reading.
 */
package com.selnotix.kmss.kms.kmaps.forms;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.upload.FormFile;

public class KmsKmapsDataImportForm extends ActionForm {
	
	private FormFile mapImport;
	
	private FormFile docImport;

	public FormFile getMapImport() {
		return mapImport;
	}

	public void setMapImport(FormFile mapImport) {
		this.mapImport = mapImport;
	}

	public FormFile getDocImport() {
		return docImport;
	}

	public void setDocImport(FormFile docImport) {
		this.docImport = docImport;
	}
}
