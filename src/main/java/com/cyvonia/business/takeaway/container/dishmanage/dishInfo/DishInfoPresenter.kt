/*
 * Loads one dish from the takeaway API, shows it on the view and keeps the user's pending edits in
 * a draft until save sends them back. The getters read the draft first and fall back to the last
 * loaded dish. Save uploads a newly picked image first, if there is one, then sends the update,
 * resets the draft and shows the dish the server returns. Every request registers in one shared
 * CompositeDisposable, so attach starts the first load and detach cancels whatever is still
 * running.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishInfo

import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.model.info.DishSkuInfo
import com.cyvonia.business.takeaway.model.info.UploadImageInfo
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.util.ImageLoader
import com.cyvonia.business.uilib.util.LogUtils
import io.reactivex.disposables.CompositeDisposable

class DishInfoPresenter(private val view: DishInfoContract.View, private val dishInfoUid: String) :
    DishInfoContract.Presenter {
    /**
     * Every request adds itself here, so detach cancels all pending ones.
     */
    private val disposables = CompositeDisposable()
    /**
     * The last dish loaded or saved. It is null until the first fetch succeeds, and setSkus uses
     * it as the baseline list.
     */
    private var dishInfo: DishInfo? = null
    /**
     * The draft starts empty and is replaced by a fresh one after each successful save. A field
     * the draft leaves null falls back to dishInfo in the getters.
     */
    private var draft: DishEditInfo? = DishEditInfo()
    override fun getSkus(): ArrayList<DishSkuInfo> {
        // Tries the draft's view list first, then the loaded list cast to ArrayList, then a new
        // empty list.
        return draft?.skusForView ?: dishInfo?.skuList as ArrayList<DishSkuInfo>? ?: ArrayList()
    }

    override fun getProperties(): ArrayList<DishPropertyInfo> {
        return draft?.properties ?: dishInfo?.propertyList as ArrayList<DishPropertyInfo>? ?: ArrayList()
    }

    override fun getDescription(): String {
        return draft?.description ?: dishInfo?.description ?: ""
    }

    override fun attach() {
        reload()
    }

    override fun reload() {
        fetchDishInfo()
    }

    private fun fetchDishInfo() {
        // The loading flag is switched off only in the success path. On error the view gets only
        // the error message.
        TakeawayApi.pullDish(Store.Session.accountLoginInfo.phoneId, Store.Session.currentBusinessUid, dishInfoUid)
            .subscribeOnMain { view.setLoading(true) }
            .retryOnError()
            .doOnSubscribe { disposables.add(it) }
            .doOnSuccess { dishInfo: DishInfo ->
                view.setLoading(false)
                showDishInfo(dishInfo)
            }.doOnError { e: Throwable ->
                view.showThrowableError(e, false, "获取菜品详情失败")
            }.subscribe()
    }

    private fun showDishInfo(dishInfo: DishInfo) {
        // Stored first so that the getters and setSkus see the new baseline.
        this.dishInfo = dishInfo
        view.setEmptyState(false)
        view.setNetworkErrorVisible(false)
        view.showImage(dishInfo.image)
        view.showTitle(dishInfo.name)
        view.showCategory(dishInfo.category)
        view.showDescription(dishInfo.description)
        // A null list is shown as an empty one.
        view.showSkus(dishInfo.skuList ?: listOf())
        view.showProperties(dishInfo.propertyList ?: listOf())
    }

    override fun detach() {
        // clear disposes the pending requests but leaves the container usable, so a later attach
        // can add new ones.
        disposables.clear()
    }

    override fun save(onSaveSuccess: () -> Unit) {
        val imageFilePath = this.draft?.imageFilePath
        // Without a picked image the update goes out directly. Otherwise it runs only inside the
        // upload callback, so the update carries the new URL, and a failed upload means no update
        // is sent.
        if (imageFilePath == null)
            saveDishInfo(onSaveSuccess)
        else
            uploadImage(imageFilePath) { imageUrl ->
                this.draft = this.draft?.copy(imageUrl = imageUrl)
                saveDishInfo(onSaveSuccess)
            }
    }

    private fun saveDishInfo(onSaveSuccess: () -> Unit) {
        TakeawayApi.updateDish(
            managerUid = Store.Session.accountLoginInfo.phoneId,
            businessUid = Store.Session.currentBusinessUid,
            dishUid = dishInfoUid,
            description = draft?.description,
            skuList = draft?.skusForServer,
            propertyList = draft?.properties,
            imageUrl = draft?.imageUrl,
            dishGroupUid = draft?.groupUid
        )
            .subscribeOnMain { view.setLoadingIndicator(true, "保存商品信息") }
            .retryOnError()
            .doOnSubscribe { disposables.add(it) }
            .doOnSuccess { dishInfo ->
                view.setLoadingIndicator(false)
                // The draft is reset before the redisplay, so the getters fall back to the
                // server's returned dish.
                this.draft = DishEditInfo()
                showDishInfo(dishInfo)
                view.onSaved()
                onSaveSuccess()
            }.doOnError { e: Throwable ->
                view.showThrowableError(e, false, "保存商品信息失败")
            }.subscribe()
    }

    override fun setDescription(newDescription: String) {
        // Updates the loaded copy and the draft together so both hold the same text.
        dishInfo = dishInfo?.copy(description = newDescription)
        draft = draft?.copy(description = newDescription)
    }

    override fun setSkus(updatedList: ArrayList<DishSkuInfo>) {
        val list = dishInfo?.skuList ?: ArrayList()
        val serverList = ArrayList<DishSkuInfo>()

        //still has uid
        val notDeleteList =
            updatedList.toList().filter { it.uid != null }.map { it.uid }.toSet()

        //has uid but not found in updatedList
        val deleteList = list.filterNot { it.uid in notDeleteList }
        //for server
        deleteList.forEach {
            // Example: loaded uids a, b, c, and the updated list holds a plus a new sku with a
            // null uid. The kept-uid set is {a}, so b and c are sent marked deleted, followed by a
            // and the new sku. A loaded sku with a null uid never matches the set and is also
            // marked deleted.
            serverList.add(it.copy(status = "deleted"))
        }
        serverList.addAll(updatedList)
        LogUtils.instance.debug(
            "DishInfoPresenter",
            "updateSkuList",
            
            
            updatedList, serverList
        )
        // The view keeps the user's list, while the server list also carries the deletion markers.
        draft = draft?.copy(skusForView = updatedList, skusForServer = serverList)
    }

    override fun setProperties(list: ArrayList<DishPropertyInfo>) {
        LogUtils.instance.debug("DishInfoPresenter", "updatePropertyList", list)
        draft = draft?.copy(properties = list)
    }

    private fun uploadImage(filePath: String, onUploaded: (imageUrl: String) -> Unit) {
        // Decoding and base64 compression run synchronously on the calling thread before the
        // request is built.
        val source = ImageLoader.instance.decodeSampledBitmap(filePath, 1024)
        val base64 = ImageLoader.instance.compressToBase64(source)
        TakeawayApi.uploadDishImage(base64)
            .subscribeOnMain { view.setLoadingIndicator(true, "上传图片") }
            .retryOnError()
            .doOnSubscribe { disposables.add(it) }
            .doOnSuccess { result: UploadImageInfo ->
                view.setLoadingIndicator(false)
                onUploaded(result.imageUrl)
            }
            .doOnError { e: Throwable -> view.showThrowableError(e, false, "上传图片失败") }
            .subscribe()
    }

    override fun setGroupUid(groupUid: String) {
        draft = draft?.copy(groupUid = groupUid)
    }

    /**
     * The draft's group wins, otherwise the loaded dish's group is returned.
     */
    override fun getGroupUid(): String? = draft?.groupUid ?: dishInfo?.dishGroupUid

    override fun setImageFilePath(filePath: String) {
        draft = draft?.copy(imageFilePath = filePath)
    }
}
