/*
 * Declares an empty form class with no fields or behaviour of its own.
 */
package com.selnotix.kmss.kms.ask.kk.forms;

public class KmsKk2AskForm {

}
