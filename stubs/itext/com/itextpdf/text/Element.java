/* Stand-in for iText 5's com.itextpdf.text API (iText is AGPL): only what CreatePdf calls, handed on to OpenPDF. */
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
