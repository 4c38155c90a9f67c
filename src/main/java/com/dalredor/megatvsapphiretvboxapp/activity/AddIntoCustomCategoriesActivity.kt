/*
 * Screen for choosing live channels, movies or series to add to a custom category. onCreate reads
 * intent extras into fields and sets the search hint and empty-state text for the adapter type. It
 * then starts loadCategoryContents, which hands three empty lists to LoadCategoryContentsAction on
 * the IO dispatcher, reads the streams already in the opened custom category, and builds one
 * AddStreamsIntoCustomCategoryAdapter for the active type. The search listener, select-all and
 * save paths all read that adapter, areAllStreamsSelected and totalStreamsCount.
 * updateSelectedItemsCount keeps the select-all icon and counter label in step with the selection.
 */
package com.dalredor.megatvsapphiretvboxapp.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.AddStreamsIntoCustomCategoryAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityAddIntoCustomCategoriesBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel
import com.dalredor.megatvsapphiretvboxapp.model.SeriesDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap
import android.window.OnBackInvokedDispatcher

class AddIntoCustomCategoriesActivity : BaseActivity() {

	/**
	 * Read from the "cat_id" extra; a value containing "custom" sets isCustomCategory, and it is
	 * passed with openedCustomCategoryID when counting selected streams.
	 */
	var categoryID: String? = null
	private var shouldLockCategory: String? = null
	/**
	 * Custom category whose current streams are loaded to mark rows as already selected; read from
	 * "opened_custom_cat_id".
	 */
	var openedCustomCategoryID: String? = null
	/**
	 * True when both ids are equal, which includes the case where both extras are missing and both
	 * are null.
	 */
	private var isSameCustomCategoryOpened = false
	private var categoryName: String? = null
	/**
	 * "live" and "vod" pick their own branches; any other value, null included, is handled as
	 * series.
	 */
	var adapterType: String? = null
	var isCustomCategory: Boolean = false
	/**
	 * Only the adapter that matches adapterType is ever built; the other two stay null for the
	 * life of the screen.
	 */
	var liveAdapter: AddStreamsIntoCustomCategoryAdapter? = null
	var moviesAdapter: AddStreamsIntoCustomCategoryAdapter? = null
	var seriesAdapter: AddStreamsIntoCustomCategoryAdapter? = null

	private var binding: ActivityAddIntoCustomCategoriesBinding? = null
	/**
	 * Comes from the "total_items" extra and stays 0 when it is missing; a selection count equal
	 * to it means everything is selected.
	 */
	private var totalStreamsCount: Int = 0
	/**
	 * Set only by updateSelectedItemsCount; selectAllStreams reads it to decide between clearing
	 * and selecting everything.
	 */
	var areAllStreamsSelected = false
	/**
	 * Time in milliseconds of the last accepted D-pad up/down press; DpadPauseTime is the minimum
	 * gap in milliseconds.
	 */
	private var DPADLastPressTime: Long = 0
	private val DpadPauseTime = 190

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityAddIntoCustomCategoriesBinding.inflate(layoutInflater)
		setContentView(binding?.root)

		// Kept unfocusable until loadCategoryContents finishes, so D-pad focus cannot land on
		// search before a list exists.
		binding?.etSearchCategories?.isFocusable = false

		// Must run before the hint branch below, because adapterType is only known once the extras
		// are read.
		extractIntentsDataIfAvailable()

		if (adapterType == "live") {
			binding?.etSearchCategories?.hint = getString(R.string.search_channels)
			binding?.tvEmptyTitle?.text = getString(R.string.no_channel_available)
		} else if (adapterType == "vod") {
			binding?.etSearchCategories?.hint =
				getString(R.string.search) + " " + getString(R.string.movies)
			binding?.tvEmptyTitle?.text = getString(R.string.no_movie_available)
		} else {
			binding?.etSearchCategories?.hint =
				getString(R.string.search) + " " + getString(R.string.series)
			binding?.tvEmptyTitle?.text = getString(R.string.no_series_available)
		}

		// Returns at once after launching a coroutine, so the listeners below are attached before
		// the data arrives.
		loadCategoryContents()

