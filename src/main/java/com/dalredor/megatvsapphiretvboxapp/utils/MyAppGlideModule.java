package com.dalredor.megatvsapphiretvboxapp.utils;

/**
 * Declares no members; all of its behaviour comes from f2.a_2.
 */
public class MyAppGlideModule extends f2.a_2 {}
