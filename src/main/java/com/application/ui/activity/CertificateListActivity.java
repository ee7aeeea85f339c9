/*
 * Shows a user's certificates in six month tabs, newest first, and opens or shares each
 * certificate's PDF. onCreate binds views, reads moduleId, builds the toolbar and tabs, attaches
 * the adapter and wires the buttons. Selecting a tab sends a request whose response refills the
 * shared certificates list behind the adapter and switches between the list and the empty state.
 * An item click copies the chosen certificate's URL, path, size and id into activity fields, which
 * openCertificate and downloadCertificate then read. A file that is not on disk is downloaded
 * first, and the download callback resumes the open or the share.
 */
package com.application.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.CertificateData;
import com.application.beans.LanguagesKeySet;
import com.application.beans.ResponseListener;
import com.application.utils.ApplicationLoader;
import com.application.utils.LinearLayoutManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.CertificateAdapter;
import unnamed.CertificateDownloadTask;
import unnamed.ContentRequester;

/**
 * Lists certificates month by month and opens or shares their PDF files.
 */
public class CertificateListActivity extends TypefaceActivity
        implements CertificateAdapter.ItemClickListener {

    /**
     * Used as the logging tag and also passed to each CertificateDownloadTask.
     */
    private static final String TAG = CertificateListActivity.class.getSimpleName();

    /**
     * Both context and activity point at this activity and are set at the start of onCreate,
     * before any helper uses them.
     */
    public Context  context;
    public AppCompatActivity activity;

    public Toolbar              toolbar;
    public AppCompatTextView    titleText;
    public ImageView            backButton;
    public TabLayout            tabLayout;
    public RecyclerView         recyclerView;
    public AppCompatTextView    welcomeTitle, welcomeDesc;
    public AppCompatButton      refreshButton;
    public LinearLayout         emptyContainer;
    public FrameLayout          emptyView;

    public CertificateAdapter   adapter;
    /**
     * Backing list shared with the adapter; positions passed to onItemClick index into it, so it
     * is mutated in place and never replaced.
     */
    public ArrayList<CertificateData> certificates;

    /**
     * fileUrl, filePath, fileSize and broadcastId hold the certificate picked most recently;
     * openCertificate and downloadCertificate read them instead of taking arguments, so they must
     * be assigned first. moduleId stays null when the intent carries no such extra.
     */
    public String moduleId, fileUrl, filePath, fileSize, broadcastId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_list);
        context     = this;
        activity    = this;
        certificates = new ArrayList<>();

        bindViews();
        // readModuleId must run before setupToolbar, because the toolbar title is built from
        // moduleId.
        readModuleId();
        setupToolbar();
        setupTabs();
        // The adapter is created after the tab listener is registered. It must exist before any
        // fetch response calls adapter.notifyDataSetChanged().
        setupRecyclerView();
        setupListeners();
    }

    // ── Views ─────────────────────────────────────────────────────────────────

    public final void bindViews() {
        tabLayout      = findViewById(R.id.tabLayout);
        recyclerView   = findViewById(R.id.recyclerView);
        welcomeTitle   = findViewById(R.id.tvWelcomeTitle);
        welcomeDesc    = findViewById(R.id.tvWelcomeDesc);
        refreshButton  = findViewById(R.id.btnRefresh);
        // The label comes from LanguagesKeySet, which is given the local string resource.
        refreshButton.setText(LanguagesKeySet.getInstance().getApp_refresh_button(getResources().getString(R.string.article_refresh)));
        emptyContainer = findViewById(R.id.llEmptyContainer);
        emptyView      = findViewById(R.id.flEmptyState);
    }

    /**
     * A missing extras bundle or key leaves moduleId null, and the toolbar title and empty-state
     * title are then built from null.
     */
    public final void readModuleId() {
        try {
            Bundle b = getIntent().getExtras();
            if (b != null && b.containsKey("moduleId"))
                moduleId = b.getString("moduleId");
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── RecyclerView ──────────────────────────────────────────────────────────

    public final void setupRecyclerView() {
        try {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter holds the same certificates instance, so notifyDataSetChanged after an
            // in-place change is enough to redraw.
            adapter = new CertificateAdapter(activity, certificates, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── Toolbar ───────────────────────────────────────────────────────────────

    public final void setupToolbar() {
        try {
            toolbar   = findViewById(R.id.toolbar);
            titleText = findViewById(R.id.tvTitle);
            titleText.setText(AppUtils2.getModuleDisplayName("Post", moduleId));
            backButton = findViewById(R.id.ivBack);
            setSupportActionBar(toolbar);
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── Tabs ──────────────────────────────────────────────────────────────────

    public final void setupTabs() {
        try {
            // Clears any existing tabs so exactly six month tabs follow.
            tabLayout.removeAllTabs();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override public void onTabReselected(TabLayout.Tab tab) {}
                @Override public void onTabSelected(final TabLayout.Tab tab) {
                    // The tag is the "MM yyyy" string set below; reselecting the current tab does
                    // not fetch again.
                    fetchCertificates("" + tab.getTag(), false);
                }
                @Override public void onTabUnselected(TabLayout.Tab tab) {}
            });

            // One tab per month, newest first; the tag holds "MM yyyy" for the request
            SimpleDateFormat sdf = new SimpleDateFormat("MMM yy", Locale.ENGLISH);
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM yyyy", Locale.ENGLISH);
            Calendar today = Calendar.getInstance();
            // i runs from 0 to 5, giving six tabs: the current month and the five before it.
            for (int i = 0; i <= 5; i++) {
                final TabLayout.Tab tab = tabLayout.newTab();
                String tv  = sdf.format(today.getTime());
                String tv1 = sdf1.format(today.getTime());
                tab.setText(tv.toUpperCase());
                tab.setTag(tv1.toUpperCase());
                tabLayout.addTab(tab);
                // Calendar.add steps back one month and rolls the year over when going back from
                // January.
                today.add(Calendar.MONTH, -1);
                // Only the current month's tab is selected. The selection is posted 120 ms later
                // on the Handler of the creating thread, so the first fetch starts after onCreate
                // has returned.
                if (i == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() { tab.select(); }
                    }, 120);
                }
            }
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── Listeners ─────────────────────────────────────────────────────────────

    public final void setupListeners() {
        retryLoad();
        setupBackButton();
    }

    /** The refresh button of the empty state fetches the selected month again. */
    public final void retryLoad() {
        // Re-requests the month of the selected tab, so the user can retry after an empty or
        // failed load.
        refreshButton.setOnClickListener(v -> {
            // getSelectedTabPosition returns -1 when no tab is selected, and getTabAt then returns
            // null, which the check below skips.
            TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
            if (tab != null) {
                fetchCertificates("" + tab.getTag(), true);
            }
        });
    }

    public final void setupBackButton() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish(); AppUtils.applyExitTransition(activity);
                }
            });
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── Fetch ─────────────────────────────────────────────────────────────────

    public final void fetchCertificates(String d, boolean showLoader) {
        try {
            if (AppUtils2.isNetworkAvailable()) {
                // The tag splits into month (parts[0]) and year (parts[1]), and the URL orders
                // them as user id, year, month. A tag without a space throws here; the outer catch
                // logs it and no request is sent.
                String[] parts = d.split(" ");
                // The request body is always an empty JSON object.
                JsonElement body = new JsonObject();
                String url = "https://portal.example/api/certificates/"
                        + ApplicationLoader.getInstance().getPreferences().getUserId()
                        + "/" + parts[1].trim() + "/" + parts[0].trim();

                ContentRequester.getInstance().sendRequest(activity, 0,
                        url, body.toString(), true, getString(R.string.app_loading),
                        new ResponseListener() {
                            @Override public void onSuccessResponse(String response) {
                                try {
                                    // The list is cleared for every response, so the previous
                                    // month's items never stay under the new tab.
                                    certificates.clear();
                                    // A non-success response leaves the list empty after the
                                    // clear.
                                    if (AppUtils2.isSuccessResponse(response)) {
                                        JsonObject ob = new JsonParser().parse(response).getAsJsonObject();
                                        // Without a "data" array the list stays empty; each array
                                        // element becomes a CertificateData filled by dataSetter.
                                        if (ob.has("data")) {
                                            JsonArray data = ob.get("data").getAsJsonArray();
                                            for (int i = 0; i < data.size(); i++) {
                                                JsonObject dt = data.get(i).getAsJsonObject();
                                                CertificateData cert = new CertificateData();
                                                cert.dataSetter(dt);
                                                certificates.add(cert);
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    // This runs for non-success responses too, so the empty state
                                    // follows what the list now holds.
                                    updateEmptyState(certificates.size());
                                } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
                            }
                            // The list is not cleared on failure, so earlier items stay in the
                            // adapter while the empty view hides the RecyclerView.
                            @Override public void onFailureResponse(String failureReason) {
                                AppUtils2.dismissLoader();
                                updateEmptyState(0);
                                adapter.notifyDataSetChanged();
                            }
                        });
            } else {
                // Offline, only a toast is shown; the list and the visibility state stay as they
                // were.
                Toast.makeText(context,
                        LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.app_check_your_internet_connection)),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── Download ──────────────────────────────────────────────────────────────

    public final void downloadCertificate(final int pos, boolean showProgress) {
        try {
            // Needs network plus a non-empty URL, path and size; otherwise the "download again"
            // message is shown. A size that is not numeric makes Long.parseLong throw, which is
            // logged with no message.
            if (AppUtils2.isNetworkAvailable() && !TextUtils.isEmpty(fileUrl)
                    && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileSize)) {
                final CertificateDownloadTask downloadTask = new CertificateDownloadTask(
                        context, false, false, fileUrl, filePath,
                        4,
                        Long.parseLong(fileSize), TAG, showProgress);
                downloadTask.execute();
                downloadTask.setDownloadCallback(new CertificateDownloadTask.DownloadCallback() {
                    @Override public void onDownloadComplete(boolean result) {
                        // On success the open or share is retried, and because the file now exists
                        // there is no second download. pos == -1 marks a request from
                        // openCertificate; any other value is the list position for
                        // openCertificateAt.
                        if (result && AppUtils2.fileExists(filePath)) {
                            if (pos == -1) openCertificate();
                            else openCertificateAt(pos);
                        } else {
                            AppUtils.showMessage(activity, LanguagesKeySet.getInstance().getApp_please_download_again_by_clicking_download(getResources().getString(R.string.app_please_download_again_by_clicking_download)));
                        }
                    }
                });
            } else {
                AppUtils.showMessage(activity, LanguagesKeySet.getInstance().getApp_please_download_again_by_clicking_download(getResources().getString(R.string.app_please_download_again_by_clicking_download)));
            }
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── Open ──────────────────────────────────────────────────────────────────

    public final void openCertificate() {
        try {
            // With PdfRenderer support the file must be on disk first; the other branch starts
            // PdfViewerActivity with the path and no existence check.
            if (AppUtils.isPdfRendererSupported()) {
                if (AppUtils2.fileExists(filePath)) {
                    Intent intent = new Intent(activity, PdfRendererActivity.class);
                    intent.putExtra("id", broadcastId);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("category", "Certificate");
                    intent.putExtra("filelink", fileUrl);
                    intent.putExtra("filesize", fileSize);
                    intent.putExtra("path", filePath);
                    startActivity(intent);
                    AppUtils.applyEnterTransition(activity);
                } else {
                    // Passing -1 makes the download callback call openCertificate again instead of
                    // sharing.
                    downloadCertificate(-1, true);
                }
            } else {
                Intent intent = new Intent(this, PdfViewerActivity.class);
                intent.putExtra("id", broadcastId);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("filelink", fileUrl);
                intent.putExtra("filesize", fileSize);
                intent.putExtra("path", filePath);
                // Extra key under which the andpdf viewer expects the file name, set to the same
                // local path.
                intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", filePath);
                startActivity(intent);
            }
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    /**
     * Shares a certificate: it copies the stored file to a path built from the URL's file name and
     * passes that copy to AppUtils2.shareFile. An out-of-range position throws and is only logged.
     */
    public final void openCertificateAt(int position) {
        try {
            CertificateData cert = certificates.get(position);
            fileUrl      = cert.getFileURL();
            filePath     = cert.getFilePath();
            fileSize     = cert.getFileSize();
            broadcastId  = cert.getBroadcastID();
            // Empty sizes become "0" so that Long.parseLong in downloadCertificate gets a number.
            if (TextUtils.isEmpty(fileSize)) fileSize = "0";
            String srcfile = AppUtils2.buildDownloadPath(29, false,
                    AppUtils2.getFileNameFromPath(cert.getFileURL()));
            if (AppUtils2.fileExists(cert.getFilePath())) {
                File dir = new File(cert.getFilePath());
                File src = new File(srcfile);
                // Sharing happens only if the copy succeeds; a failed copy does nothing visible.
                if (AppUtils2.copyFile(dir, src))
                    AppUtils2.shareFile(context, srcfile, 4);
            } else {
                // The position is passed on so that the download callback returns here and shares
                // the file.
                downloadCertificate(position, true);
            }
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── Item clicks ───────────────────────────────────────────────────────────

    @Override
    public void onItemClick(View view, int position) {
        try {
            // Both PDF icons load the item into the fields and open it; the title shares it
            // through openCertificateAt; any other view id is ignored.
            switch (view.getId()) {
                case R.id.iv_certificate_pdf_download:
                case R.id.iv_certificate_pdf_open:
                    try {
                        CertificateData cert = certificates.get(position);
                        fileUrl     = cert.getFileURL();
                        filePath    = cert.getFilePath();
                        fileSize    = cert.getFileSize();
                        broadcastId = cert.getBroadcastID();
                        // Same defaulting as in openCertificateAt, needed before
                        // downloadCertificate parses the size.
                        if (TextUtils.isEmpty(fileSize)) fileSize = "0";
                        openCertificate();
                    } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
                    break;
                case R.id.tv_broadcast_pdf_title:
                    openCertificateAt(position);
                    break;
            }
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }

    // ── Empty state ───────────────────────────────────────────────────────────

    public void updateEmptyState(int size) {
        try {
            // With zero items the list is hidden, and the title becomes the welcome text, a space,
            // and the module name looked up from moduleId.
            if (size == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The refresh button is shown only while the list is empty.
                refreshButton.setVisibility(View.VISIBLE);
                welcomeTitle.setText(LanguagesKeySet.getInstance().getApp_welcome(getResources().getString(R.string.app_welcome))+" "
                        + AppUtils2.lookupModuleName(moduleId));
                welcomeDesc.setText(LanguagesKeySet.getInstance().getApp_welcome_desc(getResources().getString(R.string.app_welcome_desc)));
            } else {
                // Any item shows the list and hides both the empty view and the refresh button.
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
            }
        } catch (Exception e) { unnamed.AppLogger.logException(TAG, e); }
    }
}
