/*
 * Exposes the views and the ImportYtViewModel variable of the fragment_import_youtube layout.
 * There are eight views: a WebView, a loading indicator, a RecyclerView, a LinearLayout and four
 * TextViews. The static factories either inflate that layout or bind a view already inflated from
 * it. Both paths go through ViewDataBinding with R.layout.fragment_import_youtube and return the
 * concrete subclass, which fills every view field in one constructor call. Code that drives the
 * screen reaches the views through these public fields and sets the view model through the
 * abstract setter.
 */
package com.prinodor.freemusic.mp3downloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.ImportYtViewModel;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binding for R.layout.fragment_import_youtube.
 * The view fields are assigned once in the constructor and are non-null.
 * A concrete subclass supplies setViewModel.
 */
public abstract class FragmentImportYoutubeBinding extends ViewDataBinding {
  @NonNull
  public final AVLoadingIndicatorView aviLoading;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView changeAccount;

  @NonNull
  public final TextView confirm;

  @NonNull
  public final LinearLayout controlPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView selectAll;

  @NonNull
  public final WebView webView;

  /**
   * Bindable gives viewModel the id BR.viewModel that setVariable checks. The field is null until
   * setViewModel stores a value.
   */
  @Bindable
  protected ImportYtViewModel mViewModel;

  /**
   * The parameters come in alphabetical order of the view ids, aviLoading through webView, which
   * differs from the slot order the subclass maps. Each argument must therefore be picked by slot
   * index, not by position.
   */
  protected FragmentImportYoutubeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AVLoadingIndicatorView aviLoading, TextView cancel, TextView changeAccount, TextView confirm, LinearLayout controlPanel, RecyclerView recyclerView, TextView selectAll, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aviLoading = aviLoading;
    this.cancel = cancel;
    this.changeAccount = changeAccount;
    this.confirm = confirm;
    this.controlPanel = controlPanel;
    this.recyclerView = recyclerView;
    this.selectAll = selectAll;
    this.webView = webView;
  }

  public abstract void setViewModel(@Nullable ImportYtViewModel viewModel);

  @Nullable
  public ImportYtViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentImportYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. A non-null root with attachToRoot true adds the inflated
    // tree to that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentImportYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentImportYoutubeBinding>inflateInternal(inflater, R.layout.fragment_import_youtube, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentImportYoutubeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent under the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentImportYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The tree is inflated without a parent and not attached, so the caller must place getRoot()
    // into a hierarchy.
    return ViewDataBinding.<FragmentImportYoutubeBinding>inflateInternal(inflater, R.layout.fragment_import_youtube, null, false, component);
  }

  public static FragmentImportYoutubeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentImportYoutubeBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for a view inflated from this layout id and casts it to this type.
    return (FragmentImportYoutubeBinding)bind(component, view, R.layout.fragment_import_youtube);
  }
}
