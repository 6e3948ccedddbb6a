/*
 * Holds app-wide constants: keys for the app's SharedPreferences store and for backend
 * configuration, numeric limits, and nested groups of int and string codes. The groups cover
 * player types, search types, user events, playlist types and languages. Each group has a Type or
 * Lang annotation whose @IntDef or @StringDef lists accepted values, so lint can check arguments
 * annotated with it.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class Constants {


    public static final String APP_CENTER_KEY = "YOUR_APP_CENTER_KEY";
    public static final String GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";

    // 后台管理BACK ENDS

    /**
     * 广告配置
     */
    public static final String BACKEND_KEY_AD_CONFIG = "adConfig";

    /**
     * 服务器配置
     */
    public static final String BACKEND_KEY_UPDATE_CONFIG = "updateConfig";
    /**
     * Backend key names, like the two above, are camelCase strings, unlike the snake_case local
     * preference keys below.
     */
    public static final String BACKEND_KEY_EXPORT_MUSIC_CONFIG = "exportMusicConfig";

    /**
     * A bare file name; no directory is part of the constant.
     */
    public static final String EXPORT_MUSIC_FILE_NAME = "boxr_awesomemusic.txt";


    // SharePreference CONFIG
    public static final String SP_CONFIG = "sp_config";
    /**
     * Preference keys all start with "key_" and must stay unique, since two constants with the
     * same string would read and write the same stored entry.
     */
    public static final String KEY_LAST_CONFIG_DOWNLOADABLE = "key_last_config_downloadable";
    public static final String KEY_LAST_CONFIG_BB_ENABLE = "key_last_config_bb_enable";

    /**
     * 是否已关闭广告时间(添加时间)
     */
    public static final String KEY_REMOVE_AD_TIME = "key_remove_ad_time";
    /**
     * 广告展示相关参数：次数、间隔
     */
    public static final String KEY_AD_UPDATE_TIME = "key_ad_update_time";
    /**
     * The three ad format keys share the key_ad_ prefix with KEY_AD_UPDATE_TIME, and each holds a
     * separate stored value.
     */
    public static final String KEY_AD_INTERSTITIAL = "key_ad_interstitial";
    public static final String KEY_AD_BANNER = "key_ad_banner";
    public static final String KEY_AD_NATIVE_ADVANCED = "key_ad_native_advanced";

    /**
     * 是否切换为黑暗主题
     */
    public static final String KEY_DARK_THEME = "key_dark_theme";

    /**
     * 设置：installation id
     */
    public static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * 设置：字幕语言
     */
    public static final String KEY_LANGUAGE = "key_language";

    /**
     * 设置：悬浮窗权限
     */
    public static final String KEY_FLOATING_WINDOW = "key_floating_window";

    /**
     * 设置：音频模式
     */
    public static final String KEY_AUDIO_ONLY = "key_audio_only";

    /**
     * 播放界面锁定横竖屏
     */
    public static final String KEY_LOCK_PLAYER_ORIENTATION = "key_lock_player_orientation";

    /**
     * 小窗口播放器的位置:左上角为相对于父控件边框的坐标
     */
    public static final String KEY_MINI_PLAYER_LAST_COORDINATE = "key_mini_player_last_coordinate";

    /**
     * 收藏夹列表id
     */
    public static final String KEY_FAVORITE_PLAYLIST_ID = "key_favorite_playlist_id";

    /**
     * 游客用户的userId和歌单version
     */
    public static final String KEY_GUEST_USER_ID = "key_guest_user_id";
    /**
     * Its stored string is "key_playlist_version", without "guest", so search by this value, not
     * the constant name, when tracing saved data.
     */
    public static final String KEY_GUEST_PLAYLIST_VERSION = "key_playlist_version";
    /**
     * Guest and signed-in users each get their own key for user id, playlist version and recovered
     * flag.
     */
    public static final String KEY_GUEST_HAS_RECOVERED_PLAYLIST = "key_guest_has_recovered_playlist";

    /**
     * 登录用户的userId和version
     */
    public static final String KEY_LOGIN_USER_ID = "key_login_user_id";
    public static final String KEY_LOGIN_USER_DISPLAY_NAME = "key_login_user_display_name";
    public static final String KEY_LOGIN_USER_PHOTO_URL = "key_login_user_photo_url";
    public static final String KEY_LOGIN_USER_PLAYLIST_VERSION = "key_login_user_playlist_version";
    public static final String KEY_LOGIN_USER_HAS_RECOVERED_PLAYLIST = "key_login_user_has_recovered_playlist";

    /**
     * Signed-in counterpart of KEY_FAVORITE_PLAYLIST_ID.
     */
    public static final String KEY_LOGIN_FAVORITE_PLAYLIST_ID = "key_login_favorite_playlist_id";

    public static final String KEY_LATEST_REGISTER_VERSION_CODE = "key_latest_register_version_code";
    public static final String KEY_LATEST_UPLOAD_PLAYLIST_TIME = "key_latest_upload_playlist_time";

    /**
     * 播放器的播放速度 speed
     */
    public static final String KEY_PLAYER_SPEED_VALUE = "key_player_speed_value";

    /**
     * 播放器宿主的状态 state
     */
    public static final String KEY_PLAYER_IS_REPEAT_ONE = "key_player_is_repeat_one";
    public static final String KEY_PLAYER_IS_SHUFFLE = "key_player_is_shuffle";
    public static final String KEY_PLAYER_IS_YOUTUBE_MUSIC = "key_player_is_youtube_music";

    /**
     * 记录下载次数
     */
    public static final String KEY_DOWNLOAD_COUNT = "key_download_count";
    public static final String KEY_SHOW_NEW_VERSION_DIALOG_DATE = "key_show_new_version_dialog_date";
    public static final String KEY_DOWNLOAD_GUIDE = "key_download_guide";

    /**
     * 记录应用第一次使用的时间
     */
    public static final String KEY_FIRST_USE = "key_first_use";
    public static final String KEY_LAST_LAUNCH_TIME = "key_last_launch_time";
    public static final String KEY_LAST_RATE_TIME = "key_last_rate_time";
    public static final String KEY_LAUNCH_COUNT = "key_launch_count";

    /**
     * 连续启动天数
     */
    public static final String KEY_CONTINUE_LAUNCH_DAY_COUNT = "key_continue_launch_day_count";

    /**
     * 播放记录
     */
    public static final String KEY_LAST_PLAYBACK_PROGRESS = "key_last_playback_progress";

    /**
     * 隐藏单个歌单列表
     */
    public static final String KEY_LOCAL_PLAYLIST_HIDE = "key_local_playlist_hide";
    /**
     * One hide key per playlist kind: local, online and collection.
     */
    public static final String KEY_ONLINE_PLAYLIST_HIDE = "key_online_playlist_hide";
    public static final String KEY_COLLECTION_PLAYLIST_HIDE = "key_collection_playlist_hide";

    /**
     * 获取热搜关键字
     */
    public static final String KEY_HOT_SEARCH_KEYWORD = "key_hot_search_keyword";

    /**
     * 免费下载的总次数
     */
    public static final String KEY_FREE_DOWNLOAD_COUNT = "key_free_download_count";

    /**
     * 免费下载的次数更新时间
     */
    public static final String KEY_FREE_DOWNLOAD_COUNT_TIME = "key_free_download_count_time";

    /**
     * 歌单的最大的歌曲数量
     */
    public static final int PLAYLIST_SONG_MAX_NUM = 2000;


    public static final int CORNER_RADIUS = 25;


    /**
     * Player layouts as ints 0 to 4.
     */
    public static final class PlayerType {
        public static final int PLAYER_TYPE_MINI = 0;//底部固定的播放器
        public static final int PLAYER_TYPE_BOTTOM_BAR = 1;
        public static final int PLAYER_TYPE_FULL = 2;//音频全屏播放器
        public static final int PLAYER_TYPE_VIDEO_FULL = 3;//视频全屏播放器
        public static final int PLAYER_TYPE_FULL_FLOATING = 4;//全屏可悬浮播放器


        /**
         * SOURCE retention drops the annotation at compile time, so it serves only lint and IDE
         * checks of values passed where it is applied; Target limits it to parameters, locals,
         * method return values and fields.
         */
        @IntDef({PLAYER_TYPE_MINI, PLAYER_TYPE_FULL,
                PLAYER_TYPE_VIDEO_FULL, PLAYER_TYPE_FULL_FLOATING})
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.METHOD, ElementType.FIELD})
        public @interface Type {
        }

    }

    /**
     * Search categories numbered 1 to 5; the values are plain ints, so only the Type annotation
     * ties a parameter to this set.
     */
    public static final class SearchType {
        public static final int VIDEO = 1;
        public static final int PLAYLIST = 2;
        public static final int MP3 = 3;
        public static final int CHANNEL = 4;
        public static final int SINGER = 5;

        @IntDef({VIDEO, PLAYLIST, MP3, CHANNEL, SINGER})
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.METHOD, ElementType.FIELD})
        public @interface Type {

        }
    }

    /**
     * 当前用户操作事件
     */
    public static final class UserEventType {
        public static final String PLAY = "play";
        public static final String DOWNLOAD = "download";

        @StringDef({PLAY, DOWNLOAD
        })
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.METHOD, ElementType.FIELD})
        public @interface Type {

        }
    }

    /**
     * Playlist kinds; CollectionPlaylistIdUtils appends the signed-in user suffix only to
     * REMOTE_YOUTUBE (4) and REMOTE_BACKEND (5).
     */
    public static final class Playlist {
        public static final int FAVORITE = 1;
        public static final int HISTORY = 2;
        public static final int USER_CREATED = 3;
        public static final int REMOTE_YOUTUBE = 4;
        public static final int REMOTE_BACKEND = 5;

        @IntDef({FAVORITE, HISTORY, USER_CREATED, REMOTE_YOUTUBE, REMOTE_BACKEND})
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.METHOD, ElementType.FIELD})
        public @interface Type {

        }
    }

    /**
     * Bare ISO 639 codes as Locale.getLanguage returns them, plus region forms joined by an
     * underscore; TRADITIONAL_CHINESE equals what CommonUtil.getSystemLanguage returns for Taiwan
     * and Hong Kong.
     */
    public static final class Language {
        public static final String ENGLISH = "en";
        public static final String CHINESE = "zh";
        /**
         * getSystemLanguage never produces this value, since it gives plain "zh" for mainland
         * Chinese locales.
         */
        public static final String SIMPLIFIED_CHINESE = "zh_CN";
        public static final String TRADITIONAL_CHINESE = "zh_TW";
        public static final String JAPANESE = "ja";

        public static final String THAILAND = "th";

        @StringDef({ENGLISH, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, THAILAND, JAPANESE})
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.METHOD, ElementType.FIELD})
        public @interface Lang {

        }
    }
}
