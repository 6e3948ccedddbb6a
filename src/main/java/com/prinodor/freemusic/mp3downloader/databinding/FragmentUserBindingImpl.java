/*
 * Binds a UserViewModel's downloadedCount and historyThumbnails LiveData to a user screen rooted
 * in a LinearLayout. The download count becomes the text of downloadTrackNum, and up to three
 * history thumbnails are handed to loadImage for historyIcon1 to historyIcon3. Setting the view
 * model, or a change in either LiveData, sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits under the instance lock and refreshes only the
 * affected views. During a pass, extra bits from 0x10 upward are set on the local copy of the
 * flags; they record which branch of each condition applies and decide which string is formatted
 * and which list items are read.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.BR;
import com.prinodor.freemusic.mp3downloader.R;

public class FragmentUserBindingImpl extends FragmentUserBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.btn_favorite_link, 6);
        sViewsWithIds.put(R.id.favorite_icon1, 7);
        sViewsWithIds.put(R.id.btn_import_link, 8);
        sViewsWithIds.put(R.id.btn_settings_link, 9);
        sViewsWithIds.put(R.id.btn_about_link, 10);
        sViewsWithIds.put(R.id.favorite_icon2, 11);
        sViewsWithIds.put(R.id.btn_no_ad_link, 12);
        sViewsWithIds.put(R.id.btn_feedback_link, 13);
        sViewsWithIds.put(R.id.btn_login_link, 14);
        sViewsWithIds.put(R.id.user_imagePhoto, 15);
        sViewsWithIds.put(R.id.user_textPhoto, 16);
        sViewsWithIds.put(R.id.tv_userName, 17);
        sViewsWithIds.put(R.id.btn_history_link, 18);
        sViewsWithIds.put(R.id.history_track_num, 19);
        sViewsWithIds.put(R.id.btn_download_link, 20);
        sViewsWithIds.put(R.id.favorite_icon3, 21);
        sViewsWithIds.put(R.id.favorite_track_num, 22);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots: 0 to 5 hold the root, the inner layout and the four bound views, and 6 to 22
        // hold the views found by id in the table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private FragmentUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed fields, matching LiveData registration slots 0 and 1.
        // The arguments follow the parent constructor's parameter order, not slot order, so
        // changing either side without the other breaks the casts.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[10]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[13]
            , (android.widget.LinearLayout) bindings[18]
            , (android.view.View) bindings[8]
            , (android.widget.LinearLayout) bindings[14]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[19]
            , (com.prinodor.freemusic.mp3downloader.views.MediumBoldTextView) bindings[17]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[16]
            );
        // The four bound views and the two layouts have their locating tag cleared; views found
        // only by id are not touched.
        this.downloadTrackNum.setTag(null);
        this.historyIcon1.setTag(null);
        this.historyIcon2.setTag(null);
        this.historyIcon3.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Called last so that the first pass sees every view field assigned; it overwrites the
        // all-ones initializer of mDirtyFlags with bit 3.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 falls inside both the 0xd and 0xe masks, so the next pass rebuilds the count
                // text and all three thumbnails.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and leaves the binding
        // unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 2 is in both masks, so a new view model causes both LiveData fields to be read
            // again and re-registered.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot: 0 for downloadedCount, 1 for historyThumbnails.
        // Returning true asks for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDownloadedCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelHistoryThumbnails((androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelDownloadedCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelDownloadedCount, int fieldId) {
        // Only fieldId 0, a change of the whole LiveData value, marks bit 0; bit 1 is handled the
        // same way below.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHistoryThumbnails(androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> ViewModelHistoryThumbnails, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change arriving mid-pass sets fresh bits and
        // triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer viewModelDownloadedCountGetValue = null;
        com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.util.List<java.lang.String>> viewModelHistoryThumbnails = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelDownloadedCount = null;
        java.util.List<java.lang.String> viewModelHistoryThumbnailsGetValue = null;
        boolean viewModelDownloadedCountGetValueNotNull = false;
        int viewModelHistoryThumbnailsSize = 0;
        boolean viewModelHistoryThumbnailsSizeGreaterThan0 = false;
        boolean viewModelHistoryThumbnailsSizeGreaterThan1 = false;
        boolean viewModelHistoryThumbnailsSizeGreaterThan2 = false;
        java.lang.String viewModelHistoryThumbnailsGetValueInt0 = null;
        java.lang.String viewModelHistoryThumbnailsGetValueInt1 = null;
        java.lang.String viewModelHistoryThumbnailsGetValueInt2 = null;
        java.lang.String downloadTrackNumAndroidStringPlaylistSongNumDownloadedCountGetValueAndroidStringPlaylistSongNum0 = null;

        if ((dirtyFlags & 0xfL) != 0) {


                // 0xd means downloadedCount changed, the view model was replaced, or there was a
                // full invalidation. Example: if only historyThumbnails changed, the flags are
                // 0x2, and 0x2 & 0xd is 0, so the count text is not touched.
                if ((dirtyFlags & 0xdL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.downloadedCount
                            viewModelDownloadedCount = viewModel.getDownloadedCount();
                        }
                        // Slot 0 follows the current LiveData, or none when viewModel or its
                        // LiveData is null, so later count changes arrive through onFieldChange.
                        updateLiveDataRegistration(0, viewModelDownloadedCount);


                        if (viewModelDownloadedCount != null) {
                            // read viewModel.downloadedCount.getValue()
                            viewModelDownloadedCountGetValue = viewModelDownloadedCount.getValue();
                        }


                        // read viewModel.downloadedCount.getValue() != null
                        viewModelDownloadedCountGetValueNotNull = viewModelDownloadedCountGetValue != null;
                    // Bits 0x20 and 0x10 are set only on the local copy. They record whether the
                    // count is non-null for the formatting steps below and never reach
                    // mDirtyFlags.
                    if((dirtyFlags & 0xdL) != 0) {
                        if(viewModelDownloadedCountGetValueNotNull) {
                                dirtyFlags |= 0x20L;
                        }
                        else {
                                dirtyFlags |= 0x10L;
                        }
                    }
                }
                // 0xe means historyThumbnails changed, the view model was replaced, or there was a
                // full invalidation.
                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.historyThumbnails
                            viewModelHistoryThumbnails = viewModel.getHistoryThumbnails();
                        }
                        // Slot 1 is re-pointed at the current thumbnails LiveData so that its
                        // later changes set bit 1 through onFieldChange.
                        updateLiveDataRegistration(1, viewModelHistoryThumbnails);


                        if (viewModelHistoryThumbnails != null) {
                            // read viewModel.historyThumbnails.getValue()
                            viewModelHistoryThumbnailsGetValue = viewModelHistoryThumbnails.getValue();
                        }


                        // read viewModel.historyThumbnails.getValue() != null ? viewModel.historyThumbnails.getValue().size() : 0
                        viewModelHistoryThumbnailsSize = (viewModelHistoryThumbnailsGetValue != null) ? viewModelHistoryThumbnailsGetValue.size() : 0;
                        // read size > 2
                        viewModelHistoryThumbnailsSizeGreaterThan2 = viewModelHistoryThumbnailsSize > 2;
                        // read size > 1
                        viewModelHistoryThumbnailsSizeGreaterThan1 = viewModelHistoryThumbnailsSize > 1;
                        // read size > 0
                        viewModelHistoryThumbnailsSizeGreaterThan0 = viewModelHistoryThumbnailsSize > 0;
                    // Each size test sets exactly one of a pair of local bits: 0x800 or 0x400 for
                    // more than two items, 0x200 or 0x100 for more than one, 0x80 or 0x40 for more
                    // than zero. Example: a list of two strings has size 2, so 0x400, 0x200 and
                    // 0x80 are set; items 0 and 1 are read and item 2 stays null.
                    if((dirtyFlags & 0xeL) != 0) {
                        if(viewModelHistoryThumbnailsSizeGreaterThan2) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }
                    if((dirtyFlags & 0xeL) != 0) {
                        if(viewModelHistoryThumbnailsSizeGreaterThan1) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }
                    if((dirtyFlags & 0xeL) != 0) {
                        if(viewModelHistoryThumbnailsSizeGreaterThan0) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }
                }
        }
        // Index 1 is read only when the list has more than one item, so getFromList is never asked
        // for a position past the end here.
        if ((dirtyFlags & 0x200L) != 0 && viewModelHistoryThumbnailsGetValue != null) {
            // read viewModel.historyThumbnails.getValue()[1]
            viewModelHistoryThumbnailsGetValueInt1 = getFromList(viewModelHistoryThumbnailsGetValue, 1);
        }
        // When the count is non-null it becomes the format argument of playlist_songNum; for
        // example, a count of 5 is passed as 5.
        if ((dirtyFlags & 0x20L) != 0) {
            // read @string/playlist_songNum(viewModel.downloadedCount.getValue())
            downloadTrackNumAndroidStringPlaylistSongNumDownloadedCountGetValueAndroidStringPlaylistSongNum0 = downloadTrackNum.getResources().getString(R.string.playlist_songNum, viewModelDownloadedCountGetValue);
        }
        if ((dirtyFlags & 0x800L) != 0 && viewModelHistoryThumbnailsGetValue != null) {
            // read viewModel.historyThumbnails.getValue()[2]
            viewModelHistoryThumbnailsGetValueInt2 = getFromList(viewModelHistoryThumbnailsGetValue, 2);
        }
        if ((dirtyFlags & 0x80L) != 0 && viewModelHistoryThumbnailsGetValue != null) {
            // read viewModel.historyThumbnails.getValue()[0]
            viewModelHistoryThumbnailsGetValueInt0 = getFromList(viewModelHistoryThumbnailsGetValue, 0);
        }
        // A null count, which includes a null view model or a null LiveData, falls back to
        // formatting playlist_songNum with 0; the non-null case was already filled in above.
        if ((dirtyFlags & 0xdL) != 0) {
            // read viewModel.downloadedCount.getValue() != null ? @string/playlist_songNum(viewModel.downloadedCount.getValue()) : @string/playlist_songNum(0)
            if (!viewModelDownloadedCountGetValueNotNull) {
                downloadTrackNumAndroidStringPlaylistSongNumDownloadedCountGetValueAndroidStringPlaylistSongNum0 = downloadTrackNum.getResources().getString(R.string.playlist_songNum, 0);
            }
        }
        else {
            // This value is only used when 0xd is set, so the null here never reaches
            // downloadTrackNum.
            downloadTrackNumAndroidStringPlaylistSongNumDownloadedCountGetValueAndroidStringPlaylistSongNum0 = null;
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // each icon shows its thumbnail only when the list is long enough
            viewModelHistoryThumbnailsGetValueInt0 = viewModelHistoryThumbnailsSizeGreaterThan0 ? viewModelHistoryThumbnailsGetValueInt0 : null;
            viewModelHistoryThumbnailsGetValueInt1 = viewModelHistoryThumbnailsSizeGreaterThan1 ? viewModelHistoryThumbnailsGetValueInt1 : null;
            viewModelHistoryThumbnailsGetValueInt2 = viewModelHistoryThumbnailsSizeGreaterThan2 ? viewModelHistoryThumbnailsGetValueInt2 : null;
        }
        else {
            // When 0xe is clear the icons are not updated, so these nulls are never passed to
            // loadImage.
            viewModelHistoryThumbnailsGetValueInt0 = null;
            viewModelHistoryThumbnailsGetValueInt1 = null;
            viewModelHistoryThumbnailsGetValueInt2 = null;
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // This uses the same 0xd mask as the reads above, so the text is refreshed only in
            // passes where its inputs were re-read.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.downloadTrackNum, downloadTrackNumAndroidStringPlaylistSongNumDownloadedCountGetValueAndroidStringPlaylistSongNum0);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Each icon gets its thumbnail string or null. Each of the last two arguments is a
            // ColorDrawable made from android.R.color.transparent. With an empty or null list, all
            // three icons receive null.
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.historyIcon1, viewModelHistoryThumbnailsGetValueInt0, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(historyIcon1, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(historyIcon1, android.R.color.transparent)));
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.historyIcon2, viewModelHistoryThumbnailsGetValueInt1, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(historyIcon2, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(historyIcon2, android.R.color.transparent)));
            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.loadImage(this.historyIcon3, viewModelHistoryThumbnailsGetValueInt2, androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(historyIcon3, android.R.color.transparent)), androidx.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(historyIcon3, android.R.color.transparent)));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.downloadedCount
        flag 1 (0x2L): viewModel.historyThumbnails
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): viewModel.downloadedCount.getValue() == null
        flag 5 (0x20L): viewModel.downloadedCount.getValue() != null
        flag 6 (0x40L): historyThumbnails size > 0 is false
        flag 7 (0x80L): historyThumbnails size > 0 is true
        flag 8 (0x100L): historyThumbnails size > 1 is false
        flag 9 (0x200L): historyThumbnails size > 1 is true
        flag 10 (0x400L): historyThumbnails size > 2 is false
        flag 11 (0x800L): historyThumbnails size > 2 is true
    flag mapping end*/
}
