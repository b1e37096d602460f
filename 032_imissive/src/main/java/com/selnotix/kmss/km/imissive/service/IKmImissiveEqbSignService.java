/*
 * Contract for external signing: send and getEqbSignUrl both take a record id, the first returning
 * an ElecChannelResponseMessage.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.elec.device.client.ElecChannelResponseMessage;

public interface IKmImissiveEqbSignService {

    String outsign_type_eqb = "eqb";
    /**
     * Interface fields are implicitly public static final.
     */
    String status_code_init = "00";
    String status_code_received = "01";
    String status_code_callback = "02";
    String ERROR_CODE_HAD_SENDED = "0001";

    ElecChannelResponseMessage<?> send(String fdId) throws Exception;

    String getEqbSignUrl(String fdId) throws Exception;
}
