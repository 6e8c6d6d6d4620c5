/*
 * Declares the Retrofit endpoints for a REST backend. They cover login and logout, business and
 * business-group settings, menus, dish groups, dishes, orders, statistics, delivery and tips, app
 * updates, and raw URL requests. Each method returns an RxJava Single that wraps a Retrofit
 * Response. An HTTP error status therefore arrives as a normal value for the caller to check, and
 * only transport or conversion failures end the Single with an error. Most paths nest a manager
 * uid and then a business or business-group uid. Request bodies are Gson JsonObjects built by the
 * callers, and no request is sent until the Single is subscribed.
 */
package com.cyvonia.business.takeaway.network

import com.google.gson.JsonObject
import com.cyvonia.business.takeaway.model.info.AccountLoginInfo
import com.cyvonia.business.takeaway.model.info.BusinessGroupConfigInfo
import com.cyvonia.business.takeaway.model.info.BusinessGroupListInfo
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.model.info.DeliverManInfo
import com.cyvonia.business.takeaway.model.info.DeliveryTipInfo
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.takeaway.model.info.ListWrapper
import com.cyvonia.business.takeaway.model.info.MenuInfo
import com.cyvonia.business.takeaway.model.info.OrderFeedListInfo
import com.cyvonia.business.takeaway.model.info.OrderSaleInfo
import com.cyvonia.business.takeaway.model.info.OrderStatsInfo
import com.cyvonia.business.takeaway.model.info.PinResultInfo
import com.cyvonia.business.takeaway.model.info.ResponseInfo
import com.cyvonia.business.takeaway.model.info.UpdateInfo
import com.cyvonia.business.takeaway.model.info.UploadImageInfo

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

internal interface ApiService {

    /**
     * 管理员登录获取 jwt_token
     */
    @POST("hunger_api/login/manager_login_by_password/")
    fun loginByPassword(@Body body: JsonObject): Single<Response<AccountLoginInfo>>


    /**
     * 管理员手机号+pin登录
     */
    @POST("hunger_api/login/manager_login_by_pin/")
    fun loginByPin(@Body body: JsonObject): Single<Response<AccountLoginInfo>>

    /**
     * 获取管理员关联的所有门店组
     */
    @GET("api/v2/managers/{manager_uid}/business_groups/")
    fun getBusinessGroupList(@Path("manager_uid") managerUid: String): Single<Response<BusinessGroupListInfo>>

    /**
     * 获取门店组中的所有门店
     */
    @GET("/api/v2/managers/{manager_uid}/business_groups/{uid}/businesses/")
    fun pullBusinessList(@Path("manager_uid") managerUid: String,
                         @Path("uid")         uid: String,
                         @Query("category")   category: String = "offline"): Single<Response<List<BusinessInfo>>>


    /**
     * 管理员获取 pin
     */
    @GET("api/v3/app_managers/{phone}/authorised_app_pin/")
    fun getAuthorisedAppPin(@Path("phone") phone: String): Single<Response<PinResultInfo>>


    /**
     * 管理员登出
     */
    @POST("hunger_api/logout/")
    fun logout(@Body data: JsonObject): Single<Response<ResponseInfo>>

    /**
     * Reset manager's password
     */
    @POST("api/v2/auths/manager_reset_password/")
    fun resetManagerPassword(@Body body: JsonObject): Single<Response<JsonObject>>

    /**
     * 获取门店信息
     */
    @GET("takeaway/managers/{manager_uid}/businesses/{uid}/")
    fun getBusiness(@Path("manager_uid") managerUid: String,
                    @Path("uid") businessUid: String): Single<Response<BusinessInfo>>

    /**
     * 更新门店设置
     */
    @PATCH("/takeaway/managers/{manager_uid}/businesses/{uid}/")
    fun updateBusiness(@Path("manager_uid") managerUid: String,
                       @Path("uid") businessUid: String,
                       @Body business: JsonObject): Single<Response<BusinessInfo>>

    /**
     * 获取一个组的门店信息
     */
    @GET("takeaway/managers/{manager_uid}/business_groups/{uid}/")
    fun getBusinessGroup(@Path("manager_uid") managerUid: String,
                         @Path("uid") uid: String): Single<Response<BusinessGroupConfigInfo>>

