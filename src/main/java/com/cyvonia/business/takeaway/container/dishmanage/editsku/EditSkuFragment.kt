/*
 * Lets the user edit a dish's list of SKUs (spec, unit price, box price, stock) in a RecyclerView
 * and hand the result back. The list arrives through the fragment arguments and is copied into
 * skuList, which the adapter and the add, delete and edit handlers all change in step by position.
 * "完成" runs the checks in saveSkus; only when every row is filled and no spec name repeats is the
 * finish callback called with skuList and the host activity closed. Pressing back asks before
 * throwing the edits away.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editsku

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
import com.cyvonia.business.takeaway.model.info.DishSkuInfo
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.withArguments

class EditSkuFragment : BaseFragmentSimple() {
    /**
     * Working copy shared with the adapter; each add, delete or edit changes it at the same
     * position as the adapter row.
     */
    private val skuList = arrayListOf<DishSkuInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the "sku_list" argument that newInstance writes.
        skuList.addAll(arguments.getParcelableArrayList<DishSkuInfo>("sku_list"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_edit_sku, container, false)

        setUpHeadBar(rootView, "菜品规格", "完成", { saveSkus() })
        setUpRecyclerView()
        setUpAddButton()

        return rootView
    }


    /**
     * Set in onCreateView before the setUp methods run, which all read it.
     */
    private lateinit var rootView: View

    private fun saveSkus() {
        // Empty fields are checked before duplicate names, so a list with both problems shows only
        // the empty-input dialog.
        when {
            !isAllValid() -> {
                DialogUtils.showCustomDialog(context = context,
                        title = "无法保存菜品规格",
                        positiveMessage = "知道了").setContent("输入不能为空，请检查！")
            }
            !hasUniqueSpecs() -> {
                DialogUtils.showCustomDialog(context = context,
                        title = "无法保存菜品规格",
                        positiveMessage = "知道了").setContent("规格名称不能重复，请检查！")
            }
            else -> {
                mEditFinishCallback(skuList)
                closeHostActivity()
            }
        }
    }

    /**
     * -1 stands for an unset number, so a row with unitPrice -1.0 fails even when its spec is
     * filled.
     */
    private fun isAllValid() = skuList.all { it.spec.isNotBlank() && it.unitPrice != -1.0 && it.boxPrice != -1.0 && it.realStock != -1 }
    /**
     * For specs ["大", "大"], distinct gives 1 entry against 2 rows, so the check fails.
     */
    private fun hasUniqueSpecs() = skuList.map { it.spec }.distinct().size == skuList.size

    private fun setUpAddButton() {
        rootView.findViewById<FrameLayout>(ResourceIds.ViewIds.flFesAdd).onClickThrottled(disposables) {
            // Caps the list at six rows; with six, a tap only shows a toast.
            if (adapter != null && adapter!!.data.size < 6) {
                // The new blank row goes to the top of both the list and the adapter, then the
                // view scrolls up so it can be seen.
                skuList.add(0, DishSkuInfo()) //数据一致性
                adapter?.insertItem(0)
                rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFesList).smoothScrollToPosition(0)
                LogUtils.e(mTag, "Add", skuList)
            } else {
                ToastHelper.toast("最多只有六个规格！")
            }
        }
    }

    private var adapter: EditSkuAdapter? = null

    private fun setUpRecyclerView() {
        val recyclerView = rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFesList)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // The edited row replaces the entry that is old itself (not one equal to it, as two new
        // rows are), at the same position.
        val onEditItem: (DishSkuInfo, DishSkuInfo) -> Unit = { old, new ->
            LogUtils.e(mTag, "onEditItem 000", old, new)
            val index = skuList.indexOfFirst { it === old }
            skuList.removeAt(index)
            skuList.add(index, new)
            LogUtils.e(mTag, "onEditItem 111", skuList)
        }
        // The adapter is given the same skuList, and onEditItem swaps edited rows into it.
        adapter = EditSkuAdapter(skuList, onEditItem)

        adapter?.setEmptyView(createNoDataView("暂无规格"))

        adapter?.onItemChildClickThrottled(disposables) { _, view, position ->
            when (view.id) {
                R.id.tvIgesDel -> {
                    // At least one row must stay; the row is removed from skuList and then from
                    // the adapter at the same position.
                    if (adapter != null && adapter!!.data.size > 1) {
                        skuList.removeAt(position) //数据一致性
                        adapter?.removeItem(position)
                        LogUtils.e(mTag, "Remove", skuList)
                    } else {
                        ToastHelper.toast("至少需要一个规格！")
                    }
                }
            }
        }

        // Binds only after the empty view and the click listener are set.
        adapter?.bindToRecyclerView(rootView.findViewById<RecyclerView>(ResourceIds.ViewIds.rvFesList))
    }

    fun setEditFinishCallback(listener: (ArrayList<DishSkuInfo>) -> Unit) {
        mEditFinishCallback = listener
    }

    /**
     * Until setEditFinishCallback replaces it, this only logs the list it receives.
     */
    private var mEditFinishCallback: (ArrayList<DishSkuInfo>) -> Unit = {
        LogUtils.e(mTag, "mOnEditFinish", it)
    }

    // 返回时弹窗确认是否放弃编辑，并拦截默认的返回处理
    override fun handleBackPressed(): Boolean {
        DialogUtils.showCustomDialog(context = context,
                title = "确认放弃本次编辑",
                positiveMessage = "确定",
                negativeMessage = "继续编辑",
                onPositiveCallback = MaterialDialog.SingleButtonCallback { _, _ ->
                    closeHostActivity()
                })
        // Returning true stops the default back handling; the page closes only if the user
        // confirms with "确定".
        return true
    }

    companion object {
        fun newInstance(skuList: ArrayList<DishSkuInfo>): EditSkuFragment {
            // Stores the list under the same key that onCreate reads.
            return EditSkuFragment().withArguments {
                it.putParcelableArrayList("sku_list", skuList)
            }
        }
    }
}
