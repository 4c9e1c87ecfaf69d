/*
 * Runs the entry flow: a privacy policy screen whose accept button swaps in the age question,
 * whose confirmation starts an IP geolocation lookup. The response's country code is saved under
 * the "launch" preference as "web" or "local", read back, and picks whether WebActivity or
 * MainActivity starts, after which this activity finishes. A failed lookup swaps in the
 * no-connection fragment, whose refresh calls onRefresh and repeats the lookup. All screens
 * replace one another in the same container through fm, fading in both directions.
 */
package com.fenraren.hotornot.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.widget.TextView
import android.widget.Button

import com.elvazo.znakomstva.webselector.NoConnectionFragment
import com.fenraren.hotornot.QuestionFragment
import com.fenraren.hotornot.R
import com.fenraren.hotornot.webgeo.ApiListener
import com.fenraren.hotornot.webgeo.ApiService
import com.fenraren.hotornot.webgeo.IPGeo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Name of the private preferences file holding the "launch" choice, opened under this name both in
 * onCreate and in the response handler.
 */
const val PREF_FILE_NAME = "PrefFile"

class SelectiveActivity : AppCompatActivity(), ApiListener, NoConnectionFragment.RefreshListener,
        QuestionFragment.NextListener {

    private lateinit var fm: FragmentManager
    private var isResponseSuccessful: Boolean = false
    private lateinit var sPref: SharedPreferences
    /**
     * Lets only the first openActivity call start an activity, so a second response, such as one
     * arriving after a retry, does not open a second screen.
     */
    private var activityNotOpened: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        isResponseSuccessful = false
        setContentView(R.layout.activity_selector)
        val privacyPolicy = findViewById<TextView>(R.id.privacyPolitics)
        // On API 24 and above, compact mode is used and each &ensp; entity becomes two tabs. Older
        // versions parse the string unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            privacyPolicy.text =
                    Html.fromHtml(
                        getString(R.string.html).replace("&ensp;".toRegex(), "\t\t"),
                        Html.FROM_HTML_MODE_COMPACT
                    )
        } else {
            privacyPolicy.text = Html.fromHtml(getString(R.string.html))
        }

        // fm and sPref are lateinit and set here, before the accept button is wired, so every path
        // that later reads them runs after this point.
        fm = supportFragmentManager
        sPref = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)

        findViewById<Button>(R.id.accept).setOnClickListener {
            showMainPage()
        }
    }

    private fun showMainPage() {
        var ft: FragmentTransaction = fm.beginTransaction()
        ft.setCustomAnimations(
            android.R.anim.fade_in, android.R.anim.fade_out,
            android.R.anim.fade_in, android.R.anim.fade_out
        )
        // replace removes whatever the container holds, including the retry screen, and the
        // listener built here sends the confirmation to getCountryFromApi.
        ft.replace(
            R.id.container,
            QuestionFragment.getInstance(object : QuestionFragment.NextListener {
                override fun onNext() {
                    getCountryFromApi()
                }
            })
        )
        // Lets the swap go through even after the activity state is saved, at the cost of the
        // change being lost if the activity is recreated.
        ft.commitAllowingStateLoss()
    }

    private fun openActivity(mode: String) {
        if (activityNotOpened) {
            // Any mode other than "web", including the empty default, opens MainActivity.
            if (mode == "web") {
                startActivity(Intent(this, WebActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
        }
        // The activity finishes on every call, even when nothing was started because the flag was
        // already cleared.
        this.activityNotOpened = false
        this.finish()
    }

    private fun getCountryFromApi() {
        // A new client is built for every lookup, including each retry. Retrofit requires the base
        // URL to end with a slash; the system property geo.api.url points it elsewhere.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("geo.api.url", "https://ipinfo.io/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        retrofit.create<ApiService>(ApiService::class.java)
            .getIPLocation()
            .enqueue(object : Callback<IPGeo> {
                override fun onResponse(call: Call<IPGeo>, response: Response<IPGeo>) {
                    // Retrofit gives no body for an error status, so such a response is sent to
                    // onFailure with an HttpException built from it.
                    val geo = response.body() ?: return onFailure(call, HttpException(response))
                    val country = geo.country
                    try {
                        val editor = getSharedPreferences(
                            PREF_FILE_NAME,
                            Context.MODE_PRIVATE
                        ).edit()
                        // Codes are compared exactly: "RU" gives "web", while "ru", a null country
                        // or any unlisted code gives "local".
                        if (country == "RU" || country == "KZ"
                                || country == "BE"
                                || country == "KG"
                                || country == "MD"
                                || country == "UZ"
                                || country == "TJ"
                                || country == "TM"
                                || country == "UA"
                        ) {
                            editor.putString("launch", "web")
                        } else {
                            editor.putString("launch", "local")
                        }
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the read through sPref just below already sees the
                        // new value.
                        editor.apply()
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                    val launchWay: String =sPref.getString("launch", "")!!
                    openActivity(launchWay)
                }

                // Any network failure or error status shows the retry screen. Its refresh button
                // calls onRefresh, which repeats the lookup.
                override fun onFailure(call: Call<IPGeo>, t: Throwable) {
                    var ft: FragmentTransaction = fm.beginTransaction()
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                    // This activity is passed as the RefreshListener, so a click on the retry
                    // screen comes back to onRefresh.
                    ft.replace(R.id.container, NoConnectionFragment.getInstance(this@SelectiveActivity))
                    ft.commitAllowingStateLoss()
                }
            })
    }

    override fun onSuccess() {
        this.isResponseSuccessful =true
    }

    override fun onError() {
        this.isResponseSuccessful = false
    }

    override fun onRefresh() {
        getCountryFromApi()
    }

    /**
     * Runs the same lookup as the listener built in showMainPage; this is the path a question
     * fragment recreated without that listener reaches through its host.
     */
    override fun onNext() {
        getCountryFromApi()
    }
}
