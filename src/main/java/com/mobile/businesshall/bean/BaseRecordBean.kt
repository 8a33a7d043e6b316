/*
 * Empty interface with no members, so it requires nothing from implementers.
 */
package com.mobile.businesshall.bean

interface BaseRecordBean {
}
