package com.dalredor.megatvsapphiretvboxapp.utils;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Implements ViewPager2.PageTransformer; transformPage changes no property of the page.
 */
public class FadeOutTransformation implements ViewPager2.PageTransformer {

  @Override
  public void transformPage(View page, float position) {
  }

}
