/*
 * Gives typed access to the fourteen id-bearing views of the search screen, plus static factories
 * that inflate or bind that layout through the data-binding runtime. The constructor only stores
 * the views a subclass found. The inflate overloads narrow to a two-step chain that ends in
 * inflateInternal with R.layout.activity_search, and bind goes through the mapper, which returns
 * the concrete ActivitySearchBindingImpl.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;

/**
 * Binding for R.layout.activity_search.
 * The view fields are assigned once in the constructor and are non-null.
 */
public abstract class ActivitySearchBinding extends ViewDataBinding {
  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ViewSwitcher fastSearch;

  @NonNull
  public final FlexboxLayout fblHistoryTag;

  @NonNull
  public final FlexboxLayout fblHotTag;

  @NonNull
  public final ImageButton ibDeleteEdit;

  @NonNull
  public final ImageButton ibDeleteHistorySearch;

  @NonNull
  public final LinearLayout llHistorySearch;

  @NonNull
  public final LinearLayout llHotSearch;

  @NonNull
  public final RecyclerView rvSearchSuggestions;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final ViewPager viewPager;

  /**
   * _localFieldCount is the number of observable fields the binding tracks, and
   * ActivitySearchBindingImpl passes 0. The view arguments arrive in alphabetical order of field
   * name, not in layout order.
   */
  protected ActivitySearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etSearch, ViewSwitcher fastSearch, FlexboxLayout fblHistoryTag, FlexboxLayout fblHotTag, ImageButton ibDeleteEdit, ImageButton ibDeleteHistorySearch, LinearLayout llHistorySearch, LinearLayout llHotSearch, RecyclerView rvSearchSuggestions, ImageView searchIcon, TabLayout tabLayout, Toolbar toolbar, TextView tvCancel, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etSearch = etSearch;
    this.fastSearch = fastSearch;
    this.fblHistoryTag = fblHistoryTag;
    this.fblHotTag = fblHotTag;
    this.ibDeleteEdit = ibDeleteEdit;
    this.ibDeleteHistorySearch = ibDeleteHistorySearch;
    this.llHistorySearch = llHistorySearch;
    this.llHotSearch = llHotSearch;
    this.rvSearchSuggestions = rvSearchSuggestions;
    this.searchIcon = searchIcon;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.tvCancel = tvCancel;
    this.viewPager = viewPager;
  }

  /**
   * Inflates with DataBindingUtil's default component. root supplies layout parameters, and when
   * attachToRoot is true the new view is also added to root.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_search and hands the tagged root to the mapper,
    // whose switch builds the Impl.
    return ViewDataBinding.<ActivitySearchBinding>inflateInternal(inflater, R.layout.activity_search, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent is passed, so the root gets no layout parameters from a container and is not
   * attached.
   */
  @NonNull
  @Deprecated
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySearchBinding>inflateInternal(inflater, R.layout.activity_search, null, false, component);
  }

  /**
   * Binds an already inflated view. The view must be a root tagged "layout/activity_search_0"; an
   * untagged view, or one from another layout, makes the mapper throw.
   */
  public static ActivitySearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySearchBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivitySearchBinding)bind(component, view, R.layout.activity_search);
  }
}
