/*
 * Serializable holder for one story's id, book, title, text and image location, so a story can
 * travel between screens as an intent extra.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class Story implements Serializable {
		/**
		 * A fixed id keeps instances serialized by this class readable while its fields are
		 * unchanged.
		 */
		private static final long serialVersionUID = 1L;
		public String strBookName;
		public String strTitle;
		public int iBibleStoryID;
		public String strStoryText;
		public String strImage;

		public Story(int iPassedStoryID, String strPassedBookName, String strPassedTitle, String strPassedStoryText, String strPassedImage) {
			iBibleStoryID = iPassedStoryID;
			strBookName = strPassedBookName;
			strTitle = strPassedTitle;
			strStoryText=strPassedStoryText;
			strImage = strPassedImage;
		}
	}
