/*
 * Holds a raw list of selected entries, and nothing more.
 */
package com.selnotix.kmss.km.pindagate.questiontype.multimatrix;

import java.util.ArrayList;
import java.util.List;

public class MultiMatrixAnswer {

	private List selected = new ArrayList();
	

}
