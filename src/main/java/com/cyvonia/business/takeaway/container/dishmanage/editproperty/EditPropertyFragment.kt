/*
 * Lets the user edit a list of dish properties passed in as arguments and returns the result
 * through mOnEditFinish. onCreate copies the argument list into propertyList, which is also handed
 * to EditPropertyAdapter. Row edits, deletes and adds update propertyList first and then notify
 * the adapter by position, so both stay in the same order. Save validates before calling the
 * callback and closing the host activity, while Back asks for confirmation and then closes without
 * calling the callback.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editproperty

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.base.BaseFragmentSimple
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.withArguments

/**
 * @description 编辑菜品属性页面
 */
class EditPropertyFragment : BaseFragmentSimple() {

    companion object {
        private const val KEY_PROPERTY_LIST = "dish_property_list"
        /**
         * The list is stored under KEY_PROPERTY_LIST, which onCreate reads back, so the fragment
         * should be built through this method.
         */
        fun newInstance(propertyList: ArrayList<DishPropertyInfo>): EditPropertyFragment =
                EditPropertyFragment().withArguments {
                    it.putParcelableArrayList(KEY_PROPERTY_LIST, propertyList)
                }

    }

    private lateinit var mRoot: View

    private val propertyList: ArrayList<DishPropertyInfo> = arrayListOf()

    private var adapter: EditPropertyAdapter? = null

    /**
     * Called only after a save passes validation, with the edited propertyList; the default does
     * nothing.
     */
    var mOnEditFinish: (ArrayList<DishPropertyInfo>) -> Unit = {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the items into the fragment's own list, so removing or adding rows here does not
        // change the caller's list.
        propertyList.addAll(arguments.getParcelableArrayList<DishPropertyInfo>(KEY_PROPERTY_LIST))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mRoot = inflater.inflate(R.layout.fragment_edit_property, container, false)

        setUpHeadBar(mRoot, "菜品属性", "完成", abtnRight = { save() })

        setUpView()

        return mRoot
    }

    private fun save() {
        when {
            hasEmptyFields() -> DialogUtils.showCustomDialog(context, "无法保存菜品属性", "知道了").setContent("请输入相应的名称和明细后保存")
            hasDuplicateNames() -> DialogUtils.showCustomDialog(context, "无法保存菜品属性", "知道了").setContent("输入的属性名称或明细有重复")
            else -> {
                mOnEditFinish(propertyList)

                closeHostActivity()
            }

        }
    }

    /**
     * Rejects a blank name, a property with no values, or any blank value; for example, values
     * ["Large", ""] fail because of the second entry.
     */
    private fun hasEmptyFields() = propertyList.any { it.name.isEmpty() } || propertyList.any { it.values.isEmpty() || it.values.any(String::isEmpty) }

    private fun hasDuplicateNames() = false

    override fun handleBackPressed(): Boolean {

        DialogUtils.showCustomDialog(
                context, "确认放弃本次编辑", "确定", "继续编辑",
                onPositiveCallback = MaterialDialog.SingleButtonCallback { _, _ -> closeHostActivity() }
        )

        // Returning true consumes the press, so the screen stays open unless the dialog's positive
        // button closes it.
        return true
    }


    private fun setUpView() {


        mRoot.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFepList).layoutManager = LinearLayoutManager(context)

        val editAdapter = EditPropertyAdapter(propertyList, disposables) { old, new ->

            // Found by identity: two blank properties are equal, and only the edited one is replaced.
            val index = propertyList.indexOfFirst { it === old }

            // The new item goes back at the same index, so the edited row keeps its position in
            // the list.
            propertyList.removeAt(index)

            propertyList.add(index, new)

            LogUtils.debug(logTag, "EditItem", propertyList)
        }

        mRoot.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFepList).adapter = editAdapter

        adapter = editAdapter

        editAdapter.setEmptyView(createNoDataView("暂无属性"))

        editAdapter.onItemChildClickThrottled(disposables) { _, view, position ->

            if (view.id == R.id.tvIgepDel) {

                // The clicked position is removed from both propertyList and the adapter, so they
                // stay aligned.
                propertyList.removeAt(position)

                editAdapter.removeItem(position)

                LogUtils.debug(logTag, "Remove", propertyList)
            }
        }


        mRoot.findViewById<FrameLayout>(ResourceIds.ViewIds.flFepAdd).onClickThrottled(disposables) {

            // The limit is checked against the adapter's data: with six rows present, the toast is
            // shown instead of adding.
            if (adapter != null && adapter!!.data.size < 6) {

                // The blank property goes first, matching insertItem(0) and the scroll to the top,
                // so the new row is visible.
                propertyList.add(0, DishPropertyInfo())

                LogUtils.debug(logTag, "Add", propertyList)

                editAdapter.insertItem(0)

                mRoot.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFepList).smoothScrollToPosition(0)

            } else {
                ToastHelper.showToast("最多只有六个属性！")
            }

        }

    }

}
