/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {
	public PdfPTable(int numColumns) {
		super(numColumns);
		defaultCell = new PdfPCell(defaultCell);
	}

	@Override
	public PdfPCell getDefaultCell() {
		return (PdfPCell) defaultCell;
	}
}
