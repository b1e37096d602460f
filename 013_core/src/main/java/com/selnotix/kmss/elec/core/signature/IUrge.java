/*
 * Reminder request data that exposes the list of involved parties.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;

import java.util.List;

/**
 * 催办VO接口
 *
 */
public interface IUrge extends ICommonVO {

	public List<String> getInvolvers();
}
