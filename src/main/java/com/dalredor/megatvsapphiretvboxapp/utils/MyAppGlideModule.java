package com.dalredor.megatvsapphiretvboxapp.utils;

/**
 * Declares no members; all of its behaviour comes from com.bumptech.glide.module.AppGlideModule.
 */
public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {}
