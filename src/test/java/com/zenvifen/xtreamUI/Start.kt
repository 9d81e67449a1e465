package com.zenvifen.xtreamUI

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start: Robolectric is the host, this class does the host's and the typing user's part.
 * mvn -q test -Dtest=Start -Durl=<panel URL> -Duser=<username> -Dpass=<password>
 * Without -Durl it opens the login screen and prints it.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val login = launch()
        val url = System.getProperty("url")
        if (url == null) {
            printScreen(login)
            return
        }
        logIn(login, url, System.getProperty("user", ""), System.getProperty("pass", ""))
        val started = awaitAnswer(login, 60_000)
        when {
            started != null -> printScreen(open(started))
            ShadowDialog.getLatestDialog() != null -> println("Dialog: " + dialogMessage())
            else -> println("No answer within a minute")
        }
    }

    companion object {
        /** Opens the activity that the manifest names as launcher. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        }

        /** Types the three values into the login fields and taps the login button. */
        fun logIn(login: Activity, url: String, user: String, pass: String) {
            login.findViewById<TextView>(R.id.textViewSetUrl).text = url
            login.findViewById<TextView>(R.id.textViewUname).text = user
            login.findViewById<TextView>(R.id.textViewPass).text = pass
            login.findViewById<View>(R.id.getUsingRxButton).performClick()
        }

        @Suppress("UNCHECKED_CAST")
        fun open(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()

        /** Runs the main looper until a dialog shows or an activity is started; returns that intent. */
        fun awaitAnswer(activity: Activity, millis: Long): Intent? {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(activity).peekNextStartedActivity()?.let { return it }
                if (ShadowDialog.getLatestDialog() != null) return null
                Thread.sleep(20)
            }
            return null
        }

        fun dialogMessage(): CharSequence =
            (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(android.R.id.message).text

        fun printScreen(activity: Activity) {
            println("Screen: " + activity.javaClass.simpleName)
            printViews(activity.window.decorView)
        }

        private fun printViews(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.id != View.NO_ID) {
                println("  " + view.resources.getResourceEntryName(view.id) + ": " +
                        (view.text.ifEmpty { view.hint ?: "" }))
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i))
        }
    }
}
