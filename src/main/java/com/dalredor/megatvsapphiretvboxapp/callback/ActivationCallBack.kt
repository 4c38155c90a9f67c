package com.dalredor.megatvsapphiretvboxapp.callback

/**
 * Reply of the activation coder (response.php). No field of it is read.
 */
class ActivationCallBack
