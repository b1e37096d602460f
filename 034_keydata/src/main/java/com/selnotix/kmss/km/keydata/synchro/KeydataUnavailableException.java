/*
 * Checked exception for a key data record marked invalid; the update loop logs it as a warning and
 * skips the record.
 */
package com.selnotix.kmss.km.keydata.synchro;

public class KeydataUnavailableException extends Exception {
    private static final long serialVersionUID = -4700718195292214472L;

}