    /**
     * 修改一个组的门店信息
     */
    @PATCH("takeaway/managers/{manager_uid}/business_groups/{uid}/")
    fun updateBusinessGroup(@Path("manager_uid") managerUid: String,
                            @Path("uid") uid: String,
                            @Body body: JsonObject): Single<Response<BusinessGroupConfigInfo>>
    /**
     * Ping Test
     */
    @GET("api/v2/ping_test/{pk}/")
    fun pingTest(@Path("pk") pk: String): Single<Response<JsonObject>>

    /**
     * 上传图片
     */
    @POST("/takeaway/anonymous/images/")
    fun uploadImage(@Body body: JsonObject): Single<Response<UploadImageInfo>>

    /**
     * 请求指定的 URL
     */
    @GET
    fun fetchUrl(@Url url: String): Single<Response<ResponseBody>>

    /**
     * 请求指定的 URL
     */
    @GET
    fun downloadUrl(@Url url: String): Single<Response<ResponseBody>>

    /**
     * 向指定的 URL 提交数据
     */
    @POST
    fun postUrl(@Url url: String, @Body data: JsonObject): Single<Response<String>>

    /**
     * 获取商家当前所有菜单
     */
    @GET("/takeaway/managers/{manager_uid}/businesses/{business_uid}/menus/")
    fun getMenuList(@Path("manager_uid") managerUid: String,
                    @Path("business_uid") businessUid: String): Single<Response<ListWrapper<MenuInfo>>>

    /**
     * 创建一个分组
     */
    @POST("/takeaway/managers/{manager_uid}/businesses/{business_uid}/menus/{menu_uid}/dish_groups/")
    fun createDishGroup(@Path("manager_uid") managerUid: String,
                        @Path("business_uid") businessUid: String,
                        @Path("menu_uid") menuUid: String,
                        @Body data: JsonObject): Single<Response<DishGroupInfo>>

    /**
     * 获取餐厅或门店分组中的分组信息
     */
    @GET("/takeaway/managers/{manager_uid}/businesses/{business_uid}/menus/{menu_uid}/dish_groups/{uid}/")
    fun getDishGroup(@Path("manager_uid") managerUid: String,
                     @Path("business_uid") businessUid: String,
                     @Path("menu_uid") menuUid: String,
                     @Path("uid") dishGroupUid: String): Single<Response<DishGroupInfo>>

    /**
     * 修改餐厅或门店分组中的分组信息
     */
    @PUT("/takeaway/managers/{manager_uid}/businesses/{business_uid}/menus/{menu_uid}/dish_groups/{uid}/")
    fun updateDishGroup(@Path("manager_uid") managerUid: String,
                        @Path("business_uid") businessUid: String,
                        @Path("menu_uid") menuUid: String,
                        @Path("uid") dishGroupUid: String,
                        @Body data: JsonObject): Single<Response<DishGroupInfo>>

    /**
     * 删除餐厅或门店分组中的分组
     */
    @DELETE("/takeaway/managers/{manager_uid}/businesses/{business_uid}/menus/{menu_uid}/dish_groups/{uid}/")
    fun deleteDishGroup(@Path("manager_uid") managerUid: String,
                        @Path("business_uid") businessUid: String,
                        @Path("menu_uid") menuUid: String,
                        @Path("uid") dishGroupUid: String): Single<Response<JsonObject>>

    /**
     * 删除某一订单
     */
    @DELETE("/takeaway/managers/{manager_uid}/businesses/{business_uid}/orders/{uid}/")
    fun deleteOrder(@Path("manager_uid") managerUid: String,
                    @Path("business_uid") businessUid: String,
                    @Path("uid") orderUid: String): Single<Response<ResponseInfo>>

    /**
     * 获取餐厅或门店分组中的菜品信息
     */
    @GET("/takeaway/managers/{manager_uid}/businesses/{business_uid}/dishes/{uid}/")
    fun getDish(@Path("manager_uid") managerUid: String,
                @Path("business_uid") businessUid: String,
                @Path("uid") dishUid: String): Single<Response<DishInfo>>

    /**
     * 更新匯付配置信息
     */
    @PATCH("/takeaway/managers/{manager_uid}/businesses/{uid}/huipay_configs/")
    fun updateHuipayConfigs(@Path("manager_uid") managerUid: String,
                            @Path("uid") uid: String,
                            @Body body: JsonObject): Single<Response<JsonObject>>

    /**
     * 餐厅或门店查询 order stats
     */
    @GET("/takeaway/managers/{manager_uid}/businesses/{business_uid}/order_stats/")
    fun getBusinessOrderStats(@Path("manager_uid") managerUid: String,
                      @Path("business_uid") businessUid: String,
                      @Query("start") start: String,
                      @Query("end") end: String,
                      @Query("interval_type") intervalType: String): Single<Response<OrderStatsInfo>>

