/*
 * Looks up a details-table control in a form's extended dictionary and lists the attachment
 * properties of its rows.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable;

import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 高级明细表的工具方法
 */
public class SysFormDetailsTableUtil {

	/**
	 * 明细表中的附件控件, 以控件ID为键; 不是明细表时为空
	 */
	public static Map<String, SysDictAttachmentProperty> getSubTableAttDict(
			SysDictExtendModel dictExtendModel, String controlId) {
		// LinkedHashMap keeps dictionary list order. A null model, an unknown id or a control that
		// is not a details table all yield this empty map, never null.
		Map<String, SysDictAttachmentProperty> rtn = new LinkedHashMap<String, SysDictAttachmentProperty>();
		Object property = dictExtendModel == null ? null
				: dictExtendModel.getPropertyMap().get(controlId);
		if (property instanceof SysDictExtendSubTableProperty) {
			for (SysDictAttachmentProperty att : ((SysDictExtendSubTableProperty) property)
					.getElementDictExtendModel().getAttachmentPropertyList()) {
				// Keyed by attachment name, so a repeated name keeps only the later entry.
				rtn.put(att.getName(), att);
			}
		}
		return rtn;
	}
}
