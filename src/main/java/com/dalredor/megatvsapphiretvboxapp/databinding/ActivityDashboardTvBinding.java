/*
 * Holds typed references to the views of the activity_dashboard_tv layout so callers can skip
 * repeated id lookups. Either inflate overload builds the view tree and passes its root to bind.
 * bind resolves every required child by id and only then calls the private constructor; callers
 * may also call bind directly on a root they inflated themselves. Every field is final and set
 * once, and the root ConstraintLayout is reachable both through getRoot and, as the same object,
 * through layout_2. A missing child stops binding with a NullPointerException that names the first
 * absent id.
 */
package com.dalredor.megatvsapphiretvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalredor.megatvsapphiretvboxapp.R;

public final class ActivityDashboardTvBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot, the single method
   * the ViewBinding interface declares.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout announcementDot;

  @NonNull
  public final ConstraintLayout containerHeader;

  @NonNull
  public final LinearLayout cvAnnouncement;

  @NonNull
  public final LinearLayout cvProfile;

  @NonNull
  public final LinearLayout cvRefresh;

  @NonNull
  public final LinearLayout cvVpn;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guidelineRightSide;

  @NonNull
  public final ImageView ivAnnouncement;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivProfile;

  @NonNull
  public final ShapeableImageView ivProfileImage;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final ImageView ivVpn;

  /**
   * Not a separate child: bind assigns the root itself here, so layout_2 and getRoot() return the
   * same ConstraintLayout instance.
   */
  @NonNull
  public final ConstraintLayout layout_2;

  @NonNull
  public final FrameLayout profileFragmentContainer;

  /**
   * Typed as the shimmer library's ShimmerFrameLayout, so callers can use its API without casting.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final TextView tabHome;

  @NonNull
  public final TextView tabLive;

  @NonNull
  public final TextView tabMovies;

  @NonNull
  public final TextView tabSearch;

  @NonNull
  public final TextView tabSeries;

  @NonNull
  public final TextView tvAnnouncementCount;

  @NonNull
  public final View viewDialogShadow;

  @NonNull
  public final View viewFullShadow;

  @NonNull
  public final ViewPager2 viewPager2;

  /**
   * Private, so instances come only from bind, which has already rejected any null lookup; the
   * constructor does no checks of its own and just stores each reference.
   */
  private ActivityDashboardTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout announcementDot, @NonNull ConstraintLayout containerHeader,
      @NonNull LinearLayout cvAnnouncement, @NonNull LinearLayout cvProfile,
      @NonNull LinearLayout cvRefresh, @NonNull LinearLayout cvVpn, @NonNull Guideline guideline3,
      @NonNull Guideline guidelineRightSide, @NonNull ImageView ivAnnouncement,
      @NonNull ImageView ivLogo, @NonNull ImageView ivProfile,
      @NonNull ShapeableImageView ivProfileImage, @NonNull ImageView ivRefresh,
      @NonNull ImageView ivVpn, @NonNull ConstraintLayout layout_2,
      @NonNull FrameLayout profileFragmentContainer, @NonNull ShimmerFrameLayout shimmerLayout,
      @NonNull TextView tabHome, @NonNull TextView tabLive, @NonNull TextView tabMovies,
      @NonNull TextView tabSearch, @NonNull TextView tabSeries,
      @NonNull TextView tvAnnouncementCount, @NonNull View viewDialogShadow,
      @NonNull View viewFullShadow, @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.announcementDot = announcementDot;
    this.containerHeader = containerHeader;
    this.cvAnnouncement = cvAnnouncement;
    this.cvProfile = cvProfile;
    this.cvRefresh = cvRefresh;
    this.cvVpn = cvVpn;
    this.guideline3 = guideline3;
    this.guidelineRightSide = guidelineRightSide;
    this.ivAnnouncement = ivAnnouncement;
    this.ivLogo = ivLogo;
    this.ivProfile = ivProfile;
    this.ivProfileImage = ivProfileImage;
    this.ivRefresh = ivRefresh;
    this.ivVpn = ivVpn;
    this.layout_2 = layout_2;
    this.profileFragmentContainer = profileFragmentContainer;
    this.shimmerLayout = shimmerLayout;
    this.tabHome = tabHome;
    this.tabLive = tabLive;
    this.tabMovies = tabMovies;
    this.tabSearch = tabSearch;
    this.tabSeries = tabSeries;
    this.tvAnnouncementCount = tvAnnouncementCount;
    this.viewDialogShadow = viewDialogShadow;
    this.viewFullShadow = viewFullShadow;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container
   * and is left detached.
   */
  @NonNull
  public static ActivityDashboardTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // refused here and done by hand below, so both overloads end in the same bind call.
    View root = inflater.inflate(R.layout.activity_dashboard_tv, parent, false);
    // With attachToParent true the caller must supply a parent; a null parent here fails with a
    // NullPointerException on the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a child id is missing the exception is thrown even
    // though the root is already inside the parent.
    return bind(root);
  }

  /**
   * Accepts a root from any source, but it must carry every id below and itself be a
   * ConstraintLayout, because it is cast to one further down.
   */
  @NonNull
  public static ActivityDashboardTvBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id that was not
    // found, so the code after the block knows which one to report without extra flags.
    missingId: {
      // Lookup order decides only which name is reported: if both announcement_dot and tab_home
      // were absent, the exception names announcement_dot.
      id = R.id.announcement_dot;
      LinearLayout announcementDot = ViewBindings.findChildViewById(rootView, id);
      if (announcementDot == null) {
        break missingId;
      }

      id = R.id.container_header;
      ConstraintLayout containerHeader = ViewBindings.findChildViewById(rootView, id);
      if (containerHeader == null) {
        break missingId;
      }

      id = R.id.cv_announcement;
      LinearLayout cvAnnouncement = ViewBindings.findChildViewById(rootView, id);
      if (cvAnnouncement == null) {
        break missingId;
      }

      id = R.id.cv_profile;
      LinearLayout cvProfile = ViewBindings.findChildViewById(rootView, id);
      if (cvProfile == null) {
        break missingId;
      }

      id = R.id.cv_refresh;
      LinearLayout cvRefresh = ViewBindings.findChildViewById(rootView, id);
      if (cvRefresh == null) {
        break missingId;
      }

      id = R.id.cv_vpn;
      LinearLayout cvVpn = ViewBindings.findChildViewById(rootView, id);
      if (cvVpn == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline_right_side;
      Guideline guidelineRightSide = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRightSide == null) {
        break missingId;
      }

      id = R.id.iv_announcement;
      ImageView ivAnnouncement = ViewBindings.findChildViewById(rootView, id);
      if (ivAnnouncement == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_profile;
      ImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.iv_profile_image;
      ShapeableImageView ivProfileImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProfileImage == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.iv_vpn;
      ImageView ivVpn = ViewBindings.findChildViewById(rootView, id);
      if (ivVpn == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it needs no null check; a root that is not a
      // ConstraintLayout throws ClassCastException here, but only after the fourteen earlier
      // lookups have all succeeded.
      ConstraintLayout layout_2 = (ConstraintLayout) rootView;

      id = R.id.profileFragmentContainer;
      FrameLayout profileFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileFragmentContainer == null) {
        break missingId;
      }

      id = R.id.shimmer_layout;
      ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      id = R.id.tab_home;
      TextView tabHome = ViewBindings.findChildViewById(rootView, id);
      if (tabHome == null) {
        break missingId;
      }

      id = R.id.tab_live;
      TextView tabLive = ViewBindings.findChildViewById(rootView, id);
      if (tabLive == null) {
        break missingId;
      }

      id = R.id.tab_movies;
      TextView tabMovies = ViewBindings.findChildViewById(rootView, id);
      if (tabMovies == null) {
        break missingId;
      }

      id = R.id.tab_search;
      TextView tabSearch = ViewBindings.findChildViewById(rootView, id);
      if (tabSearch == null) {
        break missingId;
      }

      id = R.id.tab_series;
      TextView tabSeries = ViewBindings.findChildViewById(rootView, id);
      if (tabSeries == null) {
        break missingId;
      }

      id = R.id.tv_announcement_count;
      TextView tvAnnouncementCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnouncementCount == null) {
        break missingId;
      }

      id = R.id.viewDialogShadow;
      View viewDialogShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewDialogShadow == null) {
        break missingId;
      }

      id = R.id.viewFullShadow;
      View viewFullShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewFullShadow == null) {
        break missingId;
      }

      id = R.id.viewPager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, which is what keeps the
      // constructor's @NonNull parameters true.
      return new ActivityDashboardTvBinding((ConstraintLayout) rootView, announcementDot,
          containerHeader, cvAnnouncement, cvProfile, cvRefresh, cvVpn, guideline3,
          guidelineRightSide, ivAnnouncement, ivLogo, ivProfile, ivProfileImage, ivRefresh, ivVpn,
          layout_2, profileFragmentContainer, shimmerLayout, tabHome, tabLive, tabMovies, tabSearch,
          tabSeries, tvAnnouncementCount, viewDialogShadow, viewFullShadow, viewPager2);
    }
    // Reached only through a break. getResourceName turns the numeric id into its package:id/name
    // form, so a missing viewPager2 is reported by name rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here surfaces a mismatch between this class and the layout at bind time instead of
    // as a null dereference later in the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
