package com.mobile.businesshall.widget.expose

/**
 * 曝光节点标记
 */
interface ExposeNodeInterface
