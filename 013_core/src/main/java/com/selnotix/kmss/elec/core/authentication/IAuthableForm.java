/*
 * Form contract that exposes an authentication object and a character code through paired getters
 * and setters.
 */
package com.selnotix.kmss.elec.core.authentication;

public interface IAuthableForm {
    public IAuthentication getFdAuthentication();

    public void setFdAuthentication(IAuthentication authentication);

    String getFdCharacter();

    void setFdCharacter(String fdCharacter);
}
