/*
 * Boots MainActivity through its full lifecycle, reads the web view's shadow and the local data
 * folder for what was loaded and copied, then replays the page callbacks so the load that follows
 * them is printed too.
 */
package com.evtavel;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start, not a test: Robolectric is Android, the host, here. It starts MainActivity as
 * Android does, then tells the web view's client that the loaded page started and finished, as the
 * web view does, and prints the URL that was loaded and the script loaded after it.
 * The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read only after setup(), so the engine and its view exist by then.
        WebView webView = (WebView) MainActivity.getEngine().getView();
        ShadowWebView web = shadowOf(webView);
        String page = web.getLastLoadedUrl();
        System.out.println("Loaded: " + page);
        // File.list() gives null if the folder was never created, which Arrays.toString prints as
        // "null".
        System.out.println("Copied: " + Arrays.toString(new File(activity.getFilesDir(), MainActivity.EVTAVEL_LOCAL_DIRECTORY).list()));
        // Started comes before finished, as on a device; the finish callback is what makes the
        // client load the next URL.
        web.getWebViewClient().onPageStarted(webView, page, null);
        web.getWebViewClient().onPageFinished(webView, page);
        System.out.println("Then: " + web.getLastLoadedUrl());
    }
}
