/*
 * Derives the document status and edit mode from a form once, at construction.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Method;

public class ModelInfoFormImp implements ModelInfo {

	private ExtendForm form;
	private int status;
	private boolean isEdit;

	public ModelInfoFormImp(ExtendForm form) {
		this.form = form;
		initStatus();
		initEdit();
	}

	public ModelInfoFormImp(ExtendForm form, int status) {
		this.form = form;
		initEdit();

		this.status = status;
	}

	/**
	 * getDocStatus is looked up by reflection. A missing method or any failure gives 30, and a
	 * blank status gives 10. A non-numeric status makes parseInt throw out of the constructor.
	 */
	private void initStatus() {
		String status = "30";
		try {
			Method m = form.getClass().getMethod("getDocStatus");
			status = (String) m.invoke(form);
			if (StringUtil.isNull(status)) {
				status = "10";
			}
		} catch (Exception e) {
			status = "30";
		}
		this.status = Integer.parseInt(status);
	}

	private void initEdit() {
		String m = form.getMethod_GET();
		// Both the "edit" and "add" methods count as editing.
		isEdit = "edit".equalsIgnoreCase(m) || "add".equalsIgnoreCase(m);
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public boolean isEdit() {
		return isEdit;
	}

	}
