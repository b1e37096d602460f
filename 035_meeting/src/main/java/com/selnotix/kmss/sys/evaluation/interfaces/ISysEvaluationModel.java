package com.selnotix.kmss.sys.evaluation.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * Model of a document that can be evaluated; its evaluations (SysEvaluationMain) point back at it
 * by fdModelName and fdModelId.
 */
public interface ISysEvaluationModel extends IBaseModel {
}
