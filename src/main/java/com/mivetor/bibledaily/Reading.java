/*
 * One Bible reading: its ID, its text and a type code ("O" or "N" as built by
 * ReadingMainActivity), serializable so activities can pass it whole as an intent extra.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class Reading implements Serializable {
    private static final long serialVersionUID = 1L;
    public int iBibleReadingID;
    public String strReadingText, strReadingType;

    public Reading(int iBibleReadingID, String strReadingText, String strReadingType) {
        this.iBibleReadingID = iBibleReadingID;
        this.strReadingText = strReadingText;
        this.strReadingType = strReadingType;
    }
}
