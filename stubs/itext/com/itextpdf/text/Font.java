/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {
	/**
	 * Only HELVETICA; iText's FontFamily also has others.
	 */
	public enum FontFamily {
		HELVETICA(com.lowagie.text.Font.HELVETICA);

		private final int family;

		FontFamily(int family) {
			this.family = family;
		}
	}

	public Font(FontFamily family, float size, int style) {
		super(family.family, size, style);
	}

	public Font(FontFamily family, float size, int style, BaseColor color) {
		super(family.family, size, style, color);
	}
}
