/*
 * Declares an empty presenter class with no members or behavior.
 */
package com.dalredor.megatvsapphiretvboxapp.presenter

class SmartersEPGPresenter
