/*
 * Three docStatus codes, each starting with '3', which KmPindagateMainDaoImp takes as a cue to
 * clear its cache.
 */
package com.selnotix.kmss.km.pindagate.constant;

public interface KmPindagateMainConstant {
    String DOC_STATUS_PUBLISH = "30";

    String DOC_STATUS_INDAGATING = "31";

    String DOC_STATUS_FINISH = "32";
}
