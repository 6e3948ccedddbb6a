/*
 * Exposes the TabLayout, the ViewPager and the LocalMusicViewModel variable of the
 * fragment_local_music layout. Its static factories either inflate that layout or attach to a view
 * already inflated from it. Each path calls ViewDataBinding, through inflateInternal or bind, with
 * R.layout.fragment_local_music and gets back the concrete subclass. That subclass passes both
 * views to the constructor in one call, and the view model is set afterwards through the abstract
 * setter.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalMusicViewModel;

/**
 * Binding for R.layout.fragment_local_music.
 * The view fields are assigned once in the constructor and are non-null.
 * A concrete subclass supplies setViewModel.
 */
public abstract class FragmentLocalMusicBinding extends ViewDataBinding {
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * As a Bindable property, viewModel is known by BR.viewModel, the id setVariable tests.
   * getViewModel returns null until setViewModel has stored one.
   */
  @Bindable
  protected LocalMusicViewModel mViewModel;

  /**
   * Parameter order is tabLayout, then viewPager; the subclass feeds them from slots 1 and 2.
   */
  protected FragmentLocalMusicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TabLayout tabLayout, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(@Nullable LocalMusicViewModel viewModel);

  @Nullable
  public LocalMusicViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentLocalMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component. When root is non-null and attachToRoot is true, the
    // new view joins that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLocalMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentLocalMusicBinding>inflateInternal(inflater, R.layout.fragment_local_music, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLocalMusicBinding inflate(@NonNull LayoutInflater inflater) {
    // Behaves like inflating with a null parent under the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLocalMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, leaving the caller to insert getRoot() into a
    // hierarchy.
    return ViewDataBinding.<FragmentLocalMusicBinding>inflateInternal(inflater, R.layout.fragment_local_music, null, false, component);
  }

  public static FragmentLocalMusicBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLocalMusicBinding bind(@NonNull View view, @Nullable Object component) {
    // Gets or creates the binding for a view inflated from this layout id and narrows it to this
    // type.
    return (FragmentLocalMusicBinding)bind(component, view, R.layout.fragment_local_music);
  }
}
