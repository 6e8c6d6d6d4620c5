/*
 * Shows a placeholder page: newInstance stores a string argument, onCreate reads it back, and
 * onCreateView puts it in a TextView under a head bar whose action shows a toast.
 */
package com.cyvonia.business.takeaway.container.bottomnavigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.base.BaseFragmentSimple
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.uilib.util.FragmentBundler

class TestFragment : BaseFragmentSimple() {
    private var text: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on the fragment being created through newInstance, which puts the text under the
        // same "object" key read here.
        text = arguments.getString("object")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_test, container, false)
        val tv = view.findViewById<TextView>(ResourceIds.ViewIds.FragmentTv)
        tv.text = text
        // Sets a fixed title and action label; tapping the action only shows a toast.
        setUpHeadBar(view, "新标题", "设置", {
            ToastHelper.showToast("click action")
        })
        return view
    }

    companion object {

        fun newInstance(param: String): TestFragment {
            return FragmentBundler.withArguments(TestFragment()) {
                it.putString("object", param)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
