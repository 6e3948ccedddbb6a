/*
 * LoadSir callback for the loading state. Its three overrides only delegate to the base class, so
 * only the inflated layout differs from the library's default callback behaviour.
 */
package com.prinodor.freemusic.mp3downloader.views.loadSirCallBack;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.prinodor.freemusic.mp3downloader.R;

public class LoadingCallback extends Callback {
    @Override
    public boolean getSuccessVisible() {
        return super.getSuccessVisible();
    }

    @Override
    protected void onViewCreate(Context context, View view) {
        super.onViewCreate(context, view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected int onCreateView() {
        return R.layout.loadsir_layout_loading;
    }
}
