/*
 * Event object carrying one PDF file path in a final field.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class PDFBitmapSetEvent {
    public final String mPDFFilePath;

    public PDFBitmapSetEvent(String pdfFilePath) {
        mPDFFilePath = pdfFilePath;
    }
}
