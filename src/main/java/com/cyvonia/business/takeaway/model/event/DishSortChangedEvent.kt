package com.cyvonia.business.takeaway.model.event

/**
 * 菜品排序有变化，排序页面在最后一次变化 1 秒后保存当前顺序。
 */
open class DishSortChangedEvent : DishChangedEvent()
