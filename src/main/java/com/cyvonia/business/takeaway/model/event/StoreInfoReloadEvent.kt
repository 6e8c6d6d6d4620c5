package com.cyvonia.business.takeaway.model.event

/**
 * 重新拉取门店信息：商家组全部门店视角拉取商家组配置，其他角色拉取当前门店。
 */
open class StoreInfoReloadEvent
