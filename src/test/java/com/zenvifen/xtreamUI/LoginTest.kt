package com.zenvifen.xtreamUI

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun startsOnLoginScreen() {
        val login = Start.launch()
        assertTrue(login is MainActivity)
        assertEquals(login.getString(R.string.hint_portal), login.findViewById<TextView>(R.id.textViewSetUrl).hint)
    }
}
