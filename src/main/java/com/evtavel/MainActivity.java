/*
 * Hosts the app's Cordova web view and prepares the local folder it loads from. onCreate runs once
 * per start: it stores user details taken from the default.js asset, compares the stored app
 * version with the package versionName, copies the www assets to files/EvtavelDataDir and resets
 * the app-state keys when they differ, rebuilds the current app state, applies any saved locale
 * and loads maintenance.html. Later, onMessage picks a script to inject each time a page finishes
 * loading. onResume restores storedData from a serialized file, which write saves. Other code
 * reaches the web view engine and the UI handler through static fields.
 */
package com.evtavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.evtavel.enums.DeviceClassification;
import com.ravindu1024.utils.KeyboardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the bundled www assets into files/EvtavelDataDir on first run or after a version change,
 * then loads maintenance.html from that folder.
 */
public class MainActivity extends CordovaActivity
{
    private boolean wasOpened;
    private boolean wipCommandsProcessingFlag = false;
    /**
     * Makes sure the keyboard listener is registered only once, on the first onPageFinished
     * message.
     */
    private boolean keyboardListenerAdded = false;
    /**
     * Taken from cordovaInterface at the end of onCreate, so it is null before then.
     */
    private ExecutorService threadPool;

    /**
     * Keys into the "NativeStorage" shared preferences; every value is stored as a string.
     */
    public static final String EVTAVEL_DEFAULT_APPID = "fl_default_app_id";
    public static final String EVTAVEL_CURRENT_APPID = "fl_current_app_id";
    /**
     * A folder name under getFilesDir(), not a preference key.
     */
    public static final String EVTAVEL_LOCAL_DIRECTORY = "EvtavelDataDir";
    public static final String EVTAVEL_FRAMEWORK_VERSION = "fl_framework_version";
    public static final String EVTAVEL_APP_PV = "FLT_AppVersion";
    public static final String EVTAVEL_LAUNCH_PAGE = "fl_launch_page";
    /**
     * Holds the text "true" or "false", not a boolean.
     */
    public static final String EVTAVEL_TRIGGER_ALERT = "fl_trigger_alert";
    public static final String EVTAVEL_USER_DETAILS = "fl_user_details";
    private JSONObject defaultJS;
    /**
     * getDeviceClassification treats any width at or above this value as a tablet.
     */
    private static final int MINIMUM_TABLET_WIDTH_DP = 640; // dp
    /**
     * Filled in onResume from the serialized file, or set to an empty map when that read fails.
     */
    private HashMap<String, String> storedData;
    private String applicationMode = null;

    /**
     * Static, so getEngine returns the engine of the most recently created activity, or null
     * before the first onCreate.
     */
    private static SystemWebViewEngine engine;

    private static Handler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
        // An empty value means no version has been recorded yet, which forces the asset copy
        // below.
        String evtavelPackageVersion = prefs.getString(EVTAVEL_APP_PV, "");
        // Runs on every start and reads the APK asset, not the copied folder.
        setupUserDetails(prefs);
        UiChangeListener();

        String folderName = getFilesDir().getPath() + "/" + EVTAVEL_LOCAL_DIRECTORY + "/";
        // Resolves to <filesDir>/EvtavelDataDir/maintenance.html, which the copy below must
        // already have written.
        String filePath = folderName + "maintenance.html";
        String packageVersion = null;
        PackageManager manager = this.getPackageManager();
        SharedPreferences.Editor _prefEditor = prefs.edit();

        // With no package manager, both the version check and the copy are skipped.
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                packageVersion = info.versionName;

