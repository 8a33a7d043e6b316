/*
 * Immutable pair holding a user name and ID number for authentication.
 */
package com.miui.virtualsim.library.auth

class AuthInfo(val userName: String, val iDNumber: String)