    /**
     * 门店组查询 order stats
     */
    @GET("/takeaway/managers/{manager_uid}/business_groups/{business_group_uid}/order_stats/")
    fun getBusinessGroupOrderStats(@Path("manager_uid") managerUid: String,
                                   @Path("business_group_uid") businessGroupUid: String,
                                   @Query("start") start: String,
                                   @Query("end") end: String,
                                   @Query("interval_type") intervalType: String): Single<Response<OrderStatsInfo>>

    /**
     * 餐厅或门店 查询 order sale
     */
    @GET("/takeaway/managers/{manager_uid}/businesses/{business_uid}/order_sale/")
    fun getBusinessOrderSale(@Path("manager_uid") managerUid: String,
                             @Path("business_uid") businessUid: String,
                             @Query("start") start: String,
                             @Query("end") end: String): Single<Response<OrderSaleInfo>>

    /**
     * 门店组查询 order sale
     */
    @GET("/takeaway/managers/{manager_uid}/business_groups/{business_group_uid}/order_sale/")
    fun getBusinessGroupOrderSale(@Path("manager_uid") managerUid: String,
                                  @Path("business_group_uid") businessGroupUid: String,
                                  @Query("start") start: String,
                                  @Query("end") end: String): Single<Response<OrderSaleInfo>>

    /**
     * 更新餐厅或门店分组中的菜品信息
     */
    @PATCH("/takeaway/managers/{manager_uid}/businesses/{business_uid}/dishes/{uid}/")
    fun updateDish(@Path("manager_uid") managerUid: String,
                   @Path("business_uid") businessUid: String,
                   @Path("uid") dishUid: String,
                   @Body data: JsonObject): Single<Response<DishInfo>>

    /**
     * 获取当前门店（或餐厅的子品牌）中的菜品
     */
    @GET("/takeaway/managers/{manager_uid}/businesses/{business_uid}/dishes/")
    fun getDishList(@Path("manager_uid") managerUid: String,
                    @Path("business_uid") businessUid: String,
                    @Query("name") keyword: String?,
                    @Query("scenarios") scenario: Set<String>?,
                    @Query("status") status: Set<String>?,
                    @Query("categories") category: Set<String>?): Single<Response<ListWrapper<DishInfo>>>

    /**
     * 获取当前门店（或餐厅的子品牌）的订单
     */
    @GET("takeaway/managers/{manager_uid}/businesses/{business_uid}/orders/")
    fun getOrderFeedList(@Path("manager_uid") managerUid: String,
                         @Path("business_uid") businessUid: String,
                         @Query("limit") limit: Int,
                         @Query("offset") offset: Int,
                         @Query("status") status: String?,
                         @Query("status") statusDone: String?,
                         @Query("start") startTime: String?,
                         @Query("end") endTime: String?,
                         @Query("new_time") newTime: String?,
                         @Query("old_time") oldTime: String?): Single<Response<OrderFeedListInfo>>

    /**
     * 获取当前门店（或餐厅的子品牌）的待处理订单
     */
    @GET("takeaway/managers/{manager_uid}/businesses/{business_uid}/orders/process/")
    fun getOrderFeedProcess(@Path("manager_uid") managerUid: String,
                            @Path("business_uid") businessUid: String,
                            @Query("limit") limit: Int,
                            @Query("offset") offset: Int,
                            @Query("status") status: String?,
                            @Query("new_time") newTime: String?,
                            @Query("old_time") oldTime: String?): Single<Response<OrderFeedListInfo>>

    /**
     * 获取当前门店组的订单
     */
    @GET("takeaway/managers/{manager_uid}/business_groups/{business_group_uid}/orders/")
    fun getBusinessGroupOrderFeedList(@Path("manager_uid") managerUid: String,
                                      @Path("business_group_uid") businessGroupUid: String,
                                      @Query("limit") limit: Int,
                                      @Query("offset") offset: Int,
                                      @Query("status") status: String?,
                                      @Query("status") statusDone: String?,
                                      @Query("start") startTime: String?,
                                      @Query("end") endTime: String?,
                                      @Query("new_time") newTime: String?,
                                      @Query("old_time") oldTime: String?): Single<Response<OrderFeedListInfo>>

