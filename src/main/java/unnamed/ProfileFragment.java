/*
 * Drives the profile screen: it shows profile fields, a language picker, the profile photo, a QR
 * dialog, logout and a hidden developer mode. onAttach stores the host activity, onCreateView
 * binds every view and fills it from preferences, and onResume then attaches the listeners, so
 * views must exist before any listener is set. fetchProfile pulls fresh employee data, writes it
 * into preferences and calls refreshProfileInfo again, so the screen first shows cached values and
 * then updated ones. A language change in the spinner is saved to the server, after which
 * fetchLanguageStrings reloads the texts and updateTexts applies them. A new photo comes from the
 * camera or the gallery through onActivityResult, is optionally cropped and rotated upright, and
 * is then sent as a multipart upload by ProfilePictureUploadTask.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.AppLanguage;
import com.application.beans.AppProfileConfiguration;
import com.application.beans.EmployeeDetail;
import com.application.beans.LanguagesKeySet;
import com.application.beans.MixPanel;
import com.application.beans.UserProfile;
import com.application.ui.activity.ConfiguredLoginActivity;
import com.application.ui.activity.MotherActivity;
import com.application.ui.materialdialog.MaterialDialog;
import com.application.ui.view.AttachmentDialog;
import com.application.ui.view.ProgressWheel;
import com.application.utils.ApplicationLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Class Profile Fragment for all the functionalities that can be done by profile.
 */
public class ProfileFragment extends Fragment implements AppUpdateListener {

    /**
     * Simple class name used as the tag for every AppLogger call here and passed to each
     * ApiRequestTask.
     */
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Filled in onAttach by casting the host activity, so the host has to implement
     * ActivityCallbacks.
     */
    private ActivityCallbacks mainListener;

    //this is required to receive logout broadcast.
    private BroadcastReceiver logoutReceiver;

    //Profile shown items

    private Toolbar toolbar;

    /**
     * Title in the header; bindHeaderViews finds it and updateTexts sets its localized text.
     */
    private AppCompatTextView titleText;

    /**
     * Edit icon in the header; bindHeaderViews always hides it.
     */
    private ImageView editIcon;

    /**
     * Its checked state is written straight into the debug-enabled preference by the listener set
     * in setListeners.
     */
    SwitchCompat debugSwitch;

    ImageView backgroundImage;

    /**
     * Shows the current photo, filled from the cached local file, a Picasso download, or an image
     * just taken or picked; its tag also holds the Picasso target from handleProfileResponse.
     */
    ImageView profileImage;

    /**
     * Lists the entries of languages; its selection listener is attached in setSpinnerListener on
     * each resume.
     */
    AppCompatSpinner languageSpinner;

    AppCompatTextView languageLabel;

    /**
     * Vertical list of the profile fields that applyProfileConfiguration hands to profileAdapter.
     */
    RecyclerView recyclerView;

    ProfileAdapter profileAdapter;

    AppCompatButton logoutButton;

    /**
     * Shows the app name and version; taps on it count toward the developer dialog and a long
     * press clears app data.
     */
    AppCompatTextView versionText;

    /**
     * Whole QR row; its visibility follows the ShowQRCode flag and a tap opens showQrDialog.
     */
    LinearLayout qrCodeLayout;

    AppCompatTextView qrLabel;

    /**
     * A tap on this image opens the photo menu dialog; its visibility follows the
     * ShowProfilePicture flag, not the QR flag.
     */
    ImageView qrImage;

    /**
     * Set to false whenever an image has been taken or picked and passed on for upload.
     */
    private boolean photoPending = false;

    /**
     * Guard checked by showPhotoDialogIfNeeded; it is set to false after the dialog is shown and
     * again when the camera or gallery opens.
     */
    private boolean photoDialogShowing = false;

    /**
     * Counts taps on the version text; it is not reset, so once it reaches 3 every later tap opens
     * the developer dialog.
     */
    int versionTapCount = 0;

    /**
     * Host activity captured in onCreateView; it is the context for profile and language-save
     * requests, toasts, dp conversion and the photo dialog builder.
     */
    Activity activity;

    /**
     * Last configuration parsed by applyProfileConfiguration; an empty configuration string leaves
     * the previous value in place.
     */
    AppProfileConfiguration profileConfiguration;

    /**
     * Current photo menu; it is replaced each time showPhotoDialogIfNeeded runs and dismissed by
     * openCamera and openGallery.
     */
    AttachmentDialog photoDialog;

    /**
     * Request code for the camera permission; storage permission requests use the literal 12
     * instead.
     */
    private final int PERMISSION_REQUEST_CODE = 15;

    /**
     * Backing list of the spinner adapter. setupLanguageSpinner clears and refills this same
     * object, and the spinner position indexes straight into it.
     */
    private ArrayList<AppLanguage> languages = new ArrayList<>();

    /**
     * Id of the language the spinner treats as current; while it is empty the selection listener
     * never triggers a save.
     */
    String selectedLanguageId = "";

    /**
     * Index of the last accepted language, used to put the spinner back when a change is refused
     * offline.
     */
    int selectedLanguagePosition;

    /**
     * Local file path of the latest image chosen for upload, taken from the gallery, camera or
     * crop result.
     */
    String imagePath;

    /**
     * Output Uri handed to the camera; after the camera returns it is either the crop source or
     * the source of the file path.
     */
    private Uri cameraImageUri;

    /**
     * Set by openCamera and read in onActivityResult when a file-provider Uri was used.
     */
    private String cameraImagePath;

    /**
     * Set in onAttach; used as the context of the spinner's ArrayAdapter.
     */
    private Context context;

