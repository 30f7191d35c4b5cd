/*
 * Stand-in (stubs/) for firebase-analytics-ktx's accessor (not served): hands on to the real
 * FirebaseAnalytics of the running application.
 */
package com.google.firebase.analytics.ktx

import android.app.ActivityThread
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(ActivityThread.currentApplication())
