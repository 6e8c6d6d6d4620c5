/*
 * Each test builds a bare BaseActivity, shows an editor in its contentFrame, acts through click,
 * row and type, and reads the outcome from the list passed to the finish callback, from the newest
 * dialog or toast text, or from the adapter's data. The helpers idle the main looper after acting,
 * so posted work has run before anything is asserted.
 */
package com.cyvonia.business.takeaway.container.dishmanage

import android.app.Application
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.takeaway.container.dishmanage.editproperty.EditPropertyAdapter
import com.cyvonia.business.takeaway.container.dishmanage.editproperty.EditPropertyFragment
import com.cyvonia.business.takeaway.container.dishmanage.editsku.EditSkuAdapter
import com.cyvonia.business.takeaway.container.dishmanage.editsku.EditSkuFragment
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.model.info.DishSkuInfo
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.layoutAt
import com.cyvonia.business.uilib.util.FragmentNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The checks the spec and property editors make before handing their lists back to the dish screen. */
@RunWith(StandInTestRunner::class)
@Config(application = Application::class)
class DishEditRulesTest {

    private lateinit var activity: BaseActivity

    @Before
    fun setUp() {
        StandIn.setUpApplication()
        activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // activity_base supplies contentFrame, the container that show adds editors into.
        activity.setContentView(R.layout.activity_base)
    }

