/*
 * Renders one PDF page at a time into an ImageView, with previous and next buttons. onCreate reads
 * the path, link and size extras and hands them to openOrDownload, which calls openPdf when the
 * file is ready. openPdf opens the file read-only, keeps the descriptor and renderer in fields,
 * shows the first page and marks the course file read. showPage moves pageIndex only after a page
 * has been drawn, and onDestroy releases the renderer and the descriptor.
 */
package com.application.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.R;
import com.application.ui.view.ProgressWheel;

import java.io.File;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.CourseFileTracker;

/**
 * Shows a PDF page by page with the platform's renderer: the file at "path", downloaded from
 * "filelink" first when it is not on the device. A course file is marked read once shown.
 */
public class PdfRendererActivity extends TypefaceActivity {

    private static final String TAG = PdfRendererActivity.class.getSimpleName();

    private ImageView pageView;
    private AppCompatTextView pageText, titleText;
    private View previousButton, nextButton;
    private ProgressWheel progressWheel;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    /**
     * Index of the page on screen, counting from 0; the buttons ask showPage for the page on
     * either side of it.
     */
    private int pageIndex = 0;
    private String path, fileLink, fileSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_renderer);
        try {
            pageView = findViewById(R.id.pdf_page);
            pageText = findViewById(R.id.pdf_page_text);
            titleText = findViewById(R.id.pdf_title);
            previousButton = findViewById(R.id.pdf_previous);
            nextButton = findViewById(R.id.pdf_next);
            progressWheel = findViewById(R.id.pdf_progress);
            findViewById(R.id.pdf_back).setOnClickListener(v -> onBackPressed());
            previousButton.setOnClickListener(v -> showPage(pageIndex - 1));
            nextButton.setOnClickListener(v -> showPage(pageIndex + 1));

            Intent intent = getIntent();
            path = intent.getStringExtra("path");
            // When path is absent or empty, the second path extra is used instead.
            if (TextUtils.isEmpty(path)) {
                path = intent.getStringExtra("net.sf.andpdf.extra.PDFFILENAME");
            }
            fileLink = intent.getStringExtra("filelink");
            fileSize = intent.getStringExtra("filesize");
            titleText.setText(AppUtils2.getFileNameFromPath(path));

            openOrDownload(path, fileLink, fileSize, 4, progressWheel, this::openPdf);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    private void openPdf() {
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            showPage(0);
            // Reached only when the renderer opened, so a file that fails to open is not marked
            // read.
            CourseFileTracker.markRead(this, getIntent());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            AppUtils.showMessage(this, getString(R.string.error_message_something_went_wrong));
        }
    }

    /** Renders the page at twice its size in points, on white. */
    private void showPage(int index) {
        try {
            // Calls before the renderer exists, and out-of-range requests such as previous on the
            // first page, do nothing.
            if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
                return;
            }
            PdfRenderer.Page page = renderer.openPage(index);
            // The bitmap is twice the page's point size: a 612 by 792 page becomes a 1224 by 1584
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // A new bitmap is transparent, so white fills the areas the page does not paint.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The renderer allows only one open page at a time, so this page is closed before
            // another can be opened.
            page.close();
            pageView.setImageBitmap(bitmap);
            // Updated only after a successful render, so a failed page leaves the index, counter
            // and buttons as they were.
            pageIndex = index;
            pageText.setText((index + 1) + " / " + renderer.getPageCount());
            previousButton.setEnabled(index > 0);
            nextButton.setEnabled(index < renderer.getPageCount() - 1);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The renderer is closed before the descriptor it reads from.
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.applyExitTransition(this);
    }
}
