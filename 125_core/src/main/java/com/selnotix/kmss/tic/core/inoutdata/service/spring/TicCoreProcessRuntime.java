package com.selnotix.kmss.tic.core.inoutdata.service.spring;

/**
 * State of one import or export run, handed to the process services.
 */
public class TicCoreProcessRuntime {
}
