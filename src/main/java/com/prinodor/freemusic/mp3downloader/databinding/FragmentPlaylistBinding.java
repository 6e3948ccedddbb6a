/*
 * Typed handle on the fragment_playlist layout with eight view references: three TextViews, a
 * LinearLayout, a plain View, a RecyclerView, an ImageView and another TextView. The static
 * inflate and bind methods route R.layout.fragment_playlist through ViewDataBinding and cast the
 * result. The subclass finds each view and passes all eight into the constructor. The
 * MyPlaylistsViewModel field is written only by the subclass's setViewModel and read by
 * getViewModel.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.MyPlaylistsViewModel;

/**
 * Binding for R.layout.fragment_playlist.
 * The view fields are assigned once in the constructor and are non-null.
 * A concrete subclass supplies setViewModel.
 */
public abstract class FragmentPlaylistBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnDownload;

  @NonNull
  public final TextView btnImportData;

  @NonNull
  public final TextView btnLocalMusic;

  /**
   * Unlike the other buttons this one is a LinearLayout, so TextView methods are not available on
   * it.
   */
  @NonNull
  public final LinearLayout btnUserFavorite;

  /**
   * Declared as a plain View, so code needing a specific widget type must cast it.
   */
  @NonNull
  public final View layoutStickyHeader;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView viewLoveCoverImage;

  @NonNull
  public final TextView viewLoveSongNumTv;

  /**
   * Stays null until setViewModel runs; getViewModel returns it as is.
   */
  @Bindable
  protected MyPlaylistsViewModel mViewModel;

  /**
   * Parameters follow field name order, not the order of view slots. The subclass maps each slot
   * to its parameter, so adding a view means changing both.
   */
  protected FragmentPlaylistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnDownload, TextView btnImportData, TextView btnLocalMusic, LinearLayout btnUserFavorite, View layoutStickyHeader, RecyclerView recyclerView, ImageView viewLoveCoverImage, TextView viewLoveSongNumTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDownload = btnDownload;
    this.btnImportData = btnImportData;
    this.btnLocalMusic = btnLocalMusic;
    this.btnUserFavorite = btnUserFavorite;
    this.layoutStickyHeader = layoutStickyHeader;
    this.recyclerView = recyclerView;
    this.viewLoveCoverImage = viewLoveCoverImage;
    this.viewLoveSongNumTv = viewLoveSongNumTv;
  }

  public abstract void setViewModel(@Nullable MyPlaylistsViewModel viewModel);

  @Nullable
  public MyPlaylistsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated root to root; false uses root only for layout params.
    return ViewDataBinding.<FragmentPlaylistBinding>inflateInternal(inflater, R.layout.fragment_playlist, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentPlaylistBinding>inflateInternal(inflater, R.layout.fragment_playlist, null, false, component);
  }

  public static FragmentPlaylistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPlaylistBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_playlist layout for the cast to succeed.
    return (FragmentPlaylistBinding)bind(component, view, R.layout.fragment_playlist);
  }
}
