/*
 * Holds typed references to the views of the activity_drag_and_drop layout so screen code can
 * reach them without its own id lookups. inflate builds the tree, optionally attaches it to a
 * parent, and passes the root to bind. bind checks each required child in a fixed order and either
 * returns a fully populated binding or throws a NullPointerException naming the first id it could
 * not find. All references are final and set once in the private constructor, and the root
 * ConstraintLayout appears twice: as rootView behind getRoot and as the public field clTvArchive.
 */
package com.dalredor.megatvsapphiretvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

public final class ActivityDragAndDropBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot as the ViewBinding
   * interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a LinearLayout, so clicks and focus here belong to the container rather than to a
   * dedicated button widget.
   */
  @NonNull
  public final LinearLayout btnResetOrder;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final LinearLayout btnShowHideAll;

  /**
   * Not a separate child: bind fills this with the root itself, so clTvArchive and getRoot() are
   * the same ConstraintLayout object.
   */
  @NonNull
  public final ConstraintLayout clTvArchive;

  @NonNull
  public final LinearLayout containerButtons;

  @NonNull
  public final LinearLayout containerHeader;

  @NonNull
  public final LinearLayout containerLoading;

  @NonNull
  public final LinearLayout containerTabs;

  @NonNull
  public final View dividerWithMargin;

  /**
   * The Guideline fields are ConstraintLayout positioning helpers; they are still required here,
   * so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final Guideline guidelineTabsDivider;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ProgressBar pbLoader;

  /**
   * Typed as the library's DpadRecyclerView rather than plain RecyclerView, so callers get its
   * D-pad focus API without casting; the three list fields share this type.
   */
  @NonNull
  public final DpadRecyclerView rvCategoriesLive;

  @NonNull
  public final DpadRecyclerView rvCategoriesMovies;

  @NonNull
  public final DpadRecyclerView rvCategoriesSeries;

  @NonNull
  public final TextView tabbLive;

  @NonNull
  public final TextView tabbMovies;

  @NonNull
  public final TextView tabbSeries;

  @NonNull
  public final TextView tvHiddenItensCount;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvLoadingArchive;

  @NonNull
  public final TextView tvNoRecordFound;

  @NonNull
  public final TextView tvResetOrder;

  @NonNull
  public final TextView tvShowHideAll;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vSecondContainerShadow;

  @NonNull
  public final View viewDialogShadow;

  /**
   * Private, so every instance comes from bind, which has already confirmed that each argument is
   * non-null; the constructor only stores the references.
   */
  private ActivityDragAndDropBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout btnResetOrder, @NonNull TextView btnSave,
      @NonNull LinearLayout btnShowHideAll, @NonNull ConstraintLayout clTvArchive,
      @NonNull LinearLayout containerButtons, @NonNull LinearLayout containerHeader,
      @NonNull LinearLayout containerLoading, @NonNull LinearLayout containerTabs,
      @NonNull View dividerWithMargin, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull Guideline guidelineTabsDivider, @NonNull Guideline guidelineTop,
      @NonNull ProgressBar pbLoader, @NonNull DpadRecyclerView rvCategoriesLive,
      @NonNull DpadRecyclerView rvCategoriesMovies, @NonNull DpadRecyclerView rvCategoriesSeries,
      @NonNull TextView tabbLive, @NonNull TextView tabbMovies, @NonNull TextView tabbSeries,
      @NonNull TextView tvHiddenItensCount, @NonNull TextView tvHint,
      @NonNull TextView tvLoadingArchive, @NonNull TextView tvNoRecordFound,
      @NonNull TextView tvResetOrder, @NonNull TextView tvShowHideAll,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle,
      @NonNull View vSecondContainerShadow, @NonNull View viewDialogShadow) {
    this.rootView = rootView;
    this.btnResetOrder = btnResetOrder;
    this.btnSave = btnSave;
    this.btnShowHideAll = btnShowHideAll;
    this.clTvArchive = clTvArchive;
    this.containerButtons = containerButtons;
    this.containerHeader = containerHeader;
    this.containerLoading = containerLoading;
    this.containerTabs = containerTabs;
    this.dividerWithMargin = dividerWithMargin;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.guidelineTabsDivider = guidelineTabsDivider;
    this.guidelineTop = guidelineTop;
    this.pbLoader = pbLoader;
    this.rvCategoriesLive = rvCategoriesLive;
    this.rvCategoriesMovies = rvCategoriesMovies;
    this.rvCategoriesSeries = rvCategoriesSeries;
    this.tabbLive = tabbLive;
    this.tabbMovies = tabbMovies;
    this.tabbSeries = tabbSeries;
    this.tvHiddenItensCount = tvHiddenItensCount;
    this.tvHint = tvHint;
    this.tvLoadingArchive = tvLoadingArchive;
    this.tvNoRecordFound = tvNoRecordFound;
    this.tvResetOrder = tvResetOrder;
    this.tvShowHideAll = tvShowHideAll;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.vSecondContainerShadow = vSecondContainerShadow;
    this.viewDialogShadow = viewDialogShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload that inflates with no parent and leaves the root detached, so it gets no
   * container layout params.
   */
  @NonNull
  public static ActivityDragAndDropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDragAndDropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params; attaching is always refused here
    // and done manually below, so both overloads finish in the same bind call.
    View root = inflater.inflate(R.layout.activity_drag_and_drop, parent, false);
    // A true flag with a null parent throws a NullPointerException on addView, so callers must
    // pair true with a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    // Since binding happens after addView, a missing child id throws only after the root has
    // already been attached to the parent.
    return bind(root);
  }

  /**
   * Works on a root from any source as long as it is a ConstraintLayout carrying every id checked
   * below; otherwise the cast or a failed lookup throws.
   */
  @NonNull
  public static ActivityDragAndDropBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // Labeled block used as an early exit: each failed lookup breaks out with id holding the id
    // that was not found, and the code after the block reports exactly that one.
    missingId: {
      // Lookups run in this order and stop at the first miss: if btn_save and tv_title were both
      // absent, only btn_save is named in the exception.
      id = R.id.btn_reset_order;
      LinearLayout btnResetOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnResetOrder == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_show_hide_all;
      LinearLayout btnShowHideAll = ViewBindings.findChildViewById(rootView, id);
      if (btnShowHideAll == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so no null check follows; a root that is not a
      // ConstraintLayout throws ClassCastException here, but only if btn_reset_order, btn_save and
      // btn_show_hide_all were all found first.
      ConstraintLayout clTvArchive = (ConstraintLayout) rootView;

      id = R.id.container_buttons;
      LinearLayout containerButtons = ViewBindings.findChildViewById(rootView, id);
      if (containerButtons == null) {
        break missingId;
      }

      id = R.id.container_header;
      LinearLayout containerHeader = ViewBindings.findChildViewById(rootView, id);
      if (containerHeader == null) {
        break missingId;
      }

      id = R.id.container_loading;
      LinearLayout containerLoading = ViewBindings.findChildViewById(rootView, id);
      if (containerLoading == null) {
        break missingId;
      }

      id = R.id.container_tabs;
      LinearLayout containerTabs = ViewBindings.findChildViewById(rootView, id);
      if (containerTabs == null) {
        break missingId;
      }

      id = R.id.divider_with_margin;
      View dividerWithMargin = ViewBindings.findChildViewById(rootView, id);
      if (dividerWithMargin == null) {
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

      id = R.id.guideline_tabs_divider;
      Guideline guidelineTabsDivider = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTabsDivider == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.pb_loader;
      ProgressBar pbLoader = ViewBindings.findChildViewById(rootView, id);
      if (pbLoader == null) {
        break missingId;
      }

      id = R.id.rv_categories_live;
      DpadRecyclerView rvCategoriesLive = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoriesLive == null) {
        break missingId;
      }

      id = R.id.rv_categories_movies;
      DpadRecyclerView rvCategoriesMovies = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoriesMovies == null) {
        break missingId;
      }

      id = R.id.rv_categories_series;
      DpadRecyclerView rvCategoriesSeries = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoriesSeries == null) {
        break missingId;
      }

      id = R.id.tabb_live;
      TextView tabbLive = ViewBindings.findChildViewById(rootView, id);
      if (tabbLive == null) {
        break missingId;
      }

      id = R.id.tabb_movies;
      TextView tabbMovies = ViewBindings.findChildViewById(rootView, id);
      if (tabbMovies == null) {
        break missingId;
      }

      id = R.id.tabb_series;
      TextView tabbSeries = ViewBindings.findChildViewById(rootView, id);
      if (tabbSeries == null) {
        break missingId;
      }

      // The identifier is used exactly as spelled; renaming it in the layout alone would make this
      // lookup fail and bind throw.
      id = R.id.tv_hidden_itens_count;
      TextView tvHiddenItensCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHiddenItensCount == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_loading_archive;
      TextView tvLoadingArchive = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingArchive == null) {
        break missingId;
      }

      id = R.id.tv_no_record_found;
      TextView tvNoRecordFound = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRecordFound == null) {
        break missingId;
      }

      id = R.id.tv_reset_order;
      TextView tvResetOrder = ViewBindings.findChildViewById(rootView, id);
      if (tvResetOrder == null) {
        break missingId;
      }

      id = R.id.tv_show_hide_all;
      TextView tvShowHideAll = ViewBindings.findChildViewById(rootView, id);
      if (tvShowHideAll == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_second_container_shadow;
      View vSecondContainerShadow = ViewBindings.findChildViewById(rootView, id);
      if (vSecondContainerShadow == null) {
        break missingId;
      }

      id = R.id.viewDialogShadow;
      View viewDialogShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewDialogShadow == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The second cast of the same root cannot fail,
      // because the earlier cast for clTvArchive already passed.
      return new ActivityDragAndDropBinding((ConstraintLayout) rootView, btnResetOrder, btnSave,
          btnShowHideAll, clTvArchive, containerButtons, containerHeader, containerLoading,
          containerTabs, dividerWithMargin, guidelineBottom, guidelineLeft, guidelineRight,
          guidelineTabsDivider, guidelineTop, pbLoader, rvCategoriesLive, rvCategoriesMovies,
          rvCategoriesSeries, tabbLive, tabbMovies, tabbSeries, tvHiddenItensCount, tvHint,
          tvLoadingArchive, tvNoRecordFound, tvResetOrder, tvShowHideAll, tvSubtitle, tvTitle,
          vSecondContainerShadow, viewDialogShadow);
    }
    // Reached only through a break; getResourceName maps the numeric id to its package:id/name
    // form, so the message reads like id/tv_title rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing at bind time exposes a layout mismatch at once rather than as a null dereference
    // later in screen code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
