/*
 * Concrete search-screen binding. The constructor walks the inflated tree once, fills a
 * fifteen-slot array with the root and the views that have ids, and passes them, cast to their
 * types, to ActivitySearchBinding. The layout has no variables or expressions, so the dirty-flag
 * cycle of invalidateAll, hasPendingBindings and executeBindings tracks a single rebind-everything
 * bit and updates no view.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.R;

public class ActivitySearchBindingImpl extends ActivitySearchBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array. Slot 0 is the root, so the ids start at 1,
     * and the size 15 passed to mapBindings is one past the highest slot, 14.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.searchIcon, 2);
        sViewsWithIds.put(R.id.et_search, 3);
        sViewsWithIds.put(R.id.ib_deleteEdit, 4);
        sViewsWithIds.put(R.id.tv_cancel, 5);
        sViewsWithIds.put(R.id.tabLayout, 6);
        sViewsWithIds.put(R.id.viewPager, 7);
        sViewsWithIds.put(R.id.fastSearch, 8);
        sViewsWithIds.put(R.id.ll_historySearch, 9);
        sViewsWithIds.put(R.id.ib_deleteHistorySearch, 10);
        sViewsWithIds.put(R.id.fbl_historyTag, 11);
        sViewsWithIds.put(R.id.ll_hotSearch, 12);
        sViewsWithIds.put(R.id.fbl_hotTag, 13);
        sViewsWithIds.put(R.id.rv_searchSuggestions, 14);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public ActivitySearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Example: the view with R.id.et_search lands in slot 3, which the private constructor
        // casts to EditText and passes as etSearch.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivitySearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[3]
            , (android.widget.ViewSwitcher) bindings[8]
            , (com.google.android.flexbox.FlexboxLayout) bindings[11]
            , (com.google.android.flexbox.FlexboxLayout) bindings[13]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[12]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (android.widget.ImageView) bindings[2]
            , (com.google.android.material.tabs.TabLayout) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (androidx.viewpager.widget.ViewPager) bindings[7]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // The mapper has already checked this layout tag. It is cleared here, and setRootTag then
        // links the root view to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts the first binding pass. It runs after the mDirtyFlags initialiser, so the flags
        // end up as 0x1L.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is flag 0 in the mapping below, the only bit this binding has.
                mDirtyFlags = 0x1L;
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
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock is what makes hasPendingBindings answer
        // false afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
