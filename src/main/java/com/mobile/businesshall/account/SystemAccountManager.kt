/*
 * Keeps the current Xiaomi account and a per-service token cache, both in companion state that the
 * single instance shares. getServiceToken serializes callers on one lock and returns a cached
 * token or requests a new one. A request invalidates and clears every cached token, waits one
 * second, blocks on the SDK future and caches only an error-free result. If the SDK asks for user
 * interaction, its intent is launched on the main thread when the app is in the foreground. logout
 * invalidates the tokens and drops the account and cache.
 */
package com.mobile.businesshall.account

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.util.Log
import com.mobile.businesshall.common.AppForeground
import com.mobile.businesshall.common.ModuleApplication
import com.miui.common.thread.ThreadUtils
import com.xiaomi.accountsdk.account.ChildAccount
import com.xiaomi.accountsdk.account.stat.AccountStatInterface
import com.xiaomi.accountsdk.utils.AccountLogger
import com.xiaomi.passport.PassportSDK
import com.xiaomi.passport.accountmanager.XiaomiAccountManager
import com.xiaomi.passport.servicetoken.ServiceTokenResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import miui.accounts.ExtraAccountManager

class SystemAccountManager private constructor() {
    interface GetServiceTokenCallback {
        fun onResult(serviceTokenResult: ServiceTokenResult?)
    }

    fun getTokenCache(): ConcurrentHashMap<String, ServiceTokenResult?> {
        return tokenCache
    }

    /**
     * Replaces the companion-level cache, so every caller of this singleton sees the new map.
     */
    fun setTokenCache(tokenCache: ConcurrentHashMap<String, ServiceTokenResult?>) {
        Companion.tokenCache = tokenCache
    }

    fun setCachedAccount(account: Account?) {
        cachedAccount = account
    }

    fun getXiaomiAccount(): Account? {
        // The account is looked up once and then reused until setCachedAccount or logout replaces
        // it; a null result is looked up again on the next call.
        if (cachedAccount == null) {
            cachedAccount =
                ExtraAccountManager.getXiaomiAccount(ModuleApplication.getApplicationContext())
        }
        return cachedAccount
    }

    val isChildAccount: Boolean
        get() {
            // Returns false when there is no account, or when SDK init or the child check throws.
            if (getXiaomiAccount() != null) {
                try {
                    initPassSdk(ModuleApplication.getApplicationContext())
                    return ChildAccount.`is`(ModuleApplication.getApplicationContext())
                } catch (ignored: Throwable) {

                }
            }
            return false
        }


    val accountName: String?
        get() {
            val account: Account = getXiaomiAccount() ?: return null
            return account.name
        }

    /**
     * 该接口返回 serviceToken。
     * @param tokenType 传入 serviceId 的值
     * @return serviceToken
     */
    fun getServiceToken(tokenType: String): ServiceTokenResult? {
        // On a cache miss, the caller holds the lock for at least the one-second wait plus the
        // blocking SDK call, so concurrent callers queue behind it.
        synchronized(lock) {
            return getCachedToken(tokenType) ?: requestServiceToken(tokenType)
        }
    }

    private fun getCachedToken(tokenType: String): ServiceTokenResult? {
        return tokenCache[tokenType]
    }

    /**
     * The cache is read after the request, so a token returned with an error code yields null here
     * even though getServiceToken returns that token.
     */
    private fun getOrRequestToken(tokenType: String): ServiceTokenResult? {
        if (tokenCache[tokenType] == null) {
            getServiceToken(tokenType)
        }
        return tokenCache[tokenType]
    }

    fun setInitialized(initialized: AtomicBoolean) {
        Companion.initialized = initialized
    }

    fun getInitialized(): AtomicBoolean {
        return initialized
    }

