/*
 * Gives typed access to the views of the add/edit categories layout. bind treats the root as the
 * category layout itself, then finds six child views by id in a fixed order. The first id not
 * found ends the search with a NullPointerException naming it. The inflate overloads build the
 * view tree and delegate to bind.
 */
package com.dalredor.megatvsapphiretvboxapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalredor.megatvsapphiretvboxapp.R;

public final class LayoutAddEditCategoriesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, so getRoot and clCategory return the same view.
   */
  @NonNull
  public final ConstraintLayout clCategory;

  @NonNull
  public final LinearLayout containerDeleteCategory;

  @NonNull
  public final LinearLayout containerRenameCategory;

  @NonNull
  public final ConstraintLayout containerTitle;

  @NonNull
  public final ImageView ivDeleteCategory;

  @NonNull
  public final ImageView ivRenameCategory;

  @NonNull
  public final TextView tvCategoryName;

  /**
   * Private; bind is the only caller and passes the root for both rootView and clCategory.
   */
  private LayoutAddEditCategoriesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCategory, @NonNull LinearLayout containerDeleteCategory,
      @NonNull LinearLayout containerRenameCategory, @NonNull ConstraintLayout containerTitle,
      @NonNull ImageView ivDeleteCategory, @NonNull ImageView ivRenameCategory,
      @NonNull TextView tvCategoryName) {
    this.rootView = rootView;
    this.clCategory = clCategory;
    this.containerDeleteCategory = containerDeleteCategory;
    this.containerRenameCategory = containerRenameCategory;
    this.containerTitle = containerTitle;
    this.ivDeleteCategory = ivDeleteCategory;
    this.ivRenameCategory = ivRenameCategory;
    this.tvCategoryName = tvCategoryName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAddEditCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAddEditCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the layout's root for bind, and the root is added to the
    // parent afterwards; the parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_add_edit_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAddEditCategoriesBinding bind(@NonNull View rootView) {
    // the id of the first missing view is kept for the error message
    int id;
    // Each id is assigned before its lookup, so a break leaves id naming the first view not found.
    // The root needs no lookup and cannot be the missing one.
    missingId: {
      // the root view itself is the category layout
      ConstraintLayout clCategory = (ConstraintLayout) rootView;

      id = R.id.container_delete_category;
      LinearLayout containerDeleteCategory = ViewBindings.findChildViewById(rootView, id);
      if (containerDeleteCategory == null) {
        break missingId;
      }

      id = R.id.container_rename_category;
      LinearLayout containerRenameCategory = ViewBindings.findChildViewById(rootView, id);
      if (containerRenameCategory == null) {
        break missingId;
      }

      id = R.id.container_title;
      ConstraintLayout containerTitle = ViewBindings.findChildViewById(rootView, id);
      if (containerTitle == null) {
        break missingId;
      }

      id = R.id.iv_delete_category;
      ImageView ivDeleteCategory = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteCategory == null) {
        break missingId;
      }

      id = R.id.iv_rename_category;
      ImageView ivRenameCategory = ViewBindings.findChildViewById(rootView, id);
      if (ivRenameCategory == null) {
        break missingId;
      }

      id = R.id.tv_category_name;
      TextView tvCategoryName = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryName == null) {
        break missingId;
      }

      return new LayoutAddEditCategoriesBinding((ConstraintLayout) rootView, clCategory,
          containerDeleteCategory, containerRenameCategory, containerTitle, ivDeleteCategory,
          ivRenameCategory, tvCategoryName);
    }
    // Reached only when a lookup broke out; the id is turned into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
