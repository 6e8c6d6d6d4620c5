/*
 * Wraps every backend call the takeaway app makes as an RxJava Single. Each method builds a Gson
 * JsonObject body or a set of arguments, asks ServiceGenerator for an ApiService (plain,
 * authenticated, keyed by phone, or based at NetworkConfig.waimaiUrl), calls one endpoint and
 * passes the result through unwrapResponse to get the payload. Most order, stats and business
 * calls read the manager phoneId, current business uid, active group uid and account role from
 * Session. Those reads happen when the method is called, not when the Single is subscribed. A few
 * update calls chain a refetch and then store the fresh object in Session or MenuHolder through
 * the private Function objects at the end.
 */
package com.cyvonia.business.takeaway.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.Store.MenuHolder
import com.cyvonia.business.takeaway.model.Store.Session
import com.cyvonia.business.takeaway.model.info.AccountLoginInfo
import com.cyvonia.business.takeaway.model.info.BusinessGroupConfigInfo
import com.cyvonia.business.takeaway.model.info.BusinessGroupListInfo
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.model.info.DeliverManInfo
import com.cyvonia.business.takeaway.model.info.DeliveryTipInfo
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.model.info.DishSkuInfo
import com.cyvonia.business.takeaway.model.info.ListWrapper
import com.cyvonia.business.takeaway.model.info.MenuInfo
import com.cyvonia.business.takeaway.model.info.OrderFeedListInfo
import com.cyvonia.business.takeaway.model.info.OrderSaleInfo
import com.cyvonia.business.takeaway.model.info.OrderStatsInfo
import com.cyvonia.business.takeaway.model.info.PinResultInfo
import com.cyvonia.business.takeaway.model.info.ResponseInfo
import com.cyvonia.business.takeaway.model.info.UpdateInfo
import com.cyvonia.business.takeaway.model.info.UploadImageInfo
import com.cyvonia.business.takeaway.tool.unwrapResponse
import com.cyvonia.business.uilib.util.ExceptionHandler
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ZHApiException
import io.reactivex.functions.Function
import io.reactivex.Single
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Holds no state of its own. Every method asks ServiceGenerator for a service on each call, so the
 * base URL and Session values are picked up again every time.
 */
object TakeawayApi {

    /**
     * The phone number is used twice: once to key the service factory and once as the request's
     * phone argument.
     */
    fun requestPin(phone: String): Single<PinResultInfo> {
        return ServiceGenerator.createUidService(ApiService::class.java, phone)
                .getAuthorisedAppPin(phone = phone)
                .unwrapResponse()
    }

    /**
     * The body key and the endpoint are chosen by the same flag, so they always match. For
     * example, isByPassword=false with pwdOrPin="1234" sends
     * {"pin":"1234","phone":…,"push_client_id":…,"device_type":"Android"} to loginByPin. This uses
     * the unauthenticated service factory.
     */
    fun login(isByPassword: Boolean, phone: String, pwdOrPin: String, clientId: String,
              deviceType: String = "Android")
            : Single<AccountLoginInfo> {
        val data = JsonObject()
        data.addProperty(if (isByPassword) "password" else "pin", pwdOrPin)
        data.addProperty("phone", phone)
        data.addProperty("push_client_id", clientId)
        data.addProperty("device_type", deviceType)
        val service = ServiceGenerator.createService(ApiService::class.java)
        val loginRequest = if (isByPassword) {
            service.loginByPassword(data)
        } else {
            service.loginByPin(data)
        }
        return loginRequest.unwrapResponse()
    }

    fun registerPushClient(clientId: String): Single<ResponseInfo> {
        val data = JsonObject()
        data.addProperty("push_client_id", clientId)
        return ServiceGenerator.createAuthService(ApiService::class.java)
                .logout(data = data)
                .unwrapResponse()
    }

    /**
     * Sends the pin, phone and new password together in one unauthenticated request, and returns
     * the unwrapped body as a raw JsonObject rather than a model type.
     */
    fun setPassword(phone: String, pin: String, password: String): Single<JsonObject> {
        val data = JsonObject()
        data.addProperty("pin", pin)
        data.addProperty("phone", phone)
        data.addProperty("password", password)
        return ServiceGenerator.createService(ApiService::class.java)
                .resetManagerPassword(data)
                .unwrapResponse()
    }

