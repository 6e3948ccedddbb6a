/*
 * Collects a suggestion and an optional contact text and sends them through FeedbackViewModel,
 * reporting success or failure with a toast. The send button is enabled when the suggestion field
 * gains focus and disabled again when a send starts. The request's subscription is tied to the
 * fragment lifecycle through AutoDispose.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentFeedbackBinding;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.FeedbackViewModel;

public class FeedbackFragment extends BaseFragment {
    private FragmentFeedbackBinding mBinding;
    private FeedbackViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        mBinding = FragmentFeedbackBinding.inflate(inflater);
        // Losing focus never disables the button here, so once it is enabled it stays enabled
        // until sendSuggestion turns it off.
        mBinding.etSuggestion.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                mBinding.btnSend.setEnabled(true);
        });
        mBinding.btnSend.setOnClickListener(v -> sendSuggestion());
        return mBinding.getRoot();
    }


    /**
     * Returns without any message when the app's device id is blank. An empty suggestion after
     * trimming shows an error on that field, while an empty contact is allowed.
     */
    private void sendSuggestion() {
        if (BasicApp.getInstance().getAppDeviceId().trim().isEmpty())
            return;
        String suggestion = mBinding.etSuggestion.getText().toString().trim();
        String contact = mBinding.etContact.getText().toString().trim();
        if (suggestion.isEmpty()) {
            mBinding.etSuggestion.setError(getString(R.string.msg_no_content));
            return;
        }
        // The fields are cleared and focus moves to the title, so the suggestion field loses
        // focus. Tapping that field again fires the focus listener and re-enables the button.
        mBinding.etSuggestion.setText("");
        mBinding.etContact.setText("");
        mBinding.tvTitle.setFocusable(true);
        mBinding.tvTitle.setFocusableInTouchMode(true);
        mBinding.tvTitle.requestFocus();
        mBinding.btnSend.setEnabled(false);
        // AutoDispose disposes the request when the fragment's lifecycle scope ends, so neither
        // toast runs after that point.
        mViewModel.sendSuggestions(suggestion, contact)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(
                        s -> ToastUtils.showShortToast(activity, getString(R.string.msg_feedback_success)),
                        throwable -> ToastUtils.showShortToast(activity, getString(R.string.msg_feedback_error))
                );
    }
}
