/*
 * Adds or switches fragments inside a container through a single FragmentManager transaction. Each
 * call builds one transaction, applies slide animations only when the step goes on the back stack,
 * and commits it at once. A normal commit can be swapped for a state-loss-tolerant commit.
 * addFragment replaces or adds by tag. switchFragment hides the current fragment and either shows
 * the target or adds it. A separate helper colours the status bar on newer Android versions.
 */
package com.cyvonia.business.uilib.util

import android.app.Activity
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.WindowManager

import com.cyvonia.business.uilib.ResourceIds

/**
 * @description 一个封装向Activity添加fragment和切换fragment的工具
 * @param [fragment] 被添加或被切换到的fragment
 * @param [tag] 被添加或被切换到的fragment的tag
 * @param [frameId] 容纳fragment的容器id。注意在`switchFragment`中,此值用于在`isAdded`为false时执行添加操作
 * @param [addToBackStack] 被添加或被切换到的fragment是否加入返回栈(switchFragment中为isAddToStack)
 * @param [isReplace] 仅在addFragment执行时有效，被添加的fragment是否是以 replace方式加入  默认是replace
 *
 * @description 使用时，调用此对象中的两个方法即可：`addFragment`和`switchFragment`
 * 两个方法均有一个`fragmentManager`参数，该参数有以下两种获取方式：
 * 方式一：在Fragment中添加fragment时可以使用`childFragmentManager`获得，例如
 * ```Java
 * FragmentNavigator.switchFragment(childFragmentManager, fragF, fragG, R.id.container)
 * ```
 * 方式二：在Activity中添加fragment时使用`supportFragmentManager`，例如：
 * ```Java
 * FragmentNavigator.switchFragment(supportFragmentManager, fragF, fragG, R.id.container)
 * ```
 */
@Suppress("unused")
object FragmentNavigator {
    /**
     * Returns the object itself, so Java callers can write FragmentNavigator.getInstance().
     */
    val instance get() = this
    /**
     * 添加一个fragment到一个activity中
     */
    @JvmStatic
    fun addFragment(
            fragmentManager: FragmentManager?,
            fragment: Fragment,
            frameId: Int,
            addToBackStack: Boolean = true,
            tag: String? = null,
            isReplace: Boolean = true,
            isCommitAllowingStateLoss: Boolean = false) {
        // With no tag, the class's simple name is used. The same string serves as the fragment tag
        // and as the back-stack entry name.
        val tagStr = tag ?: fragment.javaClass.simpleName
        // 添加fragment到Activity中
        val transaction = fragmentManager!!.beginTransaction()
        LogUtils.debug("tag", "-----addFragment fragment = $fragment, frameId = $frameId, tag = $tag, addToBackStack = $addToBackStack, isReplace = $isReplace")
        // Slide animations are set only for back-stack steps, so adds that can't be popped appear
        // without animation.
        if (addToBackStack) {
            transaction.setCustomAnimations(
                    ResourceIds.AnimRes.slide_right_in,
                    ResourceIds.AnimRes.slide_fragment_left_out,
                    ResourceIds.AnimRes.slide_fragment_left_in,
                    ResourceIds.AnimRes.slide_right_out)
        }
        // replace removes whatever fragments the container holds before adding this one. add
        // stacks it on top of them.
        if (isReplace) {
            transaction.replace(frameId, fragment, tagStr)
        } else {
            transaction.add(frameId, fragment, tagStr)
        }
        if (addToBackStack) {
            transaction.addToBackStack(tagStr)
        }

        when {
            // A plain commit throws if the activity has already saved its state. The state-loss
            // variant commits anyway and may lose the change on restore.
            isCommitAllowingStateLoss -> transaction.commitAllowingStateLoss()
            else -> transaction.commit()
        }
    }

    /**
     * 这是一个用于切换fragment的工具
     * @param from 当前页面
     * @param [to] 将要切换到的fragment
     */
    fun switchFragment(
            fragmentManager: FragmentManager?,
            from: Fragment?,
            to: Fragment,
            frameId: Int,
            isAddToStack: Boolean = true,
            tag: String? = null,
            isCommitAllowingStateLoss: Boolean = false): Fragment {
        //开启Fragment事务
        if (from !== to) {
            // A null fragmentManager throws here. When from and to are the same instance, no
            // transaction is made and to is returned unchanged.
            val transaction = fragmentManager!!.beginTransaction()
            if (isAddToStack) {
                transaction.setCustomAnimations(
                        ResourceIds.AnimRes.slide_right_in,
                        ResourceIds.AnimRes.slide_fragment_left_out,
                        ResourceIds.AnimRes.slide_fragment_left_in,
                        ResourceIds.AnimRes.slide_right_out)
            }
            if (from != null) {
                //隐藏当前的fragment
                transaction.hide(from)
            }

            // An already added target is only shown, and no back-stack entry is added for it. Only
            // a first-time add can become a back-stack step.
            if (to.isAdded) {
                //显示目标Fragment
                transaction.show(to)
            } else {
                val tagStr = tag ?: to.javaClass.simpleName
                //加入到事务
                transaction.add(frameId, to, tagStr)
                if (isAddToStack) {
                    transaction.addToBackStack(tagStr)
                }
            }

            when {
                isCommitAllowingStateLoss -> transaction.commitAllowingStateLoss()
                else -> transaction.commit()
            }
        }
        return to
    }

    /**
     * 设置状态栏颜色
     */
    fun setStatusBarColor(activity: Activity, color: Int) {
        // statusBarColor exists from API 21. On older versions this call does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }
}

/**
 * FragmentNavigator.addFragment, imported on its own.
 */
fun addFragment(
        fragmentManager: FragmentManager?,
        fragment: Fragment,
        containerResId: Int,
        addToBackStack: Boolean = true) =
        FragmentNavigator.addFragment(fragmentManager, fragment, containerResId, addToBackStack)

/**
 * Puts an activity's first fragment into its container, as FragmentNavigator.addFragment does.
 */
fun addFragmentToActivity(fragmentManager: FragmentManager, fragment: Fragment, frameId: Int, addToBackStack: Boolean = true) =
        FragmentNavigator.addFragment(fragmentManager, fragment, frameId, addToBackStack)
