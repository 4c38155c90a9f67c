/*
 * Abstract class that has no members and cannot be instantiated.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

public abstract class MediaHelper {
}
