package com.cyvonia.business.takeaway.model.event

/**
 * 菜品或分组有变化。菜品管理与添加菜品页面按此类型订阅，所以下面各个子类型都会让它们刷新。
 */
open class DishChangedEvent
