/*
 * Loads a whitelist that maps package names to lists of certificate hash strings from the
 * vsim_provider_applist XML resource, and checks an installed package's signing certificates
 * against it. loadWhiteList walks the Entries element and hands each Application element to
 * readApplication, which collects a PackageName and any number of SignatureHash texts. Any
 * unexpected tag or event stops the load, and the map is published only if the document ends
 * cleanly with at least one entry. verifyAuthenticity hashes each certificate of the package with
 * SHA-1 and compares the hex string with the stored keys. The companion getter lazily creates one
 * shared instance, and its constructor runs the load.
 */
package com.miui.virtualsim.utils

import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.util.Log
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.algorithm.Utils
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Collections
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class VsimInfoProviderWhiteListMgr {
    private val logTag = "VS-WhiteListMgr"

    /**
     * Stays null until a complete, non-empty parse succeeds, and a null value makes
     * verifyAuthenticity reject every package.
     */
    private var whiteList: Map<String, ArrayList<String>>? = null

    /**
     * Holds one Application element while it is read, and parsingFail tells loadWhiteList to
     * abandon the whole list.
     */
    private class Application {
        internal var name: String? = null
        /**
         * Gets every non-empty SignatureHash text in document order, while a repeated PackageName
         * overwrites name.
         */
        internal var key: ArrayList<String> = ArrayList()
        internal var parsingFail: Boolean = false
    }

    /**
     * Builds into a local map so a partial parse never reaches whiteList, and exceptions such as a
     * failed require are logged and swallowed.
     */
    private fun loadWhiteList() {
        var hasFail = false

        try {
            val tempWhiteList = HashMap<String, ArrayList<String>>()
            val parser: XmlResourceParser =
                VirtualSimApp.getInstance().resources.getXml(R.xml.vsim_provider_applist)
            // Skips forward from the document start until the parser reaches an element named
            // Entries.
            parser.next()

            if (parser.eventType == XmlPullParser.START_DOCUMENT) {
                while (parser.name == null || parser.name != "Entries") {
                    parser.next()
                }
            }

            parser.require(XmlPullParser.START_TAG, null, "Entries")
            var event: Int = parser.next()

            // Each pass expects an Application START_TAG, and any other event, such as TEXT,
            // aborts the load.
            while (event != XmlPullParser.END_TAG) {
                if (event != XmlPullParser.START_TAG) {
                    hasFail = true
                    Log.e(logTag, "parse fail")
                    break
                }

                val token = parser.name
                if (token == "Application") {
                    val app = readApplication(parser)

                    if (app.parsingFail) {
                        hasFail = true
                        Log.e(logTag, "parse fail")
                        break
                    }

                    if (app.name != null && app.key != null) {
                        // A package listed twice keeps only its later key list.
                        tempWhiteList[app.name!!] = app.key
                        Log.i(logTag, "appname: " + app.name + " appkey: " + app.key)
                    }
                } else {
                    hasFail = true
                    Log.e(logTag, "parse fail$token")
                    break
                }

                // readApplication leaves the parser on the Application END_TAG, so this moves to
                // the next sibling or to the Entries END_TAG.
                event = parser.next()
            }

            // The loop stops at the first END_TAG, which must close Entries for the list to count.
            if (!hasFail && event == XmlPullParser.END_TAG && parser.name == "Entries") {
                if (tempWhiteList.isNotEmpty()) {
                    whiteList = Collections.unmodifiableMap(tempWhiteList)
                }
            } else {
                Log.e(logTag, "FAIL")
            }
        } catch (e: java.lang.Exception) {
            Log.e(logTag, "Exception: $e")
        }
    }

    /**
     * Parse a single application section of the whitelist.
     *
     * @param parser Parser to read from, cannot be null.
     *
     * @return An application object.
     *
     * @throws XmlPullParserException if the parser fails to read the XML
     * @throws IOException if the underlying resource cannot be read
     */
    @Throws(XmlPullParserException::class, IOException::class)
    private fun readApplication(parser: XmlResourceParser): Application {
        val app = Application()
        parser.require(XmlPullParser.START_TAG, null, "Application")
        var event: Int = parser.next()

        while (event != XmlPullParser.END_TAG) {
            if (event != XmlPullParser.START_TAG) {
                app.parsingFail = true
                Log.e(logTag, "parse fail")
                break
            }

            val token = parser.name

            if (token == "PackageName") {
                // The text is optional, so an empty PackageName leaves name null and loadWhiteList
                // skips that application.
                event = parser.next()
                if (event == XmlPullParser.TEXT) {
                    app.name = parser.text
                    event = parser.next()
                }

                if (event != XmlPullParser.END_TAG || parser.name != "PackageName") {
                    app.parsingFail = true
                    Log.e(logTag, "parse fail")
                    break
                }
            } else if (token == "SignatureHash") {
                event = parser.next()
                if (event == XmlPullParser.TEXT) {
                    app.key.add(parser.text)
                    event = parser.next()
                }

                if (event != XmlPullParser.END_TAG || parser.name != "SignatureHash") {
                    app.parsingFail = true
                    Log.e(logTag, "parse fail")
                    break
                }
            } else {
                app.parsingFail = true
                Log.e(logTag, "parse fail$token")
                break
            }

            // Steps past the child's END_TAG to the next child or to the END_TAG of Application.
            event = parser.next()
        }

        // Marks a failure unless the parser ends on the END_TAG of Application, which the caller
        // relies on before it calls next().
        if (event != XmlPullParser.END_TAG || parser.name != "Application") {
            app.parsingFail = true
        }

        return app
    }

    fun verifyAuthenticity(packageName: String): Boolean {
        val whiteListTmp = whiteList ?: return false
        var valid = false

        if (whiteListTmp.containsKey(packageName)) {
            val keyList = whiteListTmp[packageName]
            if (keyList != null && keyList.size > 0) {
                // PackageManager is queried again for each key, and an exception for one key is
                // logged before the next key is tried.
                for (key in keyList) {
                    try {
                        val vsimApp = VirtualSimApp.getInstance()
                        val signs = vsimApp.packageManager.getPackageInfo(
                            packageName,
                            PackageManager.GET_SIGNATURES
                        ).signatures

                        for (i in signs.indices) {
                            val signature = signs[i]
                            // For example, with keys [A, B] and one certificate whose hash is B,
                            // key A finds no match and key B sets valid, which stays true.
                            val certificate: X509Certificate = CertificateFactory
                                .getInstance("X509")
                                .generateCertificate(ByteArrayInputStream(signature.toByteArray())) as X509Certificate

                            // A new digest is made for each signature, so no earlier input carries
                            // over into the hash.
                            val sha1: MessageDigest = MessageDigest.getInstance("SHA-1")
                            sha1.update(certificate.encoded)
                            if (key == Utils.bytesToHexString(sha1.digest())) {
                                valid = true
                                break
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(logTag, "Exception reading client data!$e")
                    }
                }
            }
        }

        return valid
    }

    companion object {
        /**
         * Synchronized lazy creation gives concurrent callers one instance, and the first read
         * also pays for the XML parse in init.
         */
        var instance: VsimInfoProviderWhiteListMgr? = null
            @Synchronized get() {
                if (field == null) {
                    field = VsimInfoProviderWhiteListMgr()
                }
                return field
            }

        /**
         * The getter fills the field before it returns, so this non-null assertion always holds.
         */
        fun get(): VsimInfoProviderWhiteListMgr {
            return instance!!
        }
    }

    init {
        loadWhiteList()
    }
}
