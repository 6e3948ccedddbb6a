/*
 * Resolves the id in a fixed order: prefs, then the hidden file, then ANDROID_ID, then a random
 * UUID. Whatever it finds is stored in prefs, so later calls stop at the first step.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A stable id for this installation, sent to the backend to tell devices apart.
 */
public class DeviceUtils {

    /**
     * Returns the id kept in prefs ("key_device_id"); the first call makes it from ANDROID_ID, or
     * a random UUID when the system gives none. With storage permission the id is also kept in a
     * hidden file in the shared Download folder and read back from there first, so a reinstall
     * keeps the same id.
     */
    public static String getDeviceId(Context context, boolean hasExternalStoragePermission) {
        String deviceId = PrefsUtils.getString("key_device_id", "");
        if (!deviceId.isEmpty()) {
            return deviceId;
        }
        // The leading dot hides the file from most file listings, and the package name keeps the
        // ids of different apps apart.
        File idFile = new File(FileUtils.getDownDirs(), "." + context.getPackageName() + ".id");
        if (hasExternalStoragePermission && idFile.exists()) {
            // Trimmed, so whitespace or line breaks around the text in the file do not become part
            // of the id.
            deviceId = FileUtils.readTxt(idFile).trim();
        }
        if (deviceId.isEmpty()) {
            deviceId = androidId(context);
        }
        if (deviceId.isEmpty()) {
            // The hyphens are removed, which leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        PrefsUtils.putString("key_device_id", deviceId);
        // An existing file is never overwritten, so the id it already holds stays the one read
        // back after a reinstall.
        if (hasExternalStoragePermission && !idFile.exists()) {
            writeId(idFile, deviceId);
        }
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString gives null when the value is missing; mapping it to ""
        // triggers the UUID fallback.
        return id == null ? "" : id;
    }

    private static void writeId(File file, String deviceId) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The Download folder may not exist yet. A write error is only printed, and the caller
            // still gets the id.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(deviceId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }
}
