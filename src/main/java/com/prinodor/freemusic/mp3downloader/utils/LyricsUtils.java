/*
 * Stores and reads lyrics as text files in a Lyrics folder under the app's files directory, one
 * file per music id. Each file is named by the id's MD5 hex plus ".txt". writeLyrics and
 * readLyrics both find the file through getPath, which creates the folder when it is missing.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class LyricsUtils {

    public static void writeLyrics(String musicId, String lyrics) {

        File file = new File(getPath(), MD5Utils.getMD5(musicId) + ".txt");

        try {

            if (!file.exists()) {
                file.createNewFile();
            }

            // FileWriter without append replaces any earlier lyrics stored for the same id.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write(lyrics);
            bw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static String readLyrics(String musicId) {

        File file = new File(getPath(), MD5Utils.getMD5(musicId) + ".txt");

        // A missing file and a read error both return an empty string.
        if (!file.exists()) {
            return "";
        }

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            StringBuilder sb = new StringBuilder();
            String line = null;

            // Each line gets "\n" appended, so the result ends in a newline whenever a line was
            // read, and "\r\n" endings come back as "\n".
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String getPath() {

        String path = BasicApp.getInstance().getFilesDir().getAbsolutePath() + "/Lyrics/";

        File file = new File(path);

        if (!file.exists()) {

            LogUtils.d("---- 创建文件夹");

            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

}
