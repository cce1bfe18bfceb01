// Stand-in for Firebase's Kotlin entry point; the Remote Config stand-in hangs its extension on it.
package com.google.firebase.ktx

object Firebase
