package com.dalredor.megatvsapphiretvboxapp.utils;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Implements ViewPager2.k_2; transformPage changes no property of the page.
 */
public class FadeOutTransformation implements ViewPager2.k_2 {

  @Override
  public void transformPage(View page, float position) {
  }

}
