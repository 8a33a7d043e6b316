/*
 * Holds the product lists and notices for one phone number, split into recharge, traffic and
 * provider-traffic categories, plus an optional traffic banner config. The companion's mock builds
 * a sample entry in which only the recharge category is filled.
 */
package com.mobile.businesshall.bean

data class CommonProductsEntry(
    var phoneNumber: String?,
    val notice: String?,
    val rechargeProduct: List<CommonProduct>?,//用于充值产品界面的分类
    val trafficProduct: List<CommonProduct>?,//用于流量包界面的分类
    val trafficServerProduct: List<CommonProduct>?,//用于服务商流量包界面的分类
    val trafficConfig:TrafficConfig?,
    val rechargeNotice: String?,//用于充值提示
    val trafficNotice: String?//用于流量包提示

) {
    /**
     * Banner image with a redirect target; the title and type are var, so they can be changed
     * after construction while the URLs stay fixed.
     */
    data class TrafficConfig(
        val pictureUrl:String?  ,
        val redirectUrl:String?  ,
        var redirectTitle:String?  ,
        var redirectType:String?
    )
    companion object {
        /**
         * Adds five cards to a single recharge category with index 1. The traffic lists come back
         * empty, trafficConfig is null, the notices are empty strings, and a null phone becomes an
         * empty string.
         */
        fun mock(phone: String?): CommonProductsEntry {
            val list = mutableListOf<CommonProduct>()
            val cards = mutableListOf<Card>()
            var index = 1;
            cards.add(Card("30","","30","售价30.0元",null,null,"", 3000000,3000000,"mipay","","",null ))
            cards.add(Card("50","","50","售价50.0元",null,null,"", 5000000,5000000,"mipay","","",null ))
            cards.add(Card("100","","100","售价100.0元",null,null,"", 10000000,10000000,"mipay","","",null ))
            cards.add(Card("200","","200","售价200.0元",null,null,"", 20000000,20000000,"mipay","","",null ))
            cards.add(Card("300","","300","售价300.0元",null,null,"", 30000000,30000000,"mipay","","",null ))

            list.add(CommonProduct("rechargeProductCategory", "充话费", "blue", "disable", index,cards,mutableListOf() ))

            return CommonProductsEntry(phone?:"", "",list,mutableListOf(),mutableListOf() ,null , "" , "" )
        }
    }
}
