/*
 * Two payload-free states; being sealed, a when over them needs no else branch.
 */
package com.dalredor.megatvsapphiretvboxapp.sealedclasses

sealed class MoviesInfoResponseModelImportProcess {
    data object onNothing : MoviesInfoResponseModelImportProcess()
    data object OnEmptyMoviesListFound : MoviesInfoResponseModelImportProcess()

}
