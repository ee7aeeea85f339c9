/*
 * Shows one web page inside a WebView and marks the matching course or file as read once the page
 * reaches a URL containing "goodbye". onCreate binds the views, reads the launch extras, then
 * takes one of two paths. It either configures the WebView and loads the link from the extras
 * straight away, or, for a cross link, runs PostLoadTask to fetch the link from the server first.
 * Page callbacks, intercepted requests and the JavaScript bridge all feed URLs into handlePageUrl.
 * That method updates the read state and reveals the "next" labels used to step through a course
 * list. Orientation toggling, reload, browser hand-off and WebView teardown are driven from the
 * toolbar, the options menu and the lifecycle callbacks.
 */
package com.application.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.Actions;
import com.application.beans.Course;
import com.application.beans.FileInfo;
import com.application.beans.LanguagesKeySet;
import com.application.beans.Universal;
import com.application.ui.view.SmoothProgressBar;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.Analytics;
import unnamed.DataCleaner;
import unnamed.FileInfoContract;
import unnamed.ImageUtils;
import unnamed.LoadingDialog;
import unnamed.NextCourseLauncher;
import unnamed.ServerApi;

/**
 * A simple webview.
 */
public class WebViewActivity extends BaseActivity {

	private static final String	TAG				= WebViewActivity.class.getSimpleName();
	private FrameLayout			scormFrame;
	private Toolbar				toolbar;
	private AppCompatTextView	titleText;
	private ImageView			fullscreenButton;
	private ImageView			fullscreenButtonAlt;
	private ImageView			backButton;
	private ImageView			closeButton;
	private FrameLayout			containerFrame;
	private FrameLayout			webViewContainer;
	private WebView				webView;
	private SmoothProgressBar	progressBar;
	/**
	 * Theme value read from preferences in initTheme and passed to the progress bar tint.
	 */
	private int					screenMode		= 0;
	private String				url;
	/**
	 * Taken from the "out" extra for the terms and open modes, default true; the scorm mode forces
	 * it to false.
	 */
	private boolean				openExternally	= true;
	Intent						launchIntent;
	private String				category;

	private AppCompatTextView	nextLabelTop;
	private AppCompatTextView	nextLabelBottom;

	private String				pageTitle		= "";
	
	/**
	 * Read from the "IsCrossLink" extra. When true, the URL is not in the intent and is fetched by
	 * PostLoadTask using moduleId as the post id.
	 */
	boolean isCrossLink = false;
	String moduleId;
	/**
	 * Holds the bundle from onCreate or onRestoreInstanceState. configureWebView loads the URL
	 * only when this is null, so a recreated activity keeps the restored WebView state instead of
	 * reloading.
	 */
	Bundle			savedState;
	Universal universal = new Universal();

	/**
	 * Read state of the single file passed in "object"; it is given to hasAccess before recording
	 * a view and set to true once the portfolio item is marked read.
	 */
	private boolean	isRead					= false;
	private FileInfo	fileInfo;
	private boolean isScorm = false;
	private String scormPath;
	private boolean	isTermsCondition;

