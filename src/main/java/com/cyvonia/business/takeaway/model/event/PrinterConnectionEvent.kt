package com.cyvonia.business.takeaway.model.event

/**
 * 打印机连接状态变化，打印设置页面收到后重新显示连接状态。
 */
open class PrinterConnectionEvent
