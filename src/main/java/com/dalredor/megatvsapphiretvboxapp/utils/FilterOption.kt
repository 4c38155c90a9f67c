package com.dalredor.megatvsapphiretvboxapp.utils

/**
 * An entry of the TV guide's day or time-of-day filter: the text shown and the value it stands
 * for (an ISO date, or the hour the time of day starts at).
 */
data class FilterOption(
    val displayTitle: String,
    val value: String,
    val isDefault: Boolean,
)
