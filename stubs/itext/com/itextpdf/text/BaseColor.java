/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text;

/**
 * Unlike iText's BaseColor, this is a java.awt.Color.
 */
public class BaseColor extends java.awt.Color {
	public static final BaseColor GRAY = new BaseColor(128, 128, 128);

	public BaseColor(int red, int green, int blue) {
		super(red, green, blue);
	}
}
