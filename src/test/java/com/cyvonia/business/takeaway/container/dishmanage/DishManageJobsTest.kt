/*
 * Each test logs in as a manager through StandIn, opens the dish screens with Robolectric and acts
 * on them by clicking views found by id. It then checks both the screen and the server, which is
 * read back with TakeawayApi pull calls and blockingGet. Screens are found by fragment tag and
 * rows by their text rather than their position. Every wait polls a predicate through
 * StandIn.waitUntil, so the helpers here return null or empty results while a view or fragment is
 * not there yet, instead of throwing.
 */
package com.cyvonia.business.takeaway.container.dishmanage

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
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
import org.junit.Assert.assertNotEquals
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
        // Runs before every test, so each test starts logged in on a freshly set-up application.
        StandIn.setUpApplication()
        StandIn.loginManager()
    }

    private fun rows(list: RecyclerView): List<View> {
        // The tall fixed layout binds as many rows as fit in 8000 pixels, and rows beyond that are
        // not returned.
        list.measure(0, 0); list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A null list yields no texts, and rows without a TextView under id are skipped, so a wait can
     * poll before the screen is built.
     */
    private fun texts(list: RecyclerView?, id: Int): List<String> =
            if (list == null) emptyList() else rows(list).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    /**
     * first throws when no laid-out row shows that text.
     */
    private fun row(list: RecyclerView, id: Int, text: String) = rows(list).first { it.findViewById<TextView>(id)?.text?.toString() == text }

    /**
     * Finds a screen by a tag equal to its class's simple name, e.g. AddDishFragment; the result
     * is null once the screen is gone, which the waits use to detect that it closed.
     */
    private inline fun <reified F : Fragment> fragment(activity: FragmentActivity): F? =
            activity.supportFragmentManager.findFragmentByTag(F::class.java.simpleName) as F?

    private fun <T : View> Fragment?.find(id: Int): T? = this?.view?.findViewById(id)

    /**
     * The last match wins, so when several dialogs share a title the newest one is used.
     */
    private fun dialogTitled(title: String) =
            ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().lastOrNull { it.titleView.text.toString() == title }

    /**
     * Reads the group from the server rather than the screen, so the asserts see what was actually
     * saved.
     */
    private fun groupDishUids(groupUid: String) = TakeawayApi.pullDishGroup(Store.Session.accountLoginInfo.phoneId, "b-1", "m-1", groupUid)
            .blockingGet().dishes!!.map { it.uid }

    /**
     * Pulls one dish of b-1 from the server by its uid.
     */
    private fun dish(uid: String) = TakeawayApi.pullDish(Store.Session.accountLoginInfo.phoneId, "b-1", uid).blockingGet()

    private fun openDishManage(): FragmentActivity {
        val activity = Robolectric.buildActivity(DishManageActivity::class.java).setup().get()
        // The menu is not ready when setup returns, so the activity is handed back only once the
        // dish list shows names.
        StandIn.waitUntil { dishNames(activity).isNotEmpty() }
        return activity
    }

    private fun dishList(activity: FragmentActivity) = activity.findViewById<RecyclerView>(R.id.rvFglList)

    /** Opens 红烧牛肉饭's editor on a business that edits its own menu and picks a photo source. */
    private fun openDishPhotoChoice(choice: Int): FragmentActivity {
        val activity = openDishManage()
        // Without autonomy this manager's edit tap is refused, as d4_d10 shows, so autonomy is
        // turned on before the tap.
        Store.Session.setCurrentBusiness(Store.Session.currentBusiness.copy(enableAutonomy = true))
        row(dishList(activity), R.id.tvIdgDishName, "红烧牛肉饭").findViewById<View>(R.id.tvIdgEdit).performClick()
        // Waits until the editor shows this dish's name, which means its data has loaded.
        StandIn.waitUntil { fragment<DishInfoFragment>(activity).find<TextView>(R.id.tvFgiTitle)?.text?.toString() == "红烧牛肉饭" }
        fragment<DishInfoFragment>(activity).find<View>(R.id.btnFgiChangeImage)!!.performClick()
        // The photo source dialog is built after the click, so the chosen entry is waited for
        // before it is tapped.
        StandIn.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(choice) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        return activity
    }

    private fun dishNames(activity: FragmentActivity) = texts(dishList(activity), R.id.tvIdgDishName)

    @Test
    fun d1_browsesTheMenuByGroup() {
        val activity = openDishManage()
        val groups = activity.findViewById<RecyclerView>(R.id.rvfgglList)
        // take(2) checks only the first two groups, so further groups do not affect the result.
        assertEquals(listOf("招牌主食", "小吃饮品"), texts(groups, R.id.tvItgtDishTab).take(2))
        assertTrue(dishNames(activity).contains("红烧牛肉饭"))
        // Selecting the second group replaces the dish list with that group's dishes.
        rows(groups)[1].performClick()
        StandIn.waitUntil { dishNames(activity).take(2) == listOf("炸春卷", "酸梅汤") }
    }

    @Test
    fun d2_putsADishOffAndBackOnTheShelf() {
        val activity = openDishManage()
        row(dishList(activity), R.id.tvIdgDishName, "红烧牛肉饭").findViewById<View>(R.id.tvIdgOffShelf).performClick()
        // Both must hold: the server stores out_of_stock, and the row now offers to put the dish
        // back on the shelf.
        StandIn.waitUntil {
            dish("d-1").status == "out_of_stock" &&
                    row(dishList(activity), R.id.tvIdgDishName, "红烧牛肉饭").findViewById<View>(R.id.tvIdgHitShelf).visibility == View.VISIBLE
        }
        Thread.sleep(250)
        row(dishList(activity), R.id.tvIdgDishName, "红烧牛肉饭").findViewById<View>(R.id.tvIdgHitShelf).performClick()
        // Back on the shelf means the server stores status in_stock.
        StandIn.waitUntil { dish("d-1").status == "in_stock" }
    }

    @Test
    fun d5_d3_addsADishWithTheFilterThenRemovesItFromTheGroup() {
        val activity = openDishManage()
        activity.findViewById<View>(R.id.tvfgmDishAdd).performClick()
        // The rows show each dish name as the text of its CheckBox.
        StandIn.waitUntil { texts(fragment<AddDishFragment>(activity).find(R.id.rvFagList), R.id.cbIgatgCheckBox).contains("红烧牛肉饭") }
        val add = fragment<AddDishFragment>(activity)!!
        // Filter drawer: name "桂" and status 已下架 (sent as status, not as scenarios).
        add.find<EditText>(R.id.etFagDishName)!!.setText("桂")
        val status = add.find<android.view.ViewGroup>(R.id.flFagStatus)!!
        (0 until status.childCount).map { status.getChildAt(it) as CheckBox }.first { it.text == "已下架" }.isChecked = true
        add.find<View>(R.id.tvFagFilter)!!.performClick()
        // Only 桂花糕 matches both the name part and the 已下架 status.
        StandIn.waitUntil { texts(add.find(R.id.rvFagList), R.id.cbIgatgCheckBox) == listOf("桂花糕") }
        add.find<View>(R.id.llFagSelectAll)!!.performClick()
        // Select all takes effect later, so the confirm button is polled until it is enabled.
        StandIn.waitUntil { add.find<View>(R.id.tvFagConfirmAdd)!!.isEnabled }
        add.find<View>(R.id.tvFagConfirmAdd)!!.performClick()
        StandIn.waitUntil { ShadowToast.showedToast("添加成功！") }
        // The added dish d-5 is appended at the end of dg-seed-1 on the server.
        assertEquals("d-5", groupDishUids("dg-seed-1").last())
        // Leaving tells the menu screen, which reloads.
        activity.onBackPressed()
        StandIn.waitUntil { fragment<AddDishFragment>(activity) == null && dishNames(activity).contains("桂花糕") }

        // Removing asks for confirmation first; after the positive action the dish leaves both the
        // screen and the group on the server.
        row(dishList(activity), R.id.tvIdgDishName, "桂花糕").findViewById<View>(R.id.tvIdgRemove).performClick()
        StandIn.waitUntil { dialogTitled("确定移除菜品吗？") != null }
        dialogTitled("确定移除菜品吗？")!!.getActionButton(DialogAction.POSITIVE).performClick()
        StandIn.waitUntil { !dishNames(activity).contains("桂花糕") }
        assertFalse(groupDishUids("dg-seed-1").contains("d-5"))
    }

    @Test
    fun d6_d7_d8_createsRenamesAndDeletesAGroup() {
        val activity = openDishManage()
        activity.findViewById<View>(R.id.tvfgmDishGroup).performClick()
        StandIn.waitUntil { fragment<GroupManageFragment>(activity)?.view != null }
        val manage = fragment<GroupManageFragment>(activity)!!
        manage.find<View>(R.id.flFgmAdd)!!.performClick()
        StandIn.waitUntil { fragment<EditGroupNameFragment>(activity)?.view != null }
        fragment<EditGroupNameFragment>(activity).find<EditText>(R.id.etFegnGroupName)!!.setText("夜宵")
        fragment<EditGroupNameFragment>(activity).find<View>(R.id.hbAction)!!.performClick()
        StandIn.waitUntil { fragment<EditGroupNameFragment>(activity) == null && texts(manage.find(R.id.rvFgmList), R.id.tvIggTitle).contains("夜宵") }

        row(manage.find(R.id.rvFgmList)!!, R.id.tvIggTitle, "夜宵").findViewById<View>(R.id.tvIggRename).performClick()
        StandIn.waitUntil { fragment<EditGroupNameFragment>(activity)?.view != null }
        val rename = fragment<EditGroupNameFragment>(activity)!!
        // The rename editor opens prefilled with the current name, so saving it unchanged is
        // refused with a toast.
        assertEquals("夜宵", rename.find<EditText>(R.id.etFegnGroupName)!!.text.toString())
        rename.find<View>(R.id.hbAction)!!.performClick()
        StandIn.waitUntil { ShadowToast.showedToast("请修改组名！") }
        Thread.sleep(1100)
        rename.find<EditText>(R.id.etFegnGroupName)!!.setText("夜宵2")
        rename.find<View>(R.id.hbAction)!!.performClick()
        StandIn.waitUntil { fragment<EditGroupNameFragment>(activity) == null && texts(manage.find(R.id.rvFgmList), R.id.tvIggTitle).contains("夜宵2") }

        // The uid is taken while the name still finds the group, so the server can be checked for
        // it after deletion.
        val groupUid = Store.MenuHolder.dishGroups.first { it.name == "夜宵2" }.uid
        row(manage.find(R.id.rvFgmList)!!, R.id.tvIggTitle, "夜宵2").findViewById<View>(R.id.tvIggDel).performClick()
        // The delete is confirmed through a dialog whose title quotes the group's name.
        StandIn.waitUntil { dialogTitled("确定删除“夜宵2”？") != null }
        dialogTitled("确定删除“夜宵2”？")!!.getActionButton(DialogAction.POSITIVE).performClick()
        StandIn.waitUntil { ShadowToast.showedToast("删除分组成功！") }
        // Flattens the groups of every menu of b-1, so the group must be gone from all of them.
        assertFalse(TakeawayApi.pullBusinessMenu(Store.Session.accountLoginInfo.phoneId, "b-1").blockingGet()
                .data.flatMap { it.dishGroups!! }.any { it.uid == groupUid })
        activity.onBackPressed()
        // Leaving group management returns to the dish screen, whose group tabs must no longer
        // list the deleted group.
        StandIn.waitUntil { fragment<GroupManageFragment>(activity) == null && !texts(activity.findViewById(R.id.rvfgglList), R.id.tvItgtDishTab).contains("夜宵2") }
    }

    @Test
    fun d9_pinningADishToTheTopSavesTheNewOrder() {
        // selected_index 0 opens the first group, and the test compares its order against
        // dg-seed-1.
        val activity = Robolectric.buildActivity(DishSortActivity::class.java, Intent().putExtra("selected_index", 0)).setup().get()
        val list = { activity.findViewById<RecyclerView>(R.id.rvFglsList) }
        // At least two rows are needed, so that the last row differs from the top one.
        StandIn.waitUntil { texts(list(), R.id.tvIdgsName).size >= 2 }
        val before = groupDishUids("dg-seed-1")
        rows(list()).last().findViewById<View>(R.id.tvIdgsTop).performClick()
        // Saved one second after the last move: the pinned dish first, the others shifted down.
        StandIn.waitUntil(6000) { groupDishUids("dg-seed-1") != before }
        // E.g. [a, b, c] becomes [c, a, b]: the last dish moves to the front and the rest keep
        // their order.
        assertEquals(listOf(before.last()) + before.dropLast(1), groupDishUids("dg-seed-1"))
    }

    @Test
    fun d4_d10_editsADishWhenAllowedAndMovesItToAnotherGroup() {
        val activity = openDishManage()
        // A manager of a business without autonomy in a group of several may not edit.
        row(dishList(activity), R.id.tvIdgDishName, "宫保鸡丁饭").findViewById<View>(R.id.tvIdgEdit).performClick()
        // The refusal is a dialog, and no editor opens.
        StandIn.waitUntil { dialogTitled("暂无权限编辑菜品") != null }
        assertNull(fragment<DishInfoFragment>(activity))
        dialogTitled("暂无权限编辑菜品")!!.dismiss()

        // Autonomy is switched on in the session, after which the same tap opens the editor.
        Store.Session.setCurrentBusiness(Store.Session.currentBusiness.copy(enableAutonomy = true))
        Thread.sleep(250)
        row(dishList(activity), R.id.tvIdgDishName, "宫保鸡丁饭").findViewById<View>(R.id.tvIdgEdit).performClick()
        StandIn.waitUntil { fragment<DishInfoFragment>(activity).find<TextView>(R.id.tvFgiTitle)?.text?.toString() == "宫保鸡丁饭" }
        val info = fragment<DishInfoFragment>(activity)!!

        // Description: blank refused, then a new one shown on the dish screen.
        info.find<View>(R.id.llFgiDescription)!!.performClick()
        StandIn.waitUntil { fragment<EditDishDescriptionFragment>(activity)?.view != null }
        val description = fragment<EditDishDescriptionFragment>(activity)!!
        description.find<EditText>(R.id.etFegdDescription)!!.setText(" ")
        description.find<View>(R.id.hbAction)!!.performClick()
        // A blank description is refused with a toast rather than saved.
        StandIn.waitUntil { ShadowToast.showedToast("请编辑菜品属性，按返回键取消！") }
        Thread.sleep(1100)
        description.find<EditText>(R.id.etFegdDescription)!!.setText("少辣，加蛋")
        // 少辣，加蛋 is 5 characters, so the counter shows 5 out of 100.
        assertEquals("5/100", description.find<TextView>(R.id.tvFegdCountStatus)!!.text.toString())
        description.find<View>(R.id.hbAction)!!.performClick()
        StandIn.waitUntil { fragment<EditDishDescriptionFragment>(activity) == null }
        // The new text shows in the detail view of the description row once the editor closes.
        assertEquals("少辣，加蛋", info.find<View>(R.id.llFgiDescription)!!.findViewById<TextView>(R.id.tvVgiphDetail).text.toString())

        // D10: the group row names the dish's group and opens the group dialog; the picked group goes out with the save.
        assertEquals("招牌主食", info.find<View>(R.id.llFgiGroup)!!.findViewById<TextView>(R.id.tvVgiphDetail).text.toString())
        info.find<View>(R.id.llFgiGroup)!!.performClick()
        StandIn.waitUntil { fragment<ChangeGroupDialogFragment>(activity)?.view != null }
        // The group dialog lists each group with its name in tvIcgText.
        val groups = fragment<ChangeGroupDialogFragment>(activity).find<RecyclerView>(R.id.rvDcgList)!!
        // Tapping a group's text picks that group and closes the dialog.
        row(groups, R.id.tvIcgText, "小吃饮品").findViewById<View>(R.id.tvIcgText).performClick()
        StandIn.waitUntil { fragment<ChangeGroupDialogFragment>(activity) == null }

        info.find<View>(R.id.hbAction)!!.performClick()
        StandIn.waitUntil { fragment<DishInfoFragment>(activity) == null }
        // The description and the new group dg-seed-2 both reached the server with the one save.
        assertEquals("少辣，加蛋", dish("d-2").description)
        assertEquals("dg-seed-2", dish("d-2").dishGroupUid)
        // The saved dish is announced and the menu screen reloads without it in this group.
        StandIn.waitUntil { dishNames(activity).isNotEmpty() && !dishNames(activity).contains("宫保鸡丁饭") }
    }

    @Test
    fun d4_changesTheDishPhotoFromTheGalleryCropsAndUploadsItOnSave() {
        val activity = openDishPhotoChoice(R.id.tvVciAlbum)
        // The gallery answers with a picture, the crop app writes its result where it is told.
        val shadow = shadowOf(activity)
        val pick = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Answering with a picked image's URI makes the app start the crop next.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        StandIn.waitUntil { shadow.peekNextStartedActivityForResult() != null }
        val crop = shadow.nextStartedActivityForResult
        // After the pick, the app asks the standard crop action for a result.
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        val output = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).path)
        output.parentFile.mkdirs()
        // Any valid JPEG will do; 64 by 64 at quality 90 keeps it small.
        FileOutputStream(output).use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result data is null, so the app must read the crop back from the output it chose.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null)

        fragment<DishInfoFragment>(activity).find<View>(R.id.hbAction)!!.performClick()
        StandIn.waitUntil { fragment<DishInfoFragment>(activity) == null }
        // The save uploads the cropped file, after which the dish's image on the server ends in
        // .jpg.
        assertTrue(dish("d-1").image!!.endsWith(".jpg"))
    }

    @Test
    fun d4_takesTheDishPhotoWithTheCameraAndCropsItIntoAFileOfItsOwn() {
        val activity = openDishPhotoChoice(R.id.tvVciCamera)
        // The camera and then the crop app write to the files behind the content URIs they are handed.
        fun write(uri: Uri) = FileOutputStream(File(Environment.getExternalStorageDirectory(), uri.lastPathSegment)).use {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The storage folder must exist before write runs.
        Environment.getExternalStorageDirectory().mkdirs()
        val shadow = shadowOf(activity)
        val capture = shadow.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // The camera's work is played by writing a JPEG to the photo URI before reporting success.
        write(photo)
        shadow.receiveResult(capture, Activity.RESULT_OK, null)
        StandIn.waitUntil { shadow.peekNextStartedActivityForResult() != null }
        val crop = shadow.nextStartedActivityForResult.intent
        // The crop takes the camera's photo as its input.
        assertEquals(photo, crop.data)
        // The crop goes to its own file, and the crop app is granted writing to it.
        val output = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        // The crop must not overwrite the camera's photo.
        assertNotEquals(photo, output)
        assertEquals(output, crop.clipData?.getItemAt(0)?.uri)
        // Putting the output URI in clipData lets the write grant flag cover it for the crop app.
        assertTrue(crop.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION != 0)
        write(output)
        shadow.receiveResult(crop, Activity.RESULT_OK, null)

        fragment<DishInfoFragment>(activity).find<View>(R.id.hbAction)!!.performClick()
        StandIn.waitUntil { fragment<DishInfoFragment>(activity) == null }
        assertTrue(dish("d-1").image!!.endsWith(".jpg"))
    }
}
