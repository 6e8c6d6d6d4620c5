package com.cyvonia.business.takeaway.model.event

/**
 * 每日收益页面数据刷新
 */
class DailyIncomeRefreshEvent
