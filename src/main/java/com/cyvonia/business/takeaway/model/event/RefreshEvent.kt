package com.cyvonia.business.takeaway.model.event

/**
 * 设置页面下拉刷新
 */
class RefreshEvent : StoreInfoReloadEvent()
