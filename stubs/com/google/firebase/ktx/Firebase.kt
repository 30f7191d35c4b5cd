/*
 * Stand-in (stubs/) for Firebase's Kotlin extensions (firebase-common-ktx is not served in a version
 * this code compiles against): the receiver of the ktx accessors.
 */
package com.google.firebase.ktx

object Firebase
