package com.application.ui.activity;

/**
 * The PDF screen the app opens where the platform renderer is not offered: it shows the file
 * named by "path" (else by "net.sf.andpdf.extra.PDFFILENAME") the same way, page by page.
 */
public class PdfViewerActivity extends PdfRendererActivity {
}
