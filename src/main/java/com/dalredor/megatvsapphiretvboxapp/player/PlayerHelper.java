/*
 * Abstract class with no members; it cannot be instantiated on its own.
 */
package com.dalredor.megatvsapphiretvboxapp.player;

public abstract class PlayerHelper {
}
