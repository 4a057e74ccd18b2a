package com.mivetor.bibledaily;

import java.io.Serializable;

public class Story implements Serializable {
		private static final long serialVersionUID = 1L;
		public String strBookName;
		public String strTitle;
		public int iBibleStoryID;
		public String strStoryText;
		public String strImage;

		/**
		 * Arguments map in order to book name, title, story text and image. The parameter names do
		 * not match the fields.
		 */
		public Story(int iPassedStoryID, String strFinalPassedTitle, String strFinalPassedText, String strFinalPassedText1, String strPassedImage) {
			iBibleStoryID = iPassedStoryID;
			strBookName = strFinalPassedTitle;
			strTitle = strFinalPassedText;
			strStoryText=strFinalPassedText1;
			strImage = strPassedImage;
		}
	}