    private fun <F : Fragment> show(fragment: F): F {
        FragmentNavigator.addFragment(activity.supportFragmentManager, fragment, R.id.contentFrame, isReplace = false)
        // Idling runs the pending fragment transaction, so the editor's view exists when show
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    private fun Fragment.click(id: Int) {
        view!!.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Fragment.firstRow(listId: Int): View {
        val list = view!!.findViewById<RecyclerView>(listId)
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1080 by 4000 layout then binds
        // rows; with no scrolling, child 0 is the row at position 0.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return list.getChildAt(0)
    }

    /** Lays the list out [height] pixels tall and returns the row shown at [position]. */
    private fun Fragment.row(listId: Int, position: Int, height: Int = 4000): View {
        val list = view!!.findViewById<RecyclerView>(listId)
        // Scrolling first makes position the row that gets laid out; with height 1 only that row
        // is bound, and the !! fails if its holder is not attached.
        list.scrollToPosition(position)
        list.layoutAt(1080, height)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The field is focused first, as when a user taps it, and then its text is set.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).run { requestFocus(); setText(text) }

    /**
     * Reads the newest dialog's message, or null when no dialog has been shown; the newest dialog
     * stays, so each check must follow the save it refers to.
     */
    private fun refusal() = (ShadowDialog.getLatestDialog() as MaterialDialog?)?.contentView?.text?.toString()

    /**
     * A fully filled spec; the tests copy it and break or change one field at a time.
     */
    private val sku = DishSkuInfo(1.0, null, "大份", "takeaway", "in_stock", "sku-1", 20.0)

    /**
     * saved is assigned only if the editor accepts the rows and calls the finish callback, so null
     * means the save was refused.
     */
    private fun saveSkus(vararg skus: DishSkuInfo): List<DishSkuInfo>? {
        var saved: List<DishSkuInfo>? = null
        val fragment = show(EditSkuFragment.newInstance(arrayListOf(*skus)))
        fragment.setEditFinishCallback { saved = it }
        fragment.click(R.id.hbAction)
        return saved
    }

    @Test
    fun specsNeedANameAPriceABoxFeeAStockAndUniqueNames() {
        // One bad field per case: a whitespace-only name counts as empty, and -1 is refused for
        // unit price, box fee and stock.
        for (unfilled in listOf(sku.copy(spec = " "), sku.copy(unitPrice = -1.0), sku.copy(boxPrice = -1.0), sku.copy(realStock = -1))) {
            assertNull(saveSkus(unfilled))
            assertEquals("输入不能为空，请检查！", refusal())
        }
        // Two specs named 大份 are refused as duplicates even though their uids differ.
        assertNull(saveSkus(sku, sku.copy(uid = "sku-2")))
        assertEquals("规格名称不能重复，请检查！", refusal())
        // A second spec with a new name and no uid passes, and the list comes back in input order.
        assertEquals(listOf("大份", "小份"), saveSkus(sku, sku.copy(spec = "小份", uid = null))!!.map { it.spec })
    }

    @Test
    fun specRowsStayBetweenOneAndSixAndDiscardingAsksFirst() {
        val six = show(EditSkuFragment.newInstance(ArrayList((1..6).map { sku.copy(spec = "规格$it") })))
        // With six rows, the add button answers with a toast instead.
        six.click(R.id.flFesAdd)
        assertEquals("最多只有六个规格！", ShadowToast.getTextOfLatestToast())
        activity.supportFragmentManager.popBackStackImmediate()

        val one = show(EditSkuFragment.newInstance(arrayListOf(sku)))
        // Deleting the only row is refused the same way, from the row's own delete button.
        one.firstRow(R.id.rvFesList).findViewById<View>(R.id.tvIgesDel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("至少需要一个规格！", ShadowToast.getTextOfLatestToast())
        // 继续编辑 keeps the editor; 确定 discards it.
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(one.isAdded)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(one.isAdded)
    }

    @Test
    fun specEditsLandInTheirOwnRowAndScrollingEditsNothing() {
        // Two blank specs: typing into row 1 must change only row 1, so row 0 keeps its empty
        // name.
        val blanks = show(EditSkuFragment.newInstance(arrayListOf(DishSkuInfo(), DishSkuInfo())))
        blanks.row(R.id.rvFesList, 1).type(R.id.etIgesName, "小份")
        val list = blanks.view!!.findViewById<RecyclerView>(R.id.rvFesList)
        assertEquals(listOf("", "小份"), (list.adapter as EditSkuAdapter).data.map { it.spec })
        activity.supportFragmentManager.popBackStackImmediate()

        // One row shows at a time, so scrolling down rebinds an unlimited row's holder to the stocked
        // row; that sends no edit and asks for no stock.
        val stocked = (1..5).map { sku.copy(spec = "规格$it", uid = "sku-$it") } + sku.copy(spec = "规格6", uid = "sku-6", realStock = 6)
        val scrolled = show(EditSkuFragment.newInstance(ArrayList(stocked)))
        // Laying the list out 1 pixel tall at each position binds one row at a time, walking the
        // holders through all six specs.
        for (position in 0..5) scrolled.row(R.id.rvFesList, position, height = 1)
        shadowOf(Looper.getMainLooper()).idle()
        // No toast was shown while scrolling, and DishSkuInfo is a data class, so equals compares
        // every constructor field and not even the stock may have changed.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals(stocked, (scrolled.view!!.findViewById<RecyclerView>(R.id.rvFesList).adapter as EditSkuAdapter).data)
    }

    private fun saveProperties(vararg properties: DishPropertyInfo): List<DishPropertyInfo>? {
        var saved: List<DishPropertyInfo>? = null
        val fragment = show(EditPropertyFragment.newInstance(arrayListOf(*properties)))
        // The property editor takes its callback through the mOnEditFinish property rather than a
        // setter; saved again stays null on refusal.
        fragment.mOnEditFinish = { saved = it }
        fragment.click(R.id.hbAction)
        return saved
    }

    @Test
    fun propertiesNeedNamesAndFilledValuesAtLeastTwoAndAtMostSix() {
        // A blank name and a single blank value are refused with the same message, while a filled
        // name and filled values pass.
        assertNull(saveProperties(DishPropertyInfo("", arrayListOf("不辣", "微辣"))))
        assertEquals("请输入相应的名称和明细后保存", refusal())
        assertNull(saveProperties(DishPropertyInfo("辣度", arrayListOf("不辣", ""))))
        assertEquals("请输入相应的名称和明细后保存", refusal())
        assertEquals(listOf("辣度"), saveProperties(DishPropertyInfo("辣度", arrayListOf("不辣", "微辣")))!!.map { it.name })

        val two = show(EditPropertyFragment.newInstance(arrayListOf(DishPropertyInfo("辣度", arrayListOf("不辣", "微辣")))))
        // Removing one of the two values is refused, since two is the minimum.
        two.firstRow(R.id.rvFepList).findViewById<View>(R.id.ivIgpvRemove).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("属性明细最少两个！", ShadowToast.getTextOfLatestToast())
        activity.supportFragmentManager.popBackStackImmediate()

        val six = show(EditPropertyFragment.newInstance(ArrayList((1..6).map { DishPropertyInfo("属性$it", arrayListOf("甲", "乙")) })))
        // Six properties is the maximum, so adding a seventh is refused.
        six.click(R.id.flFepAdd)
        assertEquals("最多只有六个属性！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun propertyNamesLandInTheirOwnRowAfterAdding() {
        // Row 0 is blank and row 1 is filled; the add below appends row 2.
        val fragment = show(EditPropertyFragment.newInstance(arrayListOf(DishPropertyInfo(), DishPropertyInfo("辣度", arrayListOf("不辣", "微辣")))))
        fragment.row(R.id.rvFepList, 0)
        fragment.click(R.id.flFepAdd)
        fragment.row(R.id.rvFepList, 2).type(R.id.etIgepName, "麻度")
        fragment.row(R.id.rvFepList, 1).type(R.id.etIgepName, "份量")
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.rvFepList)
        // Each name lands in the row it was typed into: 麻度 in the added row, 份量 in place of 辣度,
        // and row 0 stays blank.
        assertEquals(listOf("", "份量", "麻度"), (list.adapter as EditPropertyAdapter).data.map { it.name })
    }
}
