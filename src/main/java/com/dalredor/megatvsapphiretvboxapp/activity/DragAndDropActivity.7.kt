package com.dalredor.megatvsapphiretvboxapp.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.recyclerview.widget.RecyclerView

import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.adapter.DragAndDropCategoriesAdapter
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityDragAndDropBinding
import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamCategoryIdDBModel
import com.dalredor.megatvsapphiretvboxapp.utils.Common
import com.dalredor.megatvsapphiretvboxapp.utils.DpadDragHelper

class DragAndDropActivity : BaseActivity() {
    internal var binding: ActivityDragAndDropBinding? = null
    private var dragAndDropCategoriesAdapterMovies: DragAndDropCategoriesAdapter? = null
    private var dragHelperMovies: DpadDragHelper<LiveStreamCategoryIdDBModel>? = null
    private var selectedViewHolder: DragAndDropCategoriesAdapter.DragAndDropViewHolder?=null
    private var dialogConfirmation: CustomDialogConfirmation? = null
    private var dragAndDropCategoriesAdapterSeries: DragAndDropCategoriesAdapter? = null
    private var dragHelperSeries: DpadDragHelper<LiveStreamCategoryIdDBModel>?=null

    private fun setupMoviesDragHelper() {
        dragHelperMovies = DpadDragHelper(dragAndDropCategoriesAdapterMovies!!, object : DpadDragHelper.DragCallback {
            override fun onDragStarted(viewHolder: RecyclerView.ViewHolder) {
                // The dragging state changes before the try, so it is still updated if the visual
                // steps throw. Those exceptions are swallowed.
                setDragging(true)
                try {
                    if(viewHolder is DragAndDropCategoriesAdapter.DragAndDropViewHolder)
                    {
                        selectedViewHolder = viewHolder
                        selectedViewHolder?.dragArrow?.setVisibility(View.VISIBLE)

                        // The row grows more in height than in width. Example: 300×80 becomes
                        // 309×85.6.
                        performScaleXAnimation(1.03f, selectedViewHolder?.containerCategory)

                        performScaleYAnimation(1.07f, selectedViewHolder?.containerCategory)

                        makeCurrentViewSelectedFully(true)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onDragStopped(fromUser: Boolean) {
                setDragging(false)
                try {
                    selectedViewHolder?.dragArrow?.setVisibility(View.GONE)
                    // Undoes the scale applied in onDragStarted.
                    performScaleXAnimation(1.0f, selectedViewHolder?.containerCategory)
                    performScaleYAnimation(1.0f, selectedViewHolder?.containerCategory)
                    makeCurrentViewSelectedFully(false)
                } catch (e: Exception) {
                }
            }
        })

        // Must run after the movies adapter is assigned and the binding is set. Otherwise the !!
        // throws.
        dragHelperMovies!!.attachToRecyclerView(binding?.rvCategoriesMovies!!)
    }

    /**
     * Each call adds another item decoration, so spacing would stack if this ran twice.
     */
    private fun setupMoviesRecyclerviewForOneTime() {
        // ── Item decoration (spacing between items) ───────────────────────────────
        binding?.rvCategoriesMovies?.addItemDecoration(com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(binding?.rvCategoriesMovies?.resources?.getDimensionPixelOffset(
            R.dimen.horizontal_item_spacing)!!, binding?.rvCategoriesMovies
            ?.resources?.getDimensionPixelOffset(
            R.dimen.horizontal_edge_spacing_player_channel_list)!!))
        // Extra layout space at the start: half the list width
        binding?.rvCategoriesMovies?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            // Lays out extra views before the start edge. Example: a width of 1920 px gives 960
            // px.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                binding?.rvCategoriesMovies?.width!! / 2

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        val alignment = com.rubensousa.dpadrecyclerview.ParentAlignment(com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, 0, 0.5f, false, false)

        val scrollParams = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f, false, false, false)
        binding?.rvCategoriesMovies?.setParentAlignment(alignment, true)
        binding?.rvCategoriesMovies?.setChildAlignment(scrollParams, true)
        val interpolator = LinearInterpolator()
        binding?.rvCategoriesMovies?.setSmoothScrollBehavior(setupMoviesSmoothScrollBehavior(interpolator))
        binding?.rvCategoriesMovies?.setHasFixedSize(true)
        binding?.rvCategoriesMovies?.setFocusOutAllowed(false,false)
        // The two flags are swapped for right-to-left locales.
        if(!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesMovies?.setFocusOutSideAllowed(true, false)
        }
        else{
            binding?.rvCategoriesMovies?.setFocusOutSideAllowed(false, true)
        }
        binding?.rvCategoriesMovies?.addOnLayoutCompletedListener(setupMoviesScrollListener())
    }


    /**
     * Same behavior as the movies list with its own helper. Both lists share selectedViewHolder.
     */
    private fun setupSeriesDragHelper() {
        dragHelperSeries = DpadDragHelper(dragAndDropCategoriesAdapterSeries!!, object : DpadDragHelper.DragCallback {
            override fun onDragStarted(viewHolder: RecyclerView.ViewHolder) {
                setDragging(true)
                try {
                    if(viewHolder is DragAndDropCategoriesAdapter.DragAndDropViewHolder)
                    {
                        selectedViewHolder = viewHolder
                        selectedViewHolder?.dragArrow?.setVisibility(View.VISIBLE)

                        performScaleXAnimation(1.03f, selectedViewHolder?.containerCategory)

                        performScaleYAnimation(1.07f, selectedViewHolder?.containerCategory)

                        makeCurrentViewSelectedFully(true)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onDragStopped(fromUser: Boolean) {
                setDragging(false)
                try {
                    selectedViewHolder?.dragArrow?.setVisibility(View.GONE)
                    performScaleXAnimation(1.0f, selectedViewHolder?.containerCategory)
                    performScaleYAnimation(1.0f, selectedViewHolder?.containerCategory)
                    makeCurrentViewSelectedFully(false)
                } catch (e: Exception) {
                }
            }
        })
        dragHelperSeries!!.attachToRecyclerView(binding?.rvCategoriesSeries!!)
    }
    private fun setupSeriesRecyclerviewForOneTime() {
        // ── Item decoration (spacing between items) ───────────────────────────────
        binding?.rvCategoriesSeries?.addItemDecoration(com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration.create(binding?.rvCategoriesSeries?.resources?.getDimensionPixelOffset(
            R.dimen.horizontal_item_spacing)!!, binding?.rvCategoriesSeries
            ?.resources?.getDimensionPixelOffset(
            R.dimen.horizontal_edge_spacing_player_channel_list)!!))
        // Extra layout space at the start: half the list width
        binding?.rvCategoriesSeries?.setExtraLayoutSpaceStrategy(object : com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                binding?.rvCategoriesSeries?.width!! / 2

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        val alignment = com.rubensousa.dpadrecyclerview.ParentAlignment(com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, 0, 0.5f, false, false)

        val scrollParams = com.rubensousa.dpadrecyclerview.ChildAlignment(0, 0.5f, false, false, false)
        binding?.rvCategoriesSeries?.setParentAlignment(alignment, true)
        binding?.rvCategoriesSeries?.setChildAlignment(scrollParams, true)
        val interpolator = LinearInterpolator()
        binding?.rvCategoriesSeries?.setSmoothScrollBehavior(setupSeriesSmoothScrollBehavior(interpolator))
        binding?.rvCategoriesSeries?.setHasFixedSize(true)
        binding?.rvCategoriesSeries?.setFocusOutAllowed(false,false)
        if(!Common.isSelectedLocaleRTL(this)) {
            binding?.rvCategoriesSeries?.setFocusOutSideAllowed(true, false)
        }
        else{
            binding?.rvCategoriesSeries?.setFocusOutSideAllowed(false, true)
        }
        binding?.rvCategoriesSeries?.addOnLayoutCompletedListener(setupSeriesScrollListener())
    }

    private fun showConfirmationDialog(action:String)
    {
        // A new dialog is built on every call and replaces the previous reference.
        dialogConfirmation = CustomDialogConfirmation(context = this, isDelete = action)
        dialogConfirmation?.show()
        // The shadow is shown here and hidden by the dismiss listener. That listener runs on any
        // dismissal, including back and touch outside, because the dialog is cancelable.
        showDialogShadow()
        dialogConfirmation?.setOnKeyListener(confirmationKeyListener())
        dialogConfirmation?.setOnDismissListener { dialog ->
            hideDialogShadow()
        }
    }



    private fun showHint()
    {
         binding?.tvHint?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Confirmation card. The label of the Yes button is chosen from tags contained in the action
     * string.
     */
    class CustomDialogConfirmation(context: Context, private val isDelete:String) :
        Dialog(context, R.style.MyDialog) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            // The flag is set and then cleared before the content is set, so the dialog ends up
            // focusable and gets the key events that the listener in showConfirmationDialog
            // handles.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            if (window != null) {
                window!!.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
            }
            setContentView(R.layout.custom_dialog_card_confirmation)
            // Touches outside the dialog window are passed to the activity behind it and are not
            // consumed by the dialog.
            window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            // The system dim is turned off. The activity shows its own shadow through
            // showDialogShadow.
            window?.setDimAmount(0.0f)
            val btnYes = findViewById<Button>(R.id.btnYes)
            // Order matters: "pin-title-dialog" also contains "pin-title", so the longer tag is
            // tested first to get "Back" and not "Next".
            if(isDelete.contains("pin-title-dialog"))
            {
                btnYes.text = "Back"
            }
            else if(isDelete.contains("pin-title"))
            {
                btnYes.text = "Next"
            }
            else {
                btnYes.text = "Yes"
            }
            // Dialog's root layout
            val dialogLayout = findViewById<LinearLayout>(R.id.mainLayout)
            // Only this one drawable is taken from Common.defaultDialogBG. Any other value, null
            // included, falls back to the no-radius background. A match with a resource id means
            // the value is not null inside this branch.
            if(Common.defaultDialogBG==R.drawable.custom_dialog_lights_inappropriate_channel){
                dialogLayout.setBackgroundDrawable( ContextCompat.getDrawable(context,
                    Common.defaultDialogBG!!))
            }
            else{
                dialogLayout.setBackgroundDrawable( ContextCompat.getDrawable(context,
                    R.drawable.custom_dialog_background_no_radius))
            }
        }
    }
}
