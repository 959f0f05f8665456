/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {
	public Paragraph() {
	}

	public Paragraph(String string) {
		super(string);
	}

	public Paragraph(String string, Font font) {
		super(string, font);
	}
}
