package com.dalredor.megatvsapphiretvboxapp.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import com.dalredor.megatvsapphiretvboxapp.databinding.ActivityMultiScreenBinding
import com.dalredor.megatvsapphiretvboxapp.utils.Common

class MultiScreenIJKActivity : BaseActivity() {


    private var screenChoice:String = "screen1"
    private var rootBinding: ActivityMultiScreenBinding? = null

    private var blockAllDPADEvents = false

    /**
     * Moves imgView to fill dummyContainer, hides the other layouts, fades in the loading message,
     * then calls setLayout() after 2000 ms. Throws NullPointerException if imgView or
     * dummyContainer is null, because of the !! casts.
     */
    private fun selectLayout(imgView:ImageView?,choice:String,constraintSet: ConstraintSet) {

        // Set first so the flag is already up while the transition runs; nothing in this method
        // clears it again.
        blockAllDPADEvents  = true

        imgView?.isClickable = false

        screenChoice = choice

        /**
         * This clears all prior constraints
         * and reloads them
         */
        constraintSet.clear(imgView?.id!!);
        // All four edges are pinned to dummyContainer with zero margin, so the view takes that
        // container's exact bounds.
        constraintSet.connect(imgView.id, ConstraintSet.START, rootBinding?.dummyContainer?.id!!, ConstraintSet.START,0);
        constraintSet.connect(imgView.id, ConstraintSet.END, rootBinding?.dummyContainer?.id!!, ConstraintSet.END,0);
        constraintSet.connect(imgView.id, ConstraintSet.TOP, rootBinding?.dummyContainer?.id!!, ConstraintSet.TOP,0);
        constraintSet.connect(imgView.id, ConstraintSet.BOTTOM, rootBinding?.dummyContainer?.id!!, ConstraintSet.BOTTOM,0);

        Common.animationCompleteCallback(rootBinding?.containerContentLayouts)
        constraintSet.applyTo(rootBinding?.containerContentLayouts)
        imgView.alpha = 1.0F
        // Make all other layouts invisible
        when(choice){
            "screen1"->{
                // Each choice leaves one view untouched: "screen1" keeps deafult, "screen2" keeps
                // screen1, and so on up to "screen6", which keeps screen5. An unknown choice
                // changes no alpha but still updates screenChoice.
                rootBinding?.apply {
                    screen1.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen4.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen2"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen4.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen3"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen1.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen4.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen4"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen1.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen4.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen5"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen1.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen5.alpha = 0.0F
                }
            }
            "screen6"->{
                rootBinding?.apply {
                    deafult.alpha = 0.0F
                    screen1.alpha = 0.0F
                    screen2.alpha = 0.0F
                    screen3.alpha = 0.0F
                    screen4.alpha = 0.0F
                }
            }
            else ->{

            }

        }


        // Showing loading message
        val alphaAnimationText = ObjectAnimator.ofFloat(rootBinding?.tvInfoMessage, "alpha", 0f, 1f)
        val alphaAnimationProgress = ObjectAnimator.ofFloat(rootBinding?.progressBarLoading, "alpha", 0f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimationText, alphaAnimationProgress)
        animatorSet.duration = 1000

        animatorSet.start()

        // The fade takes 1000 ms, so the message stays fully visible for about 1000 ms before
        // setLayout() runs.
        Handler(Looper.getMainLooper()).postDelayed({
            // Call the setLayout() function after the delay
            setLayout()
        }, 2000)}
}
