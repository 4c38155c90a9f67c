package com.dalredor.megatvsapphiretvboxapp.fragment

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalredor.megatvsapphiretvboxapp.R
import com.dalredor.megatvsapphiretvboxapp.databinding.FragmentLiveBinding
import com.dalredor.megatvsapphiretvboxapp.interfaces.ITrafficSpeedListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveFragment : Fragment(), ITrafficSpeedListener {

    /**
     * When this is null, the fallback program text is set to null.
     */
    var contextt: Context? = null
    /**
     * When this is null, every view update in the coroutine is skipped.
     */
    var binding: FragmentLiveBinding? = null

    private var fetchEPGFromDBJOB: Job? = null

    fun fetchEPGFromDB(epgChannelId: String?) {
        try {
            // Cancelling a still-running lookup stops a slower earlier channel from overwriting
            // the views after a newer one is requested. Any failure here is ignored, so the new
            // lookup still starts.
            if (fetchEPGFromDBJOB?.isActive == true) {
                fetchEPGFromDBJOB?.cancel()
                fetchEPGFromDBJOB?.cancelChildren()
            }
        } catch (e: Exception) {

        }
        // This is launched in lifecycleScope, so it is cancelled when the fragment is destroyed.
        // Every view update stays on the main thread.
        fetchEPGFromDBJOB = lifecycleScope.launch(Dispatchers.Main) {
            // A null map after the read is handled the same way as a missing "2" key.
            var epgMAP: HashMap<String, ArrayList<Any?>>? = null
            loadingEPGData()
            hideShortEPGTimeAndProgram()

            // Database read runs off the main thread
            withContext(Dispatchers.IO) {
                epgMAP = loadEPGMap(epgChannelId)
            }

            try {
                // With no install flag yet, the downloading message is shown instead of the
                // spinner.
                if (epgMAP?.get("2") == null) {
                    binding?.tvEpgDownloading?.visibility = View.VISIBLE
                    binding?.progressEpgLoading?.visibility = View.GONE
                    binding?.tvGuideMessageFirsttime?.visibility = View.GONE
                    binding?.tvEpgNotAvailable?.visibility = View.GONE
                } else if (epgMAP?.get("2") == null || epgMAP?.get("2")?.get(0) == null || epgMAP?.get("2")?.get(
                        0
                    ) != "installed"
                ) {
                    binding?.tvEpgDownloading?.visibility = View.VISIBLE
                    binding?.progressEpgLoading?.visibility = View.GONE
                    binding?.tvGuideMessageFirsttime?.visibility = View.GONE
                    binding?.tvEpgNotAvailable?.visibility = View.GONE
                } else if (epgMAP?.get("0") == null) {
                    binding?.progressEpgLoading?.visibility = View.GONE
                } else {
                    val todayPrograms = epgMAP?.get("0")
                    if (todayPrograms == null || todayPrograms.size <= 0) {
                        binding?.progressEpgLoading?.visibility = View.GONE
                    } else {
                        binding?.progressEpgLoading?.visibility = View.GONE
                        try {

                            // The first "3" entry must be a whole-number string, so "45" sets
                            // progress to 45. A null entry sets 0, while a non-numeric or
                            // non-String value throws and leaves the bar unchanged.
                            if (epgMAP?.get("3") != null) {
                                val progressPercent = epgMAP?.get("3")
                                if (progressPercent != null && progressPercent[0] != null) {
                                    binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress =
                                        ((progressPercent[0] as String?) ?: "").toInt()
                                } else {
                                    binding?.layoutSmartersPlayerLiveIjk?.progressBar?.progress = 0
                                }
                            }
                        } catch (e: Exception) {

                        }
                        // bind data
                        try {
                            // Today's list uses index 0 for the current title, 1 for its time, 3
                            // for the next title and 4 for the next time; index 2 is not read. A
                            // missing index or a value that is not a CharSequence takes the
                            // fallback in the catch.
                            if (todayPrograms[0] != null) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                    todayPrograms[0] as CharSequence
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                    contextt?.resources?.getString(R.string.now_program_found)
                            }
                        } catch (e: Exception) {
                            binding?.layoutSmartersPlayerLiveIjk?.tvCurrentProgram?.text =
                                contextt?.resources?.getString(R.string.now_program_found)
                        }
                        try {
                            if (todayPrograms[1] != null) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text =
                                    todayPrograms[1] as CharSequence
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text =
                                    ""
                            }
                        } catch (e: Exception) {
                            binding?.layoutSmartersPlayerLiveIjk?.tvCurrentTime?.text =
                                ""
                        }
                        try {
                            if (todayPrograms[3] != null) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                    todayPrograms[3] as CharSequence
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                    contextt?.resources?.getString(R.string.now_program_found)
                            }
                        } catch (e: Exception) {
                            binding?.layoutSmartersPlayerLiveIjk?.tvNextProgram?.text =
                                contextt?.resources?.getString(R.string.now_program_found)
                        }
                        try {
                            if (todayPrograms[4] != null) {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                    todayPrograms[4] as CharSequence
                            } else {
                                binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                    ""
                            }
                        } catch (e: Exception) {
                            binding?.layoutSmartersPlayerLiveIjk?.tvNextProgramTime?.text =
                                ""
                        }
                    }
                }
                // This block runs whatever the branches above decided, even right after the
                // downloading message was shown. An absent or empty list hides the guide and
                // returns before the status views below are reset.
                val previousAndNextPrograms = epgMAP?.get("1")
                if (previousAndNextPrograms?.size == null || previousAndNextPrograms.size <= 0) {
                    hideEPGData()
                    return@launch
                }
                // Program entries are laid out in steps of three: time, then description
                try {
                    if (previousAndNextPrograms[0] != null) {
                        binding?.tvTime1?.text =
                            previousAndNextPrograms[0] as CharSequence
                    } else {
                        binding?.tvTime1?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvTime1?.text =
                        ""
                }
                try {
                    if (previousAndNextPrograms[1] != null) {
                        binding?.tvDesc1?.text =
                            previousAndNextPrograms[1] as CharSequence
                    } else {
                        binding?.tvDesc1?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvDesc1?.text =
                        ""
                }
                binding?.tvDesc1?.visibility = View.VISIBLE
                binding?.tvTime1?.visibility = View.VISIBLE
                // Selected state is what lets a TextView marquee scroll long text.
                binding?.tvDesc1?.isSelected = true
                // Each row reads the first two slots of its triple: rows use slots 0–1, 3–4, 6–7
                // and 9–10. With a list of size 5, rows 3 and 4 hit IndexOutOfBoundsException, get
                // empty text and are still made visible.
                try {
                    if (previousAndNextPrograms[3] != null) {
                        binding?.tvTime2?.text =
                            previousAndNextPrograms[3] as CharSequence
                    } else {
                        binding?.tvTime2?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvTime2?.text =
                        ""
                }
                try {
                    if (previousAndNextPrograms[4] != null) {
                        binding?.tvDesc2?.text =
                            previousAndNextPrograms[4] as CharSequence
                    } else {
                        binding?.tvDesc2?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvDesc2?.text =
                        ""
                }
                binding?.tvDesc2?.visibility = View.VISIBLE
                binding?.tvTime2?.visibility = View.VISIBLE
                binding?.tvDesc2?.isSelected = true
                try {
                    if (previousAndNextPrograms[6] != null) {
                        binding?.tvTime3?.text =
                            previousAndNextPrograms[6] as CharSequence
                    } else {
                        binding?.tvTime3?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvTime3?.text =
                        ""
                }
                try {
                    if (previousAndNextPrograms[7] != null) {
                        binding?.tvDesc3?.text =
                            previousAndNextPrograms[7] as CharSequence
                    } else {
                        binding?.tvDesc3?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvDesc3?.text =
                        ""
                }
                binding?.tvDesc3?.visibility = View.VISIBLE
                binding?.tvTime3?.visibility = View.VISIBLE
                binding?.tvDesc3?.isSelected = true
                try {
                    if (previousAndNextPrograms[9] != null) {
                        binding?.tvTime4?.text =
                            previousAndNextPrograms[9] as CharSequence
                    } else {
                        binding?.tvTime4?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvTime4?.text =
                        ""
                }
                try {
                    if (previousAndNextPrograms[10] != null) {
                        binding?.tvDesc4?.text =
                            previousAndNextPrograms[10] as CharSequence
                    } else {
                        binding?.tvDesc4?.text =
                            ""
                    }
                } catch (e: Exception) {
                    binding?.tvDesc4?.text =
                        ""
                }
                binding?.tvDesc4?.visibility = View.VISIBLE
                binding?.tvTime4?.visibility = View.VISIBLE
                binding?.tvDesc4?.isSelected = true
                // Once the rows are filled, every status message and the spinner are hidden.
                binding?.vHorizontalLine?.visibility = View.VISIBLE
                binding?.tvEpgNotAvailable?.visibility = View.GONE
                binding?.tvGuideMessageFirsttime?.visibility = View.GONE
                binding?.tvEpgDownloading?.visibility = View.GONE
                binding?.progressEpgLoading?.visibility = View.GONE
            } catch (e: Exception) {

            }

        }
    }
}
