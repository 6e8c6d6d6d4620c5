package com.cyvonia.business.takeaway.model.event

/**
 * 打印设备列表刷新或已连接的设备被绑定时发出
 */
class PrinterStateChangedEvent : PrinterConnectionEvent()