		addSearchListener()
		setupClickListeners()
		handleBackPress()
	}

	/**
	 * Up/Down are routed by the tag of the focused view, in the order search, select-all (when
	 * visible), save, back. Returning true stops the framework from moving focus; returning false
	 * leaves the move to its normal focus search.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		when (keyCode) {
			KeyEvent.KEYCODE_DPAD_UP -> {
				// Presses arriving within 190 ms of the last accepted one are swallowed. For
				// example, presses at t=1000 and t=1100 differ by 100 < 190, so the second does
				// nothing. The timestamp only advances on accepted presses.
				if ((System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime)) {
					return true
				}
				DPADLastPressTime = System.currentTimeMillis()

				if (currentFocus != null && currentFocus?.tag != null) {
					if (currentFocus?.tag == "et_search_categories") {
						return true
					} else if (currentFocus?.tag == "container_select_all") {
						binding?.etSearchCategories?.requestFocus()
						return true
					} else if (currentFocus?.tag == "btn_save") {
						if (binding?.containerSelectAll?.visibility == View.VISIBLE) {
							binding?.containerSelectAll?.requestFocus()
							return true
						}
						binding?.etSearchCategories?.requestFocus()
						return true
					} else if (currentFocus?.tag == "btn_back") {
						binding?.btnSave?.requestFocus()
						return true
					}
				}
				// Focus on an untagged view, such as a grid item, is not handled here.
				return false
			}

			KeyEvent.KEYCODE_DPAD_DOWN -> {
				if ((System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime)) {
					return true
				}
				DPADLastPressTime = System.currentTimeMillis()

				if (currentFocus != null && currentFocus?.tag != null) {
					if (currentFocus?.tag == "et_search_categories") {
						if (binding?.containerSelectAll?.visibility == View.VISIBLE) {
							binding?.containerSelectAll?.requestFocus()
							return true
						}
						binding?.btnSave?.requestFocus()
						return true
					} else if (currentFocus?.tag == "container_select_all") {
						binding?.btnSave?.requestFocus()
						return true
					} else if (currentFocus?.tag == "btn_save") {
						binding?.btnBack?.requestFocus()
						return true
					} else if (currentFocus?.tag == "btn_back") {
						// Down on the back button is consumed so focus stays on the bottom
						// control.
						return true
					}
				}
				return false
			}
		}
		return super.onKeyDown(keyCode, event)
	}

	override fun onDestroy() {
		super.onDestroy()

	}

	override fun onPause() {
		super.onPause()

		try {
			// Closes any loader left open by saveData or selectAllStreams when the screen is
			// paused; failures are ignored.
			Common.dismissProgressLoader()
		} catch (ignored: Exception) {

		}
	}

	private fun addSearchListener() {
		binding?.etSearchCategories?.addTextChangedListener(object : TextWatcher {
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
				try {
					// A non-empty query hides select-all and passes the text to the active
					// adapter's filter. An empty query takes the else branch and reloads the full
					// set.
					if (s.isNotEmpty()) {
						binding?.containerSelectAll?.visibility = View.GONE

						if (adapterType == "live") {
							if (liveAdapter != null) {
								liveAdapter?.filter?.filter(s.toString())
							}
						} else if (adapterType == "vod") {
							if (moviesAdapter != null) {
								moviesAdapter?.filter?.filter(s.toString())
							}
						} else {
							if (seriesAdapter != null) {
								seriesAdapter?.filter?.filter(s.toString())
							}
						}
					} else {
						// When a list exists, clearing the query restores the full data set and
						// select-all, and hides the no-content view.
						val hasContent = binding?.rvCategoriesMovies?.adapter != null
						if (hasContent) {
							binding?.containerSelectAll?.visibility = View.VISIBLE
						}

						if (adapterType == "live") {
							if (liveAdapter != null) {
								binding?.rvCategoriesMovies?.visibility = View.VISIBLE
								liveAdapter?.reloadDataSet()
							}
						} else if (adapterType == "vod") {
							if (moviesAdapter != null) {
								binding?.rvCategoriesMovies?.visibility = View.VISIBLE
								moviesAdapter?.reloadDataSet()
							}
						} else {
							if (seriesAdapter != null) {
								binding?.rvCategoriesMovies?.visibility = View.VISIBLE
								seriesAdapter?.reloadDataSet()
							}
						}

						// Resets the overlays after clearing: the no-content view appears only
						// when no adapter was ever set.
						contentLoading(isContentLoading = false, isContentAvailable = hasContent)
					}
				} catch (ignored: Exception) {

				}
			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
			}

			override fun afterTextChanged(s: Editable) {
			}
		})
	}

	/**
	 * Each extra is read in its own try, so one failing read leaves the later fields still filled.
	 */
	private fun extractIntentsDataIfAvailable() {
		if (intent != null) {
			try {
				if (intent.hasExtra("cat_id")) {
					categoryID = intent.getStringExtra("cat_id")
				}
			} catch (e: Exception) {

			}
			try {
				if (intent.hasExtra("opened_custom_cat_id")) {
					openedCustomCategoryID = intent.getStringExtra("opened_custom_cat_id")
				}
			} catch (e: Exception) {

			}

			// Computed only after both ids are read, because it compares them.
			isSameCustomCategoryOpened = openedCustomCategoryID == categoryID

			try {
				if (intent.hasExtra("cat_name")) {
					categoryName = intent.getStringExtra("cat_name")
					// binding is already inflated here, because onCreate calls this after
					// setContentView.
					binding?.tvTitle?.text = categoryName
				}
			} catch (e: Exception) {

			}
			try {
				if (intent.hasExtra("lock_cat")) {
					shouldLockCategory = intent.getStringExtra("lock_cat")
				}
			} catch (e: Exception) {

			}
			try {
				if (intent.hasExtra("adapter_type")) {
					adapterType = intent.getStringExtra("adapter_type")
				}
			} catch (e: Exception) {

			}
			try {
				if (intent.hasExtra("total_items")) {
					// With the extra missing the value stays 0, so a selection count of 0 matches
					// it and the select-all icon shows as all selected.
					totalStreamsCount = intent.getIntExtra("total_items", 0)
				}
			} catch (e: Exception) {

			}
		}
	}

	private fun loadCategoryContents() {
		// Runs on Main, switches to IO only while the lists are filled, then builds the adapter
		// back on Main.
		lifecycleScope.launch(Dispatchers.Main) {
			val liveStreamsList: ArrayList<LiveStreamsDBModel> = ArrayList()
			val movieStreamsList: ArrayList<LiveStreamsDBModel> = ArrayList()
			val seriesStreamsList: ArrayList<SeriesDBModel> = ArrayList()

			// Show Loading
			contentLoading(true, false)

			withContext(Dispatchers.IO) {
				LoadCategoryContentsAction(this@AddIntoCustomCategoriesActivity,
					liveStreamsList, movieStreamsList, seriesStreamsList
				).run()
			}

			// Series already in the opened custom category, keyed by their series id; passed to
			// the adapter even for live and movie types.
			val seriesStreams = LinkedHashMap<String, SeriesDBModel>()

			// Streams already inside the opened custom category, keyed by their id
			val allLiveStreams = LinkedHashMap<String, LiveStreamsDBModel>()

			var totalItemsCount: Int
			// False when categoryID is null, because the safe call yields null and null == true is
			// false.
			isCustomCategory = categoryID?.contains("custom") == true

			if (adapterType == "live") {
				if (liveStreamsList.isNotEmpty()) {
					contentLoading(false, true)
					binding?.rvCategoriesMovies?.visibility = View.VISIBLE
					// loadCategoryContents is only called from onCreate, so the decorations and
					// listeners added there are attached once.
					setupRecyclerviewForOneTime()

					val allStreamsFromCatID =
						Common.repo?.getAllLiveStreasWithCategoryId(
							openedCustomCategoryID, "live", false
						)!!

					// If the picker was opened for the custom category itself, every stream in it
					// counts as selected. Otherwise the repository returns the count for
					// categoryID within the opened custom category.
					totalItemsCount = if (isSameCustomCategoryOpened) {
						allStreamsFromCatID.size
					} else {
						Common.repo?.getAllSelectedStreamsOfCustomCategories(
							categoryID, openedCustomCategoryID, "live"
						)!!
					}

					// Keyed by streamId as a string, so a repeated id keeps the last model.
					for (model in allStreamsFromCatID) {
						allLiveStreams[model.streamId.toString()] = model
					}

					updateSelectedItemsCount(totalItemsCount)

					liveAdapter = AddStreamsIntoCustomCategoryAdapter(
						this@AddIntoCustomCategoriesActivity,
						liveStreamsList,
						movieStreamsList,
						seriesStreamsList,
						adapterType ?: "live",
						allLiveStreams,
						seriesStreams,
						totalItemsCount
					)
					binding?.rvCategoriesMovies?.adapter = liveAdapter
					binding?.rvCategoriesMovies?.requestFocus()
				} else {
					binding?.rvCategoriesMovies?.visibility = View.GONE
					contentLoading(false, false)
				}
			} else if (adapterType == "vod") {
				if (movieStreamsList.isNotEmpty()) {
					contentLoading(false, true)
					binding?.rvCategoriesMovies?.visibility = View.VISIBLE
					setupRecyclerviewForOneTime()

					val allStreamsFromCatID =
						Common.repo?.getAllLiveStreasWithCategoryId(
							openedCustomCategoryID, "movie", false
						)!!

					totalItemsCount = if (isSameCustomCategoryOpened) {
						allStreamsFromCatID.size
					} else {
						Common.repo?.getAllSelectedStreamsOfCustomCategories(
							categoryID, openedCustomCategoryID, "vod"
						)!!
					}

					for (model in allStreamsFromCatID) {
						allLiveStreams[model.streamId.toString()] = model
					}

					updateSelectedItemsCount(totalItemsCount)

					moviesAdapter = AddStreamsIntoCustomCategoryAdapter(
						this@AddIntoCustomCategoriesActivity,
						liveStreamsList,
						movieStreamsList,
						seriesStreamsList,
						adapterType ?: "vod",
						allLiveStreams,
						seriesStreams,
						totalItemsCount
					)
					binding?.rvCategoriesMovies?.adapter = moviesAdapter
					binding?.rvCategoriesMovies?.requestFocus()
				} else {
					binding?.rvCategoriesMovies?.visibility = View.GONE
					contentLoading(false, false)
				}
			} else {
				if (seriesStreamsList.isNotEmpty()) {
					contentLoading(false, true)
					binding?.rvCategoriesMovies?.visibility = View.VISIBLE
					setupRecyclerviewForOneTime()

					val allStreamsFromCatID =
						Common.repo?.getAllSeriesStreamsWithCategoryId(
							openedCustomCategoryID, false
						)!!

					totalItemsCount = if (isSameCustomCategoryOpened) {
						allStreamsFromCatID.size
					} else {
						Common.repo?.getAllSelectedStreamsOfCustomCategories(
							categoryID, openedCustomCategoryID, "series"
						)!!
					}

					// Null entries from the repository are dropped before keying by seriesID.
					for (model in allStreamsFromCatID.filterNotNull()) {
						seriesStreams[model.seriesID.toString()] = model
					}

					binding?.tvHiddenItensCount?.text =
						getString(R.string.total_selected_items) + " " + totalItemsCount
					
					updateSelectedItemsCount(totalItemsCount)

					seriesAdapter = AddStreamsIntoCustomCategoryAdapter(
						this@AddIntoCustomCategoriesActivity,
						liveStreamsList,
						movieStreamsList,
						seriesStreamsList,
						adapterType ?: "series",
						allLiveStreams,
						seriesStreams,
						totalItemsCount
					)
					binding?.rvCategoriesMovies?.adapter = seriesAdapter
					binding?.rvCategoriesMovies?.requestFocus()
				} else {
					binding?.rvCategoriesMovies?.visibility = View.GONE
					contentLoading(false, false)
				}
			}

			// Search becomes focusable whether or not content was found.
			binding?.etSearchCategories?.isFocusable = true
		}
	}

	private fun saveData() {
		// Shows a loader, runs SaveDataAction on IO, then shows a toast and dismisses the loader
		// on Main.
		lifecycleScope.launch(Dispatchers.Main) {
			try {
				Common.showProgressLoader(this@AddIntoCustomCategoriesActivity, "")
			} catch (ignored: java.lang.Exception) {

			}
			val saved = withContext(Dispatchers.IO) {
				SaveDataAction(this@AddIntoCustomCategoriesActivity).run()
			}

			// Finished
			try {
				// Only a false result shows the error message; true or null both report success.
				Common.showToast(
					this@AddIntoCustomCategoriesActivity,
					resources.getString(if (saved == false) R.string.something_wrong else R.string.updated_successfully)
				)
				Common.dismissProgressLoader()
			} catch (_: Exception) {

			}
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	private fun selectAllStreams() {
		try {
			lifecycleScope.launch(Dispatchers.Main) {
				try {
					Common.showProgressLoader(this@AddIntoCustomCategoriesActivity, "")
				} catch (ignored: java.lang.Exception) {

				}
				withContext(Dispatchers.IO) {
					SelectAllStreamsAction(this@AddIntoCustomCategoriesActivity).run()
				}

				if (adapterType == "live" && liveAdapter != null) {
					try {
						// Only the live branch skips an empty list; the movie and series branches
						// apply the size even when it is 0.
						if (!liveAdapter?.liveStreamsList.isNullOrEmpty()) {
							if (areAllStreamsSelected) {
								liveAdapter?.selectedItemsLiveMovies = 0
								liveAdapter?.notifyDataSetChanged()
								// Called after the adapter changes, so areAllStreamsSelected flips
								// only after SelectAllStreamsAction has already run with the old
								// value.
								updateSelectedItemsCount(0)
							} else {
								liveAdapter?.selectedItemsLiveMovies =
									liveAdapter?.liveStreamsList?.size ?: 0
								liveAdapter?.notifyDataSetChanged()
								updateSelectedItemsCount(liveAdapter?.liveStreamsList?.size ?: 0)
							}
						}
					} catch (_: Exception) {

					}
				} else if (adapterType == "vod" && moviesAdapter != null) {
					try {
						if (areAllStreamsSelected) {
							moviesAdapter?.selectedItemsLiveMovies =
								0
							moviesAdapter?.notifyDataSetChanged()
							updateSelectedItemsCount(0)
						} else {
							moviesAdapter?.selectedItemsLiveMovies =
								moviesAdapter?.movieStreamsList?.size ?: 0
							moviesAdapter?.notifyDataSetChanged()
							updateSelectedItemsCount(moviesAdapter?.movieStreamsList?.size ?: 0)
						}
					} catch (_: Exception) {

					}
				} else if (seriesAdapter != null) {
					try {
						if (areAllStreamsSelected) {
							seriesAdapter?.selectedItemsLiveMovies =
								0
							seriesAdapter?.notifyDataSetChanged()
							updateSelectedItemsCount(0)
						} else {
							seriesAdapter?.selectedItemsLiveMovies =
								seriesAdapter?.seriesStreamsList?.size ?: 0
							seriesAdapter?.notifyDataSetChanged()
							updateSelectedItemsCount(seriesAdapter?.seriesStreamsList?.size ?: 0)
						}
					} catch (_: Exception) {

					}
				}

				try {
					Common.dismissProgressLoader()
				} catch (ignored: java.lang.Exception) {

				}
			}
		} catch (_: Exception) {

		}
	}

	private fun setupClickListeners() {
		// Save and select-all both start coroutines; back only finishes the screen, keeping
		// unsaved choices out of the save path.
		binding?.btnSave?.setOnClickListener { saveData() }

		binding?.containerSelectAll?.setOnClickListener { selectAllStreams() }

		binding?.btnBack?.setOnClickListener { finish() }
	}

	/**
	 * Configures the grid: spacing decoration, extra layout space, 40% alignment, linear smooth
	 * scrolling and focus-exit rules. Each call would add another decoration and layout listener,
	 * so it must run only once.
	 */
	private fun setupRecyclerviewForOneTime() {
		binding?.rvCategoriesMovies?.addItemDecoration(
			com.rubensousa.dpadrecyclerview.spacing.DpadGridSpacingDecoration.create(
				binding?.rvCategoriesMovies?.resources?.getDimensionPixelOffset(R.dimen.custom_categories_grid_spacing) ?: 0
			)
		)

		binding?.rvCategoriesMovies?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
			override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
				// Lays out extra content before the start equal to half the grid width; for
				// example, a 1920 px wide grid gets 960 px.
				return binding?.rvCategoriesMovies?.width!! / 2
			}

			override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
				return 0
			}

		})

		// The focused item is aligned at 0.4 of the parent from its minimum edge, with a zero
		// offset on both the parent and the child.
		val pivotConfiguration = com.rubensousa.dpadrecyclerview.ParentAlignment(
			com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, 0, 0.4f
		)
		val pivotGridConfiguration = com.rubensousa.dpadrecyclerview.ChildAlignment(
			0, 0.4f
		)
		binding?.rvCategoriesMovies?.setParentAlignment(pivotConfiguration, true)
		binding?.rvCategoriesMovies?.setChildAlignment(pivotGridConfiguration, true)
		val interpolator = LinearInterpolator()
		binding?.rvCategoriesMovies?.setSmoothScrollBehavior(LinearScrollConfig(interpolator))

		binding?.rvCategoriesMovies?.setHasFixedSize(true)
		// Item animations are turned off for the grid.
		binding?.rvCategoriesMovies?.itemAnimator = null

		// Focus cannot leave through either end of the scroll axis. The sideways flags are swapped
		// for right-to-left locales, so the exit side follows the layout direction.
		binding?.rvCategoriesMovies?.setFocusOutAllowed(false, false)
		if (!Common.isSelectedLocaleRTL(this)) {
			binding?.rvCategoriesMovies?.setFocusOutSideAllowed(true, false)
		} else {
			binding?.rvCategoriesMovies?.setFocusOutSideAllowed(false, true)
		}

		binding?.rvCategoriesMovies?.addOnLayoutCompletedListener(LiveLayoutListener())
	}

	/**
	 * Three states are possible: loading shows the spinner, loaded with content hides both
	 * overlays, and loaded without content shows the no-content view.
	 */
	fun contentLoading(isContentLoading: Boolean, isContentAvailable: Boolean) {
		if (isContentLoading) {
			binding?.containerLoading?.visibility = View.VISIBLE
			binding?.containerNoContent?.visibility = View.GONE
		} else {
			if (isContentAvailable) {
				binding?.containerLoading?.visibility = View.GONE
				binding?.containerNoContent?.visibility = View.GONE
			} else {
				binding?.containerLoading?.visibility = View.GONE
				binding?.containerNoContent?.visibility = View.VISIBLE
			}
		}
	}

	fun updateSelectedItemsCount(count: Int) {
		// Uses exact equality, so a count above totalStreamsCount also shows the unselect icon and
		// clears the flag.
		if (count == totalStreamsCount) {
			binding?.ivSelectAll?.setImageResource(R.drawable.icon_select_all_green_2)
			areAllStreamsSelected = true
		} else {
			binding?.ivSelectAll?.setImageResource(R.drawable.icon_unselect)
			areAllStreamsSelected = false
		}

		binding?.tvHiddenItensCount?.text =
			getString(R.string.total_selected_items) + " " + count
	}

	private fun handleBackPress() {
		// API 33 and later register an OnBackInvokedDispatcher callback; older versions use the
		// lifecycle-bound OnBackPressedDispatcher. Both only call finish(), so nothing is saved on
		// back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			onBackInvokedDispatcher.registerOnBackInvokedCallback(
				OnBackInvokedDispatcher.PRIORITY_DEFAULT
			) {
				finish()
			}
		} else {
			onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
				override fun handleOnBackPressed() {
					finish()
				}
			})
		}
	}

}