    /**
     * 获取当前门店组的待处理订单
     */
    @GET("takeaway/managers/{manager_uid}/business_groups/{business_group_uid}/orders/process/")
    fun getBusinessGroupOrderFeedProcess(@Path("manager_uid") managerUid: String,
                                         @Path("business_group_uid") businessGroupUid: String,
                                         @Query("limit") limit: Int,
                                         @Query("offset") offset: Int,
                                         @Query("status") status: String?,
                                         @Query("new_time") newTime: String?,
                                         @Query("old_time") oldTime: String?): Single<Response<OrderFeedListInfo>>


    /**
     * 提交 business access
     */
    @POST("/hunger_api/business_access/")
    fun postBusinessAccess(@Body body: JsonObject): Single<Response<ResponseInfo>>

    /**
     * 设置管理员的 access status
     */
    @POST("api/v2/managers/{manager_uid}/set_access_status/")
    fun setAccessStatus(@Path("manager_uid") managerUid: String,
                        @Body data: JsonObject): Single<Response<JsonObject>>

    /**
     * 商家订单状态更改
     */
    @PUT("/takeaway/managers/{manager_uid}/businesses/{business_uid}/orders/{uid}/status/")
    fun updateOrderStatus(@Path("manager_uid") managerUid: String,
                          @Path("business_uid") businessUid: String,
                          @Path("uid") orderUid: String,
                          @Body data: JsonObject): Single<Response<JsonObject>>

    /**
     * 获取app最新版本
     */
    @GET("/takeaway/managers/{manager_uid}/devices/apk/")
    fun getApkUpdate(@Path("manager_uid") managerUid: String,
                     @Query("device_type") deviceType: String,
                     @Query("partner")  partner: String): Single<Response<UpdateInfo>>

    /**
     * 更新门店组的预付设置
     */
    @POST("/takeaway/managers/{manager_uid}/business_groups/{uid}/prepay_settings/")
    fun updatePrepaySettings(@Path("manager_uid") managerUid: String,
                             @Path("uid") uid: String,
                             @Body body: JsonObject): Single<Response<ResponseInfo>>

    /**
     * 更新餐厅或品牌门店使用积分的设置
     */
    @PATCH("/takeaway/managers/{manager_uid}/business_groups/{uid}/points_usages/")
    fun updatePointsUsages(@Path("manager_uid") managerUid: String,
                               @Path("uid") uid: String,
                           @Body body: JsonObject): Single<Response<ResponseInfo>>

    /**
     * 获取当前订单的配送员信息
     */
    @GET("/takeaway/managers/{manager_uid}/businesses/{business_uid}/orders/{uid}/deliverman/")
    fun getOrderDeliverMan(@Path("manager_uid") managerUid: String,
                           @Path("business_uid") businessUid: String,
                           @Path("uid") orderUid: String): Single<Response<DeliverManInfo>>

    /**
     * 商家订单配送状态修改
     */
    @PUT("/takeaway/managers/{manager_uid}/businesses/{business_uid}/orders/{uid}/delivery/")
    fun updateOrderDelivery(@Path("manager_uid") managerUid: String,
                            @Path("business_uid") businessUid: String,
                            @Path("uid") orderUid: String,
                            @Body data: JsonObject): Single<Response<ResponseInfo>>

    /**
     * 获取当前门店组订单的配送员信息
     */
    @GET("/takeaway/managers/{manager_uid}/business_groups/{business_group_uid}/orders/{uid}/deliverman/")
    fun getBusinessGroupDeliverMan(@Path("manager_uid") managerUid: String,
                           @Path("business_group_uid") businessGroupUid: String,
                           @Path("uid") orderUid: String): Single<Response<DeliverManInfo>>

    /**
     * 获取订单的配送小费
     */
    @GET("/takeaway/managers/{manager_uid}/businesses/{business_uid}/orders/{uid}/tip/")
    fun getDeliveryTip(@Path("manager_uid") managerUid: String,
                         @Path("business_uid") businessUid: String,
                         @Path("uid") orderUid: String): Single<Response<DeliveryTipInfo>>

    /**
     * 更新订单的配送小费
     */
    @PUT("/takeaway/managers/{manager_uid}/businesses/{business_uid}/orders/{uid}/tip/")
    fun updateDeliveryTip(@Path("manager_uid") managerUid: String,
                            @Path("business_uid") businessUid: String,
                            @Path("uid") orderUid: String,
                          @Body data: JsonObject): Single<Response<DeliveryTipInfo>>
}
