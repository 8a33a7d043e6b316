/*
 * Pairs an optional home redirect with a nullable list of products.
 */
package com.mobile.businesshall.bean

data class MnoProductList(val home: MnoHome?,val avaliableProduct : List<MnoProduct>?)
