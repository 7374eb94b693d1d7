package com.norvinor.website.main.model

/**
 * 首页模块标题类
 */
class ModuleItemTitleModel
