/*
 * Drives SelectiveActivity under Robolectric against a MockWebServer, whose base URL is put in the
 * geo.api.url system property before the activity is built. Each test passes the privacy screen
 * with accept and the age question with confirm, and the queued server answer then decides the
 * next screen. Outcomes arrive asynchronously, so await idles the main looper and polls. After
 * recreate, the activity field is swapped so the helpers read the new instance.
 */
package com.fenraren.hotornot

import android.content.Context
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.elvazo.znakomstva.webselector.NoConnectionFragment
import com.fenraren.hotornot.activities.MainActivity
import com.fenraren.hotornot.activities.PREF_FILE_NAME
import com.fenraren.hotornot.activities.SelectiveActivity
import com.fenraren.hotornot.activities.WebActivity
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectiveActivityTest {
    private val server = MockWebServer()

    /**
     * Kotlin runs initializers in declaration order, so this block sits between server and
     * controller to set the URL before setup() creates the activity.
     */
    init {
        System.setProperty("geo.api.url", server.url("/").toString())
    }

    private val controller = Robolectric.buildActivity(SelectiveActivity::class.java).setup()
    private var activity = controller.get()

    @After
    fun stop() = server.shutdown()

    private fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun accept() {
        activity.findViewById<View>(R.id.accept).performClick()
        // Runs posted main-thread work so the fragment change is done before shown() is checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirm(adult: Boolean) {
        activity.findViewById<CheckBox>(R.id.is_18).isChecked = adult
        activity.findViewById<View>(R.id.confirm).performClick()
    }

    /** Idles the main looper until the lookup has an outcome, for ten seconds at most. */
    private fun <T> await(outcome: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // repeat is inline, so this return leaves await with the first non-null outcome.
            outcome()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("the lookup had no outcome")
    }

    /** Passes the privacy screen and the age question, with [country] queued as the server's answer. */
    private fun lookUp(country: String, rebuilt: Boolean = false) {
        server.enqueue(MockResponse().setBody("{\"country\":\"$country\"}"))
        accept()
        // Rebuilding between the two steps checks that the question survives recreation; confirm
        // then clicks the new instance's views.
        if (rebuilt) activity = controller.recreate().get()
        confirm(true)
    }

    /**
     * nextStartedActivity is null until a start happens, and it removes the intent it returns.
     */
    private fun opened(): String = await { shadowOf(activity).nextStartedActivity }.component!!.className

    private fun launch() =
        activity.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getString("launch", null)

    @Test
    fun privacyTextShowsAndAcceptAsksTheAge() {
        val text = activity.findViewById<TextView>(R.id.privacyPolitics).text.toString()
        // Requires the shown text to keep its tabs and hold no '<' or '&ensp;', so markup must be
        // rendered rather than shown raw.
        assertTrue(text, text.contains("Политика конфиденциальности") && text.contains("\t\t"))
        assertFalse(text, text.contains("<") || text.contains("&ensp;"))
        accept()
        assertTrue(shown() is QuestionFragment)
    }

    @Test
    fun underageConfirmShowsToastAndStays() {
        accept()
        confirm(false)
        assertEquals("Только для совершеннолетних", ShadowToast.getTextOfLatestToast())
        assertTrue(shown() is QuestionFragment)
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun listedCountryOpensWebScreen() {
        lookUp("RU")
        assertEquals(WebActivity::class.java.name, opened())
        assertEquals("web", launch())
        await { activity.isFinishing.takeIf { it } }
        // The base URL "/" plus @GET("json") gives this path.
        assertEquals("/json", server.takeRequest().path)
    }

    @Test
    fun otherCountryOpensLocalScreen() {
        lookUp("DE", rebuilt = true)
        assertEquals(MainActivity::class.java.name, opened())
        assertEquals("local", launch())
    }

    @Test
    fun failedLookupShowsNoConnectionAndRefreshRetries() {
        // Answers are served in order: the first lookup is cut off, the first refresh gets 429,
        // and the second refresh gets the KZ body queued by lookUp.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        server.enqueue(MockResponse().setResponseCode(429))
        lookUp("KZ")
        await { shown() as? NoConnectionFragment }
        assertNull(shadowOf(activity).nextStartedActivity)
        // The screen is built anew; the error status then shows the retry screen in it again.
        activity = controller.recreate().get()
        val restored = shown()
        activity.findViewById<View>(R.id.refresh_btn).performClick()
        // A different instance means the 429 answer was treated as a failure and a fresh retry
        // screen replaced the restored one.
        await { shown().takeIf { it !== restored } }
        activity.findViewById<View>(R.id.refresh_btn).performClick()
        assertEquals(WebActivity::class.java.name, opened())
        await { activity.isFinishing.takeIf { it } }
    }
}