    /**
     * Builds the logout receiver; it only turns an intent into navigation or a message.
     */
    public ProfileFragment() {
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // An intent with logOut true sends the user to the login screen; any other
                    // intent shows the message derived from its error extra.
                    if (intent.getBooleanExtra("logOut", false)) {
                        Intent i = new Intent(ProfileFragment.this.getActivity(), ConfiguredLoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK starts login in a fresh task, so Back
                        // cannot return to the profile screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ProfileFragment.this.startActivity(i);
                        // Closes this activity and every activity below it in the same task that
                        // shares its affinity.
                        ActivityCompat.finishAffinity(ProfileFragment.this.getActivity());
                        Analytics.trackEvent("LogOut", "LogOut");
                    } else {
                        AppUtils.showMessage(ProfileFragment.this.getActivity(), AppUtils2.getResponseMessage(intent.getStringExtra("error")));
                    }
                } catch (Exception e) {
                    // A missing host activity or a failing helper is only logged here, so a broken
                    // broadcast never crashes the app.
                    AppLogger.logException(TAG, e);
                }
            }
        };
    }

    /**
     * Inflates the layout and fills it in a fixed order: views first, then cached data, then the
     * network fetch and the texts; an exception skips the remaining steps, but the view is still
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        try {
            // Header views are bound before anything else because updateTexts writes titleText at
            // the end of this method.
            bindHeaderViews(v);
            // Must be set before fetchProfile, which passes this activity to its ApiRequestTask.
            activity = getActivity();
            backgroundImage = v.findViewById(R.id.imageView_background);
            profileImage = v.findViewById(R.id.imageView_profile_picture);

            languageSpinner = v.findViewById(R.id.spinner_language);
            languageLabel = v.findViewById(R.id.textView_spinnerLabel);

            recyclerView = v.findViewById(R.id.profile_view);

            // A vertical LinearLayoutManager makes the profile fields a single scrolling column.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            versionText = v.findViewById(R.id.textview_version);
            logoutButton = v.findViewById(R.id.button_logout);
            // The key-set getter gets the bundled logout string as its fallback; updateTexts sets
            // the same text again later.
            logoutButton.setText(
                    LanguagesKeySet.getInstance().getApp_logout(ApplicationLoader.getInstance().getResources().getString(R.string.me_logout)));
            qrCodeLayout = v.findViewById(R.id.layout_qrSection);
            qrLabel = v.findViewById(R.id.tv_qrCode);
            qrLabel.setText(LanguagesKeySet.getInstance().getApp_qrcode("View QR"));
            qrImage = v.findViewById(R.id.iv_qrImage);
            debugSwitch = v.findViewById(R.id.switch1);
            profileAdapter = new ProfileAdapter(getActivity());
            recyclerView.setAdapter(profileAdapter);

            // Refreshes the adapter while it is still empty; the real items arrive through
            // applyProfileConfiguration in refreshProfileInfo.
            profileAdapter.refresh();

            setupPlaceholder();
            // Shows the configuration and image already in preferences straight away, before
            // fetchProfile returns fresh data.
            refreshProfileInfo();
            loadLanguagePreference();
            // Runs after the cached fill, so its response overwrites preferences and triggers a
            // second refreshProfileInfo.
            fetchProfile();
            checkStoragePermission();
            // Last step, so the localized texts replace anything set earlier, including the logout
            // label from refreshProfileInfo.
            updateTexts();
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
        return v;
    }

    /**
     * Fetches the employee profile from the server.
     */
    private void fetchProfile() {
        // Does nothing at all when the network is unavailable; the screen then keeps the cached
        // values from preferences.
        try {
            if (AppUtils2.isNetworkAvailable()) {
                // Builds the common request parameters that are posted with the profile request.
                JSONObject jsonObject = ErrorMessageHelper.getRequestParams();

                //initialize the request task with context, boolean progress flag, title for the progress dialog, and json request object.
                ApiRequestTask loginRequestAsync = new ApiRequestTask(activity, false, LanguagesKeySet.getInstance().getApp_loader_submitting(
                        ApplicationLoader.getAppContext().getResources().getString(R.string.common_dialog_submitting)), jsonObject, "https://app.example/api/employee/profile", 2, TAG);

                // With a thread pool the request can run alongside other tasks; the fallback
                // execute() uses AsyncTask's default executor.
                if (AppUtils.supportsThreadPoolExecutor()) {
                    loginRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                } else {
                    loginRequestAsync.execute();
                }

                // Only success responses are handled; a failed response is ignored and shows no
                // message.
                loginRequestAsync.setCallback(new ApiRequestTask.LoginRequestCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            if (AppUtils2.isSuccessResponse(result)) {
                                handleProfileResponse(result);
                            }
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Parses the profile response, stores it in preferences, updates screenshot mode and the
     * photo, and finally redraws the screen from preferences.
     */
    private void handleProfileResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The response must carry a "data" object; without it getJSONObject throws and the
            // whole update is skipped and logged.
            JSONObject data = jsonObject.getJSONObject("data");
            JsonObject jsonObject1 = new JsonParser().parse(data.toString()).getAsJsonObject();
            EmployeeDetail detail = new EmployeeDetail(jsonObject1);
            // Writes the parsed employee details into preferences, which refreshProfileInfo and
            // the image code below read back.
            detail.setUserDetailsAppPreferences();


            // The optional meta.AppProfileConfiguration block is stored as raw JSON text;
            // applyProfileConfiguration parses it later.
            if (jsonObject.has("meta")) {
                JSONObject metaObject = jsonObject.getJSONObject("meta");
                if (metaObject.has("AppProfileConfiguration")) {
                    ApplicationLoader.getInstance().getPreferences().setAppProfileConfiguration(metaObject.get("AppProfileConfiguration").toString());
                }
            }

            try {
                String isTest = detail.getIsTest();
                // isTest counts as on only for "1" or "true" in any letter case; any other value,
                // or an empty one, turns screenshot mode off.
                if (!TextUtils.isEmpty(isTest) && (isTest.equalsIgnoreCase("1") || isTest.equalsIgnoreCase("true"))) {
                    // The restart hint appears only when the mode switches from off to on, not on
                    // every refresh while it stays on.
                    if (!ApplicationLoader.getInstance().getPreferences().isDevScreenshotModeEnabled()) {
                        AppUtils.showMessage(getActivity(), "Application is screenshot enabled now. Please restart the app by clearing it from recent apps to take screenshot.");
                    }
                    ApplicationLoader.getInstance().getPreferences().setDevScreenshotMode(true);
                } else {
                    ApplicationLoader.getInstance().getPreferences().setDevScreenshotMode(false);
                }
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }

            // Local cache path built from the file name of the stored image link; it is computed
            // even when the link is empty, but only used inside the check below.
            String url = AppUtils2.buildDownloadPath(12, false, AppUtils2.getFileNameFromPath(ApplicationLoader.getInstance().getPreferences().getUserProfileImageLink()));
            final String profilePictureURL = ApplicationLoader.getInstance().getPreferences().getUserProfileImageLink();
            if (!TextUtils.isEmpty(profilePictureURL)) {
                ApplicationLoader.getInstance().getPreferences().setUserProfileImagePath(url);
                // A cached file is loaded from disk; otherwise the image is downloaded once and
                // saved to the same path for later loads.
                if (AppUtils2.fileExists(url))
                    loadProfileImage(url);
                else {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            try {
                                // Saves the download to the cache path first, so the next refresh
                                // finds it through fileExists.
                                AppUtils2.saveBitmap(bitmap, url);
                                profileImage.setImageBitmap(bitmap);
                                profileImage.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e);
                            }

                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // On a failed download the default profile drawable is shown instead
                            // of an empty view.
                            profileImage.setVisibility(View.VISIBLE);
                            profileImage.setImageResource(R.drawable.ic_profile);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    Picasso.get()
                            .load(ApplicationLoader.getInstance().getPreferences().getUserProfileImageLink())
                            .into(target);
                    // Picasso keeps only a weak reference to a Target, so storing it in the view
                    // tag keeps it alive until the load finishes.
                    profileImage.setTag(target);
                }
            }
            // Re-applies configuration, version text and image from the preferences written above.
            refreshProfileInfo();
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Finds the header views; the edit icon is always hidden on this screen.
     */
    private void bindHeaderViews(View view) {
        try {
            toolbar = view.findViewById(R.id.toolbar);
            titleText = view.findViewById(R.id.textview_title);
            editIcon = view.findViewById(R.id.imageview_edit);
            editIcon.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called from onResume on every resume. Each set call replaces the previous listener, so listeners
     * do not pile up.
     */
    private void setListeners() {

        // Listener on logout to logout the user from the app.
        try {
            // Reports the click to MixPanel when an instance exists, then runs logout whether or
            // not it does.
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().actionPerformed("Logout Clicked", null, null, null, "", null, null, null, null, null, null, null, null, null, null);
                            MixPanel.getInstance().logout_event();
                        }
                        logout();
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });

            // Reports the click when MixPanel is available, then opens the QR dialog.
            qrCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().actionPerformed("QR Clicked", null, null, null, "", null, null, null, null, null, null, null, null, null, null);
                    showQrDialog();
                }
            });

            // Tapping this image opens the photo menu, the only entry point to changing the
            // profile picture.
            qrImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPhotoDialogIfNeeded();
                }
            });

            // More than three taps on the version text open the developer mode dialog.
            versionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Taps one to three raise the count from 0 to 3; the fourth tap shows the
                        // hint, opens the dialog and adds the version code and environment to the
                        // version text.
                        if (versionTapCount >= 3) {
                            AppUtils.showMessage(ProfileFragment.this.getActivity(), ProfileFragment.this.getResources().getString(R.string.developer_mode_hint));
                            showDeveloperDialog();
                            versionText.setText(ProfileFragment.this.getResources().getString(R.string.app_name) + " -  v" + AppUtils2.getVersionName() + "\n( " + AppUtils2.getVersionCode() + ProfileFragment.this.getResources().getString(R.string.debug_env) + " ) ");
                        } else {
                            versionTapCount++;
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });

            // A long press clears app data and deletes the app directory on storage without asking
            // first.
            versionText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AppUtils2.clearAppData();
                    AppUtils2.deleteRecursively(new File(AppConstants.APP_DIRECTORY_PATH));
                    Toast.makeText(activity, "Deleted all app data successfully", Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed, so when the finger lifts
                    // the click listener runs as well and counts a tap.
                    return false;
                }
            });

            // The switch's starting state is not read from preferences here; only changes are
            // written.
            debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        ApplicationLoader.getInstance().getPreferences().setDebugEnabled(isChecked);
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Both casts throw when the host activity is not an ActivityCallbacks and a MotherActivity. No catch
     * is present here.
     */
    @Override
    public void onAttach(Activity actx) {
        // getActivity() already returns the same host as actx at this point, so act and actx are
        // the same object.
        super.onAttach(actx);
        Activity act = getActivity();
        this.context = act;
        // The host activity also becomes appUpdateHelper, so it can call back into this fragment
        // through AppUpdateListener.
        this.mainListener = (ActivityCallbacks) act;
        ((MotherActivity) act).appUpdateHelper = this;
    }

    /**
     * Returns a new file path for a camera photo under the public Pictures folder, or null when
     * the folder cannot be created.
     */
    public static File createImageFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppConstants.IMAGE_DIRECTORY_NAME);

        // mkdirs is tried only when the folder is missing; a failed creation returns null, which
        // openCamera has to cope with.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(TAG,
                    "Oops! Failed create " + AppConstants.APP_NAME + " directory");
            return null;
        }

        // Names have second resolution, as in IMG_yyyyMMdd_HHmmss.jpg, so two captures within the
        // same second get the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        return new File(mediaStorageDir.getPath() + File.separator + "IMG_"
                + timeStamp + ".jpg");

    }

    /**
     * Replaces any previous photo menu with a fresh one, so only one dialog is open and its texts
     * follow the current language.
     */
    private void showPhotoDialogIfNeeded() {
        try {
            if (!photoDialogShowing) {
                // The old dialog is dismissed before the new one is built, so two menus are never
                // stacked.
                if (photoDialog != null) photoDialog.dismiss();

                photoDialog = null;

                photoDialog = createPhotoMenuDialog();
                photoDialog.show();
                photoDialogShowing = false;
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Builds the photo menu from R.menu.attachment_view, which must hold the camera item at index
     * 0 and the gallery item at index 1.
     */
    private AttachmentDialog createPhotoMenuDialog() {
        AttachmentDialog cameraDialog = new AttachmentDialog.AttachmentDialogBuilder(activity).setIcon(null)
                .setTitle(LanguagesKeySet.getInstance().getApp_upload_profile_photo("Upload Profile Photo"))
                .setMenu(R.menu.attachment_view).build();

        Menu items = cameraDialog.getMenu();

        // Both labels come from the language key set, falling back to the bundled strings.
        String str1 = LanguagesKeySet.getInstance().getApp_discussion_forum_take_a_photo(getResources().getString(R.string.common_take_a_photo));
        String str2 = LanguagesKeySet.getInstance().getApp_discussion_forum_upload_photo_from_gallery(getResources().getString(R.string.common_upload_photo_from_gallery));
        SpannableString spanStr1 = new SpannableString(str1);
        SpannableString spanStr2 = new SpannableString(str2);

        int color = Color.GRAY;
        // Flag 0 over the whole length colors each label grey from its first to its last
        // character.
        spanStr1.setSpan(new ForegroundColorSpan(color), 0, spanStr1.length(), 0);
        spanStr2.setSpan(new ForegroundColorSpan(color), 0, spanStr2.length(), 0);

        items.getItem(0).setTitle(spanStr1);
        items.getItem(1).setTitle(spanStr2);

        // Camera
        items.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // On a denial, permission is requested with code 15. onRequestPermissionsResult only reads the result, so
                // the camera opens on the next tap of this item.
                if (ContextCompat.checkSelfPermission(ProfileFragment.this.getActivity(),
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            PERMISSION_REQUEST_CODE);
                }
                // Returning true marks the tap as handled, so the dialog does not handle the item
                // further.
                return true;
            }
        });

        // Gallery
        items.getItem(1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String permission;
                // From API 30 the gallery needs only read access; on earlier levels write access
                // is requested, which covers reading there.
                if (Build.VERSION.SDK_INT > 29) {
                    permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
                } else {
                    permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }

                if (ContextCompat.checkSelfPermission(ProfileFragment.this.getActivity(),
                        permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    // Uses storage request code 12, the same as checkStoragePermission; as with
                    // the camera, the picker opens only on a later tap once access is granted.
                    ActivityCompat.requestPermissions(getActivity(),
                        new String[] {permission},
                        12);
                }
                return true;
            }
        });
        return cameraDialog;
    }

    /**
     * The path and Uri are stored in fields before launch because onActivityResult needs them once the camera
     * returns. If createImageFile returns null, getAbsolutePath throws, the exception is logged,
     * and the camera does not open.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imageFile = createImageFile();
            cameraImagePath = imageFile.getAbsolutePath();
            // When AppUtils.requiresFileProvider() is true, a content Uri from FileProvider is
            // passed; otherwise a plain file Uri. The authority must match the provider declared
            // for the app.
            cameraImageUri = AppUtils.requiresFileProvider() ? FileProvider.getUriForFile(getActivity()
                    , "com.example.app", imageFile) : Uri.fromFile(imageFile);
            // With EXTRA_OUTPUT the camera writes the full image to this Uri, which is why
            // onActivityResult reads cameraImageUri rather than the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            // Request code 1002 routes the result to the camera branch of onActivityResult.
            startActivityForResult(intent, 1002);
            photoDialog.dismiss();
            photoDialogShowing = false;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Opens a system picker limited to images; the result comes back under 1001.
     */
    private void openGallery() {
        try {
            Intent pickPhoto;
            // API 30 and later use ACTION_GET_CONTENT, earlier levels ACTION_PICK. Either result
            // arrives in onActivityResult under 1001.
            if (Build.VERSION.SDK_INT >= 30) {
                pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
            } else {
                pickPhoto = new Intent(Intent.ACTION_PICK);
            }

            pickPhoto.setType("image/*");
            // setFlags replaces all intent flags with this single read grant.
            pickPhoto.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(pickPhoto, 1001);
            photoDialog.dismiss();
            photoDialogShowing = false;
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Logs the user out and opens the login screen.
     */
    private void logout() {
        // Logout only proceeds online; offline the user only sees a toast and stays signed in.
        try {
            if (AppUtils2.isNetworkAvailable()) {
                // Session data is cleared before the login screen starts, so the login screen
                // opens with no stored session.
                AppUtils2.clearSession(getContext(), true, 201);
                AppUtils2.showLoader(getActivity(), "Submitting...");
                Intent intent = new Intent(getActivity(), ConfiguredLoginActivity.class);
                getActivity().startActivity(intent);
                // Only the host activity is finished here, while the logout broadcast path
                // finishes every activity in the task.
                getActivity().finish();
            } else {
                Toast.makeText(activity, LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.check_your_internet_connection)), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Fetches the language strings of the selected language from the server.
     */
    private void fetchLanguageStrings() {
        // Loads all UI strings for the language id stored in preferences; saveSelectedLanguage
        // stores that id before it calls this.
        try {
            //get the selected language id from preferences.
            JSONObject jsonObject = ErrorMessageHelper.getLanguageRequest(ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId());

            //initialize the request task with context, boolean progress flag, title for the progress dialog, and json request object.
            ApiRequestTask loginRequestAsync = new ApiRequestTask(getActivity(), false, LanguagesKeySet.getInstance().getApp_loader_submitting(
                    ApplicationLoader.getAppContext().getResources().getString(R.string.common_dialog_submitting)), jsonObject, "https://app.example/api/get-language-strings", 1, TAG);

            if (AppUtils.supportsThreadPoolExecutor()) {
                loginRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                loginRequestAsync.execute();
            }

            loginRequestAsync.setCallback(new ApiRequestTask.LoginRequestCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        // A success response with a non-empty message replaces the whole language
                        // key set, both in preferences and in memory.
                        if (AppUtils2.isSuccessResponse(result)) {
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result))) {
                                // The raw response is stored so the same strings can be rebuilt
                                // later from preferences.
                                ApplicationLoader.getInstance().getPreferences().setLanguageKeySet(result);
                                JsonObject jsonObject1 = new JsonParser().parse(result).getAsJsonObject();
                                LanguagesKeySet.getInstance().dataSetter(jsonObject1);
                                // Clears the key set's set flag right after loading new data into
                                // it.
                                LanguagesKeySet.getInstance().setSet(false);
                                // Records when the strings were last refreshed, in epoch
                                // milliseconds.
                                ApplicationLoader.getInstance().getPreferences().setLanguageUpdateDate(System.currentTimeMillis());
                                // Applies the new strings to the visible texts of this screen
                                // only.
                                refreshAll();
                            }
                        } else {
                            // A failed response shows its message only when the message is
                            // non-empty; otherwise it fails silently.
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result)))
                                AppUtils.showMessage(ProfileFragment.this.getActivity(), AppUtils2.getResponseMessage(result));
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * A resultCode of 404 carries an error, read with Crop.getError. Any other result besides RESULT_OK,
     * such as a cancel, only marks the return from an external app. Nothing is uploaded in those
     * cases.
     */
    private void handleCropResult(int resultCode, Intent result) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                // Crop.getOutput returns the output Uri given in startCrop, the cropped.jpg file
                // in the cache folder.
                Uri resultUri = Crop.getOutput(result);
                imagePath = AppUtils2.getFilePathFromUri(resultUri);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decodes at full size in ARGB_8888; a file that cannot be decoded gives a null
                // bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                // fixImageOrientation rewrites the file at imagePath when it rotates it, so the
                // upload sends the same upright image that is shown.
                Bitmap rotatedBitmap = fixImageOrientation(imagePath, bitmap);
                if (rotatedBitmap != null) {
                    profileImage.setImageBitmap(rotatedBitmap);
                } else {
                    profileImage.setImageBitmap(bitmap);
                }
                photoPending = false;
                // The upload is started here for every successful crop, even when decoding
                // produced no bitmap.
                uploadProfilePicture(imagePath);
            } else if (resultCode == 404) {
                Throwable error = Crop.getError(result);
                AppUtils.showMessage(getActivity(), error.getMessage());
            } else {
                // Cancelled or unknown crop results only set the returned-from-external-app flag.
                ApplicationLoader.getInstance().getPreferences().setReturnedFromExternalApp(true);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Shows the QR code in a dialog, using the cached image file when present or downloading it to
     * the cache otherwise.
     */
    private void showQrDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.profile_qr_code, null);

            builder.setView(layout);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            AppCompatTextView description = layout.findViewById(R.id.textview_description);
            description.setText(LanguagesKeySet.getInstance().getApp_profile_get_the_rq_code_scanned_by_your_trainer("Get the QR code scanned by your trainer"));

            ImageView qrImage = layout.findViewById(R.id.iv_qrCode);
            ImageView outCrossImageView = layout.findViewById(R.id.iv_cross);

            ProgressWheel progressWheel = layout.findViewById(R.id.progress_wheel);

            final String qrImageString = ApplicationLoader.getInstance().getPreferences().getUserQrCodeImageLink();

            if (!TextUtils.isEmpty(qrImageString)) {
                // Cache path for the QR image, built from the file name in its link, the same way
                // as the profile photo but with 0 as the first argument.
                final String url = AppUtils2.buildDownloadPath(0, false, AppUtils2.getFileNameFromPath(qrImageString));
                if (AppUtils2.fileExists(url)) {
                    // A cached QR image is shown straight from its file path.
                    qrImage.setImageURI(Uri.parse(url));
                } else {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            try {
                                // The downloaded QR image is only saved to the cache here, not set
                                // on the view; it is shown on a later opening of the dialog.
                                AppUtils2.saveBitmap(bitmap, url);
                            } catch (Exception ex) {
                                AppLogger.logException(TAG, ex);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    Picasso.get()
                            .load(qrImageString)
                            .into(target);
                }
            } else {
                // With no stored QR link a toast appears instead, and the dialog still opens with
                // no image.
                Toast.makeText(getActivity(), "QR Code : " + qrImageString, Toast.LENGTH_SHORT).show();
            }

            outCrossImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        AppLogger.logException(TAG, ex);
                    }

                }
            });

            // The dialog is shown even if the download is still running, since the Picasso load
            // does not block.
            dialog.show();

            Analytics.trackEvent("QR Code View", "View QR");
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Loads the cached photo from disk, scaled to a 140 dp square in pixels for the current
     * screen.
     */
    private void loadProfileImage(String url) {
        try {
            Picasso.get()
                    .load("file://" + url)
                    .resize(AppUtils2.dpToPx(140, activity.getResources()), AppUtils2.dpToPx(140, activity.getResources()))
                    .into(profileImage);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Parses the stored configuration into the list of profile fields and the visibility of the
     * logout button, QR row, photo and QR image.
     */
    private void applyProfileConfiguration(String profileConfigurationString) {
        ArrayList<UserProfile> userProfiles = new ArrayList<>();
        userProfiles.clear();
        // An empty configuration clears the list of fields but keeps the previous
        // profileConfiguration, so the visibility below stays as it was.
        if (!TextUtils.isEmpty(profileConfigurationString)) {
            JsonObject jsonObject = new JsonParser().parse(profileConfigurationString).getAsJsonObject();
            profileConfiguration = new AppProfileConfiguration(jsonObject);
            // Each DisplayFields entry must be a JSON object; another element type makes
            // getAsJsonObject throw and the caller logs it.
            JsonArray userProfileData = profileConfiguration.getDisplayFields();
            for (int i = 0; i < userProfileData.size(); i++) {
                JsonObject userProfileObject = userProfileData.get(i).getAsJsonObject();
                UserProfile userProfile = new UserProfile(userProfileObject);
                userProfiles.add(userProfile);
            }
        }


        if (profileAdapter != null) {
            profileAdapter.setItems(userProfiles);
        }

        if (profileConfiguration != null) {
            // Each flag shows its view only for "true" in any letter case; any other value hides
            // it.
            logoutButton.setVisibility(profileConfiguration.getShowLogoutButton().equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
            qrCodeLayout.setVisibility(profileConfiguration.getShowQRCode().equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
            profileImage.setVisibility(profileConfiguration.getShowProfilePicture().equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
            // The QR image follows the profile-picture flag, so it appears and disappears together
            // with the photo.
            qrImage.setVisibility(profileConfiguration.getShowProfilePicture().equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Redraws the screen from preferences alone; unlike handleProfileResponse it never starts a
     * download.
     */
    private void refreshProfileInfo() {
        try {


            // Parse errors in the stored configuration land in this method's catch, which then
            // skips the version text and the image as well.
            applyProfileConfiguration(ApplicationLoader.getInstance().getPreferences().getAppProfileConfiguration());

            final String versionString = LanguagesKeySet.getInstance().getApp_build_version(ApplicationLoader.getInstance().getResources().getString(R.string.app_name)) + " -  v" + AppUtils2.getVersionName();

            versionText.setText(versionString);

            // The image path is derived from the link and saved back to preferences, and the photo
            // loads only when that file is already on disk.
            final String url = AppUtils2.buildDownloadPath(12, false, AppUtils2.getFileNameFromPath(ApplicationLoader.getInstance().getPreferences().getUserProfileImageLink()));
            final String profilePictureURL = ApplicationLoader.getInstance().getPreferences().getUserProfileImageLink();
            if (!TextUtils.isEmpty(profilePictureURL)) {
                ApplicationLoader.getInstance().getPreferences().setUserProfileImagePath(url);
                if (AppUtils2.fileExists(url))
                    loadProfileImage(url);
            }

            // The logout button gets a different label only when the user type is set, is not
            // "existing" in any case, and the profile has expired.
            if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getUserType()) && !ApplicationLoader.getInstance().getPreferences().getUserType().equalsIgnoreCase("existing") && isProfileExpired()) {
                // updateTexts also writes this button's text, so whichever of the two runs last
                // decides the label.
                logoutButton.setText("Login with ADFS");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Sets the spinner.
     *
     * @param showLanguageSelection - gets the show language selection based on which we are showing the spinner.
     * @param selectedLanguageId    - the selected language id based on which we show the selected item in the spinner.
     * @param languageArrayList     - list of languages to be displayed in the spinner.
     */
    private void setupLanguageSpinner(String showLanguageSelection, String selectedLanguageId, ArrayList<AppLanguage> languageArrayList) {
        try {

            // The picker is shown only when the flag is "true" in any letter case; any other value
            // hides both spinner and label.
            if (!TextUtils.isEmpty(showLanguageSelection) && showLanguageSelection.equalsIgnoreCase("true")) {

                // With a null or empty list the old languages and adapter stay, but the spinner is
                // still made visible.
                if (languageArrayList != null && languageArrayList.size() > 0) { //Language preference key stored over mobile
                    languages.clear();
                    languages.addAll(languageArrayList);

                    // The adapter shows each language through its toString and keeps a reference
                    // to languages, so later edits of that list reach it.
                    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, languages);
                    languageSpinner.setAdapter(spinnerArrayAdapter);
                    // The id is stored before onResume attaches the spinner listener. If it matches an
                    // entry, the first selection callback reports that same id and does nothing.
                    // If it matches no entry, the spinner stays on entry 0 and its first callback
                    // looks like a change.
                    this.selectedLanguageId = selectedLanguageId;
                    if (!TextUtils.isEmpty(selectedLanguageId)) {

                        // The loop does not stop at the first match, so with duplicate ids the
                        // last one wins; with ids "1", "2", "3" and "2" stored, position 1 is
                        // selected.
                        for (int i = 0; i < languages.size(); i++) {
                            if (this.selectedLanguageId.equalsIgnoreCase(languages.get(i).getLanguageID())) {
                                selectedLanguagePosition = i;
                                languageSpinner.setSelection(i);
                            }
                        }
                    }
                }

                // Prompt and label use the same localized text, with the bundled string as
                // fallback.
                languageSpinner.setVisibility(View.VISIBLE);
                languageSpinner.setPrompt(LanguagesKeySet.getInstance().getApp_select_preferred_Language(getResources().getString(R.string.common_select_preferred_language)));
                languageLabel.setVisibility(View.VISIBLE);
                languageLabel.setText(LanguagesKeySet.getInstance().getApp_select_preferred_Language(getResources().getString(R.string.common_select_preferred_language)));
            } else {
                languageSpinner.setVisibility(View.GONE);
                languageLabel.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Checks whether the profile is expired or not.
     *
     * @return boolean value based on whether the profile is expired or not.
     */
    private boolean isProfileExpired() {
        try {
            // An empty value or the literal text "null" means no expiry date, so the profile
            // counts as not expired.
            if (!TextUtils.isEmpty(ApplicationLoader.getInstance().getPreferences().getExpiryDate()) && !ApplicationLoader.getInstance().getPreferences().getExpiryDate().equalsIgnoreCase("null")) {
                // The yyyy-MM-dd value parses to local midnight at the start of that day, so the
                // profile expires as soon as its expiry day begins.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date d = dateFormat.parse(ApplicationLoader.getInstance().getPreferences().getExpiryDate());
                long dateInMillies = d.getTime();

                if (System.currentTimeMillis() > dateInMillies) {
                    return true;
                }
            }
        } catch (Exception e) {
            // An unparseable date is logged and treated as not expired.
            AppLogger.logException(TAG, e);
        }
        return false;
    }

    /**
     * Updates the texts based on the new language strings.
     */
    private void refreshAll() {
        // Wraps updateTexts so a missing view inside it is logged rather than thrown out of the
        // language callback.
        try {
            updateTexts();

        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Updates all the text in the front end based on the language.
     */
    private void updateTexts() {
        // No try block here, so any null view throws to the caller; each getter receives the
        // default text shown when no translation exists.
        titleText.setText(LanguagesKeySet.getInstance().getApp_profile("Profile"));
        qrLabel.setText(LanguagesKeySet.getInstance().getApp_qrcode("View QR"));
        logoutButton.setText(LanguagesKeySet.getInstance().getApp_logout(ApplicationLoader.getInstance().getResources().getString(R.string.me_logout)));
        // Version text is rebuilt the same way as in refreshProfileInfo, which also removes the
        // debug suffix added by the version tap.
        versionText.setText(LanguagesKeySet.getInstance().getApp_build_version(ApplicationLoader.getInstance().getResources().getString(R.string.app_name)) + " -  v" + AppUtils2.getVersionName());
        languageLabel.setText(LanguagesKeySet.getInstance().getApp_select_preferred_Language(getResources().getString(R.string.common_select_preferred_language)));
        languageSpinner.setPrompt(LanguagesKeySet.getInstance().getApp_select_preferred_Language(getResources().getString(R.string.common_select_preferred_language)));
    }

    private void setupPlaceholder() {
    }

    /**
     * Listeners are attached here rather than in onCreateView, so they are reapplied on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // setSpinnerListener also attaches every click listener, so all of them are reset on
            // each resume.
            setSpinnerListener();
            // Reports a screen view under the name Profile on each resume.
            Analytics.trackScreen("Profile", getActivity());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Loads the language preference of employee detail and language preference.
     */
    private void loadLanguagePreference() {
        try {
            // Saved language JSON is required; without it the spinner keeps its layout state and
            // no listener data is loaded.
            String languagesSavedPref = ApplicationLoader.getInstance().getPreferences().getAppLanguages();
            if (!TextUtils.isEmpty(languagesSavedPref)) {

                // A temporary EmployeeDetail parses the stored languages and flags, reusing the
                // same parsing as profile responses.
                EmployeeDetail employeeDetail = new EmployeeDetail();
                employeeDetail.setLanguages(languagesSavedPref);
                employeeDetail.setSelectedLanguageID(ApplicationLoader.getInstance().getPreferences().getSelectedLanguageId());
                employeeDetail.setShowLanguageSelection(ApplicationLoader.getInstance().getPreferences().getShowLanguageSelection());
                AppLogger.log(TAG, "employeeDetail.getShowLanguageSelection() : " + employeeDetail.getShowLanguageSelection());
                AppLogger.log(TAG, "employeeDetail.getSelectedLanguageID() : " + employeeDetail.getSelectedLanguageID());
                AppLogger.log(TAG, "languagesSavedPref : " + languagesSavedPref);

                // Passes the stored selection to the spinner before onResume attaches its
                // listener.
                setupLanguageSpinner(employeeDetail.getShowLanguageSelection(), employeeDetail.getSelectedLanguageID(), employeeDetail.getLanguages());
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Sets the click listeners and the spinner listener for when the value of the spinner is changed.
     */
    private void setSpinnerListener() {
        // Attaches all the click listeners first, then the spinner listener.
        setListeners();
        // A Spinner reports its current item once after the listener is attached; the id check
        // below turns that call into a no-op.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes languages, so an empty list means there is nothing to
                    // look up.
                    if (ProfileFragment.this.languages != null && ProfileFragment.this.languages.size() > 0) {
                        String newSelectedLanguageID = ProfileFragment.this.languages.get(position).getLanguageID();
                        AppLogger.log(TAG, " spinner Language newSelectedLanguageID " + newSelectedLanguageID);
                        AppLogger.log(TAG, " selectedLanguageID " + ProfileFragment.this.selectedLanguageId);
                        // Acts only on a real change: with "1" stored and id "2" picked at
                        // position 1, the position and id update and "2" is saved.
                        if (!TextUtils.isEmpty(ProfileFragment.this.selectedLanguageId) && !ProfileFragment.this.selectedLanguageId.equalsIgnoreCase(newSelectedLanguageID)) {
                            if (AppUtils2.isNetworkAvailable()) {
                                selectedLanguagePosition = position;
                                ProfileFragment.this.selectedLanguageId = newSelectedLanguageID;
                                // Local state switches to the new language before the server
                                // answers.
                                saveSelectedLanguage(selectedLanguageId);
                            } else {
                                // Offline the spinner goes back to the last position; that
                                // triggers another callback with the stored id, which matches and
                                // does nothing.
                                languageSpinner.setSelection(selectedLanguagePosition);
                                AppUtils.showMessage(ProfileFragment.this.getActivity(), LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.check_your_internet_connection)));
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Method to Save the selected Language in server when the user selects a particular language from the dropdown.
     *
     * @param newSelectedLanguageID - language id of the selected language
     */
    private void saveSelectedLanguage(final String newSelectedLanguageID) {
        try {
            AppLogger.log(TAG, "updateSelectedLanguageToServer");
            // Builds the request body for the chosen language with the same helper that
            // fetchLanguageStrings uses.
            JSONObject jsonObject = ErrorMessageHelper.getLanguageRequest(newSelectedLanguageID);

            //initialize the request task with context, boolean progress flag, title for the progress dialog, and json request object.
            ApiRequestTask loginRequestAsync = new ApiRequestTask(activity, true, LanguagesKeySet.getInstance().getApp_loader_submitting(
                    ApplicationLoader.getAppContext().getResources().getString(R.string.common_dialog_submitting)), jsonObject, "https://app.example/api/save/selected/language", 1, TAG);

            if (AppUtils.supportsThreadPoolExecutor()) {
                loginRequestAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } else {
                loginRequestAsync.execute();
            }

            loginRequestAsync.setCallback(new ApiRequestTask.LoginRequestCallback() {
                @Override
                public void onResponse(String result) {
                    try {
                        if (AppUtils2.isSuccessResponse(result)) {
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result))) {

                                // Marks that the language was changed from this screen, after the
                                // server has accepted it.
                                ApplicationLoader.getInstance().getPreferences().setLanguageChangeFromProfile(true);
                                // The id must be stored before fetchLanguageStrings runs, because
                                // that method reads it back from preferences.
                                ApplicationLoader.getInstance().getPreferences().setSelectedLanguageId(newSelectedLanguageID);
                                AppUtils.showMessage(getActivity(), AppUtils2.getResponseMessage(result));

                                // Tab titles and the follow-up string fetch happen only when the
                                // host is a MotherActivity.
                                if (getActivity() instanceof MotherActivity) {
                                    ((MotherActivity) getActivity()).isInitialized = true;
                                    ((MotherActivity) getActivity()).updateTabTitles();
                                    if (AppUtils2.isNetworkAvailable()) {
                                        // Network is checked again, so the new strings load only
                                        // when the connection is still up.
                                        fetchLanguageStrings();
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(AppUtils2.getResponseMessage(result)))
                                AppUtils.showMessage(ProfileFragment.this.getActivity(), AppUtils2.getResponseMessage(result));
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for code 15 (camera) and 12 (storage) are read here, but neither one opens the
        // camera or the picker.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0) {
                    int cameraPermission = grantResults[0];
                }
                break;
            }
            case 12: {
                if (grantResults.length > 0) {
                    int storagePermission = grantResults[0];
                }
            }
        }
    }

    /**
     * Request codes used here: 1001 is the gallery, 1002 the camera, and Crop.REQUEST_CROP (6709)
     * the crop. A cancelled 1001 or 1002, or any other code, takes the last branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                Uri selectedImage = null;
                // The crop preference decides whether a picked image goes through the crop screen
                // or is uploaded right away.
                if (ApplicationLoader.getInstance().getPreferences().isCropWork()) {
                    // The gallery returns its image as the intent's data Uri.
                    selectedImage = data.getData();
                    startCrop(selectedImage);
                } else {
                    // Flags the return from the picker before the upload starts.
                    ApplicationLoader.getInstance().getPreferences().setReturnedFromExternalApp(true);
                    // The picked Uri is turned into a file path, since decodeFile and the
                    // multipart upload need a path.
                    imagePath = AppUtils2.getFilePathFromUri(data.getData());
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    profileImage.setImageBitmap(bitmap);
                    photoPending = false;
                    uploadProfilePicture(imagePath);
                }
            } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
                Uri selectedImage = null;
                if (ApplicationLoader.getInstance().getPreferences().isCropWork()) {
                    // The camera wrote to the Uri passed in openCamera, so that stored Uri is the
                    // crop source.
                    selectedImage = cameraImageUri;
                    startCrop(selectedImage);
                } else {
                    ApplicationLoader.getInstance().getPreferences().setReturnedFromExternalApp(true);
                    imagePath = AppUtils2.getFilePathFromUri(cameraImageUri);

                    // For a FileProvider Uri the path saved in openCamera replaces the one derived
                    // from the Uri.
                    if (AppUtils.requiresFileProvider()) {
                        imagePath = cameraImagePath;
                    }

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    profileImage.setImageBitmap(bitmap);
                    photoPending = false;
                    uploadProfilePicture(imagePath);
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                // Every crop result, including a cancel, goes to handleCropResult with its own
                // resultCode.
                handleCropResult(resultCode, data);
            } else {
                // Cancelled camera or gallery returns and other codes land here and re-check
                // storage access when runtime permissions apply.
                ApplicationLoader.getInstance().getPreferences().setReturnedFromExternalApp(true);
                if (AppUtils.isRuntimePermissionRequired()) {
                    checkStoragePermission();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Uploads one profile picture in the background and shows a blocking loader while it runs.
     */
    private class ProfilePictureUploadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Semicolon-separated key,value pairs built by uploadProfilePicture, passed through to
         * uploadMultipart.
         */
        String requestData;
        /**
         * Response body: empty when the server answers with a status other than 200, and null when
         * the upload throws before returning.
         */
        String result;
        LoadingDialog progressDialog;

        public ProfilePictureUploadTask(String requestData) {
            this.requestData = requestData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread, which a network call on Android requires.
                result = uploadMultipart(requestData, "https://app.example/api/employee/profile-picture");
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The loader is dismissed first, so it closes whatever the outcome.
                if (progressDialog != null) progressDialog.dismiss();

                // Both outcomes show the response message, so the user sees the server's text on
                // success and on failure.
                if (AppUtils2.isSuccessResponse(result)) {
                    AppUtils.showMessage(getActivity(), AppUtils2.getResponseMessage(result));
                } else {
                    AppUtils.showMessage(getActivity(), AppUtils2.getResponseMessage(result));
                }
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before the upload starts; setCancelable(false) keeps it up
            // until onPostExecute.
            progressDialog = new LoadingDialog(ProfileFragment.this.getActivity());
            progressDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_uploading("Uploading..."));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Starts an upload for a local image path; an empty path does nothing, and offline only a
     * message is shown.
     */
    private void uploadProfilePicture(String imagePath) {
        try {
            if (MixPanel.getInstance() != null)
                MixPanel.getInstance().actionPerformed("Update Profile Picture", null, null, null, "", null, null, null, null, null, null, null, null, null, null);
            if (!TextUtils.isEmpty(imagePath)) {
                // Example of the format:
                // "EmployeeID,E42;_method,PUT;FileType,image;File,/path/IMG.jpg". uploadMultipart
                // splits it on ';' and then ','. EmployeeID is sent twice, once from preferences
                // there and once from here.
                String requestData = "EmployeeID" + "," + ApplicationLoader.getInstance().getPreferences().getUserEmployeeId() + ";"
                        + "_method" + "," + "PUT" + ";"
                        + "FileType" + "," + "image" + ";"
                        + "File" + "," + imagePath;
                if (AppUtils2.isNetworkAvailable()) {
                    // execute() uses AsyncTask's default executor, unlike the API requests here,
                    // which use the thread pool when it is available.
                    new ProfilePictureUploadTask(requestData)
                            .execute();
                } else {
                    AppUtils.showMessage(getActivity(), LanguagesKeySet.getInstance().getApp_check_your_internet_connection(getString(R.string.check_your_internet_connection)));
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Posts one multipart request and returns the body on status 200, an empty string on any other
     * status or caught error, or null on an outer failure.
     */
    private String uploadMultipart(final String requestData, final String requestURL) {
        try {
            String returnString = "";

            HttpParams httpParameters = new BasicHttpParams();
            // Connection timeout in milliseconds, 700000 ms being 700 seconds; no read timeout is
            // set, so a stalled transfer is not limited.
            int timeoutConnection = 700000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpRequest = new HttpPost(ServerApi.resolveUrl(requestURL));
            // The bearer token and app headers go with every upload.
            httpRequest.addHeader("Authorization", "Bearer " + ApplicationLoader.getInstance().getPreferences().getAuthorizationToken());
            httpRequest.addHeader("ApplicationID", "com.example.app");
            httpRequest.addHeader("ApplicationVersion", "1.0.1");
            httpRequest.addHeader("Platform", "Android");

            MultipartEntity multipartEntity = new MultipartEntity();
            try {
                // The session's token is the one login stores; nothing stores a separate access token.
                multipartEntity.addPart("accessToken", new StringBody(ApplicationLoader.getInstance().getPreferences().getAuthorizationToken()));
                multipartEntity.addPart("EmployeeEmailAddress", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmailAddress()));
                multipartEntity.addPart("EmployeeID", new StringBody(ApplicationLoader.getInstance().getPreferences().getUserEmployeeId()));

                // requestData holds "key,value" pairs separated by ';'; the value of the "File" key is a local file path.
                final String[] dataSet = requestData.split(";");

                for (int i = 0; i < dataSet.length; i++) {
                    // Each pair splits on the first comma as key and second as value; a path
                    // containing ',' or ';' is cut, and a pair without a comma throws and is
                    // logged, returning an empty string.
                    String[] currDataSet = dataSet[i].split(",");
                    if (currDataSet[0].equalsIgnoreCase("File")) {
                        final String file = currDataSet[1];
                        if (!TextUtils.isEmpty(file)) {
                            FileBody bin = null;
                            File fileObject = new File(file);
                            // A missing file is skipped without error, and the request is still
                            // sent with only the text fields.
                            if (fileObject.exists()) {
                                bin = new FileBody(new File(file));
                                multipartEntity.addPart(currDataSet[0], bin);
                            }
                        }
                    } else {
                        multipartEntity.addPart(currDataSet[0], new StringBody(currDataSet[1]));
                    }
                }
                httpRequest.setEntity(multipartEntity);
                HttpResponse response = httpClient.execute(httpRequest);
                HttpEntity responseEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 yields a body; any other status returns an empty string.
                if (statusCode == HttpStatus.SC_OK) {
                    returnString = EntityUtils.toString(responseEntity);
                }
            } catch (ClientProtocolException e) {
                AppLogger.logException(TAG, e);
            } catch (IOException ioe) {
                AppLogger.logException(TAG, ioe);
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            } finally {
                // Runs on success and on failure, closing the client's connections either way.
                httpClient.getConnectionManager().shutdown();
            }
            AppLogger.log(TAG, returnString);
            return returnString;
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
            // The null return covers failures outside the inner try, such as building the client.
            return null;
        }
    }

    /**
     * Opens the square crop screen for the given image; every crop writes the same cropped.jpg in
     * the cache folder, replacing the previous one.
     */
    private void startCrop(Uri source) {
        // The crop result comes back in onActivityResult with request code Crop.REQUEST_CROP.
        startActivityForResult(Crop.of(source,
                Uri.fromFile(new File(getActivity().getCacheDir(), "cropped.jpg")))
                .asSquare()
                .getIntent(getActivity()), Crop.REQUEST_CROP);
    }

    /**
     * Asks for write access to storage once per call, only when runtime permissions apply and it
     * is not yet granted.
     */
    private void checkStoragePermission() {
        try {
            // On devices where AppUtils.isRuntimePermissionRequired() is false, no request is
            // made.
            if (AppUtils.isRuntimePermissionRequired()) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            12);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    /**
     * Maps an EXIF orientation to clockwise degrees; flips, transposes and normal orientations all
     * give 0.
     */
    private int exifToRotation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns the bitmap turned upright and, when it rotates, saves that result over the source
     * file.
     */
    private Bitmap fixImageOrientation(String mCurrentPhotoPath, Bitmap bitmap) {
        Bitmap rotatedBitmap = null;
        try {
            ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotation = exifToRotation(orientation);
            Matrix matrix = new Matrix();
            // An undefined orientation returns the bitmap untouched and leaves the file as it is.
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                return bitmap;
            } else {
                // ORIENTATION_ROTATE_90 gives 90, so a 4000x3000 bitmap comes out 3000x4000; a
                // normal orientation still makes a copy with 0 degrees.
                matrix.preRotate(rotation);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Bitmap.compress writes no EXIF data, so the saved file has no orientation tag
                // and is not rotated twice later.
                saveBitmap(mCurrentPhotoPath, rotatedBitmap);
            }

            if (rotatedBitmap != null)
                return rotatedBitmap;
            else {
                return bitmap;
            }
        } catch (Exception e) {
            // A null bitmap from a failed decode makes createBitmap throw; the error is logged and
            // the same null is returned.
            AppLogger.logException(TAG, e);
        }
        return bitmap;
    }


    /**
     * Overwrites the file at the given path with the bitmap as JPEG at quality 90.
     */
    private void saveBitmap(String mCurrentPhotoPath, Bitmap newRotatedBitmap) {
        try {
            File f = new File(new File(mCurrentPhotoPath).getAbsolutePath());
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            // JPEG has no alpha channel, so any transparency is lost in the saved file.
            newRotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the developer mode dialog with a password field that switches screenshot mode on or
     * off.
     */
    private void showDeveloperDialog() {
        try {
            // show() builds and opens the dialog at once, so the custom view is ready to use on
            // the next line.
            final MaterialDialog alertDialog = new MaterialDialog.Builder(getActivity())
                    .title(LanguagesKeySet.getInstance().getApp_developer_mode(getResources().getString(R.string.app_developer_mode))).typeface(AppUtils2.getTypeface()).customView(R.layout.dialog_developer_mode_view, true).cancelable(true).show();
            View dialogRateView = alertDialog.getCustomView();
            final AppCompatEditText input = dialogRateView.findViewById(R.id.edittext_screensnap);
            final Button btnSubmit = dialogRateView.findViewById(R.id.button_submit);
            btnSubmit.setText(LanguagesKeySet.getInstance().getApp_submit("SUBMIT"));
            input.setHint(LanguagesKeySet.getInstance().getApp_please_enter_developer_password_to_enable_it("Please enter developer password to enable it"));
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An empty field is ignored and the dialog stays open; any other input closes
                    // it after the check.
                    if (!TextUtils.isEmpty(input.getText().toString())) {
                        // The input is matched, ignoring case, against the password resource
                        // joined with the environment suffix, or against a fixed literal.
                        if ((ProfileFragment.this.getResources().getString(R.string.screensnap_developer_password) + ProfileFragment.this.getResources().getString(R.string.debug_env)).equalsIgnoreCase(input.getText().toString()) || "DEVELOPER_PASSWORD_PLACEHOLDER".equalsIgnoreCase(input.getText().toString())) {
                            ApplicationLoader.getInstance().getPreferences().setDevScreenshotMode(true);
                            AppUtils.showMessage(ProfileFragment.this.getActivity(), "You've changed application to screenshot enabled. Please restart the app by clearing it from recent apps.");
                        } else {
                            // A wrong entry also turns screenshot mode off, even if it was on
                            // before.
                            ApplicationLoader.getInstance().getPreferences().setDevScreenshotMode(false);
                            AppUtils.showMessage(ProfileFragment.this.getActivity(), "You're entering wrong credentials. Please contact administrator.");
                        }
                        alertDialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

}
