/*
 * Top of the extension tree: it holds a list of KmsLogExtend objects, and each of those holds its
 * KmsLogExtendItem entries. Its property map converts extendList into a list of forms.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogExtendMainForm;

import java.util.List;

/**
 * 扩展总共对象
 *
 */
public class KmsLogExtendMain extends BaseModel{

	protected List<KmsLogExtend> extendList;

	public Class getFormClass() {
		return KmsLogExtendMainForm.class;
	}

    public List<KmsLogExtend> getExtendList() {
		return extendList;
	}

	public void setExtendList(List<KmsLogExtend> extendList) {
		this.extendList = extendList;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Registers a list converter under extendList, so the form receives converted entries
            // rather than the list of models.
            toFormPropertyMap.put("extendList", new ModelConvertor_ModelListToFormList("extendList"));
        }
        return toFormPropertyMap;
    }
}