	/**
	 * Shared by both fullscreen buttons; it flips between portrait and landscape using the stored
	 * preference as the current state.
	 */
	View.OnClickListener fullscreenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The preference, not the real screen orientation, decides the direction: if it
				// says landscape, go portrait; otherwise go landscape, and the flag is inverted
				// afterwards.
				if ( ApplicationLoader.getInstance().getPreferences().isInteractiveLandscape() ) {
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT );
				}
				else {
					// Tries to turn on system auto-rotation before forcing landscape; a failure
					// there is logged inside enableAutoRotation and does not stop the orientation
					// change.
					enableAutoRotation();
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE );
				}
				ApplicationLoader.getInstance().getPreferences().setInteractiveLandscape(!ApplicationLoader.getInstance().getPreferences().isInteractiveLandscape() );
			} catch ( Exception e ) {
				AppLogger.logException(TAG, e );
			}
		}
	};

	/**
	 * Runs on the PostLoadTask background thread and blocks until the server answers. It returns
	 * the raw response string, or null if building or sending the request throws.
	 */
	public String fetchPostJson( String postId ) {
		String responseJson = null;
		try {
			// The post id and the stored user id form the last two path segments, e.g. post "42"
			// and user "7" give ".../posts/42/7".
			String url = "https://portal.example/api/broadcast/posts/" + postId +"/"+
					ApplicationLoader.getInstance().getPreferences().getUserId();
			JSONObject postObject = new JSONObject();
			responseJson = ServerApi.sendRequest(0,
					url,postObject, TAG, null,null);
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}
		return responseJson;
	}

	/**
	 * Must run after bindToolbarViews and bindWebViews, because it themes the toolbar and tints
	 * the progress bar those methods look up.
	 */
	private void initTheme() {
		try {
			screenMode = ApplicationLoader.getInstance().getPreferences().getAppTheme();
			ImageUtils.getInstance( this ).applyToolbarTheme( this,
					this, toolbar );
			ImageUtils.tintProgressBar(screenMode,progressBar);
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}
	}

	/**
	 * Tears the WebView down and sets the field to null. After this, onPause and onDestroy skip it
	 * through their null checks, and onResume's call fails inside its try block and is logged.
	 */
	public void releaseWebView() {
		try {
			// Loading a blank page first stops the current page's scripts and media before the
			// view is detached and destroyed.
			webView.loadUrl( "about:blank" );
			webViewContainer.removeAllViews();
			webView.clearHistory();
			// NOTE: clears RAM cache, if you pass true, it will also clear the
			// disk cache.
			webView.clearCache( true );

			// Loading a blank page is optional, but will ensure that the
			// WebView isn't doing anything when you destroy it.
			webView.onPause();
			webView.removeAllViews();
			webView.destroyDrawingCache();

			// NOTE: This pauses JavaScript execution for ALL WebViews,
			// do not use if you have other WebViews still alive.
			// If you create another WebView after calling this,
			// make sure to call mWebView.resumeTimers().
			webView.pauseTimers();

			// After destroy the WebView cannot be used again, so the reference is cleared below to
			// make later lifecycle calls see null.
			webView.destroy();

			// Null out the reference so that you don't end up re-using it.
			webView = null;
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}
	}
	
	/**
	 * Expects titleText, toolbar and the buttons to be bound already; onCreate calls
	 * bindToolbarViews and bindWebViews before it for that reason.
	 */
	private void readIntentExtras() {
		try {
			launchIntent = getIntent();
			if ( launchIntent != null ) {
				Bundle bundle = launchIntent.getExtras();
				if ( bundle != null ) {
					// Every extra is logged as key and value, printing "NULL" for null values,
					// before any of them is read.
					for ( String key : bundle.keySet() ) {
						AppLogger.log( TAG,
							key + " : " + ( bundle.get( key ) != null ? bundle.get( key ) : "NULL" ) );
					}
				}
				if ( launchIntent.hasExtra("universal_object")) {
					universal = launchIntent.getParcelableExtra("universal_object");
				}

				// Defaults shown for every mode; only the scorm mode brings the close and
				// alternate fullscreen buttons back.
				titleText.setText("Web");
				fullscreenButtonAlt.setVisibility( View.GONE );
				closeButton.setVisibility( View.GONE );
				if(launchIntent.hasExtra("moduleId")) {
					moduleId = launchIntent.getStringExtra("moduleId");
				}
				isRead = launchIntent.getBooleanExtra("IsRead", false);
				if(launchIntent.hasExtra( "object" ) ) {
					fileInfo = launchIntent.getParcelableExtra("object");
				}
				isCrossLink = launchIntent.getBooleanExtra("IsCrossLink",false);
				// For a cross link none of the title, URL or course list is read here; onCreate
				// fetches the link instead.
				if(!isCrossLink){
					// Binding again now that moduleId is known lets the toolbar title switch from
					// "Web" to the looked-up module name.
					bindToolbarViews();
					// The "activityTitle" extra picks the mode, compared ignoring case; a value
					// matching none of the four modes leaves url unset.
					if ( launchIntent.getStringExtra( "activityTitle" ).equalsIgnoreCase( "termsprivacy" ) ) {
						url = launchIntent.getStringExtra( "link" );
						openExternally = launchIntent.getBooleanExtra( "out", true );
						refreshOptionsMenu();
						titleText.setText( "Terms & Privacy Policy" );
					} else if ( launchIntent.getStringExtra( "activityTitle" ).equalsIgnoreCase( "help" ) ) {
						url = launchIntent.getStringExtra( "link" );
						toolbar.setTitle( getResources().getString( R.string.menu_item_help ) );
						titleText.setText( getResources().getString( R.string.menu_item_help ) );


					} else if ( launchIntent.getStringExtra( "activityTitle" ).equalsIgnoreCase( "open" ) ) {
						url = launchIntent.getStringExtra( "link" );
						openExternally = launchIntent.getBooleanExtra( "out", true );
						if ( launchIntent.hasExtra( "title" ) ) {
							pageTitle = launchIntent.getStringExtra( "title" );
						}

						toolbar.setTitle( pageTitle );
						titleText.setText( pageTitle );
						refreshOptionsMenu();
					} else if ( launchIntent.getStringExtra( "activityTitle" ).equalsIgnoreCase( "scorm" ) ) {
						url = launchIntent.getStringExtra( "link" );
						scormPath = launchIntent.getStringExtra( "path" );
						openExternally = false;
						isScorm = true;
						if(universal!=null)
							pageTitle = universal.getTitle();
						scormFrame.setVisibility( View.GONE );
						fullscreenButtonAlt.setVisibility( View.VISIBLE );
						closeButton.setVisibility( View.VISIBLE );
						refreshOptionsMenu();
						toolbar.setTitle( "" );
						titleText.setText( "" );
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE );
					}

				// Prefixing with "" turns a missing extra into the text "null", so a missing
				// category never equals "training" and no course navigation is set up.
				category = ""+ launchIntent.getStringExtra( "category" );
				if(category.equalsIgnoreCase("training")) {
					courses = launchIntent.getParcelableArrayListExtra( "course" );;
					// A position of -1 (the default when the extra is missing) disables the next
					// buttons here and in nextListener.
					courseIndex = launchIntent.getIntExtra("position",-1);
						if(courses != null && courses.size() > 0 && courseIndex != -1) {
							bindNavButtons();
						}
					
				}
				}
				// Read after the mode block so configureWebView can apply the overview and
				// wide-viewport settings for the terms page.
				if ( launchIntent.hasExtra( "IsTermsCondition" ) ) {
					isTermsCondition = launchIntent.getBooleanExtra( "IsTermsCondition", false );
				}
			}
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}
	}

	/**
	 * onCreate calls this before readIntentExtras, when moduleId is still null, so the first title
	 * is "Web". Later calls with a moduleId show the module name from AppUtils2.lookupModuleName.
	 */
	private void bindToolbarViews() {
		try {
			scormFrame = (FrameLayout) findViewById(R.id.layout_scorm);
			toolbar = (Toolbar) findViewById( R.id.toolbar );
			titleText = (AppCompatTextView) findViewById( R.id.titleText );

			backButton = (ImageView) findViewById( R.id.button_back );
			backButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			} );
			closeButton = (ImageView) findViewById( R.id.button_close );
			closeButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			} );

			fullscreenButtonAlt = (ImageView) findViewById( R.id.button_fullscreen_alt );
			fullscreenButton = (ImageView) findViewById( R.id.button_fullscreen );
			fullscreenButton.setOnClickListener( fullscreenListener );
			fullscreenButtonAlt.setOnClickListener( fullscreenListener );
			// Title rule: an empty or null moduleId gives "Web", otherwise the module name looked
			// up for that id.
			toolbar.setTitle( TextUtils.isEmpty(moduleId) ? "Web" :  AppUtils2.lookupModuleName(moduleId) );
			titleText.setText( TextUtils.isEmpty(moduleId) ? "Web" :  AppUtils2.lookupModuleName(moduleId) );
			setupToolbar( toolbar );
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}

	}
	
	/**
	 * Looks up the WebView and its surrounding views; it must run before configureWebView, which
	 * uses webView without a null check of its own.
	 */
	private void bindWebViews() {
		try {
			containerFrame = (FrameLayout) findViewById( R.id.container );
			webView = (WebView) findViewById( R.id.webview );

			progressBar = (SmoothProgressBar) findViewById( R.id.progress_bar );
			nextLabelTop = (AppCompatTextView) findViewById( R.id.text_next_top );
			nextLabelBottom = (AppCompatTextView) findViewById( R.id.text_next_bottom );
			webViewContainer = (FrameLayout) findViewById( R.id.webview_container );
			closeButton = (ImageView) findViewById( R.id.button_close );
			fullscreenButtonAlt = (ImageView) findViewById( R.id.button_fullscreen_alt );
			fullscreenButton = (ImageView) findViewById( R.id.button_fullscreen );
			fullscreenButton.setOnClickListener( fullscreenListener );
			fullscreenButtonAlt.setOnClickListener( fullscreenListener );
			CookieManager cookieManager = CookieManager.getInstance();

			// Third-party cookies are allowed only for this WebView instance.
			cookieManager.setAcceptThirdPartyCookies(webView, true);
					
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}
	}
	
	/**
	 * Sets up the client, settings and JavaScript bridge, then loads url with the custom headers.
	 * It is called from onCreate for normal launches and from loadLinkFromJson once a cross link
	 * has been resolved.
	 */
	private void configureWebView() {
		try {
			webView.setWebViewClient( new MyWebViewClient() );

			try {
				// The terms page is zoomed out to fit its full width on screen.
				if(isTermsCondition){
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
				}
				// Every setting inside this block, including JavaScript and the bridge, applies
				// only when AppUtils.canConfigureWebView returns true.
				if(AppUtils.canConfigureWebView()){
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setDisplayZoomControls(false);
					webView.getSettings().setJavaScriptEnabled( true );
					// Page scripts reach JsBridge as window.Android, e.g.
					// Android.markItRead(location.href) calls handlePageUrl.
					webView.addJavascriptInterface(new JsBridge( this),"Android");
					webView.getSettings().setSupportZoom( true );
					webView.getSettings().setDomStorageEnabled( true );
					webView.getSettings().setSaveFormData( true );
					webView.getSettings().setSavePassword( true );
					if(!isCrossLink) {
						// File URLs can read other file URLs only in the scorm mode, so locally
						// stored packages can load their own resources.
						webView.getSettings().setAllowFileAccessFromFileURLs(isScorm);
						webView.getSettings().setSupportMultipleWindows(true);
						webView.getSettings().setAllowFileAccess(true);
						webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
						webView.getSettings().setAllowContentAccess(true);
						webView.getSettings().setPluginState(WebSettings.PluginState.ON);
						webView.getSettings().setMediaPlaybackRequiresUserGesture( false );
					}
				}

			} catch ( Exception e ) {
				AppLogger.logException(TAG, e );
			}
			
			// These headers go only with this first load; later same-host navigations get them
			// again through shouldOverrideUrlLoading.
			HashMap<String,String> urlHeaders = new HashMap<>();
			urlHeaders.put("X-MOODLEHOSTAUTHTOKEN", ApplicationLoader.getInstance().getPreferences().getAuthorizationToken());
			// The user name is lowercased before use, e.g. "USER1" becomes "user1"; a null name
			// becomes the text "null" because of the "" suffix.
			String mUserName = ApplicationLoader.getInstance().getPreferences().getUserName()+"";
			mUserName = mUserName.toLowerCase();
			urlHeaders.put("X-MOBCASTUSERNAME", mUserName);
			// The password header is the fixed prefix, "@" and the lowercased user name.
			urlHeaders.put("X-MOBCASTPASSWORD", "PASSWORD_PREFIX@"+mUserName);
			AppLogger.log( "X-MOBCASTUSERNAME", mUserName);
			if(savedState==null) {
				webView.loadUrl(url, urlHeaders);
			}

			refreshOptionsMenu();

			// Returning true consumes every long press, so the page shows no selection or context
			// menu; long-clicking is also turned off below.
			webView.setOnLongClickListener( new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			} );
			webView.setLongClickable( false );

			
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}
	}

	/**
	 * Called from PostLoadTask.onPostExecute on the UI thread. Only a response that
	 * AppUtils2.isSuccessResponse accepts sets url, wires the next buttons and configures and
	 * loads the WebView.
	 */
	private void loadLinkFromJson( String responseJson ) {
		try {
			if(AppUtils2.isSuccessResponse(responseJson)) {
				JSONObject jobj = new JSONObject( responseJson );
				// The link is read from data.Link and turned into text with "" + value.
				url = "" + jobj.getJSONObject( "data" ).get( "Link" );
				bindNavButtons();
				configureWebView();
			}
		}catch ( Exception e ){
			AppLogger.logException(TAG, e );
		}
	}

	/**
	 * Can be called several times for the same page, from onPageFinished, from each intercepted
	 * request and from the JavaScript bridge. pageLoadCount makes it act only until a view has
	 * been recorded.
	 */
	private void handlePageUrl(String pageUrl) {
		try {
			// pageLoadCount rises only inside markCourseRead or markFileRead after their id and
			// archive checks pass. If those checks fail, the count stays at 0 and later "goodbye"
			// URLs run the marking again.
			if(pageLoadCount<1) {
				AppLogger.log("onPageFinished", pageUrl );
				// The second test already covers the first, so any URL containing "goodbye"
				// matches, e.g. ".../goodbye.html?x=1".
				if ( pageUrl.contains("goodbye.html") | pageUrl.contains("goodbye") ) {
					// The work is posted to the UI thread because callers include the WebView's
					// request thread and the JavaScript bridge thread, while the next labels are
					// views.
					runOnUiThread( new Runnable() {
						@Override
						public void run() {
							try {
								markCurrentRead();
							} catch ( Exception e ) {
								AppLogger.logException(TAG, e );
							}
							try {
								if ( category.equalsIgnoreCase( "training" ) ) {
									// The course list and position are read again from the launch
									// intent, replacing the current courses list.
									courses = launchIntent.getParcelableArrayListExtra( "course" );
									courseIndex = launchIntent.getIntExtra( "position", -1 );
									if ( courses != null && courses.size() > 0 && courseIndex != -1 ) {
										// The next labels appear only if a later course exists,
										// e.g. 3 courses at position 1 show them and position 2
										// does not.
										if ( courses.size() > (courseIndex + 1) ) {
											nextLabelTop.setVisibility( View.VISIBLE );
											nextLabelBottom.setVisibility( View.VISIBLE );
											refreshOptionsMenu();
											bindNavButtons();
										}
									}
								}
							}catch ( Exception e ){
								AppLogger.logException(TAG, e );
							}
						}});
				}
			}
		}catch ( Exception e ){
			AppLogger.logException(TAG, e );
		}
	}

	/**
	 * Writes the system auto-rotation and user-rotation settings. Without permission to write
	 * system settings the call throws, and the error is logged here.
	 */
	private void enableAutoRotation() {
		try {
			Settings.System.putInt( WebViewActivity.this.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 1 );
			Settings.System.putInt( WebViewActivity.this.getContentResolver(),
				Settings.System.USER_ROTATION, Surface.ROTATION_180 );
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}
	}
	/**
	 * Position of the current item in courses, or -1 when unknown; the next button and the
	 * mark-read code index courses with it.
	 */
	int courseIndex;
	ArrayList<Course> courses;
	/**
	 * Can be called several times; each call sets the same listener again on both next labels.
	 */
	private void bindNavButtons() {
		try {
			nextLabelTop.setOnClickListener(nextListener);
			nextLabelBottom.setOnClickListener(nextListener);
		}catch ( Exception e ){
			AppLogger.logException(TAG, e );
		}
	}
	/**
	 * Advances through the training list: with a next course it launches that course through
	 * NextCourseLauncher, otherwise it closes this screen. Example: 3 courses at position 1 launch
	 * position 2; at position 2 the activity finishes.
	 */
	private View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try{
				if(category.equalsIgnoreCase("training")) {
					if ( courseIndex != -1 && courses != null && courses.size() > 0 ) {
							if ( courses.size() > ( courseIndex + 1 ) ) {
								int index = ( courseIndex + 1 );
								NextCourseLauncher.create(WebViewActivity.this,universal,courses,index,moduleId).launch();
							}else{
								finish();
								AppUtils.applyExitTransition(WebViewActivity.this);
							}
						}
					}
			}catch ( Exception e ){
				AppLogger.logException(TAG, e );
			}
		}
	};

	/**
	 * Counts the views recorded by markCourseRead or markFileRead; handlePageUrl stops reacting
	 * once it reaches 1.
	 */
	private int pageLoadCount = 0;
	/**
	 * Reloads url without the custom headers that configureWebView and shouldOverrideUrlLoading
	 * send; an empty url skips the load.
	 */
	private void reloadPage() {
		if(!TextUtils.isEmpty(url))
			webView.loadUrl(url);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 5000);
	}

	/**
	 * Records a view for the current course only when it has a file id and the universal object
	 * exists and is not archived. The same check decides whether pageLoadCount goes up.
	 */
	protected void markCourseRead() {
		try {
			String mFileId = courses.get(courseIndex).getmFileID();
			String mBroadcastID = courses.get(courseIndex).getmBroadcastID();
			AppLogger.log( TAG,
				"mFileId : " + mFileId );
			if ( !TextUtils.isEmpty(mFileId ) && universal != null && !universal.getIsArchived()) {
				// Only the DataCleaner view action depends on hasAccess; the counter below goes up
				// either way once the outer check passes.
				if(hasAccess(courses.get(courseIndex).isRead())) {
						DataCleaner.updateFileAction(mFileId, Actions.getInstance().getView(), "");
					}
				pageLoadCount++;
				}
			}catch ( Exception e ){
			AppLogger.logException(TAG, e );
		}

	}
	/**
	 * Same rules as markCourseRead, but for the single file from the "object" extra, passing the
	 * activity's isRead flag to hasAccess.
	 */
	protected void markFileRead(FileInfo fileInfo) {
		try {
			String mFileId = fileInfo.getFileID();
			String mBroadcastID = fileInfo.getBroadcastID();
			AppLogger.log( TAG,
					"mFileId : " + mFileId );
			if ( !TextUtils.isEmpty(mFileId ) && universal != null && !universal.getIsArchived() ) {
				if(hasAccess(isRead)) {

					DataCleaner.updateFileAction(mFileId, Actions.getInstance().getView(), "");
				}
				pageLoadCount++;
			}
		}catch ( Exception e ){
			AppLogger.logException(TAG, e );
		}

	}

	/**
	 * Marks the item read in the file content provider, then records the view. The training
	 * category uses the course at courseIndex, and ExtendedProductPortfolio uses fileInfo. Any
	 * other category does nothing, so pageLoadCount stays at 0.
	 */
	protected void markCurrentRead() {
        try{
			ContentValues contentValues = new ContentValues();
			String mCategory  = category;
			AppLogger.log( TAG,
					"mCategory : " + mCategory );
			// In the training category the list entry is also flagged read in memory after the
			// provider update and the recorded view.
			if ( mCategory.equalsIgnoreCase("training") ) {
				contentValues.put( "_isread", String.valueOf( true ) );
				getContentResolver().update( FileInfoContract.CONTENT_URI,
						contentValues, "_fileid=?", new String[]{courses.get(courseIndex).getmFileID()} );
				markCourseRead();
				courses.get(courseIndex).setRead(true);
			} else if ( mCategory.equalsIgnoreCase("ExtendedProductPortfolio") ) {
				isRead = true;
				contentValues.put( "_isread", String.valueOf( true ) );
				getContentResolver().update( FileInfoContract.CONTENT_URI,
						contentValues, "_fileid=?", new String[]{fileInfo.getFileID()} );
				markFileRead(fileInfo);
			}

        }catch ( Exception e ){
		AppLogger.logException(TAG, e );
		}
    }

	 /**
	  * Releases the WebView before finishing so its loading and timers stop before the activity
	  * goes away. onKeyDown handles the back key first while the page has history.
	  */
	 @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
				releaseWebView();
				finish();
				AppUtils.applyExitTransition(WebViewActivity.this);

        } catch ( Exception e ) {
			AppLogger.logException(TAG, e );
        }
	}
	
	/**
	 * Feeds page events into the read tracking, shows or hides the progress bar, blocks
	 * certificate errors and routes every navigation through loadUrl so it can add headers.
	 */
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Each finished page, including redirects and frames the WebView reports, is checked by
		 * handlePageUrl before the progress bar is hidden.
		 */
		@Override
		public void onPageFinished(WebView view, final String url) {
			AppLogger.log(TAG,"MyWebViewClient onPageFinished : " + url);
			super.onPageFinished( view, url);
			handlePageUrl( url );

			if ( progressBar != null )
				progressBar.setVisibility( View.GONE );
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLogger.log(TAG,"MyWebViewClient onPageStarted : " + url);
			if ( progressBar != null )
				progressBar.setVisibility( View.VISIBLE );
		}

		/**
		 * Shows a dialog naming the certificate problem. Both buttons cancel the request, so a
		 * page with a certificate error is never shown; if the dialog cannot be built, the request
		 * is cancelled at once.
		 */
		@Override
		public void onReceivedSslError(WebView view,
										final SslErrorHandler handler, SslError error){
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder( WebViewActivity.this );
				String message = "SSL Certificate Error.";
				// The primary error code chooses the message; codes not listed fall through to the
				// generic text, and every message ends with " The page cannot be loaded.".
				switch ( error.getPrimaryError() ) {
					case SslError.SSL_UNTRUSTED:
						message = "The SSL certificate authority is not trusted.";
						break;


					case SslError.SSL_EXPIRED:
						message = "The SSL certificate has expired.";
						break;
					case SslError.SSL_IDMISMATCH:
						message = "The SSL certificate hostname mismatch.";
						break;
					case SslError.SSL_NOTYETVALID:
						message = "The SSL certificate is not yet valid.";
						break;
					case SslError.SSL_DATE_INVALID:
						message = "The SSL certificate has not a valid date.";
						break;
					case SslError.SSL_INVALID:
						message = "The SSL certificate is not valid.";
						break;
					default:
						message = "The SSL certificate has some unknown error.";
						break;
				}
				message += " The page cannot be loaded.";

				builder.setTitle( "SSL Certificate Error" );
				builder.setMessage( message );
				builder.setCancelable( false );
				builder.setPositiveButton( "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									handler.cancel();
								} catch ( Exception e ) {
									AppLogger.logException(TAG, e );
								}

							}
						} );
				builder.setNegativeButton( "Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									handler.cancel();
								} catch ( Exception e ) {
									AppLogger.logException(TAG, e );
								}

							}
						} );
				final AlertDialog dialog = builder.create();
				dialog.show();

			} catch ( Exception e ) {
				try {
					handler.cancel();
				} catch ( Exception ignored ) {
					AppLogger.logException(TAG, ignored );
				}
				AppLogger.logException(TAG, e );
			}

		}
		/**
		 * Called on a WebView background thread for every resource request, so URLs of scripts,
		 * images and frames also reach handlePageUrl and can trigger the "goodbye" check.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
			try {

				// The WebView's getUrl and getOriginalUrl must be called on the UI thread, so the
				// logging and the check are posted there.
				runOnUiThread( new Runnable() {

					@Override
					public void run() {
						try {
							AppLogger.log( TAG,
									"MyWebViewClient shouldInterceptRequest webview : " + view.getUrl() );
							AppLogger.log( TAG,
									"MyWebViewClient shouldInterceptRequest webview : " + view.getOriginalUrl() );
							AppLogger.log( TAG,
									"MyWebViewClient shouldInterceptRequest request : " + request.getUrl() );
							String pageCheckDeep = "" + request.getUrl();

							handlePageUrl( pageCheckDeep );

						} catch ( Exception e ) {
							e.printStackTrace();
						}
					}
				} );

			}catch ( Exception e ){
				e.printStackTrace();
			}

			// Always defers to the default behaviour, so every resource still loads normally.
			return super.shouldInterceptRequest( view, request );
		}

		/**
		 * Always returns true after loading the URL itself, which keeps every link inside this
		 * WebView and lets it add headers.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				AppLogger.log( TAG,
					"MyWebViewClient shouldOverrideUrlLoading : "+url+" : "+view.getUrl() );
			}catch ( Exception e ){
				e.printStackTrace();
			}
			HashMap<String,String> urlHeaders = new HashMap<>();
			// Credentials are attached only when the target host matches the host of url; other
			// hosts get an empty header map.
			if ( isSameHostAsPage( url ) ) {
				urlHeaders.put("X-MOODLEHOSTAUTHTOKEN", ApplicationLoader.getInstance().getPreferences().getAuthorizationToken());
				String mUserName = ApplicationLoader.getInstance().getPreferences().getUserName()+"";
				mUserName = mUserName.toLowerCase();
				urlHeaders.put("X-MOBCASTUSERNAME", mUserName);
				urlHeaders.put("X-MOBCASTPASSWORD", "PASSWORD_PREFIX@"+mUserName);
				AppLogger.log( "X-MOBCASTUSERNAME", mUserName);
			}
			view.loadUrl(url,urlHeaders);
			return true;
		}
	}
	private boolean isSameHostAsPage(String target) {
		try {
			String baseHost = Uri.parse( url ).getHost();
			String targetHost = Uri.parse( target ).getHost();
			return baseHost != null && baseHost.equalsIgnoreCase( targetHost );
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged( newConfig );
	}

	/**
	 * Registered as "Android" in configureWebView; its methods run on a WebView background thread,
	 * not the UI thread.
	 */
	public class JsBridge {
		Context context;
		public JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void showToast(String message) {
			Toast.makeText( context, message, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Lets page script report a URL, which handlePageUrl then checks for "goodbye" and posts
		 * to the UI thread if it matches.
		 */
		@JavascriptInterface
		public void markItRead(String pageCheckDeep) {
			handlePageUrl( pageCheckDeep );
		}
	}



	/**
	 * The order matters: views are bound before readIntentExtras fills them, and the WebView is
	 * configured only after the URL and mode are known. The theme is applied last.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		savedState = savedInstanceState;

		setContentView(R.layout.activity_webview);

		onReady();

		bindToolbarViews();
		bindWebViews();
		
		// Sets url, the mode flags, the course list and isCrossLink, which chooses the branch
		// below.
		readIntentExtras();
		if(!isCrossLink){
			bindNavButtons();
			configureWebView();
		}else{
			// Rebinds the toolbar so the title uses the moduleId read from the extras.
			bindToolbarViews();
			if ( AppUtils2.isNetworkAvailable() ) {
				// Without a network connection, nothing is fetched and the WebView stays empty.
				if ( AppUtils.supportsThreadPoolExecutor() ) {
					new PostLoadTask(moduleId).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, null, null, null );
				} else {
					new PostLoadTask(moduleId).execute();
				}
			}
		}
		initTheme();
	}

	/**
	 * Runs after onCreate, so the configureWebView call in onCreate has already skipped its load
	 * when savedInstanceState was non-null.
	 */
	@Override
	public void onRestoreInstanceState( Bundle bundle ) {
		super.onRestoreInstanceState( bundle );

		webView.restoreState( bundle );
		this.savedState= bundle;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate(R.menu.menu_webview, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Destroys the WebView only if releaseWebView has not already done so.
	 */
	@Override
	protected void onDestroy() {
		try {
			if(webView!=null){
				webView.destroy();
				webView = null;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * While the page has back history, the back key goes back a page instead of closing the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ( webView!=null &&  ( keyCode == KeyEvent.KEYCODE_BACK ) && webView.canGoBack() ) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the refresh, home, open-in-browser and orientation items; other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_item_refresh ) {
			reloadPage();
			return true;
		} else if (itemId == android.R.id.home ) {
        	releaseWebView();
			finish();
			AppUtils.applyExitTransition(WebViewActivity.this);
			return true;
		} else if (itemId == R.id.menu_item_open_web_browser ) {
			try {
				Intent intent = new Intent( Intent.ACTION_VIEW,
					Uri.parse( url ) );
				startActivity( intent );
				return true;
			} catch ( Exception e ) {
				AppLogger.logException(TAG, e );
				return false;
			}
		} else if (itemId == R.id.menu_item_switch_orientation ) {
			// Same preference-driven toggle as fullscreenListener.
			if ( ApplicationLoader.getInstance().getPreferences().isInteractiveLandscape() ) {
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT );
			}
			else {
				enableAutoRotation();
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE );
			}
			ApplicationLoader.getInstance().getPreferences().setInteractiveLandscape(!ApplicationLoader.getInstance().getPreferences().isInteractiveLandscape() );
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * pauseTimers pauses JavaScript timers for every WebView in the process, and onResume resumes
	 * them.
	 */
	@Override
	protected void onPause() {
		try {
			if(webView!=null) {
				webView.onPause();
				webView.pauseTimers();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * Fetches the cross-link post off the UI thread with a loading dialog shown, then loads its
	 * link or shows the server's message on the UI thread.
	 */
	class PostLoadTask extends AsyncTask<Void, Void, Void> {

		boolean isSuccess = false;
		String responseJson;
		String errorMessage = "";
		LoadingDialog progressDialog = null;
		String postId;


		public PostLoadTask(String modId) {
			super();
			this.postId = modId;
		}

		@Override
		protected Void doInBackground( Void... lst ) {
			try {
				responseJson = fetchPostJson(postId);
				isSuccess = AppUtils2.isSuccessResponse(responseJson);
			} catch ( Exception e ) {
				AppLogger.logException(TAG, e );
				if ( progressDialog != null ) {
					progressDialog.dismiss();
				}
			}
			return null;
		}

		/**
		 * On failure, the message comes from AppUtils2.getResponseMessage, which is passed null
		 * when the request threw.
		 */
		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );
			try {
				if ( isSuccess ) {
					loadLinkFromJson(responseJson);
				} else {
					AppUtils.showMessage(WebViewActivity.this, AppUtils2.getResponseMessage(responseJson));
				}
				if ( progressDialog != null ) {
					progressDialog.dismiss();
				}
			} catch ( Exception e ) {
				AppLogger.logException(TAG, e );
			}
		}

		/**
		 * The loading text is looked up in the language set, with the app's own string resource as
		 * the fallback.
		 */
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new LoadingDialog( WebViewActivity.this );
			progressDialog.setMessage(LanguagesKeySet.getInstance().getApp_loader_refreshing(ApplicationLoader.getAppContext().getResources().getString(R.string.app_loader_refreshing)));
			progressDialog.show();
		}

	}

	/**
	 * Undoes onPause by resuming the global WebView timers and this WebView.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			Analytics.trackScreen("WebView",this);
			webView.resumeTimers();
			webView.onResume();
		} catch ( Exception e ) {
			AppLogger.logException(TAG, e );
		}
	}
	/**
	 * Saves the WebView's back and forward history so onRestoreInstanceState can restore it after
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState) {
		super.onSaveInstanceState( outState );
		webView.saveState( outState );
	}
}
