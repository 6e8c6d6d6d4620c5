/*
 * Defines the view and presenter pair for the dish info screen. The view only displays the title,
 * SKU and property rows, description, image and category, and is told when saving has finished.
 * The presenter takes edits through setters and hands them back through matching getters.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishInfo

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.model.info.DishSkuInfo

interface DishInfoContract {
  interface View : BaseView<Presenter> {
    fun showTitle(title: String)
    fun showSkus(skus: List<MultiItemEntity>)
    fun showProperties(properties: List<MultiItemEntity>)
    fun onSaved()
    fun showDescription(description: String)
    fun showImage(url: String?)
    fun showCategory(category: String?)
  }


  interface Presenter : BasePresenter {
    fun setSkus(info: ArrayList<DishSkuInfo>)
    fun getSkus(): ArrayList<DishSkuInfo>
    /**
     * Takes the callback to run once saving succeeds.
     */
    fun save(onSaveSuccess: () -> Unit)
    fun setProperties(info: ArrayList<DishPropertyInfo>)
    fun getProperties(): ArrayList<DishPropertyInfo>
    fun setDescription(description: String)
    fun setImageFilePath(path: String)
    fun getDescription(): String
    fun reload()
    fun setGroupUid(groupUid: String)
    fun getGroupUid(): String?
  }
}
