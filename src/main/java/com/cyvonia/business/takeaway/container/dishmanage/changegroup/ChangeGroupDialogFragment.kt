/*
 * Shows a bottom-anchored dialog that lists the dish groups from Store.MenuHolder and lets the
 * user pick one or create a new one. onCreate reads the arguments set by newInstance before
 * onCreateView builds the list, so the current group can be highlighted. A row tap passes its
 * DishGroupInfo to mOnSelectedListener and dismisses the dialog. The add button hides the dialog
 * and opens the name editor, and a later DishGroupEditedEvent shows the dialog again with its rows
 * redrawn.
 */
package com.cyvonia.business.takeaway.container.dishmanage.changegroup

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseDialogFragmentSimple
import com.cyvonia.business.takeaway.container.dishmanage.editgroupname.EditGroupNameFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.DishGroupEditedEvent
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.withArguments
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.dialog_change_group.view.*

class ChangeGroupDialogFragment : BaseDialogFragmentSimple() {

  private lateinit var mRoot: View
  private var adapter: GroupListAdapter? = null
  private var currentGroupUid: String? = null
  private var comeFrom: String? = null
  // Holds only the bus subscription, and onDestroy clears it. Click throttles go into the base
  // class's disposables instead.
  private val eventDisposables = CompositeDisposable()
  // Does nothing until a caller assigns it. It receives the tapped group just before the dialog
  // dismisses itself.
  var mOnSelectedListener: (DishGroupInfo) -> Unit = { groupInfo -> }

  init {
    setupViewPageTrack(pageName = "添加到分组")
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
    if (arguments != null) {
      currentGroupUid = arguments.getString("current_group_uid")
      comeFrom = arguments.getString("come_from")
    }
  }



  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    mRoot = inflater.inflate(R.layout.dialog_change_group, container, false)
    setUpView()
    subscribeToEvents()
    return mRoot

  }

  private fun subscribeToEvents() {
    eventDisposables.add(RxBus.toObservable(DishGroupEditedEvent::class.java)
        .subscribe {
          // Brings back the dialog that the add button hid, then redraws the rows from the
          // adapter's data so the edited groups show.
          dialog.show()
          adapter?.notifyDataSetChanged()
        })
  }

  private fun setUpView() {

    val groupListAdapter = GroupListAdapter(R.layout.item_change_group, Store.MenuHolder.dishGroups,
        currentGroupUid)
    mRoot.rvDcgList.layoutManager = LinearLayoutManager(context)
    mRoot.rvDcgList.adapter = groupListAdapter
    adapter = groupListAdapter
    groupListAdapter.setEmptyView(createEmptyView())
    // Fires for the tvIcgText child that GroupListAdapter registers with addOnClickListener. The
    // position indexes the adapter's data.
    groupListAdapter.onItemChildClickThrottled(disposables) { quickAdapter, _, position ->
      mOnSelectedListener.invoke(quickAdapter.getItem(position) as DishGroupInfo)
      dismiss()
    }

    mRoot.tvDcgAdd.onClickThrottled(disposables){
      openEditGroupName()
      // Hiding rather than dismissing keeps this fragment and its event subscription alive, so the
      // edit event can show the dialog again.
      dialog.hide()
    }
  }

  private fun createEmptyView(): View {
    val noDataView = View.inflate(activity, R.layout.item_empty_text, null)
    (noDataView as? TextView)?.text = "暂无分组"
    val padding = resources.getDimensionPixelOffset(R.dimen.size_16)
    noDataView.setPadding(0, padding, 0, padding)
    return noDataView
  }

  private fun openEditGroupName() {
    EventTracker.trackAddGroup(comeFrom)

    val fragment = EditGroupNameFragment.newInstance()
    // The editor goes over the screen on the back stack; closing it comes back here.
    FragmentNavigator.addFragment(fragmentManager, fragment, R.id.contentFrame,
        isReplace = false)
  }

  override fun onStart() {
    super.onStart()
    // 弹窗贴底显示，宽度铺满屏幕
    dialog.window?.apply {
      with(attributes) {
        gravity = Gravity.BOTTOM
        width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning the params back is what applies the gravity and width change to the window.
        attributes = this
      }
    }

  }

  companion object {
    /**
     * The bundle keys must match the ones read in onCreate. A null currentGroupUid highlights only
     * groups whose uid is also null.
     */
    fun newInstance(currentGroupUid: String?, comeFrom: String) = withArguments(ChangeGroupDialogFragment()) {
      it.putString("current_group_uid", currentGroupUid)
      it.putString("come_from", comeFrom)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    eventDisposables.clear()
  }
}
