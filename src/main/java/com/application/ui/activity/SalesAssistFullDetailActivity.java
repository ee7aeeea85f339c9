/*
 * Shows the detail screen for one sales-assist item and lets the user view, download, remove and
 * share its files or email them to a contact. `onCreate` binds views, reads the `id`, `title` and
 * `moduleId` extras, then queries the item row and its file rows from two content providers. The
 * file records feed horizontal video and image carousels, a web view that renders the item's HTML
 * description, and a list of PDF rows. Each PDF row stores one tag map on all of its icons, so the
 * open, share, download and remove handlers find the same `FileInfo` and can swap the remove and
 * download icons. Downloads run through `CertificateDownloadTask`, whose callback opens, shares or
 * confirms the file depending on the `isShare` and `isDownload` flags. The email dialog validates
 * its fields and posts the selected file names to the share endpoint.
 */
package com.application.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.application.R;
import com.application.beans.FileInfo;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.ui.view.MaterialRippleLayout;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiRequestTask;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.Analytics;
import unnamed.AppLogger;
import unnamed.CertificateDownloadTask;
import unnamed.ErrorMessageHelper;
import unnamed.ExternalAppLauncher;
import unnamed.ImageAdapter;
import unnamed.ImageUtils;
import unnamed.SalesAssistContentContract;
import unnamed.SalesAssistFileContract;
import unnamed.SnackbarType;
import unnamed.VideoAdapter;

public class SalesAssistFullDetailActivity extends BaseActivity {

