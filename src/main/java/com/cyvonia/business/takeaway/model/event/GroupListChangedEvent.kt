package com.cyvonia.business.takeaway.model.event

/**
 * 分组列表有变化（新建、改名或删除分组）
 */
class GroupListChangedEvent : DishChangedEvent()
