/*
 * Names a new dish group or renames an existing one. The optional group given to newInstance
 * travels through the arguments into the presenter built by createPresenter, and every later read
 * goes through presenter.getGroupInfo. setUpView picks the title and prefills the name from that
 * group. saveGroupName checks the typed text and hands it to the presenter's create or update
 * call, and the presenter closes the host activity once the request succeeds.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editgroupname

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.KeyboardHelper
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontEditText

/**
 * 这是对组名修改的Fragment
 */
class EditGroupNameFragment : BaseFragment(),EditGroupContract.EditGroupView {


    private lateinit var mRoot: View

    companion object {
        // 和Activity一样 在Fragment里也用这种方式来形成携带参数的新实例
        private const val KEY_DISH_GROUP = "dish_group_info"
        fun newInstance(dishGroupInfo: DishGroupInfo? = null)
                = withArguments(EditGroupNameFragment()) {
            // With no group, no key is stored, so the presenter receives null and the screen works
            // in create mode.
            if (dishGroupInfo != null) {
                it.putParcelable(KEY_DISH_GROUP, dishGroupInfo)
            }
        }
    }

    // 这样就可以创建presenter了
    override fun createPresenter(): EditGroupPresenterImpl {
        return EditGroupPresenterImpl(this, arguments?.getParcelable(KEY_DISH_GROUP))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_edit_group_name, container, false)
        setUpView()
        return mRoot
    }


    private fun saveGroupName() {
        val groupInfo = presenter.getGroupInfo()
        var newGroupName = mRoot.findViewById<CustomFontEditText>(ViewIds.etFegnGroupName).text.toString()
        newGroupName = newGroupName.trim()
        //这里严加判断 新名称不能为空  且
        if (mRoot.findViewById<CustomFontEditText>(ViewIds.etFegnGroupName).text.toString().isBlank() ///这里不用去trim，如果输入的空格不算..
                || newGroupName == groupInfo?.name) {///如果infov为空 就随便了..
            ToastHelper.showToast("请修改组名！")
            return
        }

        if (groupInfo == null) {
            presenter.createGroup(newGroupName)
        } else {
            presenter.updateGroup(groupInfo.uid, newGroupName)
        }

    }
    private fun setUpView() {
        val groupInfo = presenter.getGroupInfo()
        val actionName = if (groupInfo == null) "新建分组" else "重命名"
        setUpHeadBar(mRoot,actionName,"完成", { saveGroupName() })
        val groupName = groupInfo?.name
        // For a new group the name is null, so the box starts empty.
        mRoot.findViewById<CustomFontEditText>(ViewIds.etFegnGroupName).setText(groupName)
        KeyboardHelper.showKeyboard(mRoot.findViewById<CustomFontEditText>(ViewIds.etFegnGroupName).context,
                mRoot.findViewById<CustomFontEditText>(ViewIds.etFegnGroupName))
    }


    override fun handleBackPressed():Boolean{
        // Without a context no dialog can be shown, so false is returned and the back press is
        // left to the caller.
        context?.apply {
            DialogUtils.showCustomDialog(this,
                    "确认放弃本次编辑",
                    "确定", "继续编辑",
                    null,
                    MaterialDialog.SingleButtonCallback { _, _ -> closeHostActivity() }
            )
            return true
        }


        return false

    }
}