    private fun requestServiceToken(tokenType: String): ServiceTokenResult? {
        var token: ServiceTokenResult? = null
        // initPassSdk also checks and sets this flag, so it skips its work once the flag is true.
        if (!initialized.get()) {
            val context: Context = ModuleApplication.getApplicationContext()
            initPassSdk(context)
            initialized.set(true)
        }
        try {
            // drop the cached tokens before requesting a fresh one
            invalidateAllTokens()
            // All services' tokens are dropped, not only tokenType's, so a miss for one service
            // forces every other service to be requested again.
            tokenCache.clear()
            Thread.sleep(1000)
            val xiaomiAccountManager = XiaomiAccountManager.get(ModuleApplication.getApplicationContext())!!
            val serviceTokenResultFuture =
                xiaomiAccountManager.getServiceToken(xiaomiAccountManager.getXiaomiAccount(), tokenType, null)
            // Blocks until the SDK completes; any exception is logged by the catch below and
            // leaves token null.
            token = serviceTokenResultFuture.get()
            if (token == null) {
                Log.d(TAG, "can't get token for account ")
            } else if (token.errorCode == ServiceTokenResult.ErrorCode.ERROR_NONE) {
                // Only error-free tokens are cached; tokens with other error codes are returned to
                // the caller without being cached.
                tokenCache[tokenType] = token
            } else if (token.errorCode == ServiceTokenResult.ErrorCode.ERROR_USER_INTERACTION_NEEDED) {
                // The interaction token is still returned uncached; launching its intent is posted
                // to the main thread.
                val interactionToken: ServiceTokenResult? = token
                ThreadUtils.runOnMainThread({
                    launchInteractionIntent(interactionToken)
                })
            }
        } catch (e: Exception) {
            Log.e(TAG, "get account token error:" + e)
        }
        if (token == null) {
            tokenCache.remove(tokenType)
        }
        return token
    }

    fun logout() {
        try {
            // A failed invalidation is printed but does not stop the account and cache from being
            // cleared.
            invalidateAllTokens()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cachedAccount = null
        tokenCache.clear()
    }

    private fun invalidateAllTokens() {
        val xiaomiAccountManager = XiaomiAccountManager.get(ModuleApplication.getApplicationContext())
        val list = tokenCache.values
        for (token in list) {
            xiaomiAccountManager.invalidateServiceToken(token)
        }
    }

    companion object {
        @JvmField
        val instance: SystemAccountManager = SystemAccountManager()
        private val TAG: String = "BH-SystemAccountManager"

        @JvmStatic
        val tag: String
            get() = TAG

        /**
         * Keyed by the service id passed as tokenType, with an initial capacity of 7.
         */
        private var tokenCache: ConcurrentHashMap<String, ServiceTokenResult?> =
            ConcurrentHashMap<String, ServiceTokenResult?>(7)
        private val lock = Any()
        private var cachedAccount: Account? = null
        /**
         * Shared by requestServiceToken and initPassSdk, so whichever runs first marks the SDK as
         * initialised for the other.
         */
        private var initialized = AtomicBoolean(false)

        fun initPassSdk(context: Context) {
            if (!initialized.get()) {
                // The logger sends SDK messages to Log.d under this class's tag and drops HTTP
                // request logs.
                PassportSDK.init(
                    context,
                    PassportSDK.SDKInitParams(true, false).logger(object : AccountLogger.Logger {
                            override fun log(tag: String, message: String) {
                                Log.d(
                                    SystemAccountManager.tag,
                                    "log: tag = $tag ,message = $message"
                                )
                            }

                            override fun log(tag: String, message: String, tr: Throwable) {
                                Log.d(
                                    SystemAccountManager.tag,
                                    "log: tag = " + tag + " ,message = " + message + ", tr= " + tr.message
                                )
                            }

                            override fun log(tag: String, tr: Throwable) {
                                Log.d(
                                    SystemAccountManager.tag,
                                    "log: tag = " + tag + ", tr= " + tr.message
                                )
                            }

                            override fun log(requestLog: AccountLogger.HttpRequestLog) {

                            }
                        }
                    ).statType(AccountStatInterface.AccountStatType.ONETRACK)
                )

                initialized.set(true)
            }
        }

        private fun launchInteractionIntent(tokenResult: ServiceTokenResult?) {
            // When the app is not in the foreground, the interaction intent is dropped. Any
            // failure to start it, including a null token, is swallowed.
            if (AppForeground.instance.isForeground()) {
                try {
                    val intent = tokenResult!!.intent
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        ModuleApplication.getApplicationContext().startActivity(intent)
                    }
                } catch (ignored: Throwable) {
                }
            }
        }
    }
}
