package com.dalredor.megatvsapphiretvboxapp.model

import com.dalredor.megatvsapphiretvboxapp.pojo.XMLTVProgrammePojo

/** A programme parsed from an XMLTV file: the same thing as XMLTVProgrammePojo. */
typealias LiveEPGEntity = XMLTVProgrammePojo
