/*
 * Typed handle on the fragment_search_album layout. Static factories pass
 * R.layout.fragment_search_album to ViewDataBinding, which builds the concrete binding that this
 * class then returns as its own type. The RecyclerView is given once through the constructor. The
 * SearchAlbumViewModel in the protected field is set by the subclass and read through
 * getViewModel, staying null until set.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.SearchAlbumViewModel;

/**
 * Binding for R.layout.fragment_search_album.
 * The view fields are assigned once in the constructor and are non-null.
 * A concrete subclass supplies setViewModel.
 */
public abstract class FragmentSearchAlbumBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected SearchAlbumViewModel mViewModel;

  protected FragmentSearchAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    // _localFieldCount is the number of observable fields the base tracks; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable SearchAlbumViewModel viewModel);

  @Nullable
  public SearchAlbumViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSearchAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the new root to root; with false, root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSearchAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSearchAlbumBinding>inflateInternal(inflater, R.layout.fragment_search_album, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSearchAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSearchAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root to
    // a container.
    return ViewDataBinding.<FragmentSearchAlbumBinding>inflateInternal(inflater, R.layout.fragment_search_album, null, false, component);
  }

  public static FragmentSearchAlbumBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSearchAlbumBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_search_album layout; the result is cast to this
    // type.
    return (FragmentSearchAlbumBinding)bind(component, view, R.layout.fragment_search_album);
  }
}
