package com.cyvonia.business.takeaway.model.event

/**
 * 聚合支付通知
 */
class AggregatePayNotifyEvent