    /**
     * Goes through the shared service factory. Compare fetchRawUrl, which builds its own client.
     */
    fun downloadUrl(url: String): Single<ResponseBody> {
        return ServiceGenerator.createService(ApiService::class.java)
                .fetchUrl(url)
                .unwrapResponse()
    }

    /**
     * Returns the Retrofit Response itself and skips unwrapResponse. Callers therefore see the
     * HTTP status and headers, and a non-2xx reply does not fail the Single on its own.
     */
    fun fetchPlatformStatus(): Single<Response<JsonObject>> {
        return ServiceGenerator.createService(ApiService::class.java)
                .pingTest("5")
    }

    /**
     * Uses a standalone client that only adds the platform header and logging.
     */
    fun fetchRawUrl(url: String): Single<ResponseBody> {
        // A new OkHttpClient and Retrofit instance are built on every call, based at
        // NetworkConfig.webUrl. The header interceptor runs at application level before the
        // network-level logger, so the logged request already carries the platform header.
        return OkHttpClient.Builder().apply {
            addInterceptor(PlatformHeaderInterceptor)
            // BODY level formats full request and response bodies, but OkHttpLogger throws them
            // away unless debug is enabled.
            addNetworkInterceptor(HttpLoggingInterceptor(OkHttpLogger).apply { setLevel(HttpLoggingInterceptor.Level.BODY) })
        }.build().run {
            Retrofit.Builder().apply {
                baseUrl(NetworkConfig.webUrl)
                // this@run is the OkHttpClient built above, the receiver of run, not the Retrofit
                // builder that is the receiver of apply.
                client(this@run)
                addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            }.build().create(ApiService::class.java)
                    .downloadUrl(url)
        }.unwrapResponse()
    }

    /**
     * pusherinfo
     */

    fun registerPushChannel(pushChannel: String, pushClientId: String): Single<String> {
        // pushClientId fills both "identity" and "push_client_id". The body is posted to the
        // absolute NetworkConfig.activePushUrl rather than to the base URL.
        val data = JsonObject()
        data.addProperty("identity", pushClientId)
        data.addProperty("push_channel", pushChannel)
        data.addProperty("push_client_id", pushClientId)
        data.addProperty("app_name", "com.cyvonia.business.takeaway")
        return ServiceGenerator.createService(ApiService::class.java)
                .postUrl(NetworkConfig.activePushUrl, data = data)
                .unwrapResponse()
                .map(SuccessResultChecker)
    }

    fun pullBusinessGroups(phoneId: String): Single<BusinessGroupListInfo> {
        // Uses the authenticated service with its default base URL, unlike the group-config calls
        // below, which pass waimaiUrl.
        return ServiceGenerator.createAuthService(ApiService::class.java)
                .getBusinessGroupList(managerUid = phoneId)
                .unwrapResponse()
    }

    fun bindBusinessGroup(phoneId: String, bgUid: String): Single<JsonObject> {
        // The manager phoneId goes in the path and the group uid goes in the body as "bg_uid".
        val data = JsonObject()
        data.addProperty("bg_uid", bgUid)
        return ServiceGenerator.createAuthService(ApiService::class.java)
                .setAccessStatus(phoneId, data = data)
                .unwrapResponse()
    }


    /**
     * apkInfo
     */

