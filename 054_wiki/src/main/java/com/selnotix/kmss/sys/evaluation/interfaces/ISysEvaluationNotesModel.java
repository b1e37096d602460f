package com.selnotix.kmss.sys.evaluation.interfaces;

/**
 * Model whose evaluations may be attached to parts of its content as notes.
 */
public interface ISysEvaluationNotesModel extends ISysEvaluationModel {
}
