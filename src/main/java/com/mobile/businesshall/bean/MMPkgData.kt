/*
 * Wraps an optional list of rows, each row being a list of strings.
 */
package com.mobile.businesshall.bean

data class MMPkgData(val data:List<List<String>>?)