                /**
                 * copy all the assets inside the core framwork to a fixed data dir
                 * If the preference is stored compare it with the current packageVersion
                 * It should be equals to the current packageVersion
                 * if not, The user had just updated the application
                 * copy the core files to the data dir
                 */
                if (evtavelPackageVersion.equals("") || !packageVersion.equals(evtavelPackageVersion)) {
                    // Runs on the main thread and finishes before loadUrl, so the page exists when
                    // it is loaded. For example, a stored "1.0.4" against a versionName of "1.0.5"
                    // triggers the copy; equal values skip it.
                    copyCoreFiles();

                    // Reset the stored launch page, default app, current app state and framework version
                    _prefEditor.putString(EVTAVEL_LAUNCH_PAGE, "");
                    _prefEditor.putString(EVTAVEL_DEFAULT_APPID, "");
                    _prefEditor.putString(EVTAVEL_CURRENT_APPID, "");
                    // The framework version is stored as JSON text whose version is false.
                    _prefEditor.putString(EVTAVEL_FRAMEWORK_VERSION, "{\"version\": false}");
                }

                // Written whether or not the copy ran, so the next launch compares against this
                // version.
                _prefEditor.putString(EVTAVEL_APP_PV, packageVersion);
                _prefEditor.apply();
            } catch (PackageManager.NameNotFoundException e) {
                packageVersion = null;
            }

            Log.i("Evtavel", "Version Name = " + packageVersion);
        }
        // Just after a version change this reads the empty reset value, so the state block is
        // skipped.
        String defaultAppId = prefs.getString(EVTAVEL_DEFAULT_APPID, "");
        if (!defaultAppId.equals("")) {
            // The values are inserted without quotes. For example, a default app id of "42" and a
            // launch page of "7" give {"appId" : 42,"legacy": 1,"startingPageId": 7}.
            String stateObj = "{";
            stateObj += "\"appId\" : "+ defaultAppId + ",";
            stateObj += "\"legacy\": 1,";
            stateObj += "\"startingPageId\": " + prefs.getString(EVTAVEL_LAUNCH_PAGE, "");
            stateObj += "}";

            // This replaces the current app state on every launch that has a default app;
            // onMessage reads this key to choose its script.
            _prefEditor.putString(EVTAVEL_CURRENT_APPID, stateObj);
            _prefEditor.apply();
        }

        // Set locale
        String locale = prefs.getString("appLocale", "");

        if (!locale.equals("")) {
            // Built from a language code saved as text, such as "fr".
            Locale myLocale = new Locale(locale);
            Locale.setDefault(myLocale);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(myLocale);
            // Applied before loadUrl, so resources read after this point use the chosen locale.
            res.updateConfiguration(conf, dm);
        }

        loadUrl(filePath);
        // The cast requires Cordova to run on SystemWebViewEngine; it throws ClassCastException
        // with any other engine.
        engine = (SystemWebViewEngine) appView.getEngine();
        threadPool = cordovaInterface.getThreadPool();
    }

    /**
     * Acts only on later visibility changes and does not enter immersive mode by itself at start.
     */
    public void UiChangeListener() {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener()     {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN bit means the status bar has become visible.
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Re-apply immersive mode when the system bars become visible
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Handler binds to the looper of the calling thread; onResume runs on the main thread,
        // so posted work runs on the UI thread.
        mainHandler = new Handler();
        // read returns null when the file is missing or unreadable, so storedData is never null
        // after onResume.
        storedData = read(this);
        if (storedData == null)
            storedData = new HashMap<>();
    }

    @Override
    public void loadUrl(String url) {
        // Local paths are always loaded through the file scheme
        Log.d("Loading URL", "file://" + url);
        super.loadUrl("file://" + url);
    }

    public void loadURLCurrentWebView(final String url) {
        this.appView.loadUrl(url);
    }

    @Override
    public Object onMessage(final String id, final Object data)
    {

        // For this message, data is the finished page's URL and is cast to String.
        if (id.equals("onPageFinished")) {

            SharedPreferences prefs = this.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
            String evtavelCurrentApp = prefs.getString(MainActivity.EVTAVEL_CURRENT_APPID, "");

            Log.e("EVTAVEL", evtavelCurrentApp);
            final String script;
            if(!TextUtils.isEmpty(evtavelCurrentApp))
            {
                //If entered a dummy page which is not a screen need to avoid executing the pending transition as its an extra page
                if(((String) data).matches(".*(page_).*(.html)")){
                    // The regex must match the whole URL: something, then "page_", then anything,
                    // then any character followed by "html". For example, ".../page_12.html"
                    // matches, and the contents of link_override.js are injected in place of the
                    // pending transition.
                    script = "javascript:" + linkOverride();
                }
                else {
                    // Checking if we had clicked on a notification
                    boolean shouldTrigger = (prefs.getString(MainActivity.EVTAVEL_TRIGGER_ALERT, "false").equals("true"));
                    // Resetting the alert trigger once confirmed the route
                    SharedPreferences.Editor _prefEditor = prefs.edit();
                    // Cleared before the script runs, so one notification tap injects the
                    // notification script only once.
                    _prefEditor.putString(MainActivity.EVTAVEL_TRIGGER_ALERT, "false");
                    _prefEditor.apply();

                    if (shouldTrigger) {
                        // If the asset is missing, this yields a bare "javascript:" that runs
                        // nothing.
                        script = "javascript:" + readNotificationFile();
                    }
                    else{
                        // Waits for deviceready, then runs the plugin's pending native page
                        // transition with empty callbacks.
                        script = "javascript:document.addEventListener('deviceready',function(){window.plugins.nativepagetransitions.executePendingTransition(function(){},function(){});});";
                    }
                }
            }
            else
            {
                script = "javascript:document.addEventListener('deviceready',function(){window.plugins.nativepagetransitions.executePendingTransition(function(){},function(){});});";

            }


            // Added once: the listener lays out the same web view for every page.
            if (!keyboardListenerAdded) {
                KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {

                    @Override
                    public void onToggleSoftKeyboard(boolean isVisible) {

                        Log.d("keyboard", "keyboard visible: " + isVisible);

                        Rect r = new Rect();
                        appView.getView().getWindowVisibleDisplayFrame(r);

                        int screenHeight = appView.getView().getHeight();
                        // The keyboard height is the view height minus the visible frame height: a
                        // 1920 px view with a visible frame from 0 to 1200 gives 720.
                        int keyboardHeight = screenHeight - (r.bottom - r.top);

                        int top = 0;
                        int bottom;

                        if (isVisible) {
                            // With the numbers above, bottom is 1920 - 720 = 1200, so the web view
                            // ends above the keyboard.
                            bottom = appView.getView().getHeight() - keyboardHeight;
                        } else {
                            // When the keyboard is hidden, the full root view height is restored.
                            bottom = appView.getView().getRootView().getHeight();
                        }

                        // Sets the bounds directly; this holds only until the next layout pass.
                        appView.getView().layout(0, top, appView.getView().getRootView().getWidth(), bottom);
                    }
                });
                keyboardListenerAdded = true;
            }

            // Injected after every finished page, whichever branch chose the script.
            appView.loadUrl(script);

            LOG.d("CordovaTest", "id = " + id + "data = " + data);
        }

        // Checked separately from onPageFinished; any "exit" message closes the activity.
        if ("exit".equals(id)) {
            finish();
        }
        return null;
    }

    /**
     * Copies recursively from the "www" asset root. The helper treats a name as a file when it
     * ends in a 2–4 letter lowercase extension and does not contain "cordova-": "index.html" is
     * copied as a file, while "js" and "cordova-plugin.js" are walked as folders.
     */
    public void copyCoreFiles() {

        AssetManager assetManager = getAssets();
        String folderName = getFilesDir().getPath() + "/" + EVTAVEL_LOCAL_DIRECTORY;

        String sourceLoc = "www";

        EvtavelHelper.copyAssetFolder(assetManager, sourceLoc, folderName);
    }

    /**
     * Lines are joined without newlines, so the asset must not depend on line breaks; for example,
     * a // comment would swallow the code after it.
     */
    public String readNotificationFile(){
        String fileContent = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader br;
        try
        {
            InputStream is = getAssets().open("www/update_notifications.js");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        }
        catch(IOException e) { Log.e("ERROR file not found", "no update_notifications file");}
        if(sb.length()> 0 ) {
            fileContent = sb.toString();
        }
        return fileContent;
    }

    /**
     * Works like readNotificationFile but reads link_override.js; an empty result leaves the
     * injected script empty.
     */
    public String linkOverride(){
        String fileContent = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader br;
        try
        {
            InputStream is = getAssets().open("www/link_override.js");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        }
        catch(IOException e) { Log.e("ERROR file not found", "no update_notifications file");}
        if(sb.length()> 0 ) {
            fileContent = sb.toString();
        }
        return fileContent;
    }

    /**
     * default.js must hold a JSON object with a "user" key. That value's string form is stored; a
     * parse error or a missing key is only logged.
     */
    public void setupUserDetails(SharedPreferences prefs) {
        String data = loadJSONFromAsset("default");
        JSONObject obj = null;

        try {
            obj = new JSONObject(data);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString(MainActivity.EVTAVEL_USER_DETAILS, obj.get("user").toString());
            prefEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static access for code that has no activity reference; null until onCreate has run.
     */
    public static SystemWebViewEngine getEngine(){return engine;}

    /**
     * Only stored here; getApplicationMode returns null until this is called.
     */
    public void setApplicationMode(String appMode){applicationMode = appMode;}

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. It returns
     * null on an IOException.
     */
    public String loadJSONFromAsset(String filename) {
        String json = null;
        try {

            InputStream is = getAssets().open("www/"+ filename + ".js");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Nothing in this class reads the flag back.
     */
    public void setWipCommandsProcessingFlag(boolean keyboardOpenedFlag){
        wipCommandsProcessingFlag = keyboardOpenedFlag;
    }

    public ExecutorService getThreadPool() {return threadPool;}

    public String getApplicationMode(){return applicationMode;}

    /**
     * Nothing in this class sets this value except setDefaultJS.
     */
    public JSONObject getDefaultJS(){return defaultJS;}

    public void setDefaultJS(JSONObject js) {defaultJS = js;}

    /**
     * Classifies the device as phone or tablet by its width.
     *
     * @param widthDP device width in dp
     * @return enum instance contains the device type
     */
    public DeviceClassification getDeviceClassification(final float widthDP){
        DeviceClassification defaultClassification = DeviceClassification.DEVICE_PHONE;

        // For example, 600 dp is classed as a phone, while 640 and 800 dp are classed as tablets.
        return widthDP >= MINIMUM_TABLET_WIDTH_DP ? DeviceClassification.DEVICE_TABLET : defaultClassification;
    }

    public HashMap<String, String> getStoredData() {return storedData;}

    public void setStoredData(HashMap<String, String> storedData) {this.storedData = storedData;}

    /**
     * Null until onResume or setMainHandler has run.
     */
    public static Handler getMainHandler() {return mainHandler;}

    public static void setMainHandler(Handler mainHandler) {MainActivity.mainHandler = mainHandler;}

    /**
     * Deserializes <filesDir>/serlization/StoredData.srl with Java serialization. A missing file,
     * a read error or an unknown class is logged and returns null.
     */
    private static HashMap<String, String> read(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "serlization");
        HashMap<String, String> returnMe = null;
        try (FileInputStream stream = new FileInputStream(file + File.separator + "StoredData.srl");
             ObjectInputStream input = new ObjectInputStream(stream)) {
            returnMe = (HashMap<String, String>) input.readObject();
        }
        catch (StreamCorruptedException e) {e.printStackTrace();}
        catch (FileNotFoundException e) {e.printStackTrace();}
        catch (IOException e) {e.printStackTrace();}
        catch (ClassNotFoundException e) {e.printStackTrace();}
        return returnMe;
    }

    /**
     * Creates the folder if needed and replaces StoredData.srl; the object must be Serializable,
     * and read only accepts it back as a HashMap<String, String>.
     */
    public static void write(Context context, Object object) {
        File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + "serlization");
        if (!file.exists())
            file.mkdirs();
        try {
            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(file + File.separator + "StoredData.srl"));
            out.writeObject(object);
            out.close();
        }
        catch (FileNotFoundException e) {e.printStackTrace();}
        catch (IOException e) {e.printStackTrace();}
    }
}
