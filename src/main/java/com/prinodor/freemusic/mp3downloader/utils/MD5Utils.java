/*
 * Turns a string into the lowercase hex MD5 digest of its bytes in the platform default charset:
 * 32 characters for the 16-byte digest, or an empty string if MD5 is unavailable.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String getMD5(String content) {

        String output = "";

        try {

            MessageDigest md5 = MessageDigest.getInstance("md5");
            md5.update(content.getBytes());

            byte[] bytes = md5.digest();

            StringBuilder sb = new StringBuilder();

            for (byte aByte : bytes) {

                // Masking with 0xff keeps the byte unsigned, so -1 gives "ff" rather than
                // "ffffffff"; one-digit results, such as "a" for 10, get a leading zero.
                String tmp = Integer.toHexString(0xff & aByte);
                if (tmp.length() == 1) {
                    sb.append("0");
                }

                sb.append(tmp);
            }

            output = sb.toString();

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

        return output;
    }

}
