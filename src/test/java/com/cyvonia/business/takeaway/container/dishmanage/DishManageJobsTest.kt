package com.cyvonia.business.takeaway.container.dishmanage

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.dishmanage.adddish.AddDishFragment
import com.cyvonia.business.takeaway.container.dishmanage.changegroup.ChangeGroupDialogFragment
import com.cyvonia.business.takeaway.container.dishmanage.dishInfo.DishInfoFragment
import com.cyvonia.business.takeaway.container.dishmanage.dishsort.DishSortActivity
import com.cyvonia.business.takeaway.container.dishmanage.editDishDescription.EditDishDescriptionFragment
import com.cyvonia.business.takeaway.container.dishmanage.editgroupname.EditGroupNameFragment
import com.cyvonia.business.takeaway.container.dishmanage.groupmanage.GroupManageFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import java.io.File
import java.io.FileOutputStream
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

/** Jobs D1–D10 through the dish screens against the stand-in server (seed: manager of b-1, menu m-1). */
@RunWith(StandInTestRunner::class)
@Config(application = Application::class)
class DishManageJobsTest {

    @Before
    fun login() {
        StandIn.setUpApplication()
        StandIn.loginManager()
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(list: RecyclerView?, id: Int): List<String> =
            if (list == null) emptyList() else rows(list).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    private fun row(list: RecyclerView, id: Int, text: String) = rows(list).first { it.findViewById<TextView>(id)?.text?.toString() == text }

    private inline fun <reified F : Fragment> fragment(activity: FragmentActivity): F? =
            activity.supportFragmentManager.findFragmentByTag(F::class.java.simpleName) as F?

    private fun <T : View> Fragment?.find(id: Int): T? = this?.view?.findViewById(id)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun groupDishUids(groupUid: String) = TakeawayApi.pullDishGroup(Store.Session.accountLoginInfo.phoneId, "b-1", "m-1", groupUid)
            .blockingGet().dishes!!.map { it.uid }

    private fun dish(uid: String) = TakeawayApi.pullDish(Store.Session.accountLoginInfo.phoneId, "b-1", uid).blockingGet()

    private fun openDishManage(): FragmentActivity {
        val activity = Robolectric.buildActivity(DishManageActivity::class.java).setup().get()
        StandIn.waitUntil { dishNames(activity).isNotEmpty() }
        return activity
    }

    private fun dishList(activity: FragmentActivity) = activity.findViewById<RecyclerView>(R.id.rvFglList)

    private fun dishNames(activity: FragmentActivity) = texts(dishList(activity), R.id.tvIdgDishName)

    @Test
    fun d1_browsesTheMenuByGroup() {
        val activity = openDishManage()
        val groups = activity.findViewById<RecyclerView>(R.id.rvfgglList)
        assertEquals(listOf("招牌主食", "小吃饮品"), texts(groups, R.id.tvItgtDishTab).take(2))
        assertTrue(dishNames(activity).contains("红烧牛肉饭"))
        rows(groups)[1].performClick()
        StandIn.waitUntil { dishNames(activity).take(2) == listOf("炸春卷", "酸梅汤") }
    }

    @Test
    fun d4_changesTheDishPhotoFromTheGalleryCropsAndUploadsItOnSave() {
        val activity = openDishManage()
        Store.Session.setCurrentBusiness(Store.Session.currentBusiness.copy(enableAutonomy = true))
        row(dishList(activity), R.id.tvIdgDishName, "红烧牛肉饭").findViewById<View>(R.id.tvIdgEdit).performClick()
        StandIn.waitUntil { fragment<DishInfoFragment>(activity).find<TextView>(R.id.tvFgiTitle)?.text?.toString() == "红烧牛肉饭" }
        fragment<DishInfoFragment>(activity).find<View>(R.id.btnFgiChangeImage)!!.performClick()
        StandIn.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvVciAlbum) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvVciAlbum).performClick()
        // The gallery answers with a picture, the crop app writes its result where it is told.
        val shadow = shadowOf(activity)
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        StandIn.waitUntil { shadow.peekNextStartedActivityForResult() != null }
        val crop = shadow.nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        val output = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).path)
        output.parentFile.mkdirs()
        FileOutputStream(output).use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null)

        fragment<DishInfoFragment>(activity).find<View>(R.id.hbAction)!!.performClick()
        StandIn.waitUntil { fragment<DishInfoFragment>(activity) == null }
        assertTrue(dish("d-1").image!!.endsWith(".jpg"))
    }
}
