package com.dalredor.megatvsapphiretvboxapp.model

import java.io.File

/**
 * A request parameter: a key with a text value, or a file to send under the key.
 */
class ParamsGetter(val key: String?, val value: String?, val file: File?)
