/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {
	private Image(com.lowagie.text.Image image) {
		super(image);
	}

	public static Image getInstance(byte[] imgb) throws IOException {
		return new Image(com.lowagie.text.Image.getInstance(imgb));
	}
}
