/*
 * Gives typed access to the fragment_mp3 layout: every inflate and bind overload passes
 * R.layout.fragment_mp3 to a ViewDataBinding helper, which builds the concrete binding and returns
 * it as this type. The RecyclerView reference arrives through the constructor. The view model is
 * held in a protected field that getViewModel reads and only a subclass writes, so it stays null
 * until setViewModel is called.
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
import com.prinodor.freemusic.mp3downloader.viewmodel.MP3ViewModel;

/**
 * Binding for R.layout.fragment_mp3.
 * The view fields are assigned once in the constructor and are non-null.
 * A concrete subclass supplies setViewModel.
 */
public abstract class FragmentMp3Binding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected MP3ViewModel mViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; the subclass
   * passes 0.
   */
  protected FragmentMp3Binding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable MP3ViewModel viewModel);

  @Nullable
  public MP3ViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentMp3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component from DataBindingUtil. With attachToRoot true the inflated
    // root is added to root; otherwise root only provides layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMp3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMp3Binding>inflateInternal(inflater, R.layout.fragment_mp3, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMp3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMp3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the root unattached and without parent layout params, so the
    // caller must place it.
    return ViewDataBinding.<FragmentMp3Binding>inflateInternal(inflater, R.layout.fragment_mp3, null, false, component);
  }

  public static FragmentMp3Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMp3Binding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated fragment_mp3 layout, because the lookup is keyed on
    // that id before the cast.
    return (FragmentMp3Binding)bind(component, view, R.layout.fragment_mp3);
  }
}
