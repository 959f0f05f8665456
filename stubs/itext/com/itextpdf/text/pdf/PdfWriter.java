/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.lowagie.text.pdf.PdfDocument;

import java.io.OutputStream;

public class PdfWriter extends com.lowagie.text.pdf.PdfWriter {
	private PdfWriter(PdfDocument pdf, OutputStream os) {
		super(pdf, os);
		directContent = new PdfContentByte(this);
	}

	/** As OpenPDF's own getInstance: the document reports to a new PdfDocument that writes to os. */
	public static PdfWriter getInstance(Document document, OutputStream os) {
		// Unlike iText's getInstance, nothing checked is declared.
		PdfDocument pdf = new PdfDocument();
		document.addDocListener(pdf);
		PdfWriter writer = new PdfWriter(pdf, os);
		pdf.addWriter(writer);
		return writer;
	}

	@Override
	public PdfContentByte getDirectContent() {
		return (PdfContentByte) super.getDirectContent();
	}
}
