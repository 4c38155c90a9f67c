/*
 * Declares an empty billing presenter with no state or behavior.
 */
package com.dalredor.megatvsapphiretvboxapp.presenter

class BillingPresenter {}
