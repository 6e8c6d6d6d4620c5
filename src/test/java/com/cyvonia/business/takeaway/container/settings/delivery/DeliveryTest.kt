/*
 * Exercises the delivery settings activity. The first test saves a delivery price, then a partner
 * list, then follows the agreement link into the web view. At its end it writes the seed's
 * delivery settings back through TakeawayApi.updateBusiness. The second test checks that the
 * partners editor survives activity recreation. Navigation relies on which view StandIn.shownView
 * returns. Before opening the next editor, each step waits for the delivery view itself to be
 * shown again.
 */
package com.cyvonia.business.takeaway.container.settings.delivery

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.testing.StandIn
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(StandInTestRunner::class)
@Config(application = android.app.Application::class)
class DeliveryTest {

    /** S16/S17: the delivery price is saved; dada is switched off (self stays); the agreement opens in the web view. */
    @Test
    fun deliveryPriceAndPartnersAreSaved() {
        StandIn.signIn("13800000001", "123456")
        val activity = Robolectric.buildActivity(DeliveryActivity::class.java).setup().get()
        val delivery = StandIn.shownView(activity)
        // Clicks a row on the delivery view and waits for any other view. Callers must already be
        // back on the delivery view, or the click lands on a view no longer shown.
        fun open(row: Int): View {
            StandIn.clickAgain(delivery.findViewById<View>(row))
            StandIn.waitUntil { StandIn.shownView(activity) !== delivery }
            return StandIn.shownView(activity)
        }

        val editor = open(R.id.inFsdDeliveryPrice)
        editor.findViewById<EditText>(R.id.etFsebBusiness).setText("6")
        editor.findViewById<View>(R.id.hbAction).performClick()
        // The text "6" must be stored as the double 6.0.
        StandIn.waitUntil { StandIn.business("b-1").deliveryConfigs.deliveryPrice == 6.0 }
        // Opening the partners row needs the delivery view shown again after the price editor
        // closes.
        StandIn.waitUntil { StandIn.shownView(activity) === delivery }

        val partners = open(R.id.inFsdDeliveryPartners)
        // Toggling this row drops dada. The saved partners must then be exactly ["self"].
        partners.findViewById<View>(R.id.inFsdpOther).performClick()
        partners.findViewById<View>(R.id.hbAction).performClick()
        StandIn.waitUntil { StandIn.business("b-1").deliveryConfigs.deliveryPartners == listOf("self") }

        // the agreement link under the partners opens the agreement page
        StandIn.waitUntil { StandIn.shownView(activity) === delivery }
        val summary = open(R.id.inFsdDeliveryPartners).findViewById<TextView>(R.id.inFsdpSummary)
        // The summary text must be a Spanned for the cast, and single() requires exactly one
        // ClickableSpan across its whole length.
        val link = (summary.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }
        // Invokes the span's onClick directly instead of touching the text at the link's position.
        link.onClick(summary)
        StandIn.waitUntil { StandIn.shownView(activity).findViewById<View>(R.id.wvAwvWebView) != null }
        val web = StandIn.shownView(activity).findViewById<android.webkit.WebView>(R.id.wvAwvWebView)
        // The loaded URL must be StandIn.baseUrl plus the agreement path.
        assertEquals(StandIn.baseUrl + "web/takeaway_agreement", shadowOf(web).lastLoadedUrl)
        // the seed's delivery settings back, for the order tests
        TakeawayApi.updateBusiness("13800000001", "b-1", JsonParser().parse(
                """{"delivery_configs": {"base_price": "15", "delivery_distance": "3", "delivery_price": "4", "dada_shop_num": "DD-1001", "delivery_partners": ["self", "dada"]}}""").asJsonObject).blockingGet()
    }

    /** The partners screen stays shown when the activity is recreated (e.g. rotated). */
    @Test
    fun partnersScreenStaysWhenTheActivityIsRecreated() {
        StandIn.signIn("13800000001", "123456")
        val controller = Robolectric.buildActivity(DeliveryActivity::class.java).setup()
        val delivery = StandIn.shownView(controller.get())
        delivery.findViewById<View>(R.id.inFsdDeliveryPartners).performClick()
        StandIn.waitUntil { StandIn.shownView(controller.get()) !== delivery }
        // recreate() rebuilds the activity. The partners editor's inFsdpOther row must still be in
        // the shown view afterwards.
        assertNotNull(StandIn.shownView(controller.recreate().get()).findViewById<View>(R.id.inFsdpOther))
    }
}
