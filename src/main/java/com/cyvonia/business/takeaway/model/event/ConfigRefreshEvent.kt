package com.cyvonia.business.takeaway.model.event

/**
 * 推送通知配置有更新
 */
class ConfigRefreshEvent : StoreInfoReloadEvent()
