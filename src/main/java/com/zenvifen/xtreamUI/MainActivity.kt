/*
 * Logs a user in against a server whose address they type. onCreate lays out a fullscreen login
 * form and wires one button. Its click handler reads the three fields and rejects empty input or a
 * URL that isFullPath refuses; otherwise it passes the values to getUsingRx. getUsingRx shows a
 * progress bar and runs the player API request off the main thread, then on the main thread either
 * opens ShowInfos with the account details as extras or shows an error dialog. The subscription is
 * kept in disposable so onStop can cancel it.
 */
package com.zenvifen.xtreamUI

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText

import com.zenvifen.xtreamUI.network.NetworkManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URL

class MainActivity : AppCompatActivity() {
    /**
     * Holds the subscription of the latest request; it is assigned in getUsingRx and disposed in
     * onStop.
     */
    private var disposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before super.onCreate and setContentView, because window
        // features cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_login)
        val xserver = findViewById<EditText>(R.id.textViewSetUrl)
        xserver.hint = getString(R.string.hint_portal)

        // These are reassigned from the current field text on every click, so each attempt uses
        // what is typed at that moment rather than what was there when onCreate ran.
        var username: String = ""
        var password: String = ""
        var urlUsed: String = ""

        val rxButton = findViewById<Button>(R.id.getUsingRxButton)

        rxButton.setOnClickListener {
            val user: EditText = findViewById<EditText>(R.id.textViewUname)
            username = user.text.toString()

            val pass: AppCompatEditText = findViewById<AppCompatEditText>(R.id.textViewPass)
            password = pass.text.toString()

            val url: EditText = findViewById<EditText>(R.id.textViewSetUrl)
            urlUsed = url.text.toString()


            // Any single empty field, for example a blank password with URL and user filled in,
            // stops here with the login error dialog, and no request is sent.
            if (urlUsed.isEmpty() || username.isEmpty() || password.isEmpty()) {
                AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(R.string.login_error)
                    .setPositiveButton("Ok", DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()

                    }).show()
            } else {
                val valid = isFullPath(urlUsed)   // check if entered URL is valid, if not show an error

                if (valid) {
                    // Reached only when all three fields are non-empty and the URL parses with an
                    // http or https scheme.
                    getUsingRx(username, password, urlUsed)

                } else {
                    AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage(R.string.login_error)
                        .setPositiveButton("Ok", DialogInterface.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()

                        }).show()

                }
            }

        }
    }


    /**
     * A new NetworkManager is built from the typed URL on each call. subscribeOn puts the request
     * on an IO thread, and observeOn delivers both callbacks on the main thread, where views and
     * dialogs may be touched.
     */
    private fun getUsingRx(user: String, upass: String, url: String) {

        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar.visibility = View.VISIBLE
        disposable = NetworkManager(url).shared.playerApiGetSingle(user, upass, "m3u_plus", "ts")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // onSuccess
                    if (it.userInfo.auth == 1) {
                        // Only an auth value of exactly 1 counts as a successful login; any other
                        // value, such as 0, falls through to the error dialog below.
                        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
                        mProgressBar.visibility = View.INVISIBLE

                        // The extra keys set here must match the keys ShowInfos reads from its
                        // bundle.
                        val showInfosIntent = Intent(this, ShowInfos::class.java)

                        showInfosIntent.putExtra("user", it.userInfo.username)
                        showInfosIntent.putExtra("exp_date", it.userInfo.expDate)
                        showInfosIntent.putExtra("max_connections", it.userInfo.maxConnections)
                        showInfosIntent.putExtra("is_trial", it.userInfo.isTrial)
                        showInfosIntent.putExtra("active_conn", it.userInfo.activeCons)
                        showInfosIntent.putExtra("server", it.serverInfo.url)

                        startActivity(showInfosIntent)
                    } else {
                        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
                        mProgressBar.visibility = View.GONE

                        AlertDialog.Builder(this)
                            .setTitle("Error")
                            .setMessage(getString(R.string.login_error))
                            .setPositiveButton(
                                "Ok",
                                DialogInterface.OnClickListener { dialogInterface, _ ->
                                    dialogInterface.dismiss()

                                }).show()

                    }
                },
                {
                    // onError
                    val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
                    // Any failure the Single reports, whether from the network or from reading the
                    // response, ends here, and the throwable's own message becomes the dialog
                    // text.
                    mProgressBar.visibility = View.GONE
                    AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage(it.message)
                        .setPositiveButton("Ok", DialogInterface.OnClickListener { dialogInterface, _ ->
                            dialogInterface.dismiss()

                        }).show()

                }
            )
    }

    /**
     * The URL constructor throws when the scheme is missing or unknown, and toURI throws on
     * characters that are illegal in a URI. A string without a scheme such as http: therefore
     * returns false, and so does any scheme but http or https, which Retrofit does not take.
     */
    fun isFullPath(potentialUrl: String): Boolean {
        var valid: Boolean
        try {
            val url = URL(potentialUrl)
            url.toURI()
            valid = url.protocol == "http" || url.protocol == "https"
        } catch (e: Exception) {
            // Every exception, from a malformed URL or from URI syntax, is logged and turned into
            // false, so nothing propagates to the click handler.
            e.printStackTrace()
            valid = false
        }
        return valid
    }


    /**
     * Disposing cancels a pending request, so neither callback runs once the activity has stopped.
     * The progress bar is hidden so it is not left showing when the user returns.
     */
    override fun onStop() {
        disposable?.dispose()
        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar.visibility = View.GONE
        super.onStop()
    }
}
