/*
 * Robolectric tests of MainActivity's start-up and runtime behaviour, checked through the
 * NativeStorage preferences, the files copied into the local data folder and the last URL the web
 * view's shadow loaded. Each test seeds preferences with store() before launching, because the
 * activity reads them while starting. finishPage() plays the web view client's start and finish
 * callbacks and returns whatever the client loaded in answer. The web view shadow is replaced by
 * FrameShadowWebView so the keyboard tests can see the frame the view was laid out to.
 */
package com.evtavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Future;

import org.apache.cordova.CoreAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.FrameShadowWebView.class)
public class MainActivityTest {

    /** Robolectric's WebView keeps no frame: this records the last one it is laid out to. */
    @Implements(WebView.class)
    public static class FrameShadowWebView extends ShadowWebView {
        /**
         * -1 means the view has not been laid out since the shadow was made.
         */
        int bottom = -1;
        /**
         * Counts setFrame calls; tests reset it to zero before the step they measure.
         */
        int layouts;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            this.bottom = bottom;
            layouts++;
            // Reports the frame as changed on every call.
            return true;
        }
    }

    /**
     * What the client loads after a page finishes when nothing else is due; it waits for
     * deviceready before running the transition.
     */
    private static final String PENDING_TRANSITION = "javascript:document.addEventListener('deviceready',"
            + "function(){window.plugins.nativepagetransitions.executePendingTransition(function(){},function(){});});";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric clears preferences between tests, so each test starts with an empty store.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView webView() {
        // The engine is held statically on MainActivity, so this is valid only after launch().
        return (WebView) MainActivity.getEngine().getView();
    }

    /** Tells the web view's client that url started and finished, as the web view does, and gives what it loaded next. */
    private String finishPage(String url) {
        ShadowWebView web = shadowOf(webView());
        web.getWebViewClient().onPageStarted(webView(), url, null);
        web.getWebViewClient().onPageFinished(webView(), url);
        // If the client loads nothing, this still returns the previous URL, which the assertions
        // would then compare.
        return web.getLastLoadedUrl();
    }

    private String asset(String name) throws Exception {
        try (InputStream in = context.getAssets().open(name)) {
            // The \A delimiter reads the whole stream as one token; trim keeps a trailing newline
            // from breaking the comparison, and an empty file would make next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        }
    }

    private File dataDir() {
        return new File(context.getFilesDir(), MainActivity.EVTAVEL_LOCAL_DIRECTORY);
    }

    private void store(String key, String value) {
        // commit() writes synchronously, so the value is on disk before the activity reads it
        // during launch.
        prefs.edit().putString(key, value).commit();
    }

    @Test
    public void firstLaunchCopiesAssetsResetsStateAndLoadsMaintenancePage() throws Exception {
        // Seeding the launch page as "7" shows that a first launch resets it to "".
        store(MainActivity.EVTAVEL_LAUNCH_PAGE, "7");
        launch();

        assertEquals(asset("www/default.js"), new Scanner(new File(dataDir(), "default.js"), "UTF-8").useDelimiter("\\A").next().trim());
        assertTrue(new File(dataDir(), "maintenance.html").isFile());
        assertEquals("", prefs.getString(MainActivity.EVTAVEL_LAUNCH_PAGE, null));
        assertEquals("", prefs.getString(MainActivity.EVTAVEL_DEFAULT_APPID, null));
        assertEquals("{\"version\": false}", prefs.getString(MainActivity.EVTAVEL_FRAMEWORK_VERSION, null));
        assertEquals(BuildConfig.VERSION_NAME, prefs.getString(MainActivity.EVTAVEL_APP_PV, null));
        // The maintenance page loads from the copied folder, not from the assets.
        assertEquals("file://" + dataDir().getPath() + "/maintenance.html", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void sameVersionCopiesNothingAndStoresTheCurrentApp() {
        // The first launch records the build version, so the second launch sees no version change.
        launch();
        File copied = new File(dataDir(), "default.js");
        copied.delete();
        store(MainActivity.EVTAVEL_DEFAULT_APPID, "3");
        store(MainActivity.EVTAVEL_LAUNCH_PAGE, "7");
        launch();

        // The deleted copy is not restored, which shows that nothing is copied on a same-version
        // launch.
        assertFalse(copied.exists());
        assertEquals("7", prefs.getString(MainActivity.EVTAVEL_LAUNCH_PAGE, null));
        // Built from default app 3 and launch page 7.
        assertEquals("{\"appId\" : 3,\"legacy\": 1,\"startingPageId\": 7}",
                prefs.getString(MainActivity.EVTAVEL_CURRENT_APPID, null));
    }

    @Test
    public void updateCopiesAgainAndStoresNoCurrentApp() {
        // "0.9" must differ from BuildConfig.VERSION_NAME for this launch to take the update path.
        store(MainActivity.EVTAVEL_APP_PV, "0.9");
        store(MainActivity.EVTAVEL_DEFAULT_APPID, "3");
        launch();

        assertTrue(new File(dataDir(), "link_override.js").isFile());
        assertEquals("", prefs.getString(MainActivity.EVTAVEL_DEFAULT_APPID, null));
        // The default "" passes whether the key is removed or stored as empty.
        assertEquals("", prefs.getString(MainActivity.EVTAVEL_CURRENT_APPID, ""));
    }

    @Test
    public void launchStoresTheUserDetails() {
        launch();
        assertEquals("{\"id\":\"\",\"name\":\"\"}", prefs.getString(MainActivity.EVTAVEL_USER_DETAILS, null));
    }

    @Test
    public void storedLocaleIsAppliedBeforeThePageLoads() {
        // The default Locale is JVM-wide, so it is restored in finally to keep other tests out of
        // French.
        Locale before = Locale.getDefault();
        store("appLocale", "fr");
        try {
            MainActivity activity = launch();
            assertEquals("fr", Locale.getDefault().getLanguage());
            assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void pageFinishedWithoutCurrentAppLoadsThePendingTransition() {
        launch();
        assertEquals(PENDING_TRANSITION, finishPage("file:///android_asset/www/maintenance.html"));
    }

    @Test
    public void pageFinishedWithCurrentAppOverridesLinksOnScreenPages() throws Exception {
        // Storing the build version skips the update path, so default app 3 survives and becomes
        // the current app.
        store(MainActivity.EVTAVEL_APP_PV, BuildConfig.VERSION_NAME);
        store(MainActivity.EVTAVEL_DEFAULT_APPID, "3");
        launch();

        // A file named like page_12.html gets link_override.js, while index.html falls through to
        // the pending transition.
        assertEquals("javascript:" + asset("www/link_override.js"), finishPage("file:///data/page_12.html"));
        assertEquals(PENDING_TRANSITION, finishPage("file:///data/index.html"));
    }

    @Test
    public void alertTriggerLoadsUpdateNotificationsOnce() throws Exception {
        store(MainActivity.EVTAVEL_APP_PV, BuildConfig.VERSION_NAME);
        store(MainActivity.EVTAVEL_DEFAULT_APPID, "3");
        store(MainActivity.EVTAVEL_TRIGGER_ALERT, "true");
        launch();

        assertEquals("javascript:" + asset("www/update_notifications.js"), finishPage("file:///data/index.html"));
        // The flag is consumed, so the next finish gives only the pending transition.
        assertEquals("false", prefs.getString(MainActivity.EVTAVEL_TRIGGER_ALERT, null));
        assertEquals(PENDING_TRANSITION, finishPage("file:///data/index.html"));
    }

    @Test
    public void softKeyboardLaysTheWebViewOutToTheVisibleHeight() {
        MainActivity activity = launch();
        finishPage("file:///data/index.html");
        finishPage("file:///data/index.html");
        View root = activity.getWindow().getDecorView();
        int fullHeight = root.getHeight();
        FrameShadowWebView web = (FrameShadowWebView) shadowOf(webView());
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());

        // The 200 px shortfall must be taken as a keyboard by the listener, which then lays the
        // web view out to the shorter height.
        display.setHeight(fullHeight - 200);
        // Reset so only layouts caused by this dispatch are counted; exactly one is expected.
        web.layouts = 0;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(fullHeight - 200, web.bottom);
        assertEquals(1, web.layouts);

        display.setHeight(fullHeight);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // With the full height back, the web view is laid out to the root's height again.
        assertEquals(root.getHeight(), web.bottom);
    }

    @Test
    public void exitAppFinishesTheActivity() {
        MainActivity activity = launch();
        // exitApp is reached through the CoreAndroid plugin, looked up by that service name.
        CoreAndroid app = (CoreAndroid) MainActivity.getEngine().getCordovaWebView().getPluginManager().getPlugin("CoreAndroid");
        app.exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visibleSystemBarsAreHiddenAgain() {
        View decor = launch().getWindow().getDecorView();
        // A flag value of 0 means the system bars are showing; the activity must set its immersive
        // flags again.
        decor.dispatchSystemUiVisibilityChanged(0);
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(immersive, decor.getSystemUiVisibility());
    }

    @Test
    public void storedDataIsReadBackOnResume() {
        HashMap<String, String> data = new HashMap<>();
        data.put("edition", "4");
        // Written through the static helper before launch, then read back when the activity
        // resumes.
        MainActivity.write(context, data);
        assertEquals(data, launch().getStoredData());
    }

    @Test
    public void corruptStoredDataGivesAnEmptyMap() throws Exception {
        File folder = new File(context.getFilesDir(), "serlization");
        folder.mkdirs();
        // These bytes are not a Java serialization stream, so reading them fails and the activity
        // must fall back to an empty map rather than throw.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "StoredData.srl"))) {
            out.write("not serialized".getBytes("UTF-8"));
        }
        assertEquals(new HashMap<String, String>(), launch().getStoredData());
    }

    @Test
    public void pluginsGetTheLiveEngineThreadPoolAndWebView() throws Exception {
        MainActivity activity = launch();
        // A first launch still shows the maintenance page.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().endsWith("/maintenance.html"));
        Future<String> task = activity.getThreadPool().submit(() -> "ran");
        // get() blocks until the pool has run the task.
        assertEquals("ran", task.get());
        activity.loadURLCurrentWebView("file:///data/page_1.html");
        assertEquals("file:///data/page_1.html", shadowOf(webView()).getLastLoadedUrl());
        // The handler is bound to the main looper, so posts run on the UI thread.
        assertSame(Looper.getMainLooper(), MainActivity.getMainHandler().getLooper());
    }
}
