/*
 * Declares an activity whose behaviour comes entirely from BaseActivity, adding no members of its
 * own.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

class APPInPurchaseActivity : BaseActivity()
