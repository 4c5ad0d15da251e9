/*
 * Builds one shared MyPref when the app process starts and exposes it through a lazily read
 * top-level prefs.
 */
package com.belnotro.factory

import android.app.Application

import com.belnotro.factory.utils.MyPref

class MaharajaFactory : Application() {
    override fun onCreate() {
        prefs = MyPref(applicationContext)
        super.onCreate()
    }

    companion object{
        lateinit var prefs:MyPref
    }
}

val prefs: MyPref by lazy {
    MaharajaFactory.prefs
}
