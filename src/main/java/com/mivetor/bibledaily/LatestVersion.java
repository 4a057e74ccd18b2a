/*
 * Serializable holder pairing a status string with a data string, both public and set by the
 * constructor.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class LatestVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	public String strStatus;
	public String strData;


	public LatestVersion(String Status, String data) {
		strStatus = Status;
		strData = data;
	}


}
