/*
 * Serializable holder that pairs a reading id with its Old and New Testament texts.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class ReadingType implements Serializable {
	private static final long serialVersionUID = 1L;
	public String strBibleReadingNewText;
	public String strBibleReadingOldText;
	public int iBibleReadingID;

	public ReadingType(int iPassedReadingID, String strPassedOldText, String strPassedNewText) {
		iBibleReadingID = iPassedReadingID;
		strBibleReadingOldText = strPassedOldText;
		strBibleReadingNewText=strPassedNewText;
		 
	}
}
