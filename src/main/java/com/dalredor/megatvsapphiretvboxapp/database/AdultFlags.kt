/*
 * Gives the stores one static entry point, callable from Java through @JvmStatic, to write and
 * read the adult flag on three model types. The setters for LiveStreamsDBModel and
 * RecentMoviesInfoModel write the same value to both isAdult and adult, which keeps the two in
 * step. The third setter writes isAdult only.
 */
package com.dalredor.megatvsapphiretvboxapp.database

import com.dalredor.megatvsapphiretvboxapp.model.ContinueWatchingMoviesSeriesClass
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel

/** The stores' access to the models' adult flags ("isAdult" reads oddly from Java). */
internal object AdultFlags {
    @JvmStatic
    fun set(model: LiveStreamsDBModel, value: String?) {
        model.isAdult = value
        model.adult = value
    }

    @JvmStatic
    fun set(model: RecentMoviesInfoModel, value: String?) {
        model.isAdult = value
        model.adult = value
    }

    /**
     * Only isAdult is written for this model type.
     */
    @JvmStatic
    fun set(model: ContinueWatchingMoviesSeriesClass, value: String?) {
        model.isAdult = value
    }

    @JvmStatic
    fun get(model: RecentMoviesInfoModel): String? = model.isAdult

    @JvmStatic
    fun get(model: ContinueWatchingMoviesSeriesClass): String? = model.isAdult
}
