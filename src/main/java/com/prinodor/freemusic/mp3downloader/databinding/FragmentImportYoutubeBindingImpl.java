/*
 * Concrete binding for fragment_import_youtube. mapBindings turns the inflated tree into a
 * nine-slot array. The constructor passes eight slots to the parent as typed views and keeps slot
 * 0, the FrameLayout root, for itself. A dirty mask under this object's lock tracks pending work:
 * invalidateAll sets a bit and requests a rebind, and executeBindings clears the mask. No view
 * expression uses the view model, so rebinds leave every view as it is.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.BR;
import com.prinodor.freemusic.mp3downloader.R;

public class FragmentImportYoutubeBindingImpl extends FragmentImportYoutubeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots 1 to 8 follow the order listed here, with slot 0 reserved for the root, hence the
        // count of 9 given to mapBindings. Adding an id means adding a slot and raising that
        // count.
        sViewsWithIds.put(R.id.webView, 1);
        sViewsWithIds.put(R.id.aviLoading, 2);
        sViewsWithIds.put(R.id.controlPanel, 3);
        sViewsWithIds.put(R.id.recyclerView, 4);
        sViewsWithIds.put(R.id.changeAccount, 5);
        sViewsWithIds.put(R.id.selectAll, 6);
        sViewsWithIds.put(R.id.cancel, 7);
        sViewsWithIds.put(R.id.confirm, 8);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentImportYoutubeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings places the FrameLayout root at bindings[0] and each id above at its listed
        // slot, for example R.id.webView at bindings[1] and R.id.confirm at bindings[8].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentImportYoutubeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are taken by slot: aviLoading comes from bindings[2], cancel from bindings[7],
        // changeAccount from bindings[5] and webView from bindings[1]. A wrong index would cast
        // the wrong view and throw ClassCastException, or silently swap two TextViews.
        super(bindingComponent, root, 0
            , (com.wang.avi.AVLoadingIndicatorView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.webkit.WebView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's mapping tag, then setRootTag attaches this binding to the root so it
        // can be retrieved from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2, listed as null in the mapping, is set; bit 0x1 for viewModel is
                // not. Any nonzero mask makes hasPendingBindings true.
                mDirtyFlags = 0x2L;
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
        // Only BR.viewModel is handled; other ids return false untouched. A non-null value that is
        // not an ImportYtViewModel throws ClassCastException here.
        if (BR.viewModel == variableId) {
            setViewModel((com.prinodor.freemusic.mp3downloader.viewmodel.ImportYtViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.prinodor.freemusic.mp3downloader.viewmodel.ImportYtViewModel ViewModel) {
        // The layout declares the variable but binds no expression to it.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no local fields, so there are no cases and the answer is always false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is taken and zeroed atomically with respect to invalidateAll, so a later
            // invalidation is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
