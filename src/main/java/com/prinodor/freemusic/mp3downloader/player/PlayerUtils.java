/*
 * Starts playback. Each play overload converts an online or local item to a VO and stores it in
 * static fields along with the playback flag and the sIsYtMusic mode, then starts
 * FloatingPlayerService with those values as intent extras. On Android 6.0 and later the service
 * starts only when overlay permission is granted; otherwise the overlay settings screen is opened
 * for a result. startService is public and reuses the stored statics, so it can start the service
 * later.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.MediaSessionUtils;

public class PlayerUtils {
  public static final int REQUEST_CODE_OVERLAY_PERMISSION = 100;

  /**
   * After a play call exactly one of these two is non-null, and the other is cleared.
   */
  private static OnlineMusicVO sOnlineMusic;
  private static LocalMusicVO sLocalMusic;
  private static boolean sIsPlayback;

  public static void play(Context context, IOnlineMusic onlineMusic, boolean... isPlayback) {
    MediaSessionUtils.getInstance().initNotification();

    if (onlineMusic != null) {
      FloatingPlayerService.sIsYtMusic = true;
      sLocalMusic = null;

      sOnlineMusic = OnlineMusicVO.parseOnlineMusic(onlineMusic);
      // The varargs flag is optional: it is false when omitted, and only the first value is used.
      if (isPlayback != null && isPlayback.length > 0) {
        sIsPlayback = isPlayback[0];
      } else {
        sIsPlayback = false;
      }
      startServicePre(context);
    }
  }

  public static void play(Context context, ILocalMusic localMusic, boolean... isPlayback) {
    MediaSessionUtils.getInstance().initNotification();

    if (localMusic != null) {
      FloatingPlayerService.sIsYtMusic = false;
      sOnlineMusic = null;

      sLocalMusic = LocalMusicVO.parseLocalMusic(localMusic);
      if (isPlayback != null && isPlayback.length > 0) {
        sIsPlayback = isPlayback[0];
      } else {
        sIsPlayback = false;
      }
      startServicePre(context);
    }
  }

  private static void startServicePre(Context context) {
    //android 6.0+: need OVERLAY_PERMISSION
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (Settings.canDrawOverlays(context)) {
        //start service
        startService(context);
      } else {
        // Casts the context to Activity, so without permission the caller must pass an Activity,
        // which receives the result under REQUEST_CODE_OVERLAY_PERMISSION.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
      }
    }
    //below android 6.0
    else {
      //start service
      startService(context);
    }
  }

  public static void startService(Context context) {
    // Any exception from starting the service is printed and not rethrown.
    try {
      Intent intent = new Intent(context, FloatingPlayerService.class);
      intent.putExtra("onlineMusic", sOnlineMusic);
      intent.putExtra("localMusic", sLocalMusic);
      intent.putExtra("playback", sIsPlayback);
      context.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
