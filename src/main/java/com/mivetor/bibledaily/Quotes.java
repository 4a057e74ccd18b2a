/*
 * Holds one quote as three public fields set by the constructor: an integer ID, the text and an
 * integer iGeneralQuote value, serializable with fixed version 1.
 */
package com.mivetor.bibledaily;

import java.io.Serializable;

public class Quotes implements Serializable {
    private static final long serialVersionUID = 1L;
    public int iQuotesID, iGeneralQuote;
    public String strQuoteText;

    public Quotes(int iQuotesID, String strQuoteText, int iGeneralQuote) {
        this.iQuotesID = iQuotesID;
        this.strQuoteText = strQuoteText;
        this.iGeneralQuote = iGeneralQuote;
    }
}
