/*
 * LoadSir callback whose view is inflated from the error layout.
 */
package com.prinodor.freemusic.mp3downloader.views.loadSirCallBack;

import com.kingja.loadsir.callback.Callback;
import com.prinodor.freemusic.mp3downloader.R;

public class ErrorCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.loadsir_layout_error;
    }
}
