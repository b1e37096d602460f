/*
 * Declares the seal-use ledger operations: recording an external seal-use request, with an isApply
 * flag, and recording a batch of use evidence.
 */
package com.selnotix.kmss.elec.core.seal.service;

import com.selnotix.kmss.elec.core.seal.vo.ElecExternalSealUseEvidVO;
import com.selnotix.kmss.elec.core.seal.vo.ElecExternalSealUseVO;

import java.util.List;

public interface IElecSealUseService {


    void addSealUseInfo(ElecExternalSealUseVO vo, boolean isApply) throws Exception;

    void addSealUseEvid(List<ElecExternalSealUseEvidVO> vo) throws Exception;
}
