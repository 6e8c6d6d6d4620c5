package com.cyvonia.business.takeaway.model.event

/**
 * 重启了 接单pad 请注意
 */
class OrderPadRestartEvent
