/*
 * Gives typed access to the views of the fragment_user layout and to the UserViewModel bound to
 * it, so callers do not look views up by id. Each static inflate or bind method ends in a
 * ViewDataBinding helper that is given R.layout.fragment_user. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent() and then delegate to the deprecated
 * overloads. Callers inflate or bind first, and then hand over a view model through setViewModel.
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

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.viewmodel.UserViewModel;
import com.prinodor.freemusic.mp3downloader.views.MediumBoldTextView;

/**
 * The class is abstract, so the methods that return this type yield an instance of a concrete
 * subclass, which must supply setViewModel.
 */
public abstract class FragmentUserBinding extends ViewDataBinding {
  @NonNull
  public final View btnAboutLink;

  @NonNull
  public final LinearLayout btnDownloadLink;

  @NonNull
  public final LinearLayout btnFavoriteLink;

  @NonNull
  public final View btnFeedbackLink;

  @NonNull
  public final LinearLayout btnHistoryLink;

  @NonNull
  public final View btnImportLink;

  @NonNull
  public final LinearLayout btnLoginLink;

  @NonNull
  public final View btnNoAdLink;

  @NonNull
  public final View btnSettingsLink;

  @NonNull
  public final TextView downloadTrackNum;

  @NonNull
  public final ImageView favoriteIcon1;

  @NonNull
  public final ImageView favoriteIcon2;

  @NonNull
  public final ImageView favoriteIcon3;

  @NonNull
  public final TextView favoriteTrackNum;

  @NonNull
  public final ImageView historyIcon1;

  @NonNull
  public final ImageView historyIcon2;

  @NonNull
  public final ImageView historyIcon3;

  @NonNull
  public final TextView historyTrackNum;

  @NonNull
  public final MediumBoldTextView tvUserName;

  @NonNull
  public final ImageView userImagePhoto;

  @NonNull
  public final TextView userTextPhoto;

  /**
   * Starts as null and stays null until a subclass stores a model here, so getViewModel returns
   * null before any call to setViewModel.
   */
  @Bindable
  protected UserViewModel mViewModel;

  protected FragmentUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View btnAboutLink, LinearLayout btnDownloadLink, LinearLayout btnFavoriteLink,
      View btnFeedbackLink, LinearLayout btnHistoryLink, View btnImportLink,
      LinearLayout btnLoginLink, View btnNoAdLink, View btnSettingsLink, TextView downloadTrackNum,
      ImageView favoriteIcon1, ImageView favoriteIcon2, ImageView favoriteIcon3,
      TextView favoriteTrackNum, ImageView historyIcon1, ImageView historyIcon2,
      ImageView historyIcon3, TextView historyTrackNum, MediumBoldTextView tvUserName,
      ImageView userImagePhoto, TextView userTextPhoto) {
    // _localFieldCount goes unchanged to ViewDataBinding, which uses it to size its tracking of
    // observed local fields. The view arguments are then stored in final fields, so they cannot be
    // reassigned after construction.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAboutLink = btnAboutLink;
    this.btnDownloadLink = btnDownloadLink;
    this.btnFavoriteLink = btnFavoriteLink;
    this.btnFeedbackLink = btnFeedbackLink;
    this.btnHistoryLink = btnHistoryLink;
    this.btnImportLink = btnImportLink;
    this.btnLoginLink = btnLoginLink;
    this.btnNoAdLink = btnNoAdLink;
    this.btnSettingsLink = btnSettingsLink;
    this.downloadTrackNum = downloadTrackNum;
    this.favoriteIcon1 = favoriteIcon1;
    this.favoriteIcon2 = favoriteIcon2;
    this.favoriteIcon3 = favoriteIcon3;
    this.favoriteTrackNum = favoriteTrackNum;
    this.historyIcon1 = historyIcon1;
    this.historyIcon2 = historyIcon2;
    this.historyIcon3 = historyIcon3;
    this.historyTrackNum = historyTrackNum;
    this.tvUserName = tvUserName;
    this.userImagePhoto = userImagePhoto;
    this.userTextPhoto = userTextPhoto;
  }

  /**
   * Accepts null, in which case getViewModel later returns null.
   */
  public abstract void setViewModel(@Nullable UserViewModel viewModel);

  @Nullable
  public UserViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Chains to the four-argument overload with the default component, keeping the root and attach
    // choices unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is added to root. With false, root only supplies
    // layout parameters and the caller must add the view itself.
    return ViewDataBinding.<FragmentUserBinding>inflateInternal(inflater, R.layout.fragment_user, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null root with false inflates a detached hierarchy that takes no layout parameters
    // from a parent.
    return ViewDataBinding.<FragmentUserBinding>inflateInternal(inflater, R.layout.fragment_user, null, false, component);
  }

  public static FragmentUserBinding bind(@NonNull View view) {
    // Binds a view that was already inflated from fragment_user instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUserBinding bind(@NonNull View view, @Nullable Object component) {
    // The ViewDataBinding helper returns its general binding type, so the result is cast, and it
    // is checked against R.layout.fragment_user.
    return (FragmentUserBinding)bind(component, view, R.layout.fragment_user);
  }
}
