/*
 * Serializable record of one day's devotional, made of a morning part and an evening part, each
 * with a reading title, reading text and devotional text, plus a numeric id.
 * DevotionalMainActivity receives it as an intent extra, shows its fields, and copies every field
 * into a TodayDevotional row when saving.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class Devotional implements Serializable {
	private static final long serialVersionUID = 1L;

	
	public int iDevotionalID;
	public String strDevotionalMorningReadingTitle;
	public String strDevotionalMorningReading;
	public String strDevotionalMorningText;
	public String strDevotionalEveningReadingTitle;
	public String strDevotionalEveningReading;
	public String strDevotionalEveningText;
	public Devotional (	int iDevotionalID,String strDevotionalMorningReadingTitle,
	 String strDevotionalMorningReading,String strDevotionalMorningText,
	 String strDevotionalEveningReadingTitle,
	 String strDevotionalEveningReading,String strDevotionalEveningText)
	{
		this.iDevotionalID=iDevotionalID;
		this.strDevotionalMorningReadingTitle=strDevotionalMorningReadingTitle;
		this.strDevotionalMorningReading=strDevotionalMorningReading;
		this.strDevotionalMorningText=strDevotionalMorningText;
		this.strDevotionalEveningReadingTitle=strDevotionalEveningReadingTitle;
		this.strDevotionalEveningReading=strDevotionalEveningReading;
		this.strDevotionalEveningText=strDevotionalEveningText;		}
}
