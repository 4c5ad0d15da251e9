package com.belnotro.factory

import com.belnotro.factory.utils.MyPref

/**
 * Reads the companion on first access, so use only after Application.onCreate has run.
 */
val prefs: MyPref by lazy {
    MaharajaFactory.prefs
}
