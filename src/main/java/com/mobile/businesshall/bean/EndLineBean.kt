/*
 * Empty subclass of BaseRecordBean that adds no fields of its own.
 */
package com.mobile.businesshall.bean

class EndLineBean : BaseRecordBean {

}
