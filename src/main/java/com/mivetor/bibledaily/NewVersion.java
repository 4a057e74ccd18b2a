/*
 * Serializable holder of whether a new version is available and its release content text, both
 * public fields set by the constructor.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class NewVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean isAvailable;
	public String ReleaseContent;


	public NewVersion(boolean Available, String strReleaseContent) {
		isAvailable = Available;
		ReleaseContent = strReleaseContent;
	}


}
