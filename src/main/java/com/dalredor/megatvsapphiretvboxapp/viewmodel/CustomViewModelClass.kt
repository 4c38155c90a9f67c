/*
 * Holds four observable lists of recent movie entries for screens to watch, and each update method
 * replaces one whole list.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalredor.megatvsapphiretvboxapp.model.RecentMoviesInfoModel

class CustomViewModelClass : ViewModel() {
    var recenttlyAddedVODList = MutableLiveData<ArrayList<RecentMoviesInfoModel>>()
    var movieSliderList = MutableLiveData<ArrayList<RecentMoviesInfoModel>>()
    var seriesSliderList = MutableLiveData<ArrayList<RecentMoviesInfoModel>>()
    var homeSliderList = MutableLiveData<ArrayList<RecentMoviesInfoModel>>()

    fun updateHomeSliderList(homeList: ArrayList<RecentMoviesInfoModel>) {
        this.homeSliderList.value = homeList
    }

    fun updateList(list: ArrayList<RecentMoviesInfoModel>) {
        // postValue can be called from a background thread and delivers on the main thread later,
        // but the three slider setters assign value directly, so they must be called on the main
        // thread.
        this.recenttlyAddedVODList.postValue(list)

    }

    fun updateMovieSliderList(movieList: ArrayList<RecentMoviesInfoModel>) {
        this.movieSliderList.value = movieList
    }

    fun updateSeriesSliderList(seriesList: ArrayList<RecentMoviesInfoModel>) {
        this.seriesSliderList.value = seriesList
    }


}
