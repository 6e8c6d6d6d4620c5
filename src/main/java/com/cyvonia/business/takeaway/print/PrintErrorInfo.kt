package com.cyvonia.business.takeaway.print

// 数据类定义打印错误信息，包括错误标题和描述
data class PrintErrorInfo(val title: String, val description: String)
