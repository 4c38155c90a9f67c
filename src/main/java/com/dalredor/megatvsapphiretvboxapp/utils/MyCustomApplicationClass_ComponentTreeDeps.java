/*
 * Final class with no members and only the default constructor.
 */
package com.dalredor.megatvsapphiretvboxapp.utils;

public final class MyCustomApplicationClass_ComponentTreeDeps {
}
