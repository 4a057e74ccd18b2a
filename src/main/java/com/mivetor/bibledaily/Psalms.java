/*
 * Serializable holder for a psalm number, its text and its verse string, all set by the
 * constructor and kept in public fields.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class Psalms implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int iPsalmNumber;
	public String strPsalmText;
	public String strVerses;
	public Psalms(int iPsalmNumber,  String strPsalmText,String strVerses)
    {
        this.iPsalmNumber = iPsalmNumber;  
		this.strPsalmText = strPsalmText;
		this.strVerses = strVerses;
    } 
	

}
