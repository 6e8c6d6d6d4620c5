package com.cyvonia.business.takeaway.model.event

/**
 * 菜品信息已保存
 */
class DishInfoChangedEvent : DishChangedEvent()
