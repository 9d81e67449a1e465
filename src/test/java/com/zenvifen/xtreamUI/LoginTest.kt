/*
 * Drives the login screen end to end against a local MockWebServer that answers as the panel. Each
 * test uses Start's helpers to launch the launcher activity, type the URL, user and password, and
 * tap login. Start.awaitAnswer then runs the main looper until an activity is started or a dialog
 * shows. The tests check the request that reached the server, the extras handed to ShowInfos, the
 * error dialogs, and the spinner's visibility.
 */
package com.zenvifen.xtreamUI

import android.view.View
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit builds a new LoginTest for each test, so every test gets its own server and answer
     * queue, shut down in stopPanel.
     */
    private val panel = MockWebServer()

    @After
    fun stopPanel() = panel.shutdown()

    /**
     * The cast assumes the manifest's launcher is MainActivity; it throws otherwise.
     */
    private fun logIn(url: String, user: String, pass: String) =
        (Start.launch() as MainActivity).also { Start.logIn(it, url, user, pass) }

    private fun spinner(login: MainActivity) = login.findViewById<View>(R.id.progressBar).visibility

    @Test
    fun startsOnLoginScreen() {
        val login = Start.launch()
        assertTrue(login is MainActivity)
        assertEquals(login.getString(R.string.hint_portal), login.findViewById<TextView>(R.id.textViewSetUrl).hint)
    }

    @Test
    fun goodAccountOpensShowInfos() {
        panel.enqueue(MockResponse().setBody("""{"user_info":{"auth":1,"username":"ann","exp_date":"1924948800",
            "max_connections":"2","is_trial":"0","active_cons":"1"},"server_info":{"url":"panel.test"}}"""))
        val login = logIn(panel.url("/panel").toString(), "ann", "secret")
        // The spinner is checked before the main looper is idled, so the answer has not been
        // handled yet.
        assertEquals(View.VISIBLE, spinner(login))
        val started = Start.awaitAnswer(login, 10_000)!!

        // The "/panel" prefix of the URL is kept, so player_api.php resolves beneath it, with type
        // and output fixed to m3u_plus and ts.
        assertEquals("/panel/player_api.php?username=ann&password=secret&type=m3u_plus&output=ts", panel.takeRequest().path)
        assertEquals(ShowInfos::class.java.name, started.component!!.className)
        val extras = started.extras!!
        // The extra keys differ from the JSON names: active_cons arrives as active_conn and
        // server_info.url as server.
        assertEquals(listOf("ann", "1924948800", "2", "0", "1", "panel.test"),
            listOf("user", "exp_date", "max_connections", "is_trial", "active_conn", "server").map { extras.getString(it) })
        assertTrue(spinner(login) != View.VISIBLE)
    }

    @Test
    fun emptyFieldOrUrlWithoutHttpSchemeIsRefusedWithoutRequest() {
        val hostPort = "${panel.hostName}:${panel.port}"
        // Cases: a valid URL with an empty user, host:port with no scheme, and an ftp scheme.
        for ((url, user) in listOf(panel.url("/").toString() to "", hostPort to "ann", "ftp://$hostPort/" to "ann")) {
            val login = logIn(url, user, "secret")
            assertEquals(login.getString(R.string.login_error), Start.dialogMessage())
            ShadowDialog.reset()
        }
        assertEquals(0, panel.requestCount)
    }

    @Test
    fun wrongPasswordAndFailingAnswerShowTheirDialogs() {
        panel.enqueue(MockResponse().setBody("""{"user_info":{"auth":0}}"""))
        panel.enqueue(MockResponse().setResponseCode(500))
        // The first pass takes the auth 0 answer and expects login_error; null marks the 500 pass,
        // where only "500" in the message is checked.
        for (expected in listOf(R.string.login_error, null)) {
            val login = logIn(panel.url("/").toString(), "ann", "wrong")
            assertNull(Start.awaitAnswer(login, 10_000))
            val message = Start.dialogMessage().toString()
            if (expected != null) assertEquals(login.getString(expected), message) else assertTrue(message, message.contains("500"))
            assertEquals(View.GONE, spinner(login))
            ShadowDialog.reset()
        }
    }

    @Test
    fun stopCancelsTheRequestAndHidesTheSpinner() {
        // The headers are held back one second, so the request is still in flight when the
        // activity stops.
        panel.enqueue(MockResponse().setBody("""{"user_info":{"auth":1}}""").setHeadersDelay(1, TimeUnit.SECONDS))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val login = controller.get()
        Start.logIn(login, panel.url("/").toString(), "ann", "secret")
        controller.pause().stop()

        assertEquals(View.GONE, spinner(login))
        // The wait is two seconds, longer than the one-second delay, so a late answer would have
        // surfaced.
        assertNull(Start.awaitAnswer(login, 2_000))
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
