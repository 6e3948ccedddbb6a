/*
 * Identifies a song playing near the device with the ACRCloud client and lists the matches.
 * onCreateView builds the client config with this fragment as the listener, creates the client and
 * starts a recognition session right away. Tapping the icon starts or cancels a session depending
 * on mProcessing. The client reports back through onResult, which ends the session, reads titles
 * and first artist names from the JSON, and then shows either the retry view or the filled list.
 * start sets mProcessing, cancel and reset clear it, and onDestroyView releases the client and
 * sets it to null.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.acrcloud.rec.ACRCloudClient;
import com.acrcloud.rec.ACRCloudConfig;
import com.acrcloud.rec.ACRCloudResult;
import com.acrcloud.rec.IACRCloudListener;
import com.acrcloud.rec.IACRCloudPartnerDeviceInfo;
import com.acrcloud.rec.IACRCloudRadioMetadataListener;
import com.wang.avi.AVLoadingIndicatorView;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.MusicRecognitionAdapter;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.LogUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicRecognitionFragment extends BaseFragment implements IACRCloudListener, IACRCloudRadioMetadataListener {

    private ACRCloudConfig mConfig = null;
    private ACRCloudClient mClient = null;
    /**
     * True while a recognition session is running. start checks it so it never starts a second
     * session, and the icon's click listener uses it to choose between start and cancel.
     */
    private boolean mProcessing = false;

    private MusicRecognitionAdapter mAdapter;

    private View loadingContainer;
    private AVLoadingIndicatorView loading;
    private View retry;
    private View icon;
    private LinearLayout logoLayout;
    private RecyclerView mRecyclerView;

    /**
     * Wall-clock milliseconds, set each time start runs and each time a result arrives.
     */
    private long startTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_recognition, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        loadingContainer = view.findViewById(R.id.loading_container);
        loading = view.findViewById(R.id.loading);
        retry = view.findViewById(R.id.retry);
        icon = view.findViewById(R.id.icon);
        logoLayout = view.findViewById(R.id.view_logo_layout);

        this.mConfig = new ACRCloudConfig();
        // With the listener set to this fragment, the client's results come back through onResult
        // below.
        this.mConfig.acrcloudListener = this;
        this.mConfig.context = requireContext();

        this.mConfig.host = "identify-eu-west-1.acrcloud.com";
        this.mConfig.accessKey = "YOUR_ACRCLOUD_ACCESS_KEY";
        this.mConfig.accessSecret = "YOUR_ACRCLOUD_ACCESS_SECRET";

        // The recorder samples at 8000 Hz on a single channel.
        this.mConfig.recorderConfig.rate = 8000;
        this.mConfig.recorderConfig.channels = 1;

        // No volume callback needed
        this.mConfig.recorderConfig.isVolumeCallback = false;

        // Device info passed along with recognition requests
        this.mConfig.acrcloudPartnerDeviceInfo = new IACRCloudPartnerDeviceInfo() {
            @Override
            public String getDeviceId() {
                return "";
            }

            @Override
            public String getDeviceModel() {
                return null;
            }

            @Override
            public String getRadioFrequency() {
                return null;
            }

            @Override
            public String getGPS() {
                return null;
            }
        };

        // The client lives from here until onDestroyView, so a view made again gets its own.
        // Recognition starts as soon as the view is created.
        this.mClient = new ACRCloudClient();
        this.mClient.initWithConfig(this.mConfig);

        // start calls loading and retry, so it can only run after those views are bound above.
        start();

        mAdapter = new MusicRecognitionAdapter(requireContext());
        mRecyclerView.setAdapter(mAdapter);


        // The same icon both starts and cancels recognition, chosen by the current mProcessing
        // value.
        icon.setOnClickListener(v -> {
            if (mProcessing) {
                cancel();
            } else {
                start();
            }
        });

        // The logo opens the service's site in any app that handles VIEW intents.
        logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri con = Uri.parse("https://www.acrcloud.com");
                intent.setData(con);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Shows the spinner and hides retry every time it runs, but only asks the client for a session
     * when none is running. If the client is null (after onDestroyView) or startRecognize returns
     * false, mProcessing is cleared again, so the next tap retries instead of cancelling.
     */
    public void start() {
        loading.smoothToShow();
        retry.setVisibility(View.INVISIBLE);

        if (!this.mProcessing) {
            this.mProcessing = true;
            if (this.mClient == null || !this.mClient.startRecognize()) {
                this.mProcessing = false;
            }
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Hides the spinner. It stops the client only when a session is running and the client still
     * exists, but reset always runs, so mProcessing is false after any call.
     */
    public void cancel() {
        loading.smoothToHide();

        if (this.mProcessing && this.mClient != null) {
            this.mClient.cancel();
            this.mClient.stopPreRecord();
            this.mClient.stopRecordToRecognize();
        }

        reset();
    }

    /**
     * Clears only the flag and leaves every view as it is.
     */
    public void reset() {
        this.mProcessing = false;
    }


    /**
     * The client is released with the view it was made for and set to null, so later start and
     * cancel calls skip it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mClient != null) {
            this.mClient.release();
            this.mClient = null;
        }
    }


    @Override
    public void onEvent(MessageEvent event) {
        switch (event.getMsg()) {
            default:
                break;
        }
    }


    /**
     * the ACRCloud recognition result
     *
     * @param result the result returned by ACRCloud, holding a JSON string
     */
    @Override
    public void onResult(ACRCloudResult result) {
        // Cancelling first clears mProcessing, so the icon's next tap starts a fresh session.
        this.cancel();

        String result_string = result.getResult();

        // title -> first artist name
        LinkedHashMap<String, String> lstTitle = new LinkedHashMap<String, String>();
        // Keys are titles, so matches with the same title keep one entry in its first position
        // with the later artist. For example, matches (A,x), (B,y), (A,z) give A→z, B→y.
        try {
            JSONObject json = new JSONObject(result_string);
            JSONObject status = json.getJSONObject("status");
            // Only status code 0 counts as a match. Any other code leaves the map empty, which
            // leads to the retry view.
            int code = status.getInt("code");
            if (code == 0) {
                JSONObject metadata = json.getJSONObject("metadata");

                if (metadata.has("music")) {
                    JSONArray musics = metadata.getJSONArray("music");
                    for (int i = 0; i < musics.length(); i++) {
                        JSONObject music = (JSONObject) musics.get(i);

                        String title = music.getString("title");
                        // Only the first artist is kept. An empty artists array makes get(0) throw
                        // JSONException, which ends the loop but keeps the titles already added.
                        JSONObject artist = (JSONObject) (music.getJSONArray("artists")).get(0);

                        String name = artist.getString("name");

                        lstTitle.put(title,name);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No usable match shows retry. The spinner was already hidden by cancel above.
        if (lstTitle.size() == 0){
            retry.setVisibility(View.VISIBLE);
        }else{
            // On success, the spinner and the icon give way to the result list.
            loading.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);

            ArrayList<OnlineMusicVO> data = new ArrayList<>();
            for (Map.Entry<String, String> item : lstTitle.entrySet()){
                // Only the map's title and artist reach the adapter. The other constructor
                // arguments are empty strings.
                data.add(new OnlineMusicVO("", "",item.getKey(), item.getValue(), ""));
            }
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        }

        startTime = System.currentTimeMillis();
    }


    /**
     * Both remaining callbacks only write their value to the log.
     */
    @Override
    public void onVolumeChanged(double volume) {
        LogUtils.d("---- " + volume);
    }

    @Override
    public void onRadioMetadataResult(String s) {
        LogUtils.d("---- " + s);
    }
}
