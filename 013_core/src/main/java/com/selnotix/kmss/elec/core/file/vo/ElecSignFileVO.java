package com.selnotix.kmss.elec.core.file.vo;

import com.selnotix.kmss.elec.core.DefaultCommon;
import com.selnotix.kmss.elec.core.ICommonVO;

/**
 * One file to be signed, as passed to uploadSignFile and held by the signing VOs.
 */
public class ElecSignFileVO extends DefaultCommon implements ICommonVO {

    private static final long serialVersionUID = 1L;
}
