/*
 * Bundles the adapter, the clicked child view and its position into one value with generated
 * equality and copy.
 */
package com.cyvonia.business.takeaway.tool

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

data class ItemChildClick (val adapter: BaseQuickAdapter<Any, BaseViewHolder>, val view: View, val position: Int)
