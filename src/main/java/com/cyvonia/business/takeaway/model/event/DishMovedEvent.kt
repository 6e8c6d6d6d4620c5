package com.cyvonia.business.takeaway.model.event

/**
 * 拖动或置顶移动了一个菜品，按排序变化处理。
 */
class DishMovedEvent : DishSortChangedEvent()
