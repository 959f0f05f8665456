/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {
	public Phrase(String string, Font font) {
		super(string, font);
	}
}
