package com.cyvonia.business.takeaway.model.event

/**
 * 重启了 OrderFeed 请注意避免 onCreateView 方法中关于列表的初始化逻辑
 */
class OrderFeedRestartEvent
