/*
 * Keeps an editable working copy of the current business's pay buffs and turns the edits into one
 * update request. The list is copied from Session at construction; the view then changes it
 * through addPromotion and deleteItem, and other screens change it through RxBus events handled
 * after attach. Deleting an entry that has a uid also records that uid. save checks every entry,
 * sends the list and the recorded uids together, and stores the response in Session. detach
 * disposes the event subscription and any save still running.
 */
package com.cyvonia.business.takeaway.container.settings.business.promotions

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.cyvonia.business.takeaway.model.Store.Session
import com.cyvonia.business.takeaway.model.event.BusinessPayBuffChangedEvent
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffBean
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.android.schedulers.AndroidSchedulers

class PayBuffPresenter(val mView: PromotionsContract.PromotionsView): PromotionsContract.PromotionsPresenter {

  /**
   * Holds both the RxBus subscription and the save request, so one dispose in detach cancels both.
   */
  private val disposables = io.reactivex.disposables.CompositeDisposable()
  /**
   * Filled with copies in loadPayBuffs, so edits here reach Session only through the response to a
   * save.
   */
  private val payBuffs: ArrayList<BusinessPayBuffBean> = arrayListOf()
  /**
   * Sent as the "delete" array on save; entries without a uid were never on the server, so they
   * are simply dropped from the list.
   */
  private val deletedUids = arrayListOf<String>()

  init {
    loadPayBuffs()
  }

  private fun loadPayBuffs() {
    Session.currentBusiness.businessPayBuffs.forEach { payBuffs.add(it.copy()) }
  }

  override fun getItems(): MutableList<BusinessPayBuffBean> = payBuffs

  override fun addPromotion() {
    // Inserting at the top shifts every existing index by one, and the indices in incoming change
    // events refer to this same list.
    payBuffs.add(0, createBuff())
    mView.showAddedItem(0)
  }

  override fun deleteItem(index: Int) {
    val size = payBuffs.size
    if (index in 0 until size) {
      // buffs that already have a uid are known to the server and must be deleted there on save
      if (payBuffs[index].uid.isNotBlank()) {
        deletedUids.add(payBuffs[index].uid)
      }
      payBuffs.removeAt(index)
    }
    // The view is told to remove the row even when the index was out of range and the list was
    // left unchanged.
    mView.removeItem(index)
  }

  private fun replaceBuff(index: Int, updated: BusinessPayBuffBean) {
    val size = payBuffs.size
    // An out-of-range index is ignored; for example, index 3 on a list of 3 entries changes
    // nothing.
    if (index in 0 until size) {
      payBuffs.removeAt(index)
      payBuffs.add(index, updated)
    }
  }

  override fun save(onSaveSuccess: () -> Unit) {
    // On failure validateBuffs has already shown the message, and no request is sent.
    if (validateBuffs()) {
      val payBuffListObject = JsonObject()
      // Gson output is parsed back into a JsonArray so it can sit inside the JsonObject; the body
      // becomes {"pay_buff":{"update_or_create":[...],"delete":[uids]}}.
      val payBuffArray = JsonParser().parse(Gson().toJson(payBuffs)).asJsonArray
      payBuffListObject.add("update_or_create", payBuffArray)
      val deleteArray = JsonParser().parse(Gson().toJson(deletedUids)).asJsonArray
      payBuffListObject.add("delete", deleteArray)

      val updateObject = JsonObject().apply {
        add("pay_buff", payBuffListObject)
      }
      TakeawayApi.updateBusinessDetail(
        Session.accountLoginInfo.phoneId,
        Session.currentBusinessUid, updateObject)
              .subscribeOnMain { mView.setLoadingIndicator(true, "更改优惠配置") }
              .retryOnError()
              .doOnSubscribe { disposables.add(it) }
              .doOnSuccess {
                mView.setLoadingIndicator(false)
                // Stored again, now announced, so the business screen's promotion row shows the saved list.
                Session.setCurrentBusiness(it, true)
                // Runs only after Session holds the saved business, so the caller sees the new
                // list.
                onSaveSuccess()
              }
              .doOnError { mView.showThrowableError(it, message = "更改失败") }
              .subscribe()
    }
  }

  private fun validateBuffs(): Boolean {
    // An entry passes when both amounts are non-zero and the amount is at least the deduction: 100
    // with 20 passes, while 20 with 100 or 100 with 0 fails. An empty list passes, so a save can
    // carry only deletions.
    val allLegal = payBuffs.all {
      (it.amount != 0.0) && (it.deductAmount != 0.0) && it.amount >= it.deductAmount
    }
    if (!allLegal) {
      mView.showResponseError(null, "请输入相应的满减优惠金额后保存", "无法保存优惠")
    }
    return allLegal
  }

  override fun attach() {
    subscribeChanges()
  }

  private fun subscribeChanges() {
    // Each event's code is an index into payBuffs; the event is handled on the main thread because
    // it changes the list and the view.
    disposables.add(RxBus.toObservable(BusinessPayBuffChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              replaceBuff(it.code, it.bean)
              mView.refreshItem(it.code)
            }
    )
  }

  override fun detach() {
    disposables.dispose()
  }

  private fun createBuff() = BusinessPayBuffBean()
}
