package com.evtavel;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Static helpers that copy bundled assets into app storage and parse JSON text.
 */
public class EvtavelHelper {

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies a single asset file to the given path.
     *
     * @param assetManager asset manager to read from
     * @param fromAssetPath path of the asset
     * @param toPath destination file path
     * @return true if the copy succeeded, false otherwise
     */
    public static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        Log.d("Copying asset", fromAssetPath + " > to > "+toPath);
        try (InputStream in = assetManager.open(fromAssetPath)) {
            // An existing destination is overwritten, because FileOutputStream truncates it.
            new File(toPath).createNewFile();
            try (OutputStream out = new FileOutputStream(toPath)) {
                copyFile(in, out);
                out.flush();
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Errors are only logged, so a failure partway through leaves a partial copy with no signal to
     * the caller.
     */
    public static void copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        Log.d("Copying FOLDER", fromAssetPath + " > to > "+toPath);
        try {
            String[] files = assetManager.list(fromAssetPath);
            new File(toPath).mkdirs();
            // Entries with a short file extension are treated as files, everything else as folders
            Pattern pattern = Pattern.compile(".+\\.([a-z]{2,4})$");

            for(String file : files) {
                Matcher matcher = pattern.matcher(file);

                // "app.js" and "icon.jpeg" match and are copied as files. "README" and "IMG.PNG"
                // (upper case) do not, so they are walked as folders. Any name containing
                // "cordova-" is always walked as a folder.
                if (matcher.matches() && !file.contains("cordova-")) {
                    copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                } else {
                    copyAssetFolder(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempts to parse the given string into a JSON object.
     *
     * @param s String to be parsed
     * @return {@link JSONObject} Parsed JSONObject or null if the string can't be parsed
     */
    public static JSONObject readJSONObject(String s) {
        Object temp;
        JSONParser parser = new JSONParser();

        try {
            // parse the string and extract the object in string form
            temp = parser.parse(s);
            // A JSON string literal that holds encoded JSON is parsed a second time.
            // "\"{\\\"a\\\":1}\"" first gives the text {"a":1}, then the object. Any other input
            // is parsed again from the original text.
            temp = parser.parse(temp instanceof String? (String) temp: s);

            // turn the parsed object back into a JSONObject object; an array or a number is no object
            return temp instanceof JSONObject ? (JSONObject) temp : null;

        } catch(ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
