/*
 * Models a recommendation reply as nested, mostly nullable data classes. The top level holds an
 * error code and message, and Data groups separate recommendation blocks, each made of product
 * entries with titles, pictures and a redirect type, URL and title. isSucceed is the check a
 * caller makes before reading data. ActivityData is one shape reused by several blocks, and
 * ContactNoCard serves both the no-card and one-card blocks. Each class writes its own toString,
 * and only ContactIndexTrafficQuery replaces equality and hashing, tying both to its string form.
 */
package com.mobile.businesshall.bean

/**
 * Every field may be null, so a reply that lacks data, code or message can still be held. Readers
 * must still null-check data even when isSucceed is true.
 */
data class RecommendResponse(
    val data: Data?,
    val errCode: Int?,
    val errMsg: String?
) {
    /**
     * True only when errCode is present and equals ErrorCode.ERR_CODE_OK. A null errCode gives
     * false, and errMsg plays no part.
     */
    val isSucceed: Boolean
        get() = errCode != null && errCode == ErrorCode.ERR_CODE_OK

    /**
     * Each block may be null on its own. contactOneCard is typed ContactNoCard, so both blocks
     * share title, bottom text, items and the hasClick flag. contactIndexTrafficQuery is a var
     * holding a MutableList, so it can be swapped or edited after construction, unlike the
     * read-only contactIndexVirtualCard list.
     */
    data class Data(
        val contactRec: ContactRec?,
        val contactNoCard: ContactNoCard?,
        val contactOneCard: ContactNoCard?,
        val contactDualCard: ContactDualCard?,
        var contactIndexTrafficQuery: MutableList<ContactIndexTrafficQuery>?,
        val contactIndexVirtualCard: List<ContactIndexVirtualCard>?,
        val contactMisimRec: ContactMisimRec?,
        val popUpWindowRec: PopUpWindowRec?,
        val payResultRec: PayResultRec?
    ) {

        /**
         * Prints all nine blocks in declaration order, each through its own toString.
         */
        override fun toString(): String {
            return "Data(contactRec=$contactRec, contactNoCard=$contactNoCard, contactOneCard=$contactOneCard, contactDualCard=$contactDualCard, contactIndexTrafficQuery=$contactIndexTrafficQuery, contactIndexVirtualCard=$contactIndexVirtualCard, contactMisimRec=$contactMisimRec, popUpWindowRec=$popUpWindowRec, payResultRec=$payResultRec)"
        }

        data class ContactRec(
            val recommendGoodThing: RecommendGoodThing?
        ) {

            override fun toString(): String {
                return "ContactRec(recommendGoodThing=$recommendGoodThing)"
            }

            /**
             * data is the only list in this model that cannot be null, and it is mutable, so items
             * can be added or removed in place.
             */
            data class RecommendGoodThing(
                val data: MutableList<GoodThingItem>,
                val title: String?
            ) {
                /**
                 * Declared in the body rather than the constructor, so the generated equals,
                 * hashCode and copy ignore it, and a copy starts again at false.
                 */
                var isDirty: Boolean = false
                override fun toString(): String {
                    return "RecommendGoodThing(data=$data, title=$title)"
                }

                data class GoodThingItem(
                    val activityTag: String?,
                    val adTag: String?,
                    val bottomSubTitle: String?,
                    val buttonText: String?,
                    val explainInfo: List<String>?,
                    val pictureURL: String?,
                    val priceDesc: String?,
                    val productId: String?,
                    val productTitle: String?,
                    val redirectTitle: String?,
                    val redirectType: String?,
                    val redirectURL: String?,
                    val topSubTitle: String?
                ) {

                    override fun toString(): String {
                        // The label reads Data, as in NoCardItem, so log lines from the two item
                        // types begin alike.
                        return "Data(activityTag=$activityTag, adTag=$adTag, bottomSubTitle=$bottomSubTitle, buttonText=$buttonText, explainInfo=$explainInfo, pictureURL=$pictureURL, priceDesc=$priceDesc, productId=$productId, productTitle=$productTitle, redirectTitle=$redirectTitle, redirectType=$redirectType, redirectURL=$redirectURL, topSubTitle=$topSubTitle)"
                    }
                }
            }
        }

        /**
         * hasClick is a constructor var defaulting to false, so it takes part in equals, hashCode
         * and copy. Setting it on an instance changes how that instance compares.
         */
        data class ContactNoCard(
            val title: String?,
            val bottomText: String?,
            val bottomRedirectURL: String?,
            val data: List<NoCardItem>?,
            var hasClick: Boolean = false,
            val activityData: MutableList<ActivityData>?
        ) {

            override fun toString(): String {
                // Leaves out hasClick and activityData, so two instances that print the same may
                // still differ under equals.
                return "ContactNoCard(title=$title, bottomText=$bottomText, bottomRedirectURL=$bottomRedirectURL, `data`=$data)"
            }

            data class NoCardItem(
                val productId: String?,
                val productTitle: String?,
                val productSubTitle: List<String>?,
                val buttonDesc: String?,
                val pictureURL: String?,
                val redirectType: String?,
                val redirectURL: String?,
                val redirectTitle: String?
            ) {

                override fun toString(): String {
                    return "Data(productId=$productId, productTitle=$productTitle, productSubTitle=$productSubTitle, buttonDesc=$buttonDesc, pictureURL=$pictureURL, redirectType=$redirectType, redirectURL=$redirectURL, redirectTitle=$redirectTitle)"
                }
            }
        }

        data class ContactDualCard(
            val activityData: MutableList<ActivityData>?
        ) {

            override fun toString(): String {
                return "ContactDualCard(activityData=$activityData)"
            }
        }

        /**
         * A list of these sits in ContactNoCard and ContactDualCard, and a single one in
         * PopUpWindowRec and PayResultRec, so a field change here reaches all four blocks.
         */
        data class ActivityData(
            val productId: String?,
            val pictureURL: String?,
            val redirectType: String?,
            val redirectURL: String?,
            val redirectTitle: String?
        ) {

            override fun toString(): String {
                return "ActivityData(productId=$productId, pictureURL=$pictureURL, redirectType=$redirectType, redirectURL=$redirectURL, redirectTitle=$redirectTitle)"
            }
        }

        /**
         * carryMsg is typed Any? and can hold a value of any type. It plays no part in equality or
         * hashing.
         */
        data class ContactIndexTrafficQuery(
            val productId: String?,
            val productTitle: String?,
            val buttonDesc: String?,
            val redirectType: String?,
            val redirectURL: String?,
            val redirectTitle: String?,
            val carryMsg: Any?
        ) {

            // Compares by the string form, which leaves out productId and carryMsg.
            override fun equals(other: Any?): Boolean {
                // Comparing an instance with itself returns here, before any string is built.
                if (this === other) return true

                if (other == null) return false

                // An object of any type whose toString yields the same text counts as equal, so
                // editing toString also changes equality, and hashCode must be kept in step.
                return this.toString() == other.toString()
            }

            /**
             * Folds each field of the string form with the usual multiplier of 31, and a null field
             * adds 0. With only productTitle set to "a", the result is 97 × 31⁴.
             */
            override fun hashCode(): Int {
                var result = productTitle?.hashCode() ?: 0
                result = 31 * result + (buttonDesc?.hashCode() ?: 0)
                result = 31 * result + (redirectType?.hashCode() ?: 0)
                result = 31 * result + (redirectURL?.hashCode() ?: 0)
                result = 31 * result + (redirectTitle?.hashCode() ?: 0)
                return result
            }


            override fun toString(): String {
                // These five fields decide equals and hashCode. Adding productId or carryMsg here
                // would change which entries count as equal, and hashCode would then have to fold
                // the same field.
                return "ContactIndexTrafficQuery(productTitle=$productTitle, buttonDesc=$buttonDesc, redirectType=$redirectType, redirectURL=$redirectURL, redirectTitle=$redirectTitle)"
            }
        }

        /**
         * Uses the generated equals and hashCode over all ten fields, unlike the traffic entry.
         */
        data class ContactIndexVirtualCard(
            val productId: String?,
            val iconURL: String?,
            val productTitle: String?,
            val topSubTitle: String?,
            val bottomSubTitle: String?,
            val pictureURL: String?,
            val buttonDesc: String?,
            val redirectType: String?,
            val redirectURL: String?,
            val redirectTitle: String?
        ) {

            override fun toString(): String {
                return "ContactIndexVirtualCard(productId=$productId, iconURL=$iconURL, productTitle=$productTitle, topSubTitle=$topSubTitle, bottomSubTitle=$bottomSubTitle, pictureURL=$pictureURL, buttonDesc=$buttonDesc, redirectType=$redirectType, redirectURL=$redirectURL, redirectTitle=$redirectTitle)"
            }
        }

        /**
         * Splits content into newUser and oldUser entries plus a separate oldUserBanner, and any
         * of the three may be null.
         */
        data class ContactMisimRec(
            val newUser: NewUser?,
            val oldUser: OldUser?,
            val oldUserBanner: OldUserBanner?
        ) {

            override fun toString(): String {
                return "ContactMisimRec(newUser=$newUser, oldUser=$oldUser, oldUserBanner=$oldUserBanner)"
            }

            /**
             * explainInfo holds ExplainInfo pairs of text and icon, where GoodThingItem uses plain
             * strings.
             */
            data class NewUser(
                val buttonDesc: String?,
                val explainInfo: ArrayList<ExplainInfo>?,
                val productId: String?,
                val productTitle: String?,
                val redirectTitle: String?,
                val redirectType: String?,
                val redirectURL: String?
            ) {

                override fun toString(): String {
                    return "NewUser(buttonDesc=$buttonDesc, explainInfo=$explainInfo, productId=$productId, productTitle=$productTitle, redirectTitle=$redirectTitle, redirectType=$redirectType, redirectURL=$redirectURL)"
                }
            }

            /**
             * buttonDesc is a list of strings here, while NewUser holds a single string.
             */
            data class OldUser(
                val buttonDesc: ArrayList<String>?,
                val pictureURL: String?,
                val productId: String?,
                val productSubTitle: String?,
                val productTitle: String?,
                val redirectTitle: String?,
                val redirectType: String?,
                val redirectURL: String?
            ) {

                override fun toString(): String {
                    return "OldUser(buttonDesc=$buttonDesc, pictureURL=$pictureURL, productId=$productId, productSubTitle=$productSubTitle, productTitle=$productTitle, redirectTitle=$redirectTitle, redirectType=$redirectType, redirectURL=$redirectURL)"
                }
            }

            data class OldUserBanner(
                val pictureURL: String?,
                val productId: String?,
                val redirectTitle: String?,
                val redirectType: String?,
                val redirectURL: String?
            ) {

                override fun toString(): String {
                    return "OldUserBanner(pictureURL=$pictureURL, productId=$productId, redirectTitle=$redirectTitle, redirectType=$redirectType, redirectURL=$redirectURL)"
                }
            }

            data class ExplainInfo(
                val activityText: String?,
                val iconUrl: String?
            ) {

                override fun toString(): String {
                    return "ExplainInfo(activityText=$activityText, iconUrl=$iconUrl)"
                }
            }
        }

        /**
         * Wraps a single ActivityData rather than a list.
         */
        data class PopUpWindowRec(
            val activityData: ActivityData?
        ) {

            override fun toString(): String {
                return "PopUpWindowRec(activityData=$activityData)"
            }
        }

        /**
         * Has the same shape as PopUpWindowRec, with its one ActivityData stored under
         * payResultBanner.
         */
        data class PayResultRec(
            val payResultBanner: ActivityData?
        ) {

            override fun toString(): String {
                return "PayResultRec(payResultBanner=$payResultBanner)"
            }
        }
    }
}
