/*
 * A plain view holder subclass that adds nothing to its base.
 */
package com.cyvonia.business.uilib.recyclerview

import android.view.View

import com.chad.library.adapter.base.BaseViewHolder

@SuppressWarnings("unused")
class MyBaseViewHolder(view: View) : BaseViewHolder(view)
