/*
 * Appends the movies from the fragment's traverseDataAndReturnList to tempMoviesList and returns
 * the result of addAll, which is true only when something was added.
 */
package com.dalredor.megatvsapphiretvboxapp.fragment

import com.dalredor.megatvsapphiretvboxapp.model.MoviesModelClass

internal class FetchMoreMoviesFromDbInner(
    private val tempMoviesList: ArrayList<MoviesModelClass>,
    private val fragment: MoviesFragment
) {
    operator fun invoke(): Boolean {
        return tempMoviesList.addAll(fragment.traverseDataAndReturnList())
    }

}
