/*
 * Binds three playlist RecyclerViews inside the given view and shows the one that matches the
 * current playback source. The mp3 list is used when the local list's first path starts with
 * "http", the online list when FloatingPlayerService.sIsYtMusic is set, and the local list
 * otherwise. updatePlayList picks the list, loads data from the PlayerData or PlayerDataLocalMusic
 * singleton into its adapter, passes that data to save2DB and scrolls to the playing index. The
 * mp3 rows are rebuilt on a background thread by matching the local list against the download
 * database. A forever-observer on the database's live query repeats that rebuild, and destroy must
 * be called to remove it because observeForever is not tied to any lifecycle.
 */
package com.prinodor.freemusic.mp3downloader.player;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.adapters.OnlineMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.db.DownloadDatabase;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.LocalMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.OnlineMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlayerPlayListProxy {
  private Context mContext;
  private View mView;
  private RecyclerView mRv_onlineMusic;
  private RecyclerView mRv_localMusic;
  private RecyclerView mRv_mp3;
  private OnlineMusicItemAdapter mOnlineMusicItemAdapter;
  private LocalMusicItemAdapter mLocalMusicItemAdapter;
  private MP3Adapter mMP3Adapter;
  private View mIv_locate;

  /**
   * Kept so destroy can remove the same observer instance. It stays null when storage permission
   * is missing, and destroy then skips removal.
   */
  private Observer<List<DownloadedEntity>> mObserver_mp3Download;

  /**
   * init runs immediately, so the lists are filled and the download observer is registered during
   * construction.
   */
  public PlayerPlayListProxy(Context context, View view) {
    mContext = context;
    mView = view;
    init();
  }

  private void init() {
    // With a null view every view and adapter field stays null and no observer is registered.
    if (mView == null) {
      return;
    }
    mRv_onlineMusic = mView.findViewById(R.id.rv_onlineMusic);
    mRv_localMusic = mView.findViewById(R.id.rv_localMusic);
    mRv_mp3 = mView.findViewById(R.id.rv_mp3);
    mIv_locate = mView.findViewById(R.id.iv_locate);
    mIv_locate.setOnClickListener(v -> {
      onLocatePlaying();
    });

    //init recycler view ( online music )
    mOnlineMusicItemAdapter = new OnlineMusicItemAdapter(mContext);
    mOnlineMusicItemAdapter.setOnItemClickListener((view, onlineMusic) -> {
      PlayerUtils.play(mContext, onlineMusic);
    });
    mOnlineMusicItemAdapter.setOnMenuClickListener((view, onlineMusic) -> {
      OnlineMusicMenuDialog dialog = new OnlineMusicMenuDialog(mContext, onlineMusic, "", 4);
      dialog.show();
    });
    mRv_onlineMusic.setAdapter(mOnlineMusicItemAdapter);
    mRv_onlineMusic.addItemDecoration(new MySpaceItemDecoration(mContext));

    //init recycler view ( local music )
    mLocalMusicItemAdapter = new LocalMusicItemAdapter(mContext);
    mLocalMusicItemAdapter.setOnItemClickListener((view, localMusic) -> {
      PlayerUtils.play(mContext, localMusic);
    });
    mLocalMusicItemAdapter.setOnMenuClickListener((view, localMusic) -> {
      LocalMusicMenuDialog localMusicMenuDialog = new LocalMusicMenuDialog(mContext, localMusic, true);
      localMusicMenuDialog.show();
    });
    mRv_localMusic.setAdapter(mLocalMusicItemAdapter);
    mRv_localMusic.addItemDecoration(new MySpaceItemDecoration(mContext));

    //init recycler view ( mp3 )
    mMP3Adapter = new MP3Adapter(mContext);
    mMP3Adapter.setOnItemClickListener((view, mp3Data) -> {
      // Mp3 rows wrap a music item, and a click plays that wrapped item rather than the row
      // object.
      PlayerUtils.play(mContext, mp3Data.getMusic());
    });
    mRv_mp3.setAdapter(mMP3Adapter);
    mRv_mp3.addItemDecoration(new MySpaceItemDecoration(mContext));

    //check data
    updatePlayList();

    //注册 mp3 下载状态观察者
    observeDownloadStatus();
  }

  private boolean isMP3List() {
    if (!FloatingPlayerService.sIsYtMusic) {
      List<LocalMusicVO> localMusics = PlayerDataLocalMusic.getInstance().getLocalMusics();
      if (localMusics.size() > 0) {
        LocalMusicVO localMusicVO = localMusics.get(0);
        if (localMusicVO.getFilePath().startsWith("http")) {
          return true;
        }
      }
    }
    return false;
  }

  //更新 播放列表
  public void updatePlayList() {
    //ptv: mp3
    if (isMP3List()) {
      // INVISIBLE hides the other two lists without removing them from the layout, so exactly one
      // list shows in each branch.
      mRv_mp3.setVisibility(View.VISIBLE);
      mRv_localMusic.setVisibility(View.INVISIBLE);
      mRv_onlineMusic.setVisibility(View.INVISIBLE);

      if (mMP3Adapter != null) {
        updateMP3Adapter();
      }
    }
    //ptv: video
    else if (FloatingPlayerService.sIsYtMusic) {
      mRv_onlineMusic.setVisibility(View.VISIBLE);
      mRv_localMusic.setVisibility(View.INVISIBLE);
      mRv_mp3.setVisibility(View.INVISIBLE);

      if (mOnlineMusicItemAdapter != null) {
        List<OnlineMusicVO> onlineMusics = PlayerData.getInstance().getOnlineMusics();
        mOnlineMusicItemAdapter.setData(onlineMusics);
        mOnlineMusicItemAdapter.notifyDataSetChanged();

        PlayerData.getInstance().save2DB(onlineMusics);
      }
    }
    //ptv: local
    else {
      mRv_localMusic.setVisibility(View.VISIBLE);
      mRv_onlineMusic.setVisibility(View.INVISIBLE);
      mRv_mp3.setVisibility(View.INVISIBLE);

      if (mLocalMusicItemAdapter != null) {
        List<LocalMusicVO> localMusics = PlayerDataLocalMusic.getInstance().getLocalMusics();
        mLocalMusicItemAdapter.setData(localMusics);
        mLocalMusicItemAdapter.notifyDataSetChanged();

        PlayerDataLocalMusic.getInstance().save2DB(localMusics);
      }
    }

    //locate
    onLocatePlaying();
  }

  private void onLocatePlaying() {
    //locate
    if (isMP3List()) {
      int playingIndex = PlayerDataLocalMusic.getInstance().getPlayingIndex();
      // -1 means nothing is playing, so the list is not scrolled.
      if (playingIndex != -1) {
        mRv_mp3.smoothScrollToPosition(playingIndex);
      }
    } else if (FloatingPlayerService.sIsYtMusic) {
      int playingIndex = PlayerData.getInstance().getPlayingIndex();
      if (playingIndex != -1) {
        mRv_onlineMusic.smoothScrollToPosition(playingIndex);
      }
    } else {
      int playingIndex = PlayerDataLocalMusic.getInstance().getPlayingIndex();
      if (playingIndex != -1) {
        mRv_localMusic.smoothScrollToPosition(playingIndex);
      }
    }
  }

  private void updateMP3Adapter() {
    //check download status
    List<LocalMusicVO> localMusics = PlayerDataLocalMusic.getInstance().getLocalMusics();
    // localMusics is captured on the calling thread. The database read and the status matching run
    // on the io scheduler, and the result is delivered on the main thread, where the adapter may
    // be touched.
    Single.fromCallable(() -> {
      List<DownloadedEntity> downloadedEntities = DownloadDatabase.getInstance(mContext).downloadedDao().getAll();
      List<PlainAlbumData> plainAlbumData = PlainAlbumData.parsePlainAlbumData(localMusics);
      return DownloadUtils.checkDownloadStatus(downloadedEntities, plainAlbumData);
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableSingleObserver<List<PlainAlbumData>>() {
          @Override
          public void onSuccess(List<PlainAlbumData> plainAlbumData) {
            mMP3Adapter.setData(plainAlbumData);
            mMP3Adapter.notifyDataSetChanged();

            // If getPlayingIndex returns -1, get throws. The catch then skips the highlight and
            // the broadcasts, but the adapter is already updated and save2DB still runs.
            try {
              //高亮 当前播放的歌曲
              String videoId = PlayerDataLocalMusic.getInstance().getLocalMusics()
                  .get(PlayerDataLocalMusic.getInstance().getPlayingIndex()).getVideoId();
              MessageEvent messageEvent = new MessageEvent("msg_highlight_playing");
              messageEvent.setExtraString(videoId);
              EventBus.getDefault().post(messageEvent);

              //更新 当前下载状态
              for (PlainAlbumData data : plainAlbumData) {
                // Entries are matched by video id, and rows without a music item are skipped. Only
                // the NOT and DONE statuses send a broadcast, so any other status leaves the
                // download icon unchanged.
                if (data.getMusic() != null && data.getMusic().getVideoId().equals(videoId)) {
                  //ic: download
                  if (data.getDownloadStatus() == PlainAlbumData.DOWNLOAD_NOT) {
                    mContext.sendBroadcast(new Intent("msg_current_download_not"));
                  }
                  //ic: download_done
                  if (data.getDownloadStatus() == PlainAlbumData.DOWNLOAD_DONE) {
                    mContext.sendBroadcast(new Intent("msg_current_download_done"));
                  }
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            // This saves the list captured before the background work, not a fresh read from the
            // singleton.
            PlayerDataLocalMusic.getInstance().save2DB(localMusics);
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
          }
        });
  }

  private void observeDownloadStatus() {
    // Without permission no observer exists, so the mp3 list refreshes only through
    // updatePlayList.
    if (!DownloadUtils.hasExternalStoragePermission(mContext)) {
      return;
    }

    mObserver_mp3Download = downloadedEntities -> {
      // The delivered entities are ignored, and updateMP3Adapter queries the database again. The
      // check keeps database changes from touching the mp3 list while another list is shown.
      if (isMP3List() && mMP3Adapter != null) {
        updateMP3Adapter();
      }
    };
    DownloadDatabase.getInstance(mContext).downloadedDao().getAll_rx().observeForever(mObserver_mp3Download);
  }

  public void destroy() {
    // Does nothing when the observer was never registered.
    if (mObserver_mp3Download != null) {
      DownloadDatabase.getInstance(mContext).downloadedDao().getAll_rx().removeObserver(mObserver_mp3Download);
    }
  }
}
