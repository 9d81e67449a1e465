/*
 * Opens ShowInfos directly, with string extras shaped as MainActivity sends them, and checks what
 * the screen shows. The tests cover the account fields, the days-left message and its colour, an
 * unlimited account with no expiry, the trial label, and a screen with no extras. They also check
 * the calendar-insert intent the add button starts, the button's state once a RESULT_OK comes
 * back, and logout.
 */
package com.zenvifen.xtreamUI

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ShowInfosTest {
    /**
     * The same zone builds exp_date and the expected times, so the results match the device's
     * zone.
     */
    private val zone = ZoneId.systemDefault()

    /** Opens ShowInfos with string extras, as MainActivity puts them; exp_date is noon, days from today. */
    private fun show(daysLeft: Long?, isTrial: String = "0"): ShowInfos {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShowInfos::class.java)
            .putExtra("user", "ann").putExtra("max_connections", "2").putExtra("is_trial", isTrial)
            .putExtra("active_conn", "1").putExtra("server", "panel.test")
            .putExtra("exp_date", daysLeft?.let { day(it).atTime(12, 0).atZone(zone).toEpochSecond().toString() })
        return Robolectric.buildActivity(ShowInfos::class.java, intent).setup().get()
    }

    private fun day(daysLeft: Long) = LocalDate.now().plusDays(daysLeft)

    private fun ShowInfos.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheAccount() {
        val screen = show(10)
        // With 10 days the date shows in LocalDate's ISO form, and the message is "10 " followed
        // by days_left.
        assertEquals(listOf("ann", "2", "panel.test", day(10).toString(), "10 " + screen.getString(R.string.days_left)),
            listOf(R.id.textViewUserName, R.id.textViewMaxC, R.id.textViewServer, R.id.textViewExpDate, R.id.textViewMessage)
                .map { screen.text(it) })
        assertTrue(screen.findViewById<TextView>(R.id.textViewMessage).currentTextColor != Color.RED)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.textViewIsTrial).visibility)
    }

    @Test
    fun expiryBranches() {
        // Five days left turns the message red while ten does not; no threshold between them is
        // pinned.
        assertEquals(Color.RED, show(5).findViewById<TextView>(R.id.textViewMessage).currentTextColor)

        val unlimited = show(null)
        assertEquals(unlimited.getString(R.string.unlimited), unlimited.text(R.id.textViewExpDate))
        assertEquals(View.GONE, unlimited.findViewById<View>(R.id.buttonAddToCal).visibility)
    }

    @Test
    fun trialAndNoExtras() {
        val trial = show(10, isTrial = "1")
        assertEquals(View.VISIBLE, trial.findViewById<View>(R.id.textViewIsTrial).visibility)
        assertEquals(trial.getString(R.string.is_trial), trial.text(R.id.textViewIsTrial))

        // With no intent at all, textViewUname reads "Empty".
        val empty = Robolectric.buildActivity(ShowInfos::class.java).setup().get()
        assertEquals("Empty", empty.text(R.id.textViewUname))
    }

    @Test
    fun addsTheExpiryDayToTheCalendar() {
        val screen = show(10)
        val button = screen.findViewById<TextView>(R.id.buttonAddToCal)
        button.performClick()

        val started = shadowOf(screen).nextStartedActivityForResult
        // 111 is the request code the calendar result must come back under.
        assertEquals(111, started.requestCode)
        val intent = started.intent
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.data)
        // Times are compared in whole minutes since the epoch, dropping seconds and milliseconds.
        // The expected event runs from 7:30 to 8:30 local time on the expiry day.
        val minute = { hour: Int, min: Int -> day(10).atTime(hour, min).atZone(zone).toEpochSecond() / 60 }
        assertEquals(minute(7, 30), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) / 60_000)
        assertEquals(minute(8, 30), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) / 60_000)
        for (key in listOf(CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION)) {
            assertFalse(key, intent.getStringExtra(key).isNullOrEmpty())
        }

        // Returning RESULT_OK for the started request makes ShowInfos mark the button as added,
        // unclickable and blue.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals("Added to Calendar", button.text.toString())
        assertFalse(button.isClickable)
        assertEquals(Color.BLUE, (button.background as ColorDrawable).color)
    }

    @Test
    fun logoutFinishes() {
        val screen = show(10)
        screen.findViewById<View>(R.id.buttonLogout).performClick()
        assertTrue(screen.isFinishing)
    }
}
