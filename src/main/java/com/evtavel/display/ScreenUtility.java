/*
 * Reports screen sizes in pixels, density and smallest width in dp for the running activity. Most
 * methods first ask the display to write its metrics into the DisplayMetrics from the context's
 * resources, then read widthPixels and heightPixels back through the same accessor, so the fill
 * must come before the reads. The orientation-aware methods return {height, width}: they swap the
 * axes when the longer side does not match the requested orientation, and otherwise move the soft
 * navigation bar size from width to height.
 */
package com.evtavel.display;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evtavel.MainActivity;
import com.evtavel.enums.PageOrientation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenUtility {
    /**
     * The context must be a MainActivity, or the cast below throws ClassCastException. For
     * Portrait with metrics 1080 wide by 1920 high, the height is larger, so the values are
     * swapped and {1080, 1920} is returned. With 1920 by 1080 and a 126 px bar, width is 1920 -
     * 126 = 1794 and height is 1080 + 126 = 1206, giving {1206, 1794}.
     */
    public static int[] getDimensions(Context context, PageOrientation pageOrientation) {
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(context.getResources().getDisplayMetrics());

        // Zero when the device has a hardware menu or back key. The swap branches below never
        // apply it.
        int navbarHeight = hasSoftNavigationBar(context) ? getNavigationBarSize(context, pageOrientation): 0;
        int width;
        int height;

        // Check orientation
        if (pageOrientation.equals(PageOrientation.Portrait)) {
            // Check if orientation is not correct and swap width<->height
            if(context.getResources().getDisplayMetrics().heightPixels > context.getResources().getDisplayMetrics().widthPixels) {
                width = context.getResources().getDisplayMetrics().heightPixels;
                height = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                width = context.getResources().getDisplayMetrics().widthPixels - navbarHeight;
                height = context.getResources().getDisplayMetrics().heightPixels + navbarHeight;
            }
        } else { // Any other orientation
            // Check if orientation is not correct and swap width<->height
            if(context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
                // Both and None are handled like Landscape: 1920 by 1080 swaps to width 1080 and
                // height 1920, returned as {1920, 1080}.
                width = context.getResources().getDisplayMetrics().heightPixels;
                height = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                width = context.getResources().getDisplayMetrics().widthPixels - navbarHeight;
                height = context.getResources().getDisplayMetrics().heightPixels + navbarHeight;
            }
        }

        // Height comes first, the reverse of getDimensions(Context).
        return new int[]{height, width};
    }

    /**
     * Uses the same branching with the bar size fixed at zero, so Portrait at 1920 by 1080 gives
     * {1080, 1920} unchanged.
     */
    public static int[] getDimensionsWithoutSoftNavigationBar(Context context, PageOrientation pageOrientation) {
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(context.getResources().getDisplayMetrics());

        int navbarHeight = 0;
        int width;
        int height;

        // Check orientation
        if (pageOrientation.equals(PageOrientation.Portrait)) {
            // Check if orientation is not correct and swap width<->height
            if(context.getResources().getDisplayMetrics().heightPixels > context.getResources().getDisplayMetrics().widthPixels) {
                width = context.getResources().getDisplayMetrics().heightPixels;
                height = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                width = context.getResources().getDisplayMetrics().widthPixels - navbarHeight;
                height = context.getResources().getDisplayMetrics().heightPixels + navbarHeight;
            }
        } else { // Any other orientation
            // Check if orientation is not correct and swap width<->height
            if(context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
                width = context.getResources().getDisplayMetrics().heightPixels;
                height = context.getResources().getDisplayMetrics().widthPixels;
            } else {
                width = context.getResources().getDisplayMetrics().widthPixels - navbarHeight;
                height = context.getResources().getDisplayMetrics().heightPixels + navbarHeight;
            }
        }

        return new int[]{height, width};
    }


    /**
     * Returns {width, height} from the refreshed metrics, with no orientation handling and no bar
     * adjustment.
     */
    public static int[] getDimensions(Context context) {
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(context.getResources().getDisplayMetrics());
        int height = context.getResources().getDisplayMetrics().heightPixels;

        return new int[]{context.getResources().getDisplayMetrics().widthPixels, height};
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Gets the display from the window service, so it needs no MainActivity cast. If a reflection
     * call fails, the exception is printed and the result stays {0, 0}.
     */
    private static int[] getRealDimensions(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int realWidth=0, realHeight=0;
        if (Build.VERSION.SDK_INT >= 16) {
            // Writes the full physical size, including system decorations, into the resource
            // metrics that the next two lines read.
            display.getRealMetrics(context.getResources().getDisplayMetrics());
            realWidth = context.getResources().getDisplayMetrics().widthPixels;
            realHeight = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            try {
                Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                realWidth = (Integer) mGetRawHeight.invoke(display);
                realHeight = (Integer) mGetRawWidth.invoke(display);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return new int[]{realWidth,realHeight};
    }
    /**
     * Puts the larger side first, so 1080 and 1920 in either order give "1920_1080". Failed
     * reflection gives "0_0".
     */
    public static String getRealDimensionString(Context context) {
        String realDimString = "";
        int[] realDim = getRealDimensions(context);
        if (realDim[0] > realDim[1]) {
            realDimString += realDim[0] + "_" + realDim[1];
        } else {
            realDimString += realDim[1] + "_" + realDim[0];
        }
        return realDimString;
    }

    /**
     * Returns the bar height in pixels from the platform's android dimen resources. The result is
     * 0 when there is no soft bar or no resource is found.
     */
    private static int getNavigationBarSize(Context context, PageOrientation pageOrientation) {
        Point appUsableSize = new Point();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getSize(appUsableSize);
        int navbarHeight = 0;

        if(hasSoftNavigationBar(context)) {
            int resourceId;

            // Prefer the landscape-specific height when in landscape
            if (pageOrientation.equals(PageOrientation.Landscape)) {
                resourceId = context.getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
            } else {
                // Portrait, Both and None go straight to the generic resource.
                resourceId = 0;
            }
            // getIdentifier returns 0 for an unknown name, so a missing landscape entry falls back
            // to the generic height.
            if (resourceId <= 0) {
                resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            }
            if (resourceId > 0) {
                navbarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return navbarHeight;
    }

    /**
     * Reports a soft bar only when the device has neither a permanent menu key nor a hardware back
     * key.
     */
    private static boolean hasSoftNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            return true;
        }
        return false;
    }

    /**
     * The configuration's int dp value, widened to float.
     */
    public static float getMinimumScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }
}