    /**
     * Bound in `initVideoList`, not `initUi`, and used only as the anchor for the offline snackbar
     * shown when a download is tried without a network.
     */
    private FrameLayout mLayCoordinator;
    private Toolbar mToolbar;
    private AppCompatTextView mTxtTitle;
    private ImageView mImgBack;
    private RecyclerView mRecyclerVideoList;
    private RecyclerView mRecyclerImageList;
    /**
     * Renders `mDescription` as HTML; `onKeyDown` uses its history, so the back key first steps
     * back through pages opened inside it.
     */
    private android.webkit.WebView mWebView;
    private AppCompatButton mBtnSendEmail;
    private Intent mIntent;
    private LinearLayout mLayPdfList;
    private static final String TAG_NAME = SalesAssistFullDetailActivity.class.getSimpleName();
    /**
     * Item key taken from the `id` extra; together with `mModuleId` it selects both the item row
     * and its file rows, and it is forwarded to the viewer activities.
     */
    private String mSalesAssistId;
    private VideoAdapter mAdapterVideo;
    private ImageAdapter mAdapterImage;
    /**
     * Module key from the `moduleId` extra; it is passed to both carousel adapters, so
     * `initIntentData` has to run before `initVideoList` builds them.
     */
    private String mModuleId;
    /**
     * The `_sales_assist_title` column of the item row; it fills the description text view, which
     * is hidden when this is empty.
     */
    private String mModuleTitle;
    /**
     * The `_sales_assist_desc` column; `initWebView` edits and loads it as HTML, so it must be set
     * by `initUiData(Cursor)` before `populateFileViews` runs.
     */
    private String mDescription;
    private AppCompatTextView mTxtDesc;
    String mTitle;
    /**
     * Holds every file row read for this item, of all types; `populateFileLists` picks out images
     * and videos, while PDF rows, the send button and the share dialog use only the entries whose
     * type is `pdf`. It stays an empty list when the item has no files.
     */
    ArrayList<FileInfo> _arrProductPDFFile = new ArrayList<FileInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_assist_detail_new);
        // The order matters: `initUi` binds the toolbar views, `initIntentData` sets `mModuleId`
        // for the adapters built in `initVideoList`, and `initUiData` needs the web view, lists
        // and button that `initVideoList` binds. `initListeners` needs `mBtnSendEmail` from that
        // same step. `initUi` has no catch of its own, so a failure there skips every later step.
        try {
            onReady();
            initUi();
            initIntentData();
            initVideoList();
            checkPermission();
            initUiData();
            initListeners();
            initToolbar();
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private void initToolbar() {
        try {
            ImageUtils.getInstance(this).applyToolbarTheme(this, this, mToolbar);
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private void checkPermission() {
        try {
            if (AppUtils.isRuntimePermissionRequired()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The request code 12 is the one `onRequestPermissionsResult` matches. The
                    // prompt is shown only when runtime permissions apply and write access to
                    // storage is not yet granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.applyExitTransition(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back navigates inside the web view while it has history
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled here; it closes the screen with the same exit
        // transition as the back key.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        AppUtils.applyExitTransition(this);
        return true;
    }

    private void initIntentData() {
        // The extras are read again in `initUiData`; this earlier pass exists so that `mModuleId`
        // is known when the carousel adapters are created.
        mIntent = getIntent();
        try {
            if (mIntent == null) {
                return;
            }
            if (mIntent.hasExtra("id")) {
                mSalesAssistId = mIntent.getStringExtra("id");
            }
            if (mIntent.hasExtra("title")) {
                mTitle = mIntent.getStringExtra("title");

            }
            if (mIntent.hasExtra("moduleId")) {
                mModuleId = mIntent.getStringExtra("moduleId");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }

    }

    private void initUiData() {
        mIntent = getIntent();
        try {
            if (mIntent != null) {
                // Unlike `initIntentData`, these reads run without `hasExtra` checks, so a missing
                // extra leaves the field null.
                mSalesAssistId = mIntent.getStringExtra("id");
                mTitle = mIntent.getStringExtra("title");
                mModuleId = mIntent.getStringExtra("moduleId");
                if (!TextUtils.isEmpty(mSalesAssistId)) {
                    // Selects the item by both its id and its module id; only the first matching
                    // row is used.
                    Cursor cursor = getContentResolver().query(SalesAssistContentContract.CONTENT_URI, null, "_sales_assist_id=? AND _sales_assist_module_id=?", new String[]{mSalesAssistId, mModuleId}, null);
                    // The cursor is closed here, after `initUiData(Cursor)` has copied out
                    // everything it needs.
                    initUiData(cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // There is no item to show without an id, so the screen closes at once.
                    finish();
                    AppUtils.applyExitTransition(this);
                }
            }

            // The screen visit is reported even when the id was empty and the screen is already
            // finishing.
            if (MixPanel.getInstance() != null) {
                MixPanel.getInstance().screenVisited("Product Detail", null, mTitle, null);
            }

        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
            // Any failure while loading data closes the screen, so a half-filled detail view is
            // never left open.
            finish();
            AppUtils.applyExitTransition(this);
        }
    }

    private void initUi() {
        mToolbar = findViewById(R.id.toolbar);
        mTxtTitle = findViewById(R.id.txt_title);
        // Cleared here and set to `mTitle` only after the data loads in `populateFileViews`.
        mTxtTitle.setText("");
        mImgBack = findViewById(R.id.img_back);
        setSupportActionBar(mToolbar);
    }

    private void initListeners() {
        try {
            // Runs in its own try block, so a failure in the ripple still lets the click listeners
            // below be attached.
            applyLightRipple(mBtnSendEmail);
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }

        try {
            mBtnSendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is hidden when no PDF can be shared, and this check keeps a click
                    // on a hidden button from opening the dialog.
                    if (mBtnSendEmail.getVisibility() == View.VISIBLE) {
                        showShareDialog();
                    }
                }
            });

            mImgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    AppUtils.applyExitTransition(SalesAssistFullDetailActivity.this);
                }
            });

        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private void initVideoList() {
        try {
            mLayCoordinator = (FrameLayout) findViewById(R.id.layCoordinator);
            mRecyclerVideoList = (RecyclerView) findViewById(R.id.recycler_video);
            mRecyclerImageList = findViewById(R.id.recycler_image);
            mLayPdfList = (LinearLayout) findViewById(R.id.pdf_content);
            mTxtDesc = findViewById(R.id.txt_edu_about);
            mWebView = (WebView) findViewById(R.id.webview);
            mBtnSendEmail = (AppCompatButton) findViewById(R.id.btn_send_email);
            // The label comes from the language set, with the given English text as the fallback.
            mBtnSendEmail.setText(LanguagesKeySet.getInstance().getApp_product_portfolio_send_email("SEND EMAIL"));

            mRecyclerVideoList.setHasFixedSize(true);
            LinearLayoutManager layoutManager;

            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerVideoList.setLayoutManager(layoutManager);
            // Built here with the module id; items are supplied later through `setItems` in
            // `populateFileLists`.
            mAdapterVideo = new VideoAdapter(this, mModuleId, "-1");
            mRecyclerVideoList.setAdapter(mAdapterVideo);
            // Turning off clipping and adding 60 px of side padding lets the neighbouring items
            // show at both edges. The snap helper then settles the list on one item after each
            // fling.
            mRecyclerVideoList.setClipToPadding(false);
            mRecyclerVideoList.setPadding(60, 0, 60, 0);
            new LinearSnapHelper().attachToRecyclerView(mRecyclerVideoList);

            mRecyclerImageList.setHasFixedSize(true);
            LinearLayoutManager imageLayoutManager;

            imageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerImageList.setLayoutManager(imageLayoutManager);
            mAdapterImage = new ImageAdapter(this, mModuleId, "-1");
            mRecyclerImageList.setAdapter(mAdapterImage);
            mRecyclerImageList.setClipToPadding(false);
            mRecyclerImageList.setPadding(60, 0, 60, 0);
            new LinearSnapHelper().attachToRecyclerView(mRecyclerImageList);
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private void initWebView() {
        try {
            // The chrome client's progress callback is empty, so it changes nothing beyond what
            // the default client does.
            mWebView.setWebChromeClient(new SalesAssistFullDetailChromeClient());
            mWebView.setWebViewClient(new SalesAssistFullDetailWebViewClient());
            try {
                // This settings block has its own catch, so if configuring fails the description
                // is still loaded below.
                if (AppUtils.canConfigureWebView()) {
                    mWebView.getSettings().setBuiltInZoomControls(true);
                    mWebView.getSettings().setDisplayZoomControls(false);
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setSupportZoom(true);
                    mWebView.getSettings().setDomStorageEnabled(true);
                    mWebView.getSettings().setSaveFormData(true);
                    mWebView.getSettings().setSavePassword(true);
                }
            } catch (Exception e) {
                AppLogger.logException(TAG_NAME, e);
            }
            // Adds a viewport tag right after each literal `<html>` tag. For example,
            // `<html><body>...` becomes `<html><meta name="viewport" ...><body>...`, so the page
            // fits the device width at scale 1.1. An opening tag with attributes, such as `<html
            // lang="en">`, does not match, and a null description throws here, which skips the
            // load.
            mDescription = mDescription.replaceAll("<html>", "<html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.1\">");
            // With a null base URL, relative links in the description have nothing to resolve
            // against.
            mWebView.loadDataWithBaseURL(null, mDescription, "text/html", "UTF-8", null);
            // long presses are consumed so no text selection appears
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Along with the listener above, this turns off long presses on the description view.
            mWebView.setLongClickable(false);
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }


    /**
     * The progress callback is empty, so page loading shows no progress indicator.
     */
    private class SalesAssistFullDetailChromeClient extends WebChromeClient {

        SalesAssistFullDetailChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }

    private class SalesAssistFullDetailWebViewClient extends WebViewClient {

        public SalesAssistFullDetailWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this same web view instead of an outside browser, which
            // is what gives `onKeyDown` history to step back through.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    @Override
    public void applyLightRipple(View viewContainer) {
        try {
            // A white ripple at 20% alpha, drawn over the view and over a fully transparent
            // background.
            MaterialRippleLayout.on(viewContainer).rippleColor(Color.parseColor("#ffffff")).rippleAlpha((float) 0.2).rippleHover(true).rippleOverlay(true).rippleBackground(Color.parseColor("#00000000")).create();
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private void showShareDialog() {

        try {
            MaterialDialog.Builder builder = null;

            // Uses the `dialog_share_product` layout as its content and the accent colour for the
            // title; the user can dismiss it with back or an outside tap.
            builder = new MaterialDialog.Builder(this).titleColor(AppUtils2.getAccentColor()).customView(R.layout.dialog_share_product, true).cancelable(true);

            // The dialog must be shown before its custom view is read, because every field below
            // is looked up inside that view.
            final MaterialDialog shareDialog = builder.show();
            View view = shareDialog.getCustomView();
            final AppCompatEditText editName = (AppCompatEditText) view.findViewById(R.id.et_name);
            final AppCompatEditText editEmail = (AppCompatEditText) view.findViewById(R.id.et_email);
            final AppCompatEditText et_remarks = (AppCompatEditText) view.findViewById(R.id.et_remarks);
            final AppCompatEditText et_phone = (AppCompatEditText) view.findViewById(R.id.et_phone);
            final AppCompatEditText et_company_name = (AppCompatEditText) view.findViewById(R.id.et_company_name);
            final CheckBox chk_marketting = (AppCompatCheckBox) view.findViewById(R.id.chk_marketting);
            final CheckBox chk_declaration = (AppCompatCheckBox) view.findViewById(R.id.chk_declaration);
            AppCompatTextView tv_file_hint = (AppCompatTextView) view.findViewById(R.id.tv_file_hint);
            tv_file_hint.setText(LanguagesKeySet.getInstance().getApp_product_portfolio_you_can_add_multiple_emails_separated_by_comma("You can add multiple emails separated by comma"));

            editName.setHint(LanguagesKeySet.getInstance().getApp_product_portfolio_name(getResources().getString(R.string.product_portfolio_name)));
            editEmail.setHint(LanguagesKeySet.getInstance().getApp_product_portfolio_email_address(getResources().getString(R.string.product_portfolio_email_address)));
            et_remarks.setHint(LanguagesKeySet.getInstance().getApp_product_portfolio_remarks(getResources().getString(R.string.product_portfolio_remarks)));
            et_phone.setHint(LanguagesKeySet.getInstance().getApp_product_portfolio_phone(getResources().getString(R.string.product_portfolio_phone)));
            et_company_name.setHint(LanguagesKeySet.getInstance().getApp_product_portfolio_company_name(getResources().getString(R.string.product_portfolio_company_name)));
            chk_marketting.setText(LanguagesKeySet.getInstance().getApp_product_portfolio_marketing_brochure(getResources().getString(R.string.product_portfolio_marketing_brochure)));
            chk_declaration.setText(LanguagesKeySet.getInstance().getApp_product_portfolio_declaration_form(getResources().getString(R.string.product_portfolio_declaration_form)));
            final AppCompatButton btnSendEmail = (AppCompatButton) view.findViewById(R.id.btn_send_email);
            btnSendEmail.setText(LanguagesKeySet.getInstance().getApp_product_portfolio_send(getResources().getString(R.string.product_portfolio_send)));
            // The marketing and declaration checkboxes are given localized text but always hidden,
            // so they never count toward what is sent.
            chk_marketting.setVisibility(View.GONE);
            chk_declaration.setVisibility(View.GONE);
            final LinearLayout layout_files = (LinearLayout) view.findViewById(R.id.layout_files);
            layout_files.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);

            // One checkbox row is added for each PDF whose sharing flag is set; other file types
            // and non-shareable PDFs never reach the dialog.
            for (int i = 0; i < _arrProductPDFFile.size(); i++) {
                FileInfo fileInfo = _arrProductPDFFile.get(i);
                if (fileInfo.getType().equalsIgnoreCase("pdf") && fileInfo.getIsSharing()) {
                    View v = inflater.inflate(R.layout.list_item_file_in_share, null);

                    CheckBox chk = (CheckBox) v.findViewById(R.id.chk_file);
                    chk.setText(fileInfo.getName());
                    // The row's tag is its `FileInfo`, which the send handler reads back to build
                    // the list of selected files.
                    v.setTag(fileInfo);
                    layout_files.addView(v);
                }
            }

            applyLightRipple(btnSendEmail);
            btnSendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Errors pile up instead of returning early, so one tap can mark the name,
                        // email and phone fields together. The request is sent only if `canSend`
                        // stays true.
                        boolean canSend = true;
                        if (TextUtils.isEmpty(editName.getText().toString())) {
                            editName.setError(LanguagesKeySet.getInstance().getApp_product_portfolio_please_enter_name("Please enter Name"));
                            Toast.makeText(SalesAssistFullDetailActivity.this, LanguagesKeySet.getInstance().getApp_product_portfolio_please_enter_name("Please enter name"), Toast.LENGTH_SHORT).show();
                            canSend = false;
                        } else {
                            editName.setError(null);
                        }


                        if (TextUtils.isEmpty(editEmail.getText().toString())) {
                            editEmail.setError(LanguagesKeySet.getInstance().getApp_product_portfolio_please_enter_email_address("Please enter Email Address"));
                            canSend = false;
                        } else {
                            editEmail.setError(null);
                        }

                        if (editEmail.getText().toString().contains(",")) {
                            if (!isEmailListValid(editEmail.getText().toString().replaceAll("\\s+", ""))) {
                                editEmail.setError(LanguagesKeySet.getInstance().getApp_product_portfolio_please_enter_valid_email_address("Please enter valid Email Address"));
                                // A bad list ends the click handler here, so the phone and file
                                // checks below do not run on that tap.
                                return;
                            }
                        } else if ((!TextUtils.isEmpty(editEmail.getText().toString())) && (!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches())) {
                            editEmail.setError(LanguagesKeySet.getInstance().getApp_product_portfolio_please_enter_valid_email_address("Please enter valid Email Address"));
                            canSend = false;
                        }

                        // A phone number is optional; it is only checked when one is entered.
                        if ((!TextUtils.isEmpty(et_phone.getText().toString())) && (!isPhoneValid(et_phone.getText().toString()))) {
                            et_phone.setError(validatePhoneNumber(et_phone.getText().toString()));
                            canSend = false;
                        }

                        ArrayList<FileInfo> selected_files = new ArrayList<>();

                        // Gathers the `FileInfo` of every checked row, in the order the rows
                        // appear.
                        for (int i = 0; i < layout_files.getChildCount(); i++) {
                            View child = layout_files.getChildAt(i);
                            CheckBox chk = (CheckBox) child.findViewById(R.id.chk_file);
                            boolean is_checked = chk.isChecked();
                            if (is_checked) {
                                selected_files.add((FileInfo) child.getTag());
                            }
                        }

                        // The rule that a file must be picked applies only when the dialog lists
                        // files. With no rows, the send goes ahead with an empty selection, and
                        // `sendShareEmail` then returns without making a request.
                        if (layout_files.getChildCount() > 0) {
                            if (selected_files.size() == 0) {
                                if (layout_files.getChildCount() > 1) {
                                    Toast.makeText(SalesAssistFullDetailActivity.this, LanguagesKeySet.getInstance().getApp_product_portfolio_please_select_atleast_one_file("Please select at least one file"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SalesAssistFullDetailActivity.this, LanguagesKeySet.getInstance().getApp_product_portfolio_please_select_atleast_one_file("Please select at least one file"), Toast.LENGTH_SHORT).show();
                                }
                                canSend = false;
                            }
                        }

                        // When the optional phone and company fields are empty, they are sent as
                        // empty strings.
                        if (canSend) {
                            String phone = "";
                            if (!TextUtils.isEmpty(et_phone.getText().toString())) {
                                phone = et_phone.getText().toString();
                            }

                            String company_name = "";
                            if (!TextUtils.isEmpty(et_company_name.getText().toString())) {
                                company_name = et_company_name.getText().toString();
                            }

                            // The dialog is passed along so the request callback can close it, but
                            // only after a successful response.
                            sendShareEmail(shareDialog, editName.getText().toString(), editEmail.getText().toString(), et_remarks.getText().toString(), phone, company_name, selected_files);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG_NAME, e);
                    }
                }
            });
            // Counts each opening of the dialog, whether or not an email is sent afterwards.
            Analytics.trackEvent("Sales Assist Send Email", "Sales Assist Send Email");
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private boolean isEmailListValid(String email) {
        boolean success = false;
        try {
            if (email.contains(",")) {
                String[] emails = email.split(",");
                // valid only if the first address is valid and none after it is invalid
                for (int i = 0; i < emails.length; i++) {
                    if (Patterns.EMAIL_ADDRESS.matcher(emails[i]).matches()) {
                        if (i == 0) {
                            success = true;
                        }
                    } else {
                        success = false;
                    }
                }
                return success;
            } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
        return false;
    }


    private String validatePhoneNumber(String phoneNumber) {
        try {
            if (!TextUtils.isEmpty(phoneNumber.toString())) {
                if (phoneNumber.length() != 10) {
                    return LanguagesKeySet.getInstance().getApp_product_portfolio_please_enter_valid_mobile_number("Please enter valid Mobile Number");
                } else if (!phoneNumber.substring(0).equalsIgnoreCase("7") && !phoneNumber.substring(0).equalsIgnoreCase("8") && !phoneNumber.substring(0).equalsIgnoreCase("9")) {
                    return LanguagesKeySet.getInstance().getApp_product_portfolio_please_enter_valid_mobile_number("Please enter valid Mobile Number");
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
        return LanguagesKeySet.getInstance().getApp_product_portfolio_please_enter_valid_mobile_number("Please enter valid Mobile Number");
    }

    // phone numbers are accepted as entered
    private boolean isPhoneValid(String phoneNumber) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResult) {
        if (requestCode == 12) {
            if (grantedResult.length > 0) {
                int storageResult = grantedResult[0];
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reported on each resume, so returning from a viewer or share sheet counts as another
            // view of this screen.
            Analytics.trackScreen("SalesAssist Detail", this);

        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }


    private void initUiData(Cursor cursor) {
        // A null cursor leaves every field and view as `initVideoList` set it up.
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() > 0) {
            // Only the first matching row supplies the title and description.
            cursor.moveToFirst();
            mModuleTitle = cursor.getString(cursor.getColumnIndex("_sales_assist_title"));
            mDescription = cursor.getString(cursor.getColumnIndex("_sales_assist_desc"));

            // The item's files are matched by the same id pair, using the file table's tag id and
            // module id columns.
            Cursor filecap = getContentResolver().query(SalesAssistFileContract.CONTENT_URI, null, "_sales_assist_file_tag_id=? AND _sales_assist_file_module_id=?", new String[]{mSalesAssistId, mModuleId}, null);
            if (filecap != null && filecap.getCount() > 0) {
                // Replaced only when rows come back; otherwise the list stays the empty one from
                // the field's initializer.
                _arrProductPDFFile = FileInfo.retrieveProductFromDatabase(filecap);
            }
            if (filecap != null) {
                filecap.close();
            }

            // The carousels are filled first; `populateFileViews` then loads the description and
            // builds the PDF rows.
            populateFileLists(_arrProductPDFFile);
            populateFileViews();
        }
    }

    private void populateFileLists(ArrayList<FileInfo> fileList) {
        try {
            // Permission is requested again here. It is a no-op when the permission is already
            // granted.
            checkPermission();
            ArrayList<FileInfo> _arrVideoFile = new ArrayList<FileInfo>();
            ArrayList<FileInfo> _arrImageFile = new ArrayList<FileInfo>();

            // Sorts entries by type, ignoring case; types other than `image` and `video` are left
            // to `populateFileViews`.
            for (int i = 0; i < fileList.size(); i++) {
                FileInfo file = fileList.get(i);
                if (file.getType().equalsIgnoreCase("image")) {
                    _arrImageFile.add(file);
                } else if (file.getType().equalsIgnoreCase("video")) {
                    _arrVideoFile.add(file);
                }
            }
            // Each carousel is shown only when it has at least one item and is otherwise removed
            // from the layout.
            if (mAdapterVideo != null) {
                mAdapterVideo.setItems(_arrVideoFile);
            }
            if (_arrVideoFile.size() > 0) {
                mRecyclerVideoList.setVisibility(View.VISIBLE);
            } else {
                mRecyclerVideoList.setVisibility(View.GONE);
            }

            if (mAdapterImage != null) {
                mAdapterImage.setItems(_arrImageFile);
            }
            if (_arrImageFile.size() > 0) {
                mRecyclerImageList.setVisibility(View.VISIBLE);
            } else {
                mRecyclerImageList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private void populateFileViews() {
        try {
            // The description loads here, so `mDescription` must already be set by
            // `initUiData(Cursor)`.
            initWebView();
            // Cleared first so that a repeat call does not show the same PDF rows twice.
            mLayPdfList.removeAllViews();
            // the send button is shown only when at least one pdf can be shared
            boolean checkSharing = false;
            // Once `checkSharing` is true it stays true. For example, PDFs with sharing flags
            // false, true, false give false, true, true, so a single shareable PDF is enough.
            // Every PDF still gets a row, shareable or not.
            for (int i = 0; i < _arrProductPDFFile.size(); i++) {
                FileInfo file = _arrProductPDFFile.get(i);
                if (file.getType().equalsIgnoreCase("pdf")) {
                    if (checkSharing != true && !file.getIsSharing()) {
                        checkSharing = false;
                    } else {
                        checkSharing = true;
                    }
                    View fileView = createFileRow(file);
                    mLayPdfList.addView(fileView);
                }
            }

            // With no files at all, the send button is always hidden. Otherwise it depends on
            // `checkSharing`, which ignores files that are not PDFs.
            if (_arrProductPDFFile.size() <= 0) {
                mBtnSendEmail.setVisibility(View.GONE);
            } else {
                if (checkSharing == true) {
                    mBtnSendEmail.setVisibility(View.VISIBLE);
                } else {
                    mBtnSendEmail.setVisibility(View.GONE);
                }
            }

            mTxtTitle.setText(mTitle);
            mTxtDesc.setText(mModuleTitle);
            // The description view is hidden rather than left blank when the item has no module
            // title.
            if (TextUtils.isEmpty(mModuleTitle)) {
                mTxtDesc.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(TAG_NAME, e);
        }

    }

    private View createFileRow(FileInfo file) {
        View fileView = null;
        LayoutInflater inflate = LayoutInflater.from(this);

        // Inflated with no parent, which is why its layout params and margins are set by hand
        // below.
        fileView = inflate.inflate(R.layout.item_sales_assist_file_list, null);
        LinearLayout linearLayout = fileView.findViewById(R.id.ll_click);
        ImageView tvDownload = (ImageView) fileView.findViewById(R.id.imgDownload);
        ImageView tvRemove = (ImageView) fileView.findViewById(R.id.imgRemove);
        ImageView tvShare = (ImageView) fileView.findViewById(R.id.img_share);
        ImageView img_file_logo = (ImageView) fileView.findViewById(R.id.img_file_logo);
        TextView tv_file_name = (AppCompatTextView) fileView.findViewById(R.id.tv_file_name);

        if (!TextUtils.isEmpty(file.getName())) {
            tv_file_name.setText(file.getName());
        }
        // The share icon is offered only for files whose sharing flag is set.
        if (file.getIsSharing()) {
            tvShare.setVisibility(View.VISIBLE);
        } else {
            tvShare.setVisibility(View.GONE);
        }

        // The stored path is treated as a local file. If it already exists, the remove icon is
        // shown; if not, the download icon is shown.
        if (AppUtils2.fileExists(file.getRemoteURLPath())) {
            tvRemove.setVisibility(View.VISIBLE);
            tvDownload.setVisibility(View.GONE);
        } else {
            tvRemove.setVisibility(View.GONE);
            tvDownload.setVisibility(View.VISIBLE);
        }

        // 1: file, 2: remove icon, 3: download icon
        HashMap<Integer, Object> tags = new HashMap<>();
        // One map is shared by the logo, name, share, remove and download views, so every handler
        // gets the same file and both icons and can swap their visibility.
        tags.put(1, file);
        tags.put(2, tvRemove);
        tags.put(3, tvDownload);

        img_file_logo.setTag(tags);
        img_file_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFileFromView(view);
            }
        });

        tv_file_name.setTag(tags);
        tv_file_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFileFromView(view);
            }
        });

        tvShare.setTag(tags);
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFileFromView(view);
            }
        });

        tvRemove.setTag(tags);
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeDownloadedFile(view);
            }
        });
        tvDownload.setTag(tags);
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadFile(view);
            }
        });

        // The 30 px side and 20 px vertical margins space the rows out inside `mLayPdfList`.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 20, 30, 20);
        fileView.setLayoutParams(params);

        return fileView;

    }


    private void removeDownloadedFile(View view) {
        try {
            HashMap<Integer, Object> tags = (HashMap<Integer, Object>) view.getTag();
            FileInfo fileInfo = (FileInfo) tags.get(1);
            ImageView tvRemove = (ImageView) tags.get(2);
            ImageView tvDownload = (ImageView) tags.get(3);
            // Deletes the local copy and swaps the icons back, so the next open or share downloads
            // the file again.
            AppUtils2.deleteRecursively(new File(fileInfo.getRemoteURLPath()));
            tvRemove.setVisibility(View.GONE);
            tvDownload.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private void downloadFile(View view) {
        try {
            HashMap<Integer, Object> tags = (HashMap<Integer, Object>) view.getTag();
            FileInfo fileInfo = (FileInfo) tags.get(1);
            ImageView tvRemove = (ImageView) tags.get(2);
            ImageView tvDownload = (ImageView) tags.get(3);
            // The download starts only if no local copy exists. It passes the stored path as the
            // target with `isDownload` true, so the callback shows a confirmation instead of
            // opening the file.
            if (!AppUtils2.fileExists(fileInfo.getRemoteURLPath())) {
                downloadAndOpenFile(fileInfo, fileInfo.getRemoteURLPath(), 4, tvRemove, tvDownload, false, true);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    private void openFileFromView(View view) {
        HashMap<Integer, Object> tags = (HashMap<Integer, Object>) view.getTag();
        FileInfo fileInfo = (FileInfo) tags.get(1);
        ImageView tvRemove = (ImageView) tags.get(2);
        ImageView tvDownload = (ImageView) tags.get(3);

        // Always opened as type 4, with neither share nor download set, so a missing file is
        // downloaded and then opened.
        openFile(fileInfo, 4, tvRemove, tvDownload, false, false);
    }

    private void shareFileFromView(View view) {
        try {
            HashMap<Integer, Object> tags = (HashMap<Integer, Object>) view.getTag();
            FileInfo fileInfo = (FileInfo) tags.get(1);
            ImageView tvRemove = (ImageView) tags.get(2);
            ImageView tvDownload = (ImageView) tags.get(3);
            if (!TextUtils.isEmpty(fileInfo.getRemoteURLPath())) {
                // The share copy goes to a separate path named after the file plus `.pdf`, so the
                // stored file itself is never handed to another app.
                String filePath = AppUtils2.buildDownloadPath(3, false, fileInfo.getName() + ".pdf");

                if (AppUtils2.fileExists(fileInfo.getRemoteURLPath())) {
                    checkPermission();
                    File src = new File(fileInfo.getRemoteURLPath());
                    File dest = new File(filePath);
                    // The share sheet opens only if the copy works; a failed copy does nothing
                    // more.
                    boolean isCopied = AppUtils2.copyFile(src, dest);
                    if (isCopied) {
                        shareFile(filePath, 4);
                    }
                } else {
                    // Without a local copy, the file is downloaded first, and the callback makes
                    // the copy and shares it.
                    downloadAndOpenFile(fileInfo, filePath, 4, tvRemove, tvDownload, true, false);
                }

                // Logged as soon as a share starts, before any download or copy finishes.
                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance().actionPerformed("File Shared", null, null, mTitle, fileInfo.getName(), fileInfo.getFileID(), fileInfo.getType(), null, null, null, null, null, null, AppUtils2.lookupModuleName(mModuleId), null);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }


    private void sendShareEmail(MaterialDialog dialog, String name, String email, String remarks, String phone, String company_name, ArrayList<FileInfo> mFileInfoArrayList) {
        try {
            // Builds a comma-separated list of quoted names. For example, files named `Brochure`
            // and `Spec` give `"Brochure","Spec"`.
            String attachments = "";
            for (int i = 0; i < mFileInfoArrayList.size(); i++) {
                FileInfo fileInfo = mFileInfoArrayList.get(i);
                if (i != 0) {
                    attachments += ",";
                }
                attachments += "\"" + fileInfo.getName() + "\"";
            }

            // No request is made when no files were chosen.
            if (TextUtils.isEmpty(attachments)) {
                return;
            }

            if (email == null) {
                email = " ";
            }
            // Removes all whitespace, so a list entered with spaces after the commas reaches the
            // server packed together.
            email = email.replaceAll("\\s+", "");

            if (AppUtils2.isNetworkAvailable()) {
                // The module id, item id and quoted attachment names travel in one request body
                // built by `ErrorMessageHelper`.
                JSONObject jsonObject = ErrorMessageHelper.buildShareRequest(name, email, phone, company_name, remarks, String.valueOf(mModuleId), mSalesAssistId, attachments);
                ApiRequestTask apiRequest = new ApiRequestTask(this, true,
                        LanguagesKeySet.getInstance().getApp_loader_requesting(ApplicationLoader.getAppContext().getResources().getString(R.string.loader_requesting)), jsonObject, "https://api.example/api/product-portfolio/share", 1, TAG_NAME);
                // Runs on the shared thread pool where supported, otherwise through the default
                // `execute`.
                if (AppUtils.supportsThreadPoolExecutor()) {
                    apiRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    apiRequest.execute();
                }

                // The callback is set after the task has started; the response is handled by
                // whatever callback is set when the task reports back.
                apiRequest.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            // The dialog closes only on success; on failure it stays open with the
                            // entered values so the user can try again.
                            if (AppUtils2.isSuccessResponse(data)) {
                                AppUtils.showMessage(SalesAssistFullDetailActivity.this, AppUtils2.getResponseMessage(data));
                                dialog.dismiss();
                            }
                            // Any non-empty server message is also shown as a toast, so a success
                            // shows both the message above and this toast. A message equal to the
                            // time-out string is replaced by the localized time-out text.
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(data))) {
                                if (AppUtils2.getResponseMessage(data).equalsIgnoreCase(ApplicationLoader.getInstance().getResources().getString(R.string.time_out))) {
                                    Toast.makeText(SalesAssistFullDetailActivity.this, LanguagesKeySet.getInstance().getApp_operation_timeout(ApplicationLoader.getInstance().getResources().getString(R.string.error_operation_time_out)), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(SalesAssistFullDetailActivity.this, AppUtils2.getResponseMessage(data), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logException(TAG_NAME, e);
                        }
                    }
                });

                // Logged once the request has started, before the server responds.
                if (MixPanel.getInstance() != null) {
                    MixPanel.getInstance().actionPerformed("Email Sent", null, attachments, mTitle, null, null, null, null, null, null, null, null, null, AppUtils2.lookupModuleName(mModuleId), null);
                }
            } else {
                Toast.makeText(this, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.check_your_internet_connection)), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }


    private void openFile(FileInfo selectedFileInfo, int _filetype, final ImageView tvRemove, final ImageView tvDownload, boolean isShare, boolean isDownload) {
        try {
            // When the PDF renderer is supported, a local file opens in `PdfRendererActivity` and
            // a missing one is downloaded first. When it is not supported, `PdfViewerActivity` is
            // started with the same extras whether or not the file exists.
            if (AppUtils.isPdfRendererSupported()) {

                if (AppUtils2.fileExists(selectedFileInfo.getRemoteURLPath())) {

                    // Every viewer intent carries the same extras (id, category, local path,
                    // remote link, size, file id and module id) so the viewer can find or fetch
                    // the file.
                    Intent intent_pdf_view = new Intent(this, PdfRendererActivity.class);
                    intent_pdf_view.putExtra("id", mSalesAssistId);
                    intent_pdf_view.putExtra("category", "mobcast");
                    intent_pdf_view.putExtra("path", selectedFileInfo.getRemoteURLPath());
                    intent_pdf_view.putExtra("filelink", selectedFileInfo.getRemoteURL());
                    intent_pdf_view.putExtra("filesize", selectedFileInfo.getSize());
                    intent_pdf_view.putExtra("fileid", selectedFileInfo.getFileID());
                    intent_pdf_view.putExtra("moduleId", mModuleId);
                    startActivity(intent_pdf_view);
                    AppUtils.applyEnterTransition(SalesAssistFullDetailActivity.this);
                } else {
                    // After a successful download, the callback calls `openFile` again; the file
                    // then exists and takes the branch above.
                    downloadAndOpenFile(selectedFileInfo, selectedFileInfo.getRemoteURLPath(), _filetype, tvRemove, tvDownload, isShare, isDownload);
                }
            } else {
                Intent intent = new Intent(this, PdfViewerActivity.class);
                intent.putExtra("id", mSalesAssistId);
                intent.putExtra("category", "mobcast");
                intent.putExtra("path", selectedFileInfo.getRemoteURLPath());
                intent.putExtra("filelink", selectedFileInfo.getRemoteURL());
                intent.putExtra("filesize", selectedFileInfo.getSize());
                intent.putExtra("fileid", selectedFileInfo.getFileID());
                intent.putExtra("moduleId", mModuleId);
                intent.putExtra("net.sf.andpdf.extra.PDFFILENAME", selectedFileInfo.getRemoteURLPath());
                startActivity(intent);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }

    }

    public void downloadAndOpenFile(final FileInfo selectedFileInfo, final String tempFilePath, final int _filetype, final ImageView tvRemove, final ImageView tvDownload, final boolean isShare, final boolean isDownload) {
        try {
            if (AppUtils2.isNetworkAvailable()) {

                // The size string is parsed as a long. A size that is not numeric throws here, the
                // error is logged in the outer catch, and no download starts. The file is always
                // downloaded to the stored path, whatever `tempFilePath` is.
                final CertificateDownloadTask downloadTask = new CertificateDownloadTask(this, false, false, selectedFileInfo.getRemoteURL(), selectedFileInfo.getRemoteURLPath(), _filetype, Long.parseLong(selectedFileInfo.getSize()), TAG_NAME);
                downloadTask.execute();
                downloadTask.setDownloadCallback(new CertificateDownloadTask.DownloadCallback() {
                    @Override
                    public void onDownloadComplete(boolean success) {
                        try {
                            if (success) {
                                // A success report is trusted only if the file is now on disk;
                                // otherwise the user is asked to download again.
                                if (AppUtils2.fileExists(selectedFileInfo.getRemoteURLPath())) {
                                    if (!isShare && !isDownload) {
                                        // 4: pdf, 1: video, 3: word, 6: excel, 5: powerpoint
                                        if (_filetype == 4) {
                                            openFile(selectedFileInfo, _filetype, tvRemove, tvDownload, isShare, isDownload);
                                        } else if (_filetype == 1) {
                                            Intent mediaviewer = new Intent(SalesAssistFullDetailActivity.this, VideoFullScreenActivity.class);
                                            mediaviewer.putExtra("id", mSalesAssistId);
                                            mediaviewer.putExtra("category", "mobcast");
                                            mediaviewer.putExtra("path", selectedFileInfo.getRemoteURLPath());
                                            mediaviewer.putExtra("filelink", selectedFileInfo.getRemoteURL());
                                            mediaviewer.putExtra("filesize", selectedFileInfo.getSize());
                                            mediaviewer.putExtra("fileid", selectedFileInfo.getFileID());
                                            mediaviewer.putExtra("moduleId", mModuleId);

                                            SalesAssistFullDetailActivity.this.startActivity(mediaviewer);
                                            AppUtils.applyEnterTransition(SalesAssistFullDetailActivity.this);
                                        } else if (_filetype == 3) {
                                            ExternalAppLauncher.open(SalesAssistFullDetailActivity.this, selectedFileInfo.getRemoteURLPath(), "application/msword", "com.microsoft.office.officehubrow");
                                        } else if (_filetype == 6) {
                                            ExternalAppLauncher.open(SalesAssistFullDetailActivity.this, selectedFileInfo.getRemoteURLPath(), "application/vnd.ms-excel", "com.microsoft.office.officehubrow");
                                        } else if (_filetype == 5) {
                                            ExternalAppLauncher.open(SalesAssistFullDetailActivity.this, selectedFileInfo.getRemoteURLPath(), "application/vnd.ms-powerpoint", "com.microsoft.office.officehubrow");
                                        }
                                    }
                                    // Once the file is on disk, the row shows the remove icon in
                                    // every mode.
                                    tvRemove.setVisibility(View.VISIBLE);
                                    tvDownload.setVisibility(View.GONE);

                                    // `tempFilePath` is used only here, as the place the
                                    // downloaded file is copied to for sharing.
                                    if (isShare) {
                                        File src = new File(selectedFileInfo.getRemoteURLPath());
                                        File dest = new File(tempFilePath);
                                        boolean isCopied = AppUtils2.copyFile(src, dest);
                                        if (isCopied) {
                                            shareFile(tempFilePath, _filetype);
                                        }
                                    }
                                    // The "File Downloaded!" message appears only for an explicit
                                    // download; opening and sharing end here without it.
                                    if (!isDownload) {
                                        return;
                                    }
                                    AppUtils.showMessage(SalesAssistFullDetailActivity.this, LanguagesKeySet.getInstance().getApp_file_downloaded("File Downloaded!"));
                                } else {
                                    AppUtils.showMessage(SalesAssistFullDetailActivity.this, LanguagesKeySet.getInstance().getApp_please_download_again_by_clicking_download(SalesAssistFullDetailActivity.this.getResources().getString(R.string.please_download_again_by_clicking_download)));
                                }
                            } else {
                                // Only the remove icon is hidden; the download icon keeps its
                                // current state, so the user can try again.
                                AppUtils.showMessage(SalesAssistFullDetailActivity.this, LanguagesKeySet.getInstance().getApp_please_download_again_by_clicking_download(SalesAssistFullDetailActivity.this.getResources().getString(R.string.please_download_again_by_clicking_download)));
                                tvRemove.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            AppLogger.logException(TAG_NAME, e);
                        }
                    }
                });
            } else {
                AppUtils2.showMessageView(this, mLayCoordinator, LanguagesKeySet.getInstance().getApp_file_not_available(getResources().getString(R.string.file_not_available_internet)), SnackbarType.OFFLINE);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }

    public void shareFile(String filePath, int mFileType) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Type 1 is shared as video; every other value is shared as a PDF.
            String type = "application/pdf";
            if (mFileType == 1) {
                type = "video/*";
            }
            shareIntent.setType(type);
            File imageFileToShare = new File(filePath);
            Uri uri = null;
            // From Android N on, the file is shared through a `FileProvider` content URI using the
            // app's package name as the authority, with read permission granted to the receiver.
            // Older versions send a plain file URI without a grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName(), imageFileToShare);
                shareIntent.setDataAndType(uri, type);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(imageFileToShare);
            }
            // The URI goes in as the stream extra in both branches, and the chooser lets the user
            // pick the target app.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, LanguagesKeySet.getInstance().getApp_event_share_to("Share to")));
        } catch (Exception e) {
            AppLogger.logException(TAG_NAME, e);
        }
    }
}
