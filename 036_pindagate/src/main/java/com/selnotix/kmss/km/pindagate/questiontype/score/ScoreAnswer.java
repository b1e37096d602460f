/*
 * Holds a score question's answer as an untyped list of selected entries.
 */
package com.selnotix.kmss.km.pindagate.questiontype.score;

import java.util.ArrayList;
import java.util.List;

/**
 * 打分题的答案
 */
public class ScoreAnswer  {

    private List selected = new ArrayList();

}
