/*
 * Shows the account details that MainActivity passes as intent extras. onCreate reads them from
 * the bundle. When exp_date is present, it is turned from epoch seconds into a local date, shown,
 * and counted down in days from today, and the calendar button calls addToCalendar. Without
 * exp_date, the date reads as unlimited and the button is hidden. addToCalendar opens the
 * calendar's insert screen with a one-hour event on the expiry day, and onActivityResult marks the
 * button as added when that screen returns RESULT_OK. Logout only finishes this activity.
 */
package com.zenvifen.xtreamUI

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar

class ShowInfos : AppCompatActivity() {
    /**
     * Request code passed to startActivityForResult when the calendar insert screen is opened.
     */
    val REQUEST_CODE_ADD_CALENDAR = 111

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_show_info)
        val mLogoutButt = findViewById<Button>(R.id.buttonLogout)

        mLogoutButt.setOnClickListener {
            finish()
        }

        val showInfosIntent: Intent? = getIntent()

        val bundle: Bundle? = showInfosIntent!!.getExtras()
        // With no extras at all, none of the detail views are filled and the else branch runs
        // instead.
        if (bundle != null) {
            val user = bundle.getString("user")
            val exp_date = bundle.getString("exp_date")
            val max_connections = bundle.getString("max_connections")
            val is_trial = bundle.getString("is_trial")
            val server = bundle.getString("server")


            if (exp_date != null) {
                // The string must hold a whole number of seconds since the epoch, or toLong
                // throws. The instant is placed in the device's time zone, so the shown day
                // follows that zone.
                val datetime: LocalDate = Instant.ofEpochSecond(exp_date.toLong())
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()

                val myear = datetime.year
                val mmonth = datetime.monthValue
                val mday = datetime.dayOfMonth

                val mCalButt = findViewById<Button>(R.id.buttonAddToCal)
                mCalButt.setOnClickListener { view ->
                    // Calendar months are 0-based, LocalDate months are 1-based
                    addToCalendar(myear, mmonth - 1, mday)
                }


                val now: LocalDate = LocalDate.now()

                val todayString = now.toString()

                // Both dates go through toString and back through getLocalDateFromString;
                // LocalDate.toString gives yyyy-MM-dd for four-digit years, so the round trip
                // returns equal dates.
                val today = getLocalDateFromString(todayString, "yyyy-MM-dd")

                val expirationDateString = datetime.toString()
                val expirationDate = getLocalDateFromString(expirationDateString, "yyyy-MM-dd")

                // The result counts whole days from today to expiry and is negative once expiry
                // has passed; if today is the 10th and expiry is the 15th, it gives 5.
                val leftDays = getDaysDif(today, expirationDate)

                val textViewMessage = findViewById<TextView>(R.id.textViewMessage)
                textViewMessage.text = "${leftDays.toString()} ${getString(R.string.days_left)}"

                // The message turns red only when exactly 5 days remain; 4 or 6 leave the color
                // from the layout.
                if (leftDays.toString() == "5") {
                    findViewById<TextView>(R.id.textViewMessage).setTextColor(Color.RED)
                }

                val mDate = findViewById<TextView>(R.id.textViewExpDate)
                mDate.text = datetime.toString()
            } else {
                // A missing exp_date is treated as an account without expiry, so there is no
                // countdown and no calendar button.
                val mAddCalButt = findViewById<Button>(R.id.buttonAddToCal)
                mAddCalButt.visibility = View.GONE

                val mDate = findViewById<TextView>(R.id.textViewExpDate)
                mDate.text = getString(R.string.unlimited)
            }


            // equals on a nullable String returns false for null, so a missing is_trial leaves the
            // trial label with its layout visibility.
            if(is_trial.equals(other = "1", ignoreCase = false)) {
                val trial = findViewById<TextView>(R.id.textViewIsTrial)
                trial.visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewIsTrial).setText(R.string.is_trial)
            }

            val mUser = findViewById<TextView>(R.id.textViewUserName)
            mUser.text = user

            val mMaxC = findViewById<TextView>(R.id.textViewMaxC)
            mMaxC.text = max_connections

            val mServer = findViewById<TextView>(R.id.textViewServer)
            mServer.text = server


        } else {
            val username = findViewById<EditText>(R.id.textViewUname)
            username.setText("Empty")
        }
    }

    private fun getLocalDateFromString(d: String, format: String): LocalDate {
        val formatter = DateTimeFormatter.ofPattern(format)

        // Input that does not match the given pattern throws DateTimeParseException.
        return LocalDate.parse(d, formatter)
    }

    private fun getDaysDif(fromDate: LocalDate, toDate: LocalDate): Long {
        return ChronoUnit.DAYS.between(fromDate, toDate)
    }

    fun addToCalendar(year: Int, month: Int, day: Int) {
        val time: Calendar = Calendar.getInstance()

        // month is 0-based here, which the caller allows for. set leaves the current seconds and
        // milliseconds in place, and the event spans 07:30 to 08:30 local time.
        time.set(year, month, day, 7, 30)

        val beginTime = time.timeInMillis
        val endTime = Calendar.getInstance()
        endTime.set(year, month, day, 8, 30)
        val endTimeMillis = endTime.timeInMillis

        // ACTION_INSERT on the events URI opens the calendar's edit screen prefilled with these
        // extras. The user still confirms there, and the outcome returns through onActivityResult.
        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMillis)
            .putExtra(CalendarContract.Events.TITLE, "Serviciul de televiziune expira !")
            .putExtra(CalendarContract.Events.DESCRIPTION, "Your IPTV Service is expiring today")
            .putExtra(CalendarContract.Events.EVENT_LOCATION, "IPTV")
            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

        startActivityForResult(intent, REQUEST_CODE_ADD_CALENDAR);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On RESULT_OK the button stops being clickable and changes its look; any other result,
        // such as a cancel, leaves it ready for another try.
        if (resultCode == RESULT_OK)
        {
            val mAddCalButt = findViewById<Button>(R.id.buttonAddToCal)
            mAddCalButt.isClickable = false

            findViewById<Button>(R.id.buttonAddToCal).setBackgroundColor(Color.BLUE)
            findViewById<Button>(R.id.buttonAddToCal).text = "Added to Calendar"
        }
    }

}
