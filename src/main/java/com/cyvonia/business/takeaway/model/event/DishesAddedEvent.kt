package com.cyvonia.business.takeaway.model.event

/**
 * 分组中添加了菜品
 */
class DishesAddedEvent : DishChangedEvent()
