/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text.pdf;

public class PdfContentByte extends com.lowagie.text.pdf.PdfContentByte {
	PdfContentByte(com.lowagie.text.pdf.PdfWriter writer) {
		super(writer);
	}
}
