/*
 * Fetches the info of one channel from the repository, maps its related stream items to
 * OnlineMusicVO entries and posts them as one list. There is no paging: every call replaces the
 * previous list. Loading and error are posted before the request and are cleared, or error is set,
 * when it ends.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;

import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.channel.ChannelInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Loads the videos of one YouTube channel through the NewPipe extractor.
 */
public class ChannelViewModel extends BaseViewModel {

    private MediatorLiveData<List<OnlineMusicVO>> mOnlineMusics = new MediatorLiveData<>();

    public ChannelViewModel(@NonNull Application application) {
        super(application);
    }

    @SuppressLint("CheckResult")
    public void requestData(String channelId) {
        mIsLoading.postValue(true);
        mIsError.postValue(false);
        // transformData runs in map before the switch to the main thread, so items are converted
        // before the observer sees them.
        mDataRepository.ytChannelInfo(channelId)
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<OnlineMusicVO>>() {
                    @Override
                    public void onSuccess(List<OnlineMusicVO> list) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mOnlineMusics.postValue(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoading.postValue(false);
                        // Any failure, including one thrown while converting items, shows the
                        // error state and leaves the list posted earlier as it was.
                        mIsError.postValue(true);
                        super.onError(e);
                    }
                });
    }

    private List<OnlineMusicVO> transformData(ChannelInfo channelInfo) {
        List<OnlineMusicVO> list = new ArrayList<>();
        // A channel with no related items gives an empty list, which is posted as a success.
        for (StreamInfoItem item : channelInfo.getRelatedItems()) {
            list.add(OnlineMusicVO.parseOnlineMusic(item));
        }
        return list;
    }

    public MediatorLiveData<List<OnlineMusicVO>> getOnlineMusics() {
        return mOnlineMusics;
    }
}
