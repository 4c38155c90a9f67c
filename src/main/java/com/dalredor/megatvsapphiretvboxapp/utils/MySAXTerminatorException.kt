/*
 * A SAX exception type with no message or cause.
 */
package com.dalredor.megatvsapphiretvboxapp.utils

import org.xml.sax.SAXException

class MySAXTerminatorException : SAXException()
