/*
 * Abstract class with no members, so it can never be instantiated directly.
 */
package com.dalredor.megatvsapphiretvboxapp.helper;

public abstract class AppHelper {
}
