package com.selnotix.kmss.sys.task.interfaces;

import com.selnotix.kmss.common.model.IDocSubjectModel;

/**
 * @deprecated 请勿使用
 */
@Deprecated
public interface ISysTaskSource extends IDocSubjectModel {
	
}
