/*
 * Holds one shared string key that names the video meeting integration.
 */
package com.selnotix.kmss.third.alimeeting.constant;

public class KeyConstants {
    public static final String ALI_VIDEO_MEETING  ="alimeeting_video";
}
