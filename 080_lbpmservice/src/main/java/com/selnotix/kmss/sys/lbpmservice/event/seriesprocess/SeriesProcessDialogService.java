/*
 * Inherits all of SubProcessDialogService's behaviour unchanged and declares nothing itself.
 */
package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess;

import com.selnotix.kmss.sys.lbpmservice.node.subprocess.SubProcessDialogService;

public class SeriesProcessDialogService extends SubProcessDialogService {

}
