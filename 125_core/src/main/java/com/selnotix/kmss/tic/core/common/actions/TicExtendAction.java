package com.selnotix.kmss.tic.core.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;

/**
 * Base action of the integration core modules.
 */
public abstract class TicExtendAction extends ExtendAction {
}
