package com.dalredor.megatvsapphiretvboxapp.model

/** Reply of the EPG api.php call, handed on whole to SmartersEPGInterface. */
class SmartersEPGResponseModel
