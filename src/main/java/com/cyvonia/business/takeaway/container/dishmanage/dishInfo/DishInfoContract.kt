package com.cyvonia.business.takeaway.container.dishmanage.dishInfo

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.model.info.DishSkuInfo

interface DishInfoContract {
  /**
   * SKU and property rows are passed as MultiItemEntity so that one DishInfoAdapter can show both
   * kinds.
   */
  interface View2 : BaseView<Presenter> {
    fun showTitle(title: String)
    fun showItems(skus: List<MultiItemEntity>)
    fun showProperties(properties: List<MultiItemEntity>)
    fun clearList()
    fun showMessage(msg: String)
    fun showError(msg: String?)
    fun showToast2(msg: String?)
  }


  /**
   * Holds the SKUs, properties, image and description being edited for one dish.
   */
  interface Presenter : BasePresenter {
    fun setSkus(info: ArrayList<DishSkuInfo>)
    fun getSkus(): ArrayList<DishSkuInfo>
    fun setCallback(callback: () -> Unit)
    fun setProperties(info: ArrayList<DishPropertyInfo>)
    fun getProperties(): ArrayList<DishPropertyInfo>
    fun setImageUrl(url: String)
    fun setImageFilePath(path: String)
    fun getDescription(): String
    fun save()
    fun setGroupUid(groupUid: String)
    fun getGroupUid(): String?
  }
}