    fun updateDevicePartner(posKind: String, vendorKind: String): Single<UpdateInfo> {
        // The manager uid is read from Session when this is called, so a login must have filled
        // Session.accountLoginInfo first. posKind is sent as deviceType and vendorKind as partner.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .getApkUpdate(managerUid = Session.accountLoginInfo.phoneId,
                        deviceType = posKind, partner = vendorKind)
                .unwrapResponse()
    }

    /**
     * businessInfo
     */

    fun pullBusinessList(managerUid: String, uid: String): Single<List<BusinessInfo>> {
        // Uses the default base URL, while pullBusiness below targets waimaiUrl.
        return ServiceGenerator.createAuthService(ApiService::class.java)
                .pullBusinessList(managerUid, uid)
                .unwrapResponse()
    }

    fun pullBusiness(phoneId: String, businessId: String): Single<BusinessInfo> {
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .getBusiness(managerUid = phoneId, businessUid = businessId)
                .unwrapResponse()
    }

    fun registerBusinessDevice(managerUid: String, businessGroupUid: String?, businessUid: String?,
                               pushClientId: String,
                               deviceType: String): Single<ResponseInfo> {
        // "phone" carries managerUid, not a separate phone argument.
        val data = JsonObject()
        data.addProperty("phone", managerUid)
        // Null and empty uids are both left out of the body. For example, businessGroupUid="" with
        // businessUid="b1" sends only "business":"b1" beside the phone, push and device fields.
        if(!businessGroupUid.isNullOrEmpty()){
            data.addProperty("business_group", businessGroupUid)
        }
        if(!businessUid.isNullOrEmpty()){
            data.addProperty("business", businessUid)
        }
        data.addProperty("push_client_id", pushClientId)
        data.addProperty("device_type", deviceType)

        return ServiceGenerator.createAuthService(ApiService::class.java)
                .postBusinessAccess(data)
                .unwrapResponse()
    }

    fun updateBusiness(managerUid: String, uid: String, jsonObject: JsonObject): Single<BusinessInfo> {
        // The caller's JsonObject is sent unchanged. Unlike updateBusinessDetail, this neither
        // refetches nor updates Session.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .updateBusiness(managerUid = managerUid, businessUid = uid,
                        business = jsonObject)
                .unwrapResponse()
    }

    fun pullBusinessGroupConfig(phoneId: String, businessGroupId: String): Single<BusinessGroupConfigInfo> {
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .getBusinessGroup(phoneId, businessGroupId)
                .unwrapResponse()
    }

    fun saveBusinessGroupConfig(managerUid: String, uid: String,
                                jsonObject: JsonObject): Single<BusinessGroupConfigInfo> {
        // Returns the server's reply directly and does not touch Session, unlike the two
        // update…Config methods below.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .updateBusinessGroup(managerUid, uid, jsonObject)
                .unwrapResponse()
    }

    fun updateBusinessGroupConfig(managerUid: String, uid: String,
                                  jsonObject: JsonObject): Single<BusinessGroupConfigInfo> {
        // Runs in three steps. It posts the prepay settings, ignores the ResponseInfo and
        // refetches the whole group config through pullBusinessGroupConfig, then stores that
        // config in Session before emitting it. If any step fails, the Single errors and Session
        // keeps its old config.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .updatePrepaySettings(managerUid, uid, jsonObject)
                .unwrapResponse()
                .flatMap(GroupConfigReloader(managerUid, uid))
                .map(GroupConfigCacher)
    }

    fun updateBusinessGroupSettings(managerUid: String, businessGroupUid: String,
                                    jsonObject: JsonObject): Single<BusinessGroupConfigInfo> {
        // Follows the same post, refetch and store chain as updateBusinessGroupConfig, but against
        // the points-usage endpoint.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .updatePointsUsages(managerUid, businessGroupUid, jsonObject)
                .unwrapResponse()
                .flatMap(GroupConfigRefetcher(managerUid, businessGroupUid))
                .map(GroupConfigSaver)
    }

    fun updateBusinessDetail(managerUid: String, businessUid: String,
                             jsonObject: JsonObject): Single<BusinessInfo> {
        // After the update succeeds, reloads the business through pullBusiness and makes it
        // Session's current business. The emitted value is the reloaded copy, not the update
        // reply.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .updateHuipayConfigs(managerUid, businessUid, jsonObject)
                .unwrapResponse()
                .flatMap(BusinessRefetcher(managerUid, businessUid))
                .map(BusinessSaver)
    }

    /**
     * DishGroup
     */
    fun pullDishGroup(managerUid: String, businessUid: String, menuUid: String,
                      dishGroupUid: String): Single<DishGroupInfo> {
        // Debug log of the four ids, written before the request is built.
        LogUtils.instance.debug("RxApi", "attemptPullDishGroupInfo", managerUid, businessUid,
                menuUid, dishGroupUid)
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .getDishGroup(managerUid = managerUid, businessUid = businessUid,
                        menuUid = menuUid, dishGroupUid = dishGroupUid)
                .unwrapResponse()
    }

    fun deleteDishGroup(managerUid: String, businessUid: String, menuUid: String,
                        dishGroupUid: String): Single<JsonObject> {
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .deleteDishGroup(managerUid = managerUid, businessUid = businessUid,
                        menuUid = menuUid, dishGroupUid = dishGroupUid)
                .unwrapResponse()
    }

    fun createDishGroup(managerUid: String, businessUid: String, menuUid: String,
                        dishGroupName: String): Single<DishGroupInfo> {
        // The new group's body holds only its name.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .createDishGroup(managerUid = managerUid, businessUid = businessUid,
                        menuUid = menuUid, data = JsonObject().apply {
                    addProperty("name", dishGroupName)
                })
                .unwrapResponse()
    }

    fun updateDishGroup(managerUid: String, businessUid: String, menuUid: String,
                        dishGroupUid: String, name: String? = null,
                        dishUids: List<String>? = null): Single<DishGroupInfo> {
        // Only non-null arguments become fields, so leaving both out sends {}. An empty dishUids
        // list is still sent, as "dishes":[].
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .updateDishGroup(managerUid = managerUid, businessUid = businessUid,
                        menuUid = menuUid, dishGroupUid = dishGroupUid, data = JsonObject().apply {
                    name?.let { addProperty("name", it) }
                    // The uid list is turned into a JSON array tree by a new Gson instance.
                    dishUids?.let { this.add("dishes", Gson().toJsonTree(it)) }
                })
                .unwrapResponse()
    }

    /**
     * menuInfo
     */

    fun pullBusinessMenu(managerUid: String, businessUid: String): Single<ListWrapper<MenuInfo>> {
        LogUtils.instance.debug("RxApi", "attemptPullBusinessMenuInfo", managerUid, businessUid)
        // MenuMapper runs before the caller sees the list, so MenuHolder.currentMenu is already
        // updated, or cleared, by the time the Single emits.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .getMenuList(managerUid = managerUid, businessUid = businessUid)
                .unwrapResponse()
                .map(MenuMapper)
    }

    /**
     * dishInfo
     */
    fun pullDish(managerUid: String, businessUid: String, dishUid: String): Single<DishInfo> {
        // Fetches a single dish from the waimaiUrl service.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .getDish(managerUid = managerUid, businessUid = businessUid, dishUid = dishUid)
                .unwrapResponse()
    }

    fun updateDish(managerUid: String, businessUid: String, dishUid: String,
                   status: String? = null, description: String? = null,
                   skuList: List<DishSkuInfo>? = null,
                   propertyList: List<DishPropertyInfo>? = null, imageUrl: String? = null,
                   dishGroupUid: String? = null): Single<DishInfo> {
        // Every null argument is left out. Kotlin names map to wire names as follows: imageUrl to
        // "image", dishGroupUid to "dish_group_uid", skuList to "skus" and propertyList to
        // "properties". The two lists are serialized by Gson into JSON arrays.
        val data = JsonObject()
        status?.let { data.addProperty("status", it) }
        description?.let { data.addProperty("description", it) }
        skuList?.let { data.add("skus", Gson().toJsonTree(it)) }
        propertyList?.let { data.add("properties", Gson().toJsonTree(it)) }
        imageUrl?.let { data.addProperty("image", it) }
        dishGroupUid?.let { data.addProperty("dish_group_uid", it) }
        // Logs the finished body before it is sent.
        LogUtils.instance.debug("RxApi", "updateDishInfo", dishUid, data)
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .updateDish(managerUid = managerUid, businessUid = businessUid, dishUid = dishUid,
                        data = data)
                .unwrapResponse()
    }

    fun pullDishes(managerUid: String, businessUid: String, keyword: String?,
                   scenarios: Set<String>?, status: Set<String>?,
                   categories: Set<String>?): Single<ListWrapper<DishInfo>> {
        // The nullable keyword and filter sets are passed straight through to getDishList without
        // checks here.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .getDishList(managerUid, businessUid, keyword, scenarios, status, categories)
                .unwrapResponse()
    }

    /**
     * 拉取订单页面
     */
    fun getOrderFeed(status: String? = null, newTime: String? = null,
                   oldTime: String? = null, pageSize: Int = 10): Single<OrderFeedListInfo> {
        // A BOSS_ALL account reads the feed for the active business group; any other role reads
        // the current business. The offset is fixed at 0, so paging depends only on newTime and
        // oldTime. With the group branch, a null activeUid makes !! throw at call time rather than
        // inside the Single.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).let {
            if (Session.accountRole == Constants.AccountRole.BOSS_ALL) {
                it.getBusinessGroupOrderFeedProcess(Session.accountLoginInfo.phoneId,
                        Session.businessGroupListInfo.activeUid!!, pageSize, 0, status,
                        newTime, oldTime).unwrapResponse()
            } else {
                it.getOrderFeedProcess(Session.accountLoginInfo.phoneId, Session.currentBusinessUid,
                        pageSize, 0, status, newTime, oldTime)
                        .unwrapResponse()
            }
        }
    }

    /**
     * Splits by role in the same way as getOrderFeed, but takes a caller-supplied offset plus
     * statusDone and the start/end range, for offset-based paging.
     */
    fun getHistoryOrderFeed(status: String? = null, statusDone: String? = null,
                         start: String?, end: String?,
                         newTime: String? = null, oldTime: String? = null,
                         pageSize: Int = 10, offset: Int): Single<OrderFeedListInfo> {
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).let {
            if (Session.accountRole == Constants.AccountRole.BOSS_ALL) {
                it.getBusinessGroupOrderFeedList(Session.accountLoginInfo.phoneId,
                        Session.businessGroupListInfo.activeUid!!, pageSize, offset, status,
                        statusDone, start, end,
                        newTime, oldTime).unwrapResponse()
            } else {
                it.getOrderFeedList(Session.accountLoginInfo.phoneId, Session.currentBusinessUid,
                        pageSize, offset, status, statusDone, start,
                        end, newTime, oldTime)
                        .unwrapResponse()
            }
        }
    }

    fun rejectOrder(uid: String): Single<ResponseInfo> {
        // Always addresses Session.currentBusinessUid, with no business-group branch.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .deleteOrder(managerUid = Session.accountLoginInfo.phoneId,
                        businessUid = Session.currentBusinessUid, orderUid = uid)
                .unwrapResponse()
    }

    fun updateDeliveryTip(uid: String, tip: String): Single<DeliveryTipInfo> {
        // Inside run, the receiver is the service, so updateDeliveryTip below resolves to
        // ApiService's method, not this object's. The tip is sent as a string under "fee_changes",
        // with "fee_type" fixed to "tip".
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).run {
            val data = JsonObject()
            data.addProperty("fee_type", "tip")
            data.addProperty("fee_changes", tip)
            updateDeliveryTip(managerUid = Session.accountLoginInfo.phoneId,
                    businessUid = Session.currentBusinessUid, orderUid = uid, data = data)
                    .unwrapResponse()
        }
    }

    fun getDeliveryTip(uid: String): Single<DeliveryTipInfo> {
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl)
                .getDeliveryTip(managerUid = Session.accountLoginInfo.phoneId,
                        businessUid = Session.currentBusinessUid, orderUid = uid)
                .unwrapResponse()
    }

    fun updateOrderStatus(uid: String, status: String): Single<JsonObject> {
        // Uses the same run pattern: the inner updateOrderStatus call is the service's, and the
        // body carries only "status".
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).run {
            val data = JsonObject()
            data.addProperty("status", status)
            updateOrderStatus(managerUid = Session.accountLoginInfo.phoneId,
                    businessUid = Session.currentBusinessUid, orderUid = uid, data = data)
                    .unwrapResponse()
        }
    }

    fun updateDeliveryPartner(uid: String, deliveryPartner: String): Single<ResponseInfo> {
        // Sends the partner under "delivery_partner" through updateOrderDelivery, always for the
        // current business.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).run {
            val data = JsonObject()
            data.addProperty("delivery_partner", deliveryPartner)
            updateOrderDelivery(managerUid = Session.accountLoginInfo.phoneId,
                    businessUid = Session.currentBusinessUid, orderUid = uid, data = data)
                    .unwrapResponse()
        }
    }

    fun getDeliverMan(uid: String): Single<DeliverManInfo> {
        // Branches on role like the order feeds. The group path needs a non-null active group uid
        // and throws at call time if it is missing.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).let {
            if (Session.accountRole == Constants.AccountRole.BOSS_ALL) {
                it.getBusinessGroupDeliverMan(managerUid = Session.accountLoginInfo.phoneId,
                        businessGroupUid = Session.businessGroupListInfo.activeUid!!,
                        orderUid = uid).unwrapResponse()
            } else {
                it.getOrderDeliverMan(managerUid = Session.accountLoginInfo.phoneId,
                        businessUid = Session.currentBusinessUid,
                        orderUid = uid).unwrapResponse()
            }
        }
    }

    /**
     * uploadImage
     */

    fun uploadDishImage(imageBase64String: String): Single<UploadImageInfo> {
        // The image string goes into the JSON body as given, so it must already be base64 text.
        // "image_category" is fixed to "dish".
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).run {
            val data = JsonObject()
            data.addProperty("image_category", "dish")
            data.addProperty("image_str", imageBase64String)
            uploadImage(data).unwrapResponse()
        }
    }

    /**
     * OrderStats
     */
    fun pullOrderStats(start: String, end: String,
                       intervalType: Constants.API.IntervalType): Single<OrderStatsInfo> {
        // The interval enum is sent as its value. The role decides between group-wide and
        // single-business stats, as in the order feed calls.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).let {
            if (Session.accountRole == Constants.AccountRole.BOSS_ALL) {
                it.getBusinessGroupOrderStats(managerUid = Session.accountLoginInfo.phoneId,
                        businessGroupUid = Session.businessGroupListInfo.activeUid!!,
                        start, end,
                        intervalType.value)
                        .unwrapResponse()
            } else {
                it.getBusinessOrderStats(managerUid = Session.accountLoginInfo.phoneId,
                        businessUid = Session.currentBusinessUid,
                        start, end,
                        intervalType.value).unwrapResponse()
            }
        }
    }

    fun pullOrderSales(start: String, end: String): Single<OrderSaleInfo> {
        // Uses the same role split as pullOrderStats, but takes only the start/end range.
        return ServiceGenerator.createAuthService(ApiService::class.java, NetworkConfig.waimaiUrl).let {
            if (Session.accountRole == Constants.AccountRole.BOSS_ALL) {
                it.getBusinessGroupOrderSale(managerUid = Session.accountLoginInfo.phoneId,
                        businessGroupUid = Session.businessGroupListInfo.activeUid!!,
                        start, end)
                        .unwrapResponse()
            } else {
                it.getBusinessOrderSale(managerUid = Session.accountLoginInfo.phoneId,
                        businessUid = Session.currentBusinessUid,
                        start, end)
                        .unwrapResponse()
            }

        }
    }

    /**
     * OkHttpLogger
     */
    private object OkHttpLogger : HttpLoggingInterceptor.Logger {
        /**
         * The debug flag is checked on every message, so turning it on or off affects clients that
         * have already been built.
         */
        override fun log(message: String) {
            if (Store.DebugSettings.debugEnabled) {
                LogUtils.instance.verbose("OkHttp", message)
            }
        }
    }

    /**
     * PlatformHeaderInterceptor
     */
    private object PlatformHeaderInterceptor : Interceptor {
        /**
         * header() replaces any existing "platform" header instead of adding a second one.
         */
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val request = chain.request().newBuilder()
                    .header("platform", "Android")
                    .build()
            return chain.proceed(request)
        }
    }

    /**
     * Keeps the business's only menu; more than one menu is reported as an error.
     */
    private object MenuMapper : Function<ListWrapper<MenuInfo>, ListWrapper<MenuInfo>> {
        /**
         * Three cases are handled. With 0 in total and no data, the menu is cleared. With a total
         * of 1 or exactly one item, data[0] is kept; for example, totalCount=3 with data.size=1
         * still keeps data[0]. Anything else clears the menu and reports the error through
         * ExceptionHandler.safeThrow; for example, totalCount=2 with two items. Whenever execution
         * reaches the return, the wrapper is handed on unchanged.
         */
        override fun apply(it: ListWrapper<MenuInfo>): ListWrapper<MenuInfo> {
            if (it.totalCount == 0 && it.data.isEmpty()) {
                MenuHolder.currentMenu = null
            } else if (it.totalCount == 1 || it.data.size == 1) {
                MenuHolder.currentMenu = it.data[0]
            } else {
                MenuHolder.currentMenu = null
                ExceptionHandler.safeThrow(ZHApiException(message = "门店只能有一份菜单，请联系客服"))
            }

            return it
        }
    }

    /**
     * Captures the ids when constructed and ignores the update reply, replacing it with a fresh
     * pullBusiness request.
     */
    private class BusinessRefetcher(private val managerUid: String, private val uid: String) : Function<JsonObject, Single<BusinessInfo>> {
        override fun apply(it: JsonObject): Single<BusinessInfo> {
            return pullBusiness(managerUid, uid)
        }
    }

    private object BusinessSaver : Function<BusinessInfo, BusinessInfo> {
        /**
         * Side effect only: it stores the business in Session and passes the same object on.
         */
        override fun apply(it: BusinessInfo): BusinessInfo {
            Session.setCurrentBusiness(it)
            return it
        }
    }

    /**
     * BusinessGroupInfo
     */
    private class GroupConfigReloader(private val managerUid: String, private val uid: String) : Function<ResponseInfo, Single<BusinessGroupConfigInfo>> {

        /**
         * Discards the ResponseInfo and replaces it with a reload of the group config for the
         * captured ids.
         */
        override fun apply(it: ResponseInfo): Single<BusinessGroupConfigInfo> {
            return pullBusinessGroupConfig(managerUid, uid)
        }
    }

    private object GroupConfigCacher : Function<BusinessGroupConfigInfo, BusinessGroupConfigInfo> {
        /**
         * Stores the reloaded config in Session and then emits it unchanged.
         */
        override fun apply(it: BusinessGroupConfigInfo): BusinessGroupConfigInfo {
            Session.setBusinessGroupConfigInfo(it)
            return it
        }
    }

    private class GroupConfigRefetcher(private val managerUid: String,
                                       private val businessGroupUid: String) : Function<ResponseInfo, Single<BusinessGroupConfigInfo>> {

        /**
         * Same steps as GroupConfigReloader: it ignores the reply and reloads the group config for
         * the ids captured at construction.
         */
        override fun apply(it: ResponseInfo): Single<BusinessGroupConfigInfo> {
            return TakeawayApi.pullBusinessGroupConfig(managerUid, businessGroupUid)
        }
    }

    private object GroupConfigSaver : Function<BusinessGroupConfigInfo, BusinessGroupConfigInfo> {

        /**
         * Caches the config in Session and then emits it unchanged.
         */
        override fun apply(it: BusinessGroupConfigInfo): BusinessGroupConfigInfo {
            Session.setBusinessGroupConfigInfo(it)
            return it
        }
    }

    private object SuccessResultChecker : Function<String, String> {
        override fun apply(it: String): String {
            // The comparison is exact and case-sensitive, so "success" or " SUCCESS" also fails.
            if (it != "SUCCESS") {
                throw ZHApiException(message = it)
            }
            return it
        }
    }
}

/**
 * The settings and dish-list presenters call the same API through this name.
 */
typealias RxApi = TakeawayApi
