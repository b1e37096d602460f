/*
 * Inherits all of SubProcessDictService's behaviour unchanged and declares nothing itself.
 */
package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess;

import com.selnotix.kmss.sys.lbpmservice.node.subprocess.SubProcessDictService;

public class SeriesProcessDictService extends SubProcessDictService {

}
