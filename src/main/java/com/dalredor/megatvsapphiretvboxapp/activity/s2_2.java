/*
 * Declares the abstract class s2_2, which has no declared members.
 */
package com.dalredor.megatvsapphiretvboxapp.activity;

public abstract class s2_2 {}
