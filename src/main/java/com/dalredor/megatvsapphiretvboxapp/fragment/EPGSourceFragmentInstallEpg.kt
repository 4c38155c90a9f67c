package com.dalredor.megatvsapphiretvboxapp.fragment

// Reloads the EPG source list once an installation has finished.
internal suspend fun EPGSourceFragment.finishInstallEpg() {
    setEPGSourcesAdapter(false)
}
