/*
 * Serializable holder for a category's file path, name and count; the favourite flag is not set by
 * the constructor and stays zero until assigned.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class CategoryObject implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String strFilePath;
	public String strCategory;
	public int iCount;
	public int IsFavourite;
	public CategoryObject(String strFilePath,String strCategory,int iCount)
	{
		this.strFilePath=strFilePath;
		this.strCategory=strCategory;
		this.iCount=iCount;
	}
}
