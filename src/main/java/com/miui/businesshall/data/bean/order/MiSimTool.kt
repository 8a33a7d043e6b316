package com.miui.businesshall.data.bean.order

/**
 * One tool of a Mi SIM's tool menu, listed by its title.
 */
class MiSimTool(var title: String = "")
