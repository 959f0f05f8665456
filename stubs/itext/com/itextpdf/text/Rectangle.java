/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text;

/**
 * Only NO_BORDER; iText's Rectangle also holds coordinates.
 */
public class Rectangle {
	public static final int NO_BORDER = com.lowagie.text.Rectangle.NO_BORDER;
}
