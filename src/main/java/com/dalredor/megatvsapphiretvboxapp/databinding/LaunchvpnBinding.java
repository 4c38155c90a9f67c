/*
 * Holds typed references to the views of the launchvpn layout so callers can reach them without
 * their own lookups. The inflate overloads build the view tree and pass its root to bind, which
 * looks up seventeen child views by id in a fixed order and builds the binding only when all are
 * found. The first id that cannot be found stops the search and is reported by resource name in a
 * NullPointerException, so a layout lacking any of these views fails at bind time rather than on
 * first use.
 */
package com.dalredor.megatvsapphiretvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalredor.megatvsapphiretvboxapp.R;
import com.skyfishjy.library.RippleBackground;

public final class LaunchvpnBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout circularProgressContainer;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ImageView ivAddMore;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llManageProfile;

  @NonNull
  public final LinearLayout llStatusConnecting;

  @NonNull
  public final LinearLayout llTabToConnect;

  @NonNull
  public final RippleBackground rippleEffect;

  @NonNull
  public final TextView tvAddUser;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTouchStatus;

  /**
   * Declared as plain View, so a view of any type with this id satisfies the lookup.
   */
  @NonNull
  public final View viewDialogShadow;

  @NonNull
  public final ProgressBar vpnConnectingProgress;

  @NonNull
  public final ImageView vpnConnectionStatusIcon;

  /**
   * Private; instances come only from bind, which passes only views it has found.
   */
  private LaunchvpnBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout circularProgressContainer, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull Guideline guidelineTop, @NonNull ImageView ivAddMore, @NonNull ImageView ivLogo,
      @NonNull LinearLayout llManageProfile, @NonNull LinearLayout llStatusConnecting,
      @NonNull LinearLayout llTabToConnect, @NonNull RippleBackground rippleEffect,
      @NonNull TextView tvAddUser, @NonNull TextView tvTitle, @NonNull TextView tvTouchStatus,
      @NonNull View viewDialogShadow, @NonNull ProgressBar vpnConnectingProgress,
      @NonNull ImageView vpnConnectionStatusIcon) {
    this.rootView = rootView;
    this.circularProgressContainer = circularProgressContainer;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.guidelineTop = guidelineTop;
    this.ivAddMore = ivAddMore;
    this.ivLogo = ivLogo;
    this.llManageProfile = llManageProfile;
    this.llStatusConnecting = llStatusConnecting;
    this.llTabToConnect = llTabToConnect;
    this.rippleEffect = rippleEffect;
    this.tvAddUser = tvAddUser;
    this.tvTitle = tvTitle;
    this.tvTouchStatus = tvTouchStatus;
    this.viewDialogShadow = viewDialogShadow;
    this.vpnConnectingProgress = vpnConnectingProgress;
    this.vpnConnectionStatusIcon = vpnConnectionStatusIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaunchvpnBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaunchvpnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than the parent,
    // which is what bind needs. When attachToParent is true the parent must not be null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.launchvpn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaunchvpnBinding bind(@NonNull View rootView) {
    // the id of the first missing view is kept for the error message
    int id;
    // Each lookup assigns id before searching, so when a break leaves the block, id names exactly
    // the missing view and no later views are searched.
    missingId: {
      id = R.id.circularProgressContainer;
      FrameLayout circularProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressContainer == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.iv_add_more;
      ImageView ivAddMore = ViewBindings.findChildViewById(rootView, id);
      if (ivAddMore == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ll_manage_profile;
      LinearLayout llManageProfile = ViewBindings.findChildViewById(rootView, id);
      if (llManageProfile == null) {
        break missingId;
      }

      id = R.id.ll_status_connecting;
      LinearLayout llStatusConnecting = ViewBindings.findChildViewById(rootView, id);
      if (llStatusConnecting == null) {
        break missingId;
      }

      id = R.id.ll_tab_to_connect;
      LinearLayout llTabToConnect = ViewBindings.findChildViewById(rootView, id);
      if (llTabToConnect == null) {
        break missingId;
      }

      id = R.id.ripple_effect;
      RippleBackground rippleEffect = ViewBindings.findChildViewById(rootView, id);
      if (rippleEffect == null) {
        break missingId;
      }

      id = R.id.tv_add_user;
      TextView tvAddUser = ViewBindings.findChildViewById(rootView, id);
      if (tvAddUser == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_touch_status;
      TextView tvTouchStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTouchStatus == null) {
        break missingId;
      }

      id = R.id.viewDialogShadow;
      View viewDialogShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewDialogShadow == null) {
        break missingId;
      }

      id = R.id.vpn_connecting_progress;
      ProgressBar vpnConnectingProgress = ViewBindings.findChildViewById(rootView, id);
      if (vpnConnectingProgress == null) {
        break missingId;
      }

      id = R.id.vpn_connection_status_icon;
      ImageView vpnConnectionStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (vpnConnectionStatusIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new LaunchvpnBinding((ConstraintLayout) rootView, circularProgressContainer,
          guidelineBottom, guidelineLeft, guidelineRight, guidelineTop, ivAddMore, ivLogo,
          llManageProfile, llStatusConnecting, llTabToConnect, rippleEffect, tvAddUser, tvTitle,
          tvTouchStatus, viewDialogShadow, vpnConnectingProgress, vpnConnectionStatusIcon);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
