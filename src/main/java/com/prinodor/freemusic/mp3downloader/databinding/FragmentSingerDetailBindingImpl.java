/*
 * Connects a SearchResultViewModel's isLoading and isError LiveData to the loading indicator and
 * retry view of a layout whose root is a FrameLayout. Setting the view model, or a change in
 * either LiveData, sets a bit in mDirtyFlags and requests a rebind. executeBindings later takes
 * and clears those bits under the instance lock and refreshes only the views whose inputs changed.
 * Bits 0 and 1 track the two LiveData values, bit 2 tracks the view model itself and bit 3 a full
 * invalidation, so a new view model or invalidateAll refreshes both views.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinodor.freemusic.mp3downloader.R;

public class FragmentSingerDetailBindingImpl extends FragmentSingerDetailBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.retry, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentSingerDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root FrameLayout at 0, the loading indicator at 1, retry at 2 and
        // recyclerView at 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentSingerDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed fields, matching LiveData registration slots 0 and 1
        // used in executeBindings.
        super(bindingComponent, root, 2
            , (com.wang.avi.AVLoadingIndicatorView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.view.View) bindings[2]
            );
        this.aviLoading.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last so that the first pass sees every view field assigned; it also replaces the
        // all-ones field initializer of mDirtyFlags with bit 3 alone.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 3 alone is enough because it lies inside both the 0xd and 0xe masks, so both
                // views are refreshed.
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
        if (1 == variableId) {
            setViewModel((com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // localFieldId is the slot passed to updateLiveDataRegistration: 0 for isLoading,
                // 1 for isError. Returning true asks for a rebind.
                return onChangeViewModelIsLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelIsError((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsLoading, int fieldId) {
        // Only fieldId 0, a change of the whole LiveData value, sets bit 0.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsError(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsError, int fieldId) {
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
        // Copying and clearing under the lock means a change arriving during this pass sets fresh
        // bits and triggers a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelIsLoadingGetValue = false;
        boolean viewModelIsErrorGetValue = false;
        com.prinodor.freemusic.mp3downloader.viewmodel.SearchResultViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsLoading = null;
        java.lang.Boolean viewModelIsLoadingGetValueJavaLangObjectNull = null;
        java.lang.Boolean viewModelIsErrorGetValueJavaLangObjectNull = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsError = null;

        if ((dirtyFlags & 0xfL) != 0) {

                // 0xd is bits 0, 2 and 3: isLoading changed, the view model was replaced, or
                // everything was invalidated. Example: if only isError changed, the flags are 0x2,
                // and 0x2 & 0xd is 0, so the loading indicator is left alone.
                if ((dirtyFlags & 0xdL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.isLoading
                            viewModelIsLoading = viewModel.getIsLoading();
                        }
                        // Registering even when viewModel is null points slot 0 at the current
                        // LiveData, or at none, so later isLoading changes come back through
                        // onFieldChange.
                        updateLiveDataRegistration(0, viewModelIsLoading);


                        if (viewModelIsLoading != null) {
                            // read viewModel.isLoading.getValue()
                            viewModelIsLoadingGetValueJavaLangObjectNull = viewModelIsLoading.getValue();
                        }


                        // read viewModel.isLoading.getValue() == true
                        viewModelIsLoadingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoadingGetValueJavaLangObjectNull);
                }
                // 0xe is bits 1, 2 and 3, the isError counterpart of the 0xd test above.
                if ((dirtyFlags & 0xeL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.isError
                            viewModelIsError = viewModel.getIsError();
                        }
                        updateLiveDataRegistration(1, viewModelIsError);


                        if (viewModelIsError != null) {
                            // read viewModel.isError.getValue()
                            viewModelIsErrorGetValueJavaLangObjectNull = viewModelIsError.getValue();
                        }


                        // read viewModel.isError.getValue() == true
                        viewModelIsErrorGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsErrorGetValueJavaLangObjectNull);
                }
        }
        // safeUnbox has already turned a null view model or a null value into false, so showHide
        // receives false in those cases.
        if ((dirtyFlags & 0xdL) != 0) {

            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.showHide(this.aviLoading, viewModelIsLoadingGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            com.prinodor.freemusic.mp3downloader.utils.BindingAdapters.showHide(this.retry, viewModelIsErrorGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isLoading
        flag 1 (0x2L): viewModel.isError
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
